/*
 * A GridLayoutManager whose right-to-left layout comes from setRTL instead of the RecyclerView's
 * layout direction. It lays out left to right until setRTL(true) is called.
 */
package com.lanlelor.android.utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class RtlGridLayoutManager extends GridLayoutManager {

    private boolean isRTL = false;

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public void setRTL(boolean isRTL){
        this.isRTL = isRTL;
    }

    /**
     * The grid consults this when it places spans, so the flag decides the column order.
     */
    @Override
    protected boolean isLayoutRTL() {
        return isRTL;
    }
}
