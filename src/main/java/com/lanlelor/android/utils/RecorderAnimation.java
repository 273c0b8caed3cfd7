/*
 * Grows or shrinks a view's width to a target width over a set duration, and reports progress and
 * the end to an AnimationEndedInterface. animate starts a linear ValueAnimator from the view's
 * measured width, and each update writes the current value into the layout params. This class is
 * also the animator's listener, so it keeps the cancel and finish flags itself. An end that
 * follows a cancel reaches the listener with isCanceled set to true.
 */
package com.lanlelor.android.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.lanlelor.android.raw.Listeners.AnimationEndedInterface;

public class RecorderAnimation implements Animator.AnimatorListener {

    private View view;
    private int id = -1;
    private AnimationEndedInterface animationListener;
    private boolean isCanceled = false;
    public ValueAnimator valueAnimator;
    private int destinationWidth;
    private int duration;
    private boolean finishedAnimation = false;

    public RecorderAnimation(View view, int id, int duration, int width, AnimationEndedInterface listener) {
        this.view = view;
        this.id = id;
        this.animationListener = listener;
        this.duration = duration;
        this.destinationWidth = width;
    }

    public boolean didFinish() {
        return finishedAnimation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The width is progress times the target width: 0 gives zero width, and 1 with a target of 300
     * gives 300.
     */
    public void setProgressBarInitialWidth(int progress) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = progress * destinationWidth;
        view.setLayoutParams(params);
    }

    public void animate() {
        // A negative duration skips the animation entirely and leaves the width and the flags
        // unchanged.
        if(duration < 0){
            return;
        }
        isCanceled = false;
        // Starts from the last measured width, not from the width in the layout params.
        valueAnimator = ValueAnimator.ofInt(view.getMeasuredWidth(), destinationWidth);
        Log.i("","the value animator: " + view.getMeasuredWidth() + " " + destinationWidth);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                Log.i("","the value animator: value" + val);
                if(animationListener != null){
                    // Passes the configured duration and the elapsed play time, for example 500
                    // and 250 halfway through.
                    animationListener.animationProgressCallback(duration, animation.getCurrentPlayTime());
                }
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = val;
                view.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(this);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        isCanceled = false;
        finishedAnimation = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if(animationListener != null){
            // Android calls onAnimationCancel before onAnimationEnd, so a cancelled run arrives
            // here with isCanceled already true.
            animationListener.animationEnded(id, isCanceled);
        }
        finishedAnimation = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        isCanceled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
