/*
 * Shows a rounded remote image with a progress spinner and, once loading finishes, opens a detail
 * screen when tapped. All instances share one static in-memory cache, created by whichever
 * instance initialises first. loadImage() gives the image holder a configuration from
 * getImageConfiguration() and registers a callback that hides the spinner and only then installs
 * the click listener, so taps before the image arrives do nothing. The context must be an Activity
 * for the click transition.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.synonix.imagedownloader.ImageLoadedAndSetToView;
import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.ImageDetailsActivity;
import com.lanlelor.android.kuwwati.NotificationResponseDetailsActivity;
import com.lanlelor.android.kuwwati.ProfNotificationDetailsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.AddImageEnum;
import com.lanlelor.android.raw.Constants;

public class RequestImage extends RelativeLayout {

    private Context mContext;
    private AddImageEnum id;
    private MYRoundedImageView imageHolder;
    private ProgressBar loader;
    /**
     * Shared by all instances and read by getImageConfiguration(); it stays null until the first
     * instance runs initFromXml().
     */
    public static LruImageCache imageCache;

    public RequestImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initFromXml();
    }

    public RequestImage(Context context) {
        super(context);
        this.mContext = context;
        initFromXml();
    }

    public void setId(AddImageEnum id) {
        this.id = id;
    }

    public MYRoundedImageView getImageHolder() {
        return imageHolder;
    }

    public void initFromXml() {
        if (imageCache == null)
            imageCache = new LruImageCache(Constants.REQUESTS_IMAGE_CACHE);
        inflate(mContext, R.layout.widget_request_image, this);
        imageHolder = ((MYRoundedImageView) findViewById(R.id.request_image_holder));
        loader = (ProgressBar) findViewById(R.id.request_image_loader);
        loader.setVisibility(GONE);
        // The whole widget starts GONE; loadImage() only shows the spinner, so making the widget
        // visible is up to the caller.
        this.setVisibility(GONE);
    }

    public void loadImage(final String imageUrl, final String fallBackUrl) {
        loader.setVisibility(VISIBLE);
        MyImageViewConfiguration config = getImageConfiguration();
        config.identifier = imageUrl;
        config.fallBackUrl = fallBackUrl;
        imageHolder.setImageConfiguration(config);

        imageHolder.setImageLoadedIntoViewListener(new ImageLoadedAndSetToView() {

            @Override
            public void imageDownloadedAndSetToView(MyImageViewConfiguration configuration, boolean downloaded, boolean isProgressLoader) {
                // Ignores callbacks for other images: it reacts only when the reported
                // configuration matches this call's primary or fallback URL, then stops the
                // spinner and makes the widget clickable.
                if (configuration.identifier.equals(imageUrl) || configuration.fallBackUrl.equals(fallBackUrl)) {
                    loader.setVisibility(GONE);
                    RequestImage.this.setOnClickListener(listener);
                }
            }


        });
        imageHolder.setImageUrl(imageUrl);
    }

    /**
     * Builds a fresh configuration on each call: memory cache only, no disk cache, sample size 1,
     * stored under the app image folder, using the shared cache.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration config = new MyImageViewConfiguration();
        config.folderName = Constants.APP_IMAGE_FOLDER;
        config.isDiskCacheEnabled = false;
        config.isMemoryCacheEnabled = true;
        config.memoryCache = imageCache;
        config.sampleSize = 1;
        return config;
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // When hosted by either of these two activity types, the host is told to disable
            // stopping its recorder before the image screen opens over it.
            if (mContext instanceof ProfNotificationDetailsActivity) {
                ((ProfNotificationDetailsActivity) mContext).disableStoppingTheRecorder();
            } else if (mContext instanceof NotificationResponseDetailsActivity) {
                ((NotificationResponseDetailsActivity) mContext).disableStoppingTheRecorder();
            }

            Intent intent = new Intent(mContext, ImageDetailsActivity.class);

            // Passes the primary URL held as the configuration identifier, not the fallback, to
            // the detail screen.
            intent.putExtra(Constants.IMAGE_DETAILS_URL, (String) imageHolder.getImageViewConfiguration().identifier);

            // The shared-element transition uses the image holder and the transition name string
            // resource, so the detail screen's matching view needs that same name.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, imageHolder, mContext.getString(R.string.image_details_transition));
            mContext.startActivity(intent, options.toBundle());
        }
    };
}
