/*
 * Shows one notification on the professional side and offers deletion when the record allows it.
 * The launching intent carries a list index and a fromInbox flag. The flag chooses between the
 * static notification lists held by ProfDashboardRecyclerViewAdapter and
 * ProfessionalDashboardFragment, and the index picks the entry. A found entry is bound to the
 * shared general notification layout, while an index outside the chosen list closes the screen.
 * Deletion runs through a confirmation Popup and a Parse cloud function call, and the screen
 * closes once the server reports success.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.adapters.ProfDashboardRecyclerViewAdapter;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

public class GeneralProfNotificationActivity extends GeneralActivity {

    private TextView userDate, description, title;
    private ImageView delete;
    /**
     * -1 marks that no index was passed. If the extras bundle exists but lacks the key, getInt
     * gives 0 and the first entry of the chosen list is used.
     */
    private int notificationPosition = -1;
    /**
     * Chooses the source list. A missing key reads as false, so the fragment's list is used by
     * default.
     */
    private boolean fromInbox = false;
    private UserNotificationAdapterObject notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            notificationPosition = extras.getInt(Constants.DASHBOARD_CLICK_ITEM);
            fromInbox = extras.getBoolean(Constants.FROM_INBOX);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // With no extras at all, neither list is read, the layout stays unfilled and the delete
        // icon keeps its layout default.
        if (notificationPosition != -1) {
            if (fromInbox) {
                // Both branches apply the same guard: a null list, or an index at or past its
                // size, closes the screen instead of binding. For example, index 3 against a list
                // of 3 entries finishes at once.
                if (ProfDashboardRecyclerViewAdapter.notifications != null && ProfDashboardRecyclerViewAdapter.notifications.size() > notificationPosition) {
                    notification = ProfDashboardRecyclerViewAdapter.notifications.get(notificationPosition);
                    initializeViews();
                    bindViews();
                } else {
                    finish();
                }
            } else {
                if (ProfessionalDashboardFragment.notifications != null && ProfessionalDashboardFragment.notifications.size() > notificationPosition) {
                    notification = ProfessionalDashboardFragment.notifications.get(notificationPosition);
                    initializeViews();
                    bindViews();
                } else {
                    finish();
                }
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
     * Depends on notification already being taken from one of the two lists. The record's
     * canDelete value alone decides the icon: true makes it visible and opens the confirmation
     * popup on tap, while false or absent removes it from the layout with GONE.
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
     * The request carries only the Parse object id under notificationId. Whatever the outcome, the
     * loader is hidden before the result is examined. Success closes the screen; a ParseException
     * goes to handleError and the screen stays open.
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
     * Yes triggers the delete request and hides the popup immediately, so the loader is the only
     * progress shown. No hides the popup without any request.
     */
    public void showAreYouSureYouWantToDeletePopup() {
        final Popup pup = new Popup(GeneralProfNotificationActivity.this);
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
     * Writes the formatted createdAt date, the longDescription text and the title into the views
     * found by initializeViews, so it must run after that method.
     */
    private void bindViews() {

        userDate.setText(MyUtility.getDateFormattedAsAppStates(notification.notificationObject.getCreatedAt()));
        description.setText(notification.notificationObject.getString(UserNotification.longDescription));
        title.setText(notification.notificationObject.getString(UserNotification.title));

    }


}
