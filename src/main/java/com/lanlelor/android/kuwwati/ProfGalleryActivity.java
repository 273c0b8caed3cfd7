/*
 * Reads the professional's id from the intent, builds a single vertical RecyclerView as the whole
 * screen, and then queries that professional's ProfessionalGallery rows in the background. The
 * query's callback hides the loader and hands the rows to ProfGalleryActivityAdapter, or passes
 * the error to handleError. The id has to be read before getGallery runs, because a missing id
 * stops the query before it starts and leaves the list without an adapter.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.lanlelor.android.adapters.ProfGalleryActivityAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.ProfessionalGallery;
import com.lanlelor.android.utils.MyUtility;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * The whole gallery of one professional (the PROFESSIONAL_OBJECT_ID extra), opened from the last
 * tile of the gallery on the professional's page. Entries are listed newest first; tapping an
 * image opens its details.
 */
public class ProfGalleryActivity extends GeneralActivity {

    private RecyclerView galleryList;
    private String professionalObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the id stays null, so getGallery returns at once and the list stays
        // empty.
        if (extras != null) {
            professionalObjectId = extras.getString(Constants.PROFESSIONAL_OBJECT_ID);
        }

        galleryList = new RecyclerView(this);
        galleryList.setHasFixedSize(true);
        galleryList.setLayoutManager(new LinearLayoutManager(this));
        setContentView(galleryList);
        initializeBackButton();

        getGallery();
    }

    /**
     * When offline only the no-internet popup is shown.
     */
    private void getGallery() {
        if (professionalObjectId == null) {
            return;
        }
        if (!MyUtility.isNetworkAvailable(this)) {
            showNoInternetPopup();
            return;
        }
        if (loader != null) loader.show();
        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.ProfessionalGallery);
        // The filter compares against a pointer built from the id alone, so the professional row
        // itself is never fetched.
        query.whereEqualTo(ProfessionalGallery.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professionalObjectId));
        // Descending updatedAt puts the most recently changed entry first.
        query.orderByDescending("updatedAt");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (loader != null) loader.hide();
                if (e == null) {
                    // The adapter is set only once the rows arrive; a null list leaves the screen
                    // empty without an error.
                    if (objects != null) {
                        galleryList.setAdapter(new ProfGalleryActivityAdapter(objects, ProfGalleryActivity.this));
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getAdLayoutId() {
        // Returns 0 as the ad layout id, the same value the web and video screens return.
        return 0;
    }
}
