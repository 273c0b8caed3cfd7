/*
 * Home screen that shows a two-column grid of enabled service types, a navigation drawer with the
 * user's balance, and a dashboard menu icon that switches to a 'new' icon when unseen
 * notifications exist. Data arrives through Parse background queries whose callbacks rebind the
 * grid, the drawer or the menu. The grid is rebuilt from MyUtility.services on each foreground and
 * resume. The notification count is recomputed on those events and whenever the shared push
 * Observable notifies this activity, which it observes only between onResume and onPause. The
 * newNotifications field links the count query to the menu, whichever of the two becomes ready
 * first.
 */
package com.lanlelor.android.kuwwati;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlelor.android.adapters.HomePageRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.Balance;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.ServiceType;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

public class HomePageActivity extends GeneralActivity implements Observer {

    private DrawerLayout drawerLayout;
    private RecyclerView grid;
    private GridLayoutManager mLayoutManager;
    private HomePageRecyclerViewAdapter gridAdapter;
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Set by getNotificationsCount and read both when the menu is inflated and in bindMenu.
     */
    private boolean newNotifications = false;
    /**
     * Kept so that asynchronous callbacks can change icons later; it is null until
     * onCreateOptionsMenu runs.
     */
    private Menu homePageMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Deep links are handled here only for accounts without a professional object. The current
        // user is read without a null check, so this line expects a signed-in session.
        if (Constants.GOTO_DEEP_LINK != null && Constants.GOTO_DEEP_LINK.length() > 0 && ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
            handleDeepLinking();
        }
        initializeViews();
        MyUtility.updateFacebookProfileImage(ParseUser.getCurrentUser());
        QueryStoreForPurchases();
        setZendeskInfo();
    }


    /**
     * The email falls back from the account email to the Facebook email and then to an empty
     * string. The name and phone are passed as stored, and nothing is sent to the chat SDK when no
     * user is signed in.
     */
    public void setZendeskInfo() {
        String userEmail = "";
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getString(User.email) != null) {
                userEmail = ParseUser.getCurrentUser().getString(User.email);
            } else if (ParseUser.getCurrentUser().getString(User.facebookEmail) != null) {
                userEmail = ParseUser.getCurrentUser().getString(User.facebookEmail);
            }

            VisitorInfo visitorInfo = new VisitorInfo.Builder()
                    .name(ParseUser.getCurrentUser().getString(User.fullname))
                    .email(userEmail)
                    .phoneNumber(ParseUser.getCurrentUser().getString(User.phoneNumber))
                    .build();
            ZopimChat.setVisitorInfo(visitorInfo);

        }

    }

    public void restoreActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The tutorial action stays offered until the stored flag records that it was watched.
        getMenuInflater().inflate(R.menu.homepage, menu);
        homePageMenu = menu;
        if (MyUtility.GetBooleanImmortal(Constants.DID_WATCH_TUTORIAL)) {
            homePageMenu.findItem(R.id.action_video).setVisible(false);
        }

        if (newNotifications) {
            homePageMenu.findItem(R.id.action_dashboard).setIcon(R.drawable.icon_cuisine_new);
        } else {
            homePageMenu.findItem(R.id.action_dashboard).setIcon(R.drawable.icon_dashboard);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        // Both handled cases fall through to the superclass call at the end, so its handling of
        // the same ids also runs.
        switch (id) {
            case R.id.action_dashboard:
                startActivity(new Intent(this, DashboardActivity.class));
                break;

            // The watched flag is stored at once, but this item is hidden 2000 ms later through a
            // main-thread Handler. Menus inflated afterwards hide it through the flag in
            // onCreateOptionsMenu.
            case R.id.action_video:
                startTutorialActivity();
                MyUtility.AddBooleanImmortal(Constants.DID_WATCH_TUTORIAL, true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.setVisible(false);
                    }
                }, 2000);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the tutorial video URL from DefaultConfig in YoutubeActivity.
     */
    private void startTutorialActivity() {
        Intent intent = new Intent(this, YoutubeActivity.class);
        intent.putExtra(Constants.YOUTUBE_URL, DefaultConfig.tutorialUrl);
        startActivity(intent);
    }

    private void initializeViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        grid = (RecyclerView) findViewById(R.id.home_page_grid_view);
        grid.setHasFixedSize(true);
        // Two spans per row; the span lookup in bindGrid decides whether an item takes one span or
        // both.
        mLayoutManager = new GridLayoutManager(this, 2);
        // bindGrid is posted to the grid's message queue instead of being called here, so it runs
        // after onCreate returns. The layout manager is attached only when bindGrid first creates
        // the adapter.
        grid.post(new Runnable() {
            @Override
            public void run() {
                bindGrid();
            }
        });
    }

    /**
     * Reads the first Balance row whose user_obj is the current user and hands its amount to the
     * drawer. Parse reports a missing row as an exception from getFirstInBackground, so a user
     * without a balance ends up in handleError and the drawer is not updated.
     */
    private void getUserBallance() {

        ParseQuery query = ParseQuery.getQuery(DatabaseTables.Balance);
        query.whereEqualTo(Balance.user_obj, ParseUser.getCurrentUser());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    mNavigationDrawerFragment.bindUserData(parseObject.getDouble(Balance.amount));
                } else {
                    handleError(e);
                    Log.i("", "the error in balance: " + e.getMessage());

                }

            }
        });


    }


    /**
     * Rebuilds the grid from the cached service list. When that list is still null, the method
     * returns before any adapter or layout manager is attached, and the grid stays empty until a
     * later call. A service becomes a tile only when its MType is set and its enabled column is
     * true.
     */
    private void bindGrid() {

        final ArrayList<UploadEnum> types = new ArrayList<UploadEnum>();
        if (MyUtility.services == null) {
            return;
        }

        for (ParseObject s : MyUtility.services) {
            UploadEnum en = MyUtility.getUploadEnum(s.getString(ServiceType.MType));

            // Voice calls have an extra gate. They are considered only when a new configuration
            // has been fetched and the configured disabled version differs from this app's version
            // code, so a match on that version code drops the tile.
            if (en == UploadEnum.VoiceCall) {
                if (DefaultConfig.voiceDisabledAppVersionAndroid != MyUtility.getVersionCode() && MyUtility.didGetNewConfiguration) {
                    if (s.getString(ServiceType.MType) != null) {
                        // isFullRow is set on the shared enum constant, so this method sets it
                        // on every build.
                        en.isFullRow = s.getBoolean(ServiceType.isFullRow);
                    }

                    if (s.getString(ServiceType.MType) != null && s.getBoolean(ServiceType.enabled)) {
                        types.add(en);
                    }
                }
            } else {
                if (s.getString(ServiceType.MType) != null) {
                    en.isFullRow = s.getBoolean(ServiceType.isFullRow);
                }

                if (s.getString(ServiceType.MType) != null && s.getBoolean(ServiceType.enabled)) {
                    types.add(en);
                }
            }
        }


        // Full-row types take both of the two columns. For types [A full, B, C] the spans are 2,
        // 1, 1: A fills row one, and B and C share row two.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (types.get(position) != null) {
                    if (types.get(position).isFullRow) {
                        return 2;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            }
        });


        // The adapter is created once. Later calls hand it the new list and refresh every item,
        // and the span lookup set just above reads that same list.
        if (gridAdapter == null) {
            gridAdapter = new HomePageRecyclerViewAdapter(this, types, grid);
            grid.setLayoutManager(mLayoutManager);
            grid.setAdapter(gridAdapter);
        } else {
            gridAdapter.setServices(types);
            gridAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each return to the foreground refreshes the notification flag, the balance and the default
     * config. It then reloads services and rebuilds the grid 100 ms after they arrive; a load
     * error is ignored and the old grid stays.
     */
    @Override
    protected void onForeground() {
        super.onForeground();
        getNotificationsCount();
        getUserBallance();
        MyUtility.fetchDefaultConfig(null);
        MyUtility.getServices(new QueryListener() {
            @Override
            public void querySuccessful(Object object) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindGrid();
                    }
                }, 100);
            }

            @Override
            public void queryError(Object obj) {

            }
        });
    }

    @Override
    protected void onBackground() {
        super.onBackground();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same refresh as onForeground, except that the default config is not fetched again.
     */
    @Override
    protected void myOnResume() {
        super.myOnResume();
        MyUtility.getServices(new QueryListener() {
            @Override
            public void querySuccessful(Object object) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindGrid();
                    }
                }, 100);
            }

            @Override
            public void queryError(Object obj) {

            }
        });
        getNotificationsCount();
        getUserBallance();
    }

    /**
     * Push updates reach update() only while the activity is resumed. onPause removes the
     * observer, so pushes that arrive while paused are counted only at the next resume or
     * foreground recount.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyUtility.pushObservable.addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyUtility.pushObservable.deleteObserver(this);
    }


    @Override
    public int getAdLayoutId() {
        return 0;
    }


    /**
     * Does nothing before the menu is inflated; otherwise it swaps the dashboard icon to match
     * newNotifications.
     */
    public void bindMenu() {
        if (homePageMenu != null) {
            if (newNotifications) {
                homePageMenu.findItem(R.id.action_dashboard).setIcon(R.drawable.icon_cuisine_new);
            } else {
                homePageMenu.findItem(R.id.action_dashboard).setIcon(R.drawable.icon_dashboard);
            }
        }
    }

    /**
     * Checks whether any notification is newer than the stored last-seen time and sets
     * newNotifications from the result. Without a signed-in user it shows the session-expired
     * popup and stops.
     */
    private void getNotificationsCount() {

        if (ParseUser.getCurrentUser() == null) {
            showSessionExpiredPopup();
            return;
        }

        // When the stored time is 0, it is seeded with the current instant, so the first check
        // counts only notifications created after it. getTime() returns epoch milliseconds, so the
        // UTC zone does not change the stored value.
        if (MyUtility.GetLongInfo(Constants.LAST_NOTIFICATION_DATE) == 0) {
            MyUtility.AddLongInfo(Constants.LAST_NOTIFICATION_DATE, Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime().getTime());
        }

        // The OR combines reply, request and pro-introduction notifications of any age with
        // pro-introduction and general messages from the last ten days.
        List<ParseQuery<ParseObject>> finalList = new ArrayList<ParseQuery<ParseObject>>();
        ParseQuery<ParseObject> userNotificationQuery = ParseQuery.getQuery(DatabaseTables.UserNotification);

        List<Object> list = new ArrayList<Object>();
        list.add(UserNotificationType.ReplyMessage.getValue());
        list.add(UserNotificationType.RequestMessage.getValue());
        list.add(UserNotificationType.ProIntroduction.getValue());

        userNotificationQuery.whereContainedIn(UserNotification.notificationType, list);
        finalList.add(userNotificationQuery);
        finalList.add(getGeneralNotificationPastTenDays());

        // create a query using the above queries
        ParseQuery<ParseObject> mainQuery = ParseQuery.or(finalList);
        mainQuery = MyUtility.updateQueryWithLanguage(mainQuery);

        // Constraints added after the OR apply to the whole compound query. Results must be no
        // older than the user account and strictly newer than the last-seen time.
        mainQuery.whereGreaterThanOrEqualTo("createdAt", ParseUser.getCurrentUser().getCreatedAt());
        mainQuery.whereGreaterThan("createdAt", new Date(MyUtility.GetLongInfo(Constants.LAST_NOTIFICATION_DATE)));
        Log.i("", "the count is: " + new Date(MyUtility.GetLongInfo(Constants.LAST_NOTIFICATION_DATE)).toString());
        mainQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(final List<ParseObject> notifications, ParseException exception) {
                // On a query error only a log line is written, and the current flag and icon stay
                // as they were.
                if (exception == null) {
                    if (notifications != null && notifications.size() > 0) {
                        Log.i("", "the count is: " + notifications.size() + " " + notifications.get(0).getObjectId());
                        // The flag is kept even before the menu exists, so onCreateOptionsMenu
                        // can apply it on inflation.
                        newNotifications = true;

                    } else {
                        newNotifications = false;
                    }

                    bindMenu();

                } else {
                    Log.i("", "the error is: " + exception.getMessage());
                }

            }
        });
    }


    /**
     * Builds one branch of the OR in getNotificationsCount: pro-introduction and general-message
     * notifications created within the past 10 days, using MyUtility's UTC cutoff date.
     */
    private ParseQuery<ParseObject> getGeneralNotificationPastTenDays() {
        List<Object> list = new ArrayList<Object>();
        list.add(UserNotificationType.ProIntroduction.getValue());
        list.add(UserNotificationType.GeneralMessage.getValue());
        ParseQuery<ParseObject> generalQuery = ParseQuery.getQuery(DatabaseTables.UserNotification);
        generalQuery.whereContainedIn(UserNotification.notificationType, list);
        generalQuery.whereGreaterThanOrEqualTo("createdAt", MyUtility.getPastXDaysUtcDate(10));
        return generalQuery;
    }

    /**
     * Any notification from the shared Observable, whatever its data, triggers a full recount.
     */
    @Override
    public void update(Observable observable, Object data) {
        getNotificationsCount();
    }


}
