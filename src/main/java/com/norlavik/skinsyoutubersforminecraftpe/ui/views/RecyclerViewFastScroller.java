/*
 * Fast-scroll handle for a RecyclerView, drawn beside it. Setup runs in order: setViewsToUse
 * inflates the bubble and handle, setActions supplies the BubbleTextGetter, and setRecyclerView
 * links the list. Touch handling uses all three, so all must be set before the first touch.
 * Dragging the handle maps the finger's height to an adapter position, scrolls there, and asks for
 * the bubble text. mIsDragging is shared with the scroll listener, so the scrolling a drag causes
 * doesn't move the handle away from the finger.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A handle beside the list: dragging it scrolls the list, the bubble shows the position's text.
 */
public class RecyclerViewFastScroller extends LinearLayout {
    private TextView mBubble;
    private ImageView mHandle;
    private RecyclerView mRecyclerView;
    private BubbleTextGetter mActions;
    /**
     * Height of this view, taken from onSizeChanged; it stays 0 until the first layout.
     */
    private int mHeight;
    private boolean mIsDragging;

    /**
     * getTextToShowInBubble gives the bubble text for a position; whenActionStart and
     * whenActionEnd run when a drag starts and when it ends.
     */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);

        void whenActionStart();

        void whenActionEnd();
    }

    public RecyclerViewFastScroller(Context context) {
        super(context);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the bubble and handle into this view and tints the handle.
     */
    public void setViewsToUse(@LayoutRes int layoutResId, @IdRes int bubbleResId, @IdRes int handleResId, int colorAccent) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        mBubble = findViewById(bubbleResId);
        mBubble.setVisibility(INVISIBLE);
        mHandle = findViewById(handleResId);
        ImageViewCompat.setImageTintList(mHandle, ColorStateList.valueOf(colorAccent));
    }

    public void setActions(BubbleTextGetter actions) {
        mActions = actions;
    }

    /**
     * The handle follows the list's scroll while it is not dragged.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // During a drag the finger places the handle; before setViewsToUse there is no
                // handle to move.
                if (mHandle == null || mIsDragging) return;
                int offset = recyclerView.computeVerticalScrollOffset();
                int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                // Offset 500 with range 2000 gives 0.25; with mHeight 1000 and a handle 100 high,
                // the handle goes to y 225. If everything fits, the range is 0 and the handle
                // stays at the top.
                float proportion = range > 0 ? (float) offset / range : 0f;
                mHandle.setY((mHeight - mHandle.getHeight()) * proportion);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //Only a touch on the handle starts a drag
                if (mHandle == null || event.getX() < mHandle.getX()
                        || event.getY() < mHandle.getY() || event.getY() > mHandle.getY() + mHandle.getHeight())
                    return false;
                mIsDragging = true;
                mActions.whenActionStart();
                mBubble.setVisibility(VISIBLE);
                setPosition(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDragging) return false;
                setPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsDragging) return false;
                mIsDragging = false;
                mBubble.setVisibility(INVISIBLE);
                mActions.whenActionEnd();
                return true;
        }
        // Other actions, and moves or lifts outside a drag, get the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Moves handle and bubble to the finger and scrolls the list to the same proportion.
     */
    private void setPosition(float y) {
        int handleHeight = mHandle.getHeight();
        // The handle is centred on the finger and kept inside the view. With a handle 100 high, y
        // 30 gives -20, which is clamped to 0.
        mHandle.setY(Math.max(0, Math.min(y - handleHeight / 2f, mHeight - handleHeight)));
        // The bubble's bottom edge sits at the finger, also kept inside the view.
        mBubble.setY(Math.max(0, Math.min(y - mBubble.getHeight(), mHeight - mBubble.getHeight())));

        int itemCount = mRecyclerView.getAdapter().getItemCount();
        float proportion = mHeight > 0 ? Math.max(0f, Math.min(y / mHeight, 1f)) : 0f;
        // With mHeight 1000, y 500 and 200 items, this gives position 100. y 1000 gives 200, which
        // is capped to the last index, 199.
        int position = Math.min((int) (proportion * itemCount), itemCount - 1);
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        mBubble.setText(mActions.getTextToShowInBubble(position));
    }
}
