/*
 * A horizontal RecyclerView that snaps to the nearest item when scrolling stops, reports a changed
 * item index to its listener, and halves fling speed. The item index is the scroll offset divided
 * by the first child's width, so it assumes items of equal width.
 */
package com.synonix.multicarousel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

// this one displays list in one direction without circulating
public class MultiItemCarousel extends RecyclerView {

    private MyltiItemCarouselListener listener;
    private Context mContext;
    /**
     * Scales horizontal fling velocity, so a fling of 4000 px/s is passed on as 2000.
     */
    private final float velocityDecFactor = 0.5f;
    private int currentPosition = 0;

    public MultiItemCarousel(Context context) {
        super(context);
        initialize(context);
    }

    public MultiItemCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MultiItemCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }


    public void setListener(MyltiItemCarouselListener listener) {
        this.listener = listener;
    }


    /**
     * The argument is a dimension resource id resolved to pixels. Both sides get half the leftover
     * screen width: on a 1080 px screen with a 600 px item, that is 240 px each. With clipping
     * off, neighbouring items show inside the padding.
     */
    public void indentRecycler(int width) {

        float paddingDistance = mContext.getResources().getDimension(width);
        float displayWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int padding = (int) ((displayWidth - paddingDistance) / 2f);
        setPadding(padding, 0, padding, 0);
        setClipToPadding(false);
    }

    public void initialize(Context context) {
        mContext = context;
        this.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Offset 1500 with 600 px children gives 2.5, rounded to index 3. The listener
                    // is called only when this differs from the stored index.
                    if (Math.round((float) view.computeHorizontalScrollOffset() / (float) view.getChildAt(0).getWidth()) != currentPosition) {
                        currentPosition = Math.round((float) view.computeHorizontalScrollOffset() / (float) view.getChildAt(0).getWidth());
                        if (listener != null) {
                            listener.multiItemCarouselScrolled(currentPosition);
                        }
                    }
                    // Recomputed even when unchanged, so every idle state snaps to the rounded
                    // position through the layout manager's smooth scroll.
                    currentPosition = Math.round((float) view.computeHorizontalScrollOffset() / (float) view.getChildAt(0).getWidth());
                    view.smoothScrollToPosition(currentPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });
    }

    /**
     * Scroll to position
     * @param position {@link Integer} value
     */
    @Override
    public void smoothScrollToPosition(int position) {
        super.smoothScrollToPosition(position);
    }


    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * velocityDecFactor), velocityY);
    }
}
