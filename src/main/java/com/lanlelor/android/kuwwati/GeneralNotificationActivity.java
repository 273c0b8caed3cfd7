/*
 * Shows one notification picked from the dashboard list and lets the user delete it when the
 * record allows. onCreate reads a list index from the launching intent and takes that entry from
 * the static DashboardRecyclerViewAdapter.notifications list. initializeViews then finds the views
 * and wires the delete icon, and bindViews fills in the date, title and text. Deleting goes
 * through a yes/no Popup and then a Parse cloud function call, and the screen closes once the
 * server reports success. The view fields and the notification are set only on the bound path, so
 * the delete and bind code relies on a valid notificationPosition.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class GeneralNotificationActivity extends GeneralActivity {

    private TextView userDate, description, title;
    private ImageView delete;
    /**
     * -1 means no index was passed. It stays -1 only when the intent has no extras at all, because
     * getInt returns 0 for a missing key in a non-null bundle.
     */
    private int notificationPosition = -1;
    private UserNotificationAdapterObject notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            notificationPosition = extras.getInt(Constants.DASHBOARD_CLICK_ITEM);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no index the layout is shown, but nothing is looked up or bound.
        if (notificationPosition != -1) {
            // A null list or one too short for the index closes the screen at once instead of binding.
            if (DashboardRecyclerViewAdapter.notifications != null && DashboardRecyclerViewAdapter.notifications.size() > notificationPosition) {
                notification = DashboardRecyclerViewAdapter.notifications.get(notificationPosition);
                initializeViews();
                bindViews();
            } else {
                finish();
            }
        }
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Must run after setContentView and after notification is set. The canDelete flag of the
     * backing Parse object decides whether the delete icon is shown and clickable; a false or
     * absent value hides it with GONE, so it takes no space.
     */
    private void initializeViews() {
        userDate = (TextView) findViewById(R.id.notification_details_date);
        description = (TextView) findViewById(R.id.notification_details_general_text);
        title = (TextView) findViewById(R.id.notification_details_general_title);
        delete = (ImageView) findViewById(R.id.notification_details_delete);
        if (notification.notificationObject.getBoolean(UserNotification.canDelete)) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAreYouSureYouWantToDeletePopup();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
    }


    /**
     * Sends the object id of the shown notification to the deleteNotification cloud function in
     * the background. The callback hides the loader first on either outcome. It then closes the
     * screen on success, or passes the ParseException to handleError and leaves the screen open.
     */
    private void deleteNotification() {
        if (loader != null) {
            loader.show();
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("notificationId", notification.notificationObject.getObjectId());
        ParseCloud.callFunctionInBackground("deleteNotification", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (loader != null) {
                    loader.hide();
                }

                if (e == null) {
                    finish();
                } else {
                    handleError(e);
                }
            }
        });

    }

    /**
     * Reached only from the delete icon, which is wired only when canDelete is true. Yes starts
     * the delete and closes the popup at once, without waiting for the server reply; No just
     * closes it.
     */
    public void showAreYouSureYouWantToDeletePopup() {
        final Popup pup = new Popup(GeneralNotificationActivity.this);
        pup.setPopupTitle(getString(R.string.are_you_sure_you_want_to_delete_pupup_title));
        pup.setLeftButtonText(getString(R.string.yes));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteNotification();
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.no));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();

    }


    /**
     * Needs initializeViews first, since it writes into the fields that method assigns. The date
     * line is the Parse createdAt time passed through MyUtility's formatter; the title and body
     * come from the title and longDescription columns.
     */
    private void bindViews() {

        userDate.setText(MyUtility.getDateFormattedAsAppStates(notification.notificationObject.getCreatedAt()));
        description.setText(notification.notificationObject.getString(UserNotification.longDescription));
        title.setText(notification.notificationObject.getString(UserNotification.title));

    }


}
