package com.lanlelor.android.raw.Listeners;

/**
 * Receives an animation's end and its progress updates. The meaning of number and wrong is left to
 * the implementer.
 */
public interface AnimationEndedInterface {

    public void animationEnded(int number, boolean wrong);

    /**
     * Reports progress as remaining out of total, so remaining / total is the fraction still to
     * run.
     */
    public void animationProgressCallback(long remaining, long total);

}
