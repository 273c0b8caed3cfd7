/*
 * Shows one professional gallery item full screen, taking its image, title and description from a
 * ParseObject in the intent extras. The image is loaded into a plain view and a zoomable view from
 * the same URL and configuration. Once the enter transition ends, the plain view is hidden. Two
 * static recorders can be registered through setters and are paused when the app goes to the
 * background.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MYScaleDragImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.MemoryCacheId;
import com.lanlelor.android.raw.database.ProfessionalGallery;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.RecorderWithPause;
import com.lanlelor.android.widgets.RequestImage;
import com.parse.ParseObject;

public class GalleryImageDetailsActivity extends GeneralActivity {
    private TextView title;
    private TextView description;
    private MYScaleDragImageView image;
    private MYImageView imageNoScale;
    private ParseObject gObject;
    /**
     * Chooses the memory cache used in getImageConfiguration; it defaults to the RequestImage id.
     */
    private int memoryCacheId = MemoryCacheId.RequestImage.getValue();
    /**
     * Static, so one value is shared by every instance; it is set through setRecorder or
     * setClarificationRecorder and read in onBackground.
     */
    public static RecorderWithPause recorder;
    public static RecorderWithPause clarificationRecorder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. The cache id extra replaces the default only when
        // it is greater than 0, so a missing extra (read as 0) keeps RequestImage.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            gObject = extras.getParcelable(Constants.PROFESSIONAL_GALLERY_OBJECT);
            if(extras.getInt(Constants.IMAGE_DETAILS_MEMORY_CACHE) > 0)
                memoryCacheId = extras.getInt(Constants.IMAGE_DETAILS_MEMORY_CACHE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image_details);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeViews();

        MyUtility.keepScreenOn(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes with the shared-element return transition rather than a plain finish; the home
        // button also ends up here.
        supportFinishAfterTransition();
    }


    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The non-scaling copy shows during the transition; afterwards it is removed and the
        // zoomable view is brought to the front.
        imageNoScale.setVisibility(View.GONE);
        image.bringToFront();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    public void initializeViews() {
        title = (TextView) findViewById(R.id.gallery_item_details_title);
        description = (TextView) findViewById(R.id.gallery_item_details_description);
        imageNoScale = (MYImageView) findViewById(R.id.image_details_image_no_scale);
        image = (MYScaleDragImageView) findViewById(R.id.image_details_image);
        image.setMinimumDpi(35);
        image.setDoubleTapZoomDpi(75);
        image.setDoubleTapZoomStyle(2);

        // Expects gObject to hold an image file. An empty URL skips loading, but the title and
        // description are still set. Both views share one configuration whose identifier is the
        // URL.
        String url = gObject.getParseFile(ProfessionalGallery.image).getUrl();
        if(!url.equals("")) {
            MyImageViewConfiguration imageConfiguration = getImageConfiguration();
            imageConfiguration.identifier = url;
            image.setImageConfiguration(imageConfiguration);
            image.setImageUrl(url);
            imageNoScale.setImageConfiguration(imageConfiguration);
            imageNoScale.setImageUrl(url);
        }

        title.setText(gObject.getString(ProfessionalGallery.title));
        description.setText(gObject.getString(ProfessionalGallery.description));
    }

    /**
     * Builds a configuration with the disk cache off and the memory cache on. memoryCache is
     * RequestImage.imageCache or the professionals list cache, depending on memoryCacheId; for any
     * other id it is not assigned. Scaling keeps the aspect ratio with sample size 1.
     */
    public MyImageViewConfiguration getImageConfiguration(){
        MyImageViewConfiguration imageConfiguration = new MyImageViewConfiguration();
        imageConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        imageConfiguration.isDiskCacheEnabled = false;
        imageConfiguration.isMemoryCacheEnabled = true;
        if(memoryCacheId == MemoryCacheId.RequestImage.getValue())
            imageConfiguration.memoryCache = RequestImage.imageCache;
        else if(memoryCacheId == MemoryCacheId.ProfsPage.getValue())
            imageConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageConfiguration.needsScaling = true;
        imageConfiguration.scaleToAspectRatio = true;
        imageConfiguration.sampleSize = 1;
        return imageConfiguration;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void setRecorder(RecorderWithPause rec){
        recorder = rec;
    }

    public static void setClarificationRecorder(RecorderWithPause rec){
        clarificationRecorder = rec;
    }

    @Override
    protected void onBackground() {
        super.onBackground();
        if(recorder != null)
            recorder.onActivityPause();
        if(clarificationRecorder != null)
            clarificationRecorder.onActivityPause();
    }
}
