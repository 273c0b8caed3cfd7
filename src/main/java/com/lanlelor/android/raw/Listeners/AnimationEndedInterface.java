package com.lanlelor.android.raw.Listeners;

/**
 * Receives an animation's end, with the animation's id and whether it was cancelled, and its
 * progress updates.
 */
public interface AnimationEndedInterface {

    public void animationEnded(int animationId, boolean cancelled);

    /**
     * Reports progress as the animation's duration and the time it has played, both in
     * milliseconds.
     */
    public void animationProgressCallback(long duration, long playTime);

}
