package com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender;

// Stand-in for the 3D skin renderer, which is not rebuilt: it keeps the texture, rotation and
// run state that PreviewSkin sets and only clears the frame; it draws no model.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MinecraftSkinRenderer implements GLSurfaceView.Renderer {

    public Bitmap mTexture;
    public boolean mSuperRun;
    public Character mCharacter = new Character();
    private float mXRotate, mYRotate, mZRotate;

    public MinecraftSkinRenderer(Context context, int rawResId) {
        // a raw stream, so the 64x64 skin is not scaled to the screen density
        mTexture = BitmapFactory.decodeStream(context.getResources().openRawResource(rawResId));
    }

    public void updateTextureExtras(Bitmap bitmap) {
        mTexture = bitmap;
    }

    public void setXRotate(float x) {
        mXRotate = x;
    }

    public void setYRotate(float y) {
        mYRotate = y;
    }

    public void setZRotate(float z) {
        mZRotate = z;
    }

    public float getXRotation() {
        return mXRotate;
    }

    public float getYRotation() {
        return mYRotate;
    }

    public float getZRotation() {
        return mZRotate;
    }

    public void setSuperRun(boolean superRun) {
        mSuperRun = superRun;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    // the model's run state
    public static class Character {
        public boolean mRunning;

        public void setRunning(boolean running) {
            mRunning = running;
        }
    }
}
