/*
 * A ScrollView that turns vertical edge over-scrolls into two public flags and reports how far the
 * content extends below the visible area. After every scroll change it sends that distance to an
 * optional listener.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

import com.lanlelor.android.raw.Listeners.ScrollViewStateChanged;

public class MYScrollView extends ScrollView {

    private ScrollViewStateChanged scrollViewStateChanged;

    /**
     * Both flags start false and are changed only by onOverScrolled. At most one of them is true
     * after the first vertical clamp.
     */
    public boolean enablePullUp = false;
    public boolean enablePullDown = false;


    public MYScrollView(Context context) {
        super(context);
    }

    public MYScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MYScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The listener may be left null. onScrollChanged reports only when one is set.
     */
    public void setScrollViewStateChanged(ScrollViewStateChanged scrollViewStateChanged) {
        this.scrollViewStateChanged = scrollViewStateChanged;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        Log.i("", "the scroll is scrolled: " + clampedY);
        if(clampedY && scrollY == 0) {
            enablePullUp = false;
            enablePullDown = true;
            Log.i("", "the list is being disabled " + clampedY);
        } else if(clampedY && scrollY > 0){
            Log.i("", "the list is being enabled " + clampedY);
            enablePullDown = false;
            enablePullUp = true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // distance left between the bottom of the last child and the visible bottom edge
        View view = getChildAt(getChildCount() - 1);
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        Log.i("", "the scroll is changed: " + diff);
        if(scrollViewStateChanged != null) scrollViewStateChanged.scrollStateChanged(diff);
    }

}
