package com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Shows the skin model. In touch mode a drag turns it: horizontal moves turn it around Y,
 * vertical moves around X.
 */
public class SkinGLSurfaceView extends GLSurfaceView {

    private MinecraftSkinRenderer mRenderer;
    private float mDensity;
    private float mPreviousX, mPreviousY;

    public SkinGLSurfaceView(Context context) {
        super(context);
    }

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(MinecraftSkinRenderer renderer, float density) {
        mRenderer = renderer;
        mDensity = density;
        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // half a degree per density-independent pixel
            float dx = (x - mPreviousX) / mDensity / 2f;
            float dy = (y - mPreviousY) / mDensity / 2f;
            mRenderer.setYRotate(mRenderer.getYRotation() + dx);
            mRenderer.setXRotate(mRenderer.getXRotation() + dy);
        }
        mPreviousX = x;
        mPreviousY = y;
        return true;
    }
}
