/*
 * A full-screen overlay added to the activity's content frame. It has two modes. show runs an
 * endlessly pulsing image whose background cross-fades between two drawables. showProgress instead
 * shows a donut progress ring that setProgress updates. hide detaches the overlay and cancels the
 * animation. isShowing keeps a second show or showProgress from adding the view again before hide.
 * The constructor Context is cast to Activity in show, showProgress and hide, so it must be an
 * Activity.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.lanlelor.android.kuwwati.R;

public class Loader extends LinearLayout {

    /**
     * Set true by show and showProgress and set false by hide. While it is true, both show methods
     * do nothing, so switching from one mode to the other needs a hide first.
     */
    public boolean isShowing = false;
    private int iterator;
    /**
     * The time base in milliseconds. Zoom-in runs 0–700 ms and zoom-out runs 700–1400 ms, so one
     * pulse lasts 1400 ms. Each background cross-fade also lasts 700 ms.
     */
    private int duration = 700;
    private ImageView loaderImage;
    private DonutProgress progressLoader;
    private AnimationSet animationSet;
    private RelativeLayout dimmedLayout;

    private Context mContext;

    public Loader(Context context) {
        super(context);
        this.mContext = context;
        this.initFromXml();
    }

    public Loader(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;

        this.initFromXml();
    }

    public void initFromXml()
    {
        View.inflate(mContext, R.layout.widget_loader, this);

        loaderImage = (ImageView) this.findViewById(R.id.loader_image_view);
        progressLoader = (DonutProgress) this.findViewById(R.id.loader_donut_progress);
        dimmedLayout = (RelativeLayout) this.findViewById(R.id.loader_dimmed_layout);

        // swallow touches so views beneath the loader can't be used
        dimmedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) { return true; }
        });

    }

    /**
     * Builds the pulse. The image scales up from 0 to full size around its centre and then back
     * down to 0. When the zoom-in starts, the background fades from image one to image three. When
     * the zoom-in ends, it fades back. The set's end listener restarts the set, so the pulse
     * repeats until hide cancels it.
     */
    private void startAnimation()
    {

        final Animation zoomInAnimation = new ScaleAnimation(
                0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        zoomInAnimation.setFillAfter(true);
        zoomInAnimation.setDuration(duration);
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { startTransitionDrawable(false); }

            @Override
            public void onAnimationEnd(Animation animation) { startTransitionDrawable(true); }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        zoomInAnimation.setFillAfter(true);


        Animation zoomOutAnimation = new ScaleAnimation(
                1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The start offset equals the zoom-in duration, so the zoom-out begins exactly when the
        // zoom-in finishes instead of both running at once.
        zoomOutAnimation.setStartOffset(duration);
        zoomOutAnimation.setDuration(duration);

        // Passing true makes all the child animations share the set's interpolator.
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(zoomInAnimation);
        animationSet.addAnimation(zoomOutAnimation);
        animationSet.setFillEnabled(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The animation's scale is applied on top of the view's own scale. The view scale
                // of 0 left by the previous cycle's end is reset to 1 here; without this the image
                // would stay invisible.
                loaderImage.setScaleX(1);
                loaderImage.setScaleY(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // restart the set so the loader keeps pulsing
                loaderImage.setScaleX(0);
                // Between cycles the view's own scale is 0, which hides the image in the gap
                // before onAnimationStart restores it.
                loaderImage.setScaleY(0);
                loaderImage.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        loaderImage.startAnimation(animationSet);


    }

    /**
     * Sets a new two-layer TransitionDrawable as the image background and starts it over duration
     * ms. With reverse false it fades from image one to image three. With reverse true it fades
     * from three to one.
     */
    private void startTransitionDrawable(boolean reverse)
    {
        Drawable[] drawables = new Drawable[2];
        if(reverse) {
            drawables[0] = ContextCompat.getDrawable(mContext, R.drawable.loader_image_three);
            drawables[1] = ContextCompat.getDrawable(mContext, R.drawable.loader_image_one);
        }
        else{
            drawables[0] = ContextCompat.getDrawable(mContext, R.drawable.loader_image_one);
            drawables[1] = ContextCompat.getDrawable(mContext, R.drawable.loader_image_three);
        }

        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        loaderImage.setBackground(transitionDrawable);
        transitionDrawable.startTransition(duration);

    }

    /**************************
     * public methods
     **************************/

    public void show()
    {
        if (!isShowing)
        {
            // Any earlier copy of this view is removed from the content frame before it is added,
            // so adding it again does not fail. An IllegalStateException from addView is
            // swallowed, and the animation still starts.
            FrameLayout content = (FrameLayout) ((Activity)mContext).findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(lp);
            content.removeView(this);
            try {
                content.addView(this);
            } catch (IllegalStateException ex){}
            loaderImage.setVisibility(VISIBLE);
            progressLoader.setVisibility(GONE);
            startAnimation();

            isShowing = true;
        }
    }

    public void hide()
    {
        // Can be called when the loader is not showing. removeView does nothing if the view is not
        // a child of the content frame. animationSet is null only until show has run at least
        // once.
        iterator = 0;
        FrameLayout content = (FrameLayout) ((Activity)mContext).findViewById(android.R.id.content);
        content.removeView(this);

        if(animationSet != null) animationSet.cancel();

        isShowing = false;
    }

    public void showProgress()
    {
        // Attaches the overlay the same way show does, but shows the donut ring and hides the
        // image. No animation is started. If the loader is already showing in image mode, this
        // call does nothing.
        if (!isShowing) {

            FrameLayout content = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            this.setLayoutParams(lp);

            content.removeView(this);
            content.addView(this);
            loaderImage.setVisibility(GONE);
            progressLoader.setVisibility(VISIBLE);

            isShowing = true;
        }
    }

    /**
     * Passes the value straight to the donut ring. The ring is visible only after showProgress.
     */
    public void setProgress(int percentage)
    {
        if(progressLoader != null) {
            progressLoader.setProgress(percentage);
        }
    }

}
