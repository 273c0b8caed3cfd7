/*
 * Lets the user pick up to a given number of device images and returns them to the caller. A
 * background task reads the images and calls back into finishedLoadingImages, which builds the
 * grid adapter. The adapter reports the selection count back here to show or hide the done item.
 * Done returns the selection as RESULT_OK; back or up returns RESULT_CANCELED.
 */
package com.lanlelor.android.gallery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.utils.Log;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity implements GalleryImageReadListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private GalleryAdapter adapter;
    /**
     * Limit read from the ADD_IMAGE_MAX_SIZE extra; without extras it stays 0, and the adapter
     * gets the same value as its limit.
     */
    private int maxAllowedNumber;

    private MenuItem chooseMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            maxAllowedNumber = bundle.getInt(Constants.ADD_IMAGE_MAX_SIZE);
        }
        setContentView(R.layout.activity_gallery);
        initializeRecyclerView();

        GetGalleryImagesTask getImages = new GetGalleryImagesTask(this, this);
        // The task is run on the thread pool, the same executor the adapter uses for thumbnails.
        getImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        getSupportActionBar().setTitle(R.string.gallery_select_images);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initializeRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // Four columns per row.
        mLayoutManager = new GridLayoutManager(this, 4);
        mRecyclerView.setLayoutManager(mLayoutManager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        chooseMenuItem = menu.findItem(R.id.action_done);
        // Hidden until the adapter reports at least one selected image.
        chooseMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called by the adapter after each selection change; the null checks cover calls made before
     * the options menu has been created.
     */
    public void setVisibilityForMenuItem(int selected) {
        if (selected > 0) {
            if (chooseMenuItem != null) {
                chooseMenuItem.setVisible(true);
            }
        } else {
            if (chooseMenuItem != null) {
                chooseMenuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Routed through onBackPressed so the up arrow also sets RESULT_CANCELED.
                onBackPressed();
                break;
            case R.id.action_done:
                // The result is only sent when the count is between 1 and maxAllowedNumber; with
                // max 3, a selection of 2 is returned, while 0 leaves the activity open.
                if (adapter.getSelectedObjects().size() <= maxAllowedNumber) {
                    if (adapter.getSelectedObjects().size() > 0) {
                        Intent intent = new Intent();
                        // The caller reads the list under the "selected" key.
                        intent.putParcelableArrayListExtra("selected", adapter.getSelectedObjects());

                        if (adapter.getSelectedObjects() != null) {
                            if (adapter.getSelectedObjects().get(0) != null) {
                                Log.parse("ImageUpload", "Gallery activity finishing " + adapter.getSelectedObjects().size() + " / " + adapter.getSelectedObjects().get(0).url, "");
                            } else {
                                Log.parse("ImageUpload", "Gallery activity object is empty", "");
                            }
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishedLoadingImages(ArrayList<GalleryObject> images) {
        // A null list comes from a failed media query in GetGalleryImagesTask, and the activity
        // then closes without a result.
        if (images != null) {
            adapter = new GalleryAdapter(this, images);
            adapter.setMaxNumberOfImages(maxAllowedNumber);
            mRecyclerView.setAdapter(adapter);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Must be set before super, which finishes the activity with whatever result is current.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
