/*
 * Single callback that reports a scroll view's new state as an int.
 */
package com.lanlelor.android.raw.Listeners;

public interface ScrollViewStateChanged {

    public void scrollStateChanged(int state);
}
