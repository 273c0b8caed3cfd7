/*
 * Shows one image from a URL passed in the launch intent in a zoomable view. The same URL and
 * configuration are loaded into two views: a non-scaling view that is visible while the enter
 * transition runs, and a pinch/drag view that is brought to the front once the transition
 * completes. Bitmaps are kept only in an in-memory cache, picked by an id extra, with disk caching
 * off. Two static recorders, set from outside through the setters, are paused when the app goes to
 * the background.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MYScaleDragImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.MemoryCacheId;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.RecorderWithPause;
import com.lanlelor.android.widgets.RequestImage;

public class ImageDetailsActivity extends GeneralActivity {

    private String imageUrl = "";
    private MYScaleDragImageView image;
    private MYImageView imageNoScale;
    /**
     * Defaults to the RequestImage cache, so callers that pass no cache extra share the
     * request-image cache.
     */
    private int memoryCacheId = MemoryCacheId.RequestImage.getValue();
    public static RecorderWithPause recorder;
    public static RecorderWithPause clarificationRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before initializeViews runs, because getImageConfiguration reads
        // memoryCacheId and initializeViews reads imageUrl.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imageUrl = extras.getString(Constants.IMAGE_DETAILS_URL);
            // Only a positive id overrides the default. A missing extra reads as 0 and keeps
            // RequestImage.
            if(extras.getInt(Constants.IMAGE_DETAILS_MEMORY_CACHE) > 0) {
                memoryCacheId = extras.getInt(Constants.IMAGE_DETAILS_MEMORY_CACHE);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeViews();
        MyUtility.keepScreenOn(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        this.supportFinishAfterTransition();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The non-scaling copy is only a placeholder for the transition. Hiding it and raising the
        // zoomable view hands touches to the scale/drag view.
        imageNoScale.setVisibility(View.GONE);
        image.bringToFront();
    }

    public void initializeViews() {
        imageNoScale = (MYImageView) findViewById(R.id.image_details_image_no_scale);
        image = (MYScaleDragImageView)findViewById(R.id.image_details_image);
        image.setMinimumDpi(35);
        image.setDoubleTapZoomDpi(75);
        image.setDoubleTapZoomStyle(2);
        // With an empty URL both views keep no image and no configuration.
        if(!imageUrl.equals("")) {
            MyImageViewConfiguration imageViewConfiguration = getImageConfiguration();
            // The URL doubles as the cache key, so both views resolve to the same cached bitmap.
            imageViewConfiguration.identifier = imageUrl;
            image.setImageConfiguration(imageViewConfiguration);
            image.setImageUrl(imageUrl);
            imageNoScale.setImageConfiguration(imageViewConfiguration);
            imageNoScale.setImageUrl(imageUrl);
        }
    }


    public MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration myImageViewConfiguration = new MyImageViewConfiguration();
        myImageViewConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        myImageViewConfiguration.isDiskCacheEnabled = false;
        myImageViewConfiguration.isMemoryCacheEnabled = true;
        // An id that matches neither known cache leaves memoryCache unset on the configuration.
        if(memoryCacheId == MemoryCacheId.RequestImage.getValue()) {
            myImageViewConfiguration.memoryCache = RequestImage.imageCache;
        } else if(memoryCacheId == MemoryCacheId.ProfsPage.getValue()) {
            myImageViewConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        }
        myImageViewConfiguration.needsScaling = true;
        myImageViewConfiguration.scaleToAspectRatio = true;
        myImageViewConfiguration.sampleSize = 1;
        return myImageViewConfiguration;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The recorders are static, so they outlive any one instance. They stay set until replaced.
     */
    public static void setRecorder(RecorderWithPause recorder) {
        ImageDetailsActivity.recorder = recorder;
    }

    public static void setClarificationRecorder(RecorderWithPause clarificationRecorder) {
        ImageDetailsActivity.clarificationRecorder = clarificationRecorder;
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        // Each setter may never have been called, so both recorders are null-checked
        // independently.
        if(recorder != null) {
            recorder.onActivityPause();
        }
        if(clarificationRecorder != null) {
            clarificationRecorder.onActivityPause();
        }
    }
}
