/*
 * Shows a list of Parse notifications in one of three modes taken from the launching intent: a
 * professional's inbox, a professional's closed replies to one user, or a normal user's dashboard.
 * onResume and push updates (through the Observer hook) call getNotifications, which picks one
 * query method by dashboardType. Each query callback wraps the returned rows in
 * UserNotificationAdapterObject instances, puts them in the shared notifications list and hands
 * that list to one of two adapters. Normal mode loads pages with skip and limit, asks for more
 * from the scroll listener, and uses a generation counter so that responses arriving after
 * resetAdapter are dropped. Three public setters attach per-row click handlers that route by
 * notification type to detail, web, store, poll or profile screens.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.adapters.DashboardViewHolder;
import com.lanlelor.android.adapters.ProfDashboardRecyclerViewAdapter;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.DashboardType;
import com.lanlelor.android.raw.ProfessionalFilterEnum;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.UserNotificationMessageLevel;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.Clarification;
import com.lanlelor.android.raw.database.ClarificationReply;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.InfoReply;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.PollResponse;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.ProfessionalClarification;
import com.lanlelor.android.raw.database.ProfessionalClarificationReply;
import com.lanlelor.android.raw.database.ProfessionalInfoReply;
import com.lanlelor.android.raw.database.ProfessionalInfoRequest;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.StringUtils;
import com.lanlelor.android.widgets.Popup;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DashboardActivity extends GeneralActivity implements Observer {

    /**
     * Working list shared by every fetch callback. Each callback clears it before filling it, so
     * after a normal-mode page it holds only that page's rows, which are then appended to the
     * adapter.
     */
    private List<UserNotificationAdapterObject> notifications = new ArrayList<>();
    /**
     * Normal-mode adapter. resetAdapter sets it to null, so the next normal response builds a new
     * adapter instead of appending.
     */
    private DashboardRecyclerViewAdapter listDashboardAdapter;
    private RecyclerView listDashboard;
    /**
     * Index into ProfessionalDashboardFragment.notifications, or -1 for none. Only
     * OLD_CLOSED_REQUESTS mode reads it.
     */
    private int notificationPosition = -1;
    /**
     * Row taken from the fragment's list in closed-requests mode. Its user_obj limits
     * getClosedRequests to that one user.
     */
    private UserNotificationAdapterObject notification;
    /**
     * Adapter for both professional modes (inbox and closed requests).
     */
    private ProfDashboardRecyclerViewAdapter profDashboardAdapter;
    private DashboardType dashboardType;
    private TextView noNotifications;


    /**
     * Value of "first visible position + visible count" from the previous scroll event. It lets
     * the subscribe popup fire once per arrival at the bottom, not on every scroll event while the
     * list stays there.
     */
    private int listPreviousItem = -1;
    /**
     * Page size of the normal-mode query. It is also the threshold for deciding whether more pages
     * exist: a page shorter than this ends paging.
     */
    private int pagedNormalNotificationLimit = 10;
    /**
     * Gate for load-more. It is cleared while a page request is in flight, set again when the
     * response arrives, and cleared for good on a short page or when the unsubscribed page cap is
     * reached.
     */
    private boolean enableLoadMore = false;
    private boolean didShowSubscribePopup = false;
    /**
     * Set once an unsubscribed user has received the last page allowed. After that, the scroll
     * listener shows the subscribe popup when the list bottom is reached.
     */
    private boolean shouldShowSubscribePopup = false;
    /**
     * Zero-based page index used as skip = pageNumber * pagedNormalNotificationLimit. For example,
     * page 2 with a limit of 10 skips 20 rows.
     */
    private int pageNumber = 0;
    /**
     * Bumped by resetAdapter so a normal-list response from before the reset is ignored.
     */
    private int normalRequestGeneration = 0;
    /**
     * Page cap for non-VIP users. Pages 0 through 9 are loaded, so with 10 rows per page at most
     * 100 rows are shown.
     */
    private int maxPageNumberForUnsubscribed = 10;
    /**
     * Kept as a field so the scroll listener can read child and item counts and the first visible
     * position.
     */
    private LinearLayoutManager mLayoutManager;


    /**
     * Reads the mode and clicked position from the intent extras and defaults to NORMAL_USER. In
     * closed-requests mode it resolves the clicked row before the layout is set, calling finish()
     * if the position is out of range. The method still goes on to set the layout and views after
     * finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dashboardType = (DashboardType) getIntent().getSerializableExtra(Constants.DASHBOARD_TYPE);
            // Bundle.getInt returns 0 when the key is absent. So a bundle without
            // DASHBOARD_CLICK_ITEM gives position 0, not -1.
            notificationPosition = bundle.getInt(Constants.DASHBOARD_CLICK_ITEM);
        }

        if (dashboardType == null) {
            dashboardType = DashboardType.NORMAL_USER;
        }
        // Bounds check example: position 3 with a fragment list of size 3 fails "3 > 3", so the
        // activity finishes.
        if (notificationPosition != -1 && dashboardType == DashboardType.OLD_CLOSED_REQUESTS) {
            if (ProfessionalDashboardFragment.notifications != null && ProfessionalDashboardFragment.notifications.size() > notificationPosition) {
                notification = ProfessionalDashboardFragment.notifications.get(notificationPosition);
            } else {
                finish();
            }
        }
        // initializeViews looks up views by id, so the content view must be set before it runs.
        setContentView(R.layout.activity_dashboard);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes through onBackPressed and so through handleBackPress. That way the
        // task-root rule applies to Up as well as to Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads every time the screen comes to the foreground. resetAdapter runs before the fetch so
     * normal mode restarts at page 0 and stale page responses are ignored. The push observer is
     * registered here and removed in onPause, so push refreshes happen only while this screen is
     * in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (MyUtility.isNetworkAvailable(this)) {
            if (loader != null) {
                loader.show();
            }
            // The query methods dereference ParseUser.getCurrentUser(), so nothing is fetched
            // without a logged-in user.
            if (ParseUser.getCurrentUser() != null) {
                resetAdapter();
                getNotifications();
            }
        } else {
            showNoInternetPopup();
        }
        MyUtility.pushObservable.addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyUtility.pushObservable.deleteObserver(this);
    }

    /**
     * When this activity is the only one in its task, Back opens HomePageActivity and finishes,
     * instead of leaving the app with nothing behind it. Otherwise normal back handling runs.
     */
    public void handleBackPress() {
        if (this.isTaskRoot()) {
            startActivity(new Intent(DashboardActivity.this, HomePageActivity.class));
            DashboardActivity.this.finish();
        } else {
            // Calls the superclass onBackPressed directly. Calling this class's override would
            // loop back into handleBackPress.
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Sets the title by mode and configures the list. It also installs the scroll listener that
     * drives load-more paging and the subscribe popup in normal mode.
     */
    private void initializeViews() {
        noNotifications = (TextView) findViewById(R.id.dashboard_no_notifications_text_view);
        if (dashboardType == DashboardType.PROFESSIONAL_INBOX) {
            getSupportActionBar().setTitle(getString(R.string.fragment_inbox_text));
        } else {
            getSupportActionBar().setTitle(getString(R.string.dashboard));
        }

        listDashboard = (RecyclerView) findViewById(R.id.dashboard_list_view);
        // Tells RecyclerView that adapter content changes do not change the view's own size.
        listDashboard.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        listDashboard.setLayoutManager(mLayoutManager);

        listDashboard.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // totalItemLast is one past the last visible position. For example, with the first
                // visible item at 12 and 6 children showing, it is 18.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int totalItemLast = mLayoutManager.findFirstVisibleItemPosition() + visibleItemCount;
                // Loads the next page once the view nears the end. If getLoadMoreBeforeLast()
                // returned 3 and there were 20 items, a totalItemLast of 18 is at least 17, so it
                // fires. The second test stops triggering when the list is shorter than that
                // margin.
                if (totalItemLast >= (totalItemCount - MyUtility.getLoadMoreBeforeLast()) && (totalItemCount - MyUtility.getLoadMoreBeforeLast()) >= 0 && dashboardType == DashboardType.NORMAL_USER && enableLoadMore) {
                    // Cleared before the request so the burst of scroll events that follows cannot
                    // start duplicate page requests. The normal-mode callback sets it again.
                    enableLoadMore = false;
                    // Shows a footer while the page loads. The normal-mode callback removes it.
                    listDashboardAdapter.addFooter();
                    getNormalNotifications();
                }

                // The bottom is reached when one-past-last-visible equals the item count. The
                // popup shows only when that value differs from the previous event.
                if (totalItemLast == totalItemCount) {
                    if (totalItemLast != listPreviousItem && shouldShowSubscribePopup) {
                        showSubscribeToGetHistory();
                    }
                }
                listPreviousItem = totalItemLast;
            }
        });
    }

    /**
     * Only GeneralMessage and ProfessionalMessage rows react to a click; other types get a
     * listener that does nothing. The goToStore flag is checked before isURL, and both use
     * longDescription as the link. Any other row opens GeneralProfNotificationActivity with the
     * row position and the FROM_INBOX flag.
     */
    public void setProfInboxItemClickListener(final UserNotificationAdapterObject clickedItem, View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.GeneralMessage.getValue())
                        || clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProfessionalMessage.getValue())) {
                    if (clickedItem.notificationObject.getBoolean(UserNotification.goToStore)) {
                        // StringUtils.fixUrl is applied only to the store link. The web view link
                        // on the next branch is passed unchanged.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.fixUrl(clickedItem.notificationObject.getString(UserNotification.longDescription))));
                        startActivity(i);
                    } else if (clickedItem.notificationObject.getBoolean(UserNotification.isURL)) {
                        Intent intent = new Intent(DashboardActivity.this, WebViewActivity.class);
                        intent.putExtra(Constants.WEBVIEW_LINK_URL, clickedItem.notificationObject.getString(UserNotification.longDescription));
                        startActivity(intent);
                    } else {
                        Intent i = new Intent(DashboardActivity.this, GeneralProfNotificationActivity.class);
                        i.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                        i.putExtra(Constants.FROM_INBOX, true);
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Only ReplyMessage and RequestMessage rows react. They open ProfNotificationDetailsActivity
     * with the row position and the history flag. The upload type extra is added only when the row
     * has a request object.
     */
    public void setClosedRequestsItemClickListener(final UserNotificationAdapterObject clickedItem, View view, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ReplyMessage.getValue())
                        || clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.RequestMessage.getValue())) {
                    Intent i = new Intent(DashboardActivity.this, ProfNotificationDetailsActivity.class);
                    i.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                    i.putExtra(Constants.DASHBOARD_FROM_HISTORY, true);
                    if (clickedItem.requestObject != null) {
                        i.putExtra(Constants.UPLOAD_TYPE, clickedItem.requestObject.getString(InfoRequest.requestType));
                    }
                    startActivity(i);
                }
            }
        });
    }

    /**
     * Routes a normal-mode row click by notification type: GeneralMessage by its flags,
     * ProIntroduction to the professional's profile, and ReplyMessage or RequestMessage to the
     * response details screen. The holder is passed so its image can serve as the shared element
     * of the transition.
     */
    public void setNormalItemClickListener(final UserNotificationAdapterObject clickedItem, final DashboardViewHolder holder, final int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A row with no wrapper or no notification object leaves the screen through
                // handleBackPress instead of opening anything.
                if (clickedItem == null || clickedItem.notificationObject == null) {
                    handleBackPress();
                    return;
                }
                // Flags are checked in the order hasCampaign, hasFeedback, goToStore, isURL, so a
                // notification with several flags set takes the first match. A campaign opens the
                // poll directly, while feedback first checks whether the user has already
                // answered.
                if (clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.GeneralMessage.getValue())) {
                    if (clickedItem.notificationObject.getBoolean(UserNotification.hasCampaign)) {
                        Intent intent = new Intent(DashboardActivity.this, PollActivity.class);
                        intent.putExtra(Constants.WEBVIEW_LINK_URL, clickedItem.notificationObject.getString(UserNotification.longDescription));
                        startActivity(intent);
                    } else if (clickedItem.notificationObject.getBoolean(UserNotification.hasFeedback)) {
                        String url = clickedItem.notificationObject.getString(UserNotification.longDescription);
                        openPollPage(url);
                    } else if (clickedItem.notificationObject.getBoolean(UserNotification.goToStore)) {
                        String url = clickedItem.notificationObject.getString(UserNotification.longDescription);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.fixUrl(url)));
                        startActivity(i);
                    } else if (clickedItem.notificationObject.getBoolean(UserNotification.isURL)) {
                        String url = clickedItem.notificationObject.getString(UserNotification.longDescription);
                        if (url != null && url.length() > 0) {
                            // A plain substring test: any URL containing "youtube.com" goes to
                            // YoutubeActivity, and everything else goes to the web view. A null or
                            // empty URL does nothing.
                            if (url.contains("youtube.com")) {
                                Intent intent = new Intent(DashboardActivity.this, YoutubeActivity.class);
                                intent.putExtra(Constants.YOUTUBE_URL, url);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DashboardActivity.this, WebViewActivity.class);
                                intent.putExtra(Constants.WEBVIEW_LINK_URL, url);
                                startActivity(intent);
                            }
                        }

                    } else {
                        // Only the row position is passed to the general notification screen.
                        Intent i = new Intent(DashboardActivity.this, GeneralNotificationActivity.class);
                        i.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                        startActivity(i);
                    }
                } else if (clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProIntroduction.getValue())) {
                    // A ProIntroduction row without a professional object does nothing when
                    // clicked.
                    if (clickedItem.professionalObject != null) {
                        Intent intent = new Intent(DashboardActivity.this, ProfsActivity.class);
                        intent.putExtra(Constants.PROFESSIONAL_OBJECT_ID, clickedItem.professionalObject.getObjectId());
                        intent.putExtra(Constants.PROFESSIONAL_NAME, clickedItem.professionalObject.getString(Professional.name));
                        startActivity(intent);
                    }
                } else if (clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ReplyMessage.getValue())
                        || clickedItem.notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.RequestMessage.getValue())) {
                    // The position is passed as DASHBOARD_CLICK_ITEM. The upload type is added
                    // only when the row resolved a request object.
                    Intent i = new Intent(DashboardActivity.this, NotificationResponseDetailsActivity.class);
                    i.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                    if (clickedItem.requestObject != null) {
                        i.putExtra(Constants.UPLOAD_TYPE, clickedItem.requestObject.getString(InfoRequest.requestType));
                    }
                    if (clickedItem.requestObject != null) {
                        // Shared element transition named after the request type and list position
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(DashboardActivity.this, holder.image, clickedItem.requestObject.getString(InfoRequest.requestType) + position);
                        // The transition name needs the request type, so the animated start is
                        // used only when a request object exists. Otherwise the plain
                        // startActivity call below is used.
                        startActivity(i, options.toBundle());
                    } else {
                        startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Looks for a PollResponse row matching this URL and the current user. If none is found,
     * PollActivity opens with the URL; if one is found, the already-answered popup is shown. The
     * loader is shown only if it is not already up, and it is hidden when the lookup returns.
     */
    private void openPollPage(final String url) {
        if (loader != null && !loader.isShowing) {
            loader.show();
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.PollResponse);
        query.whereEqualTo(PollResponse.URL, url);
        query.whereEqualTo(PollResponse.user_obj, ParseUser.getCurrentUser());
        query.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject pollResponse, ParseException e) {
                if (loader != null) {
                    loader.hide();
                }
                // Parse's getFirstInBackground reports "no match" as an OBJECT_NOT_FOUND error
                // rather than a null result. So the not-yet-answered case usually arrives through
                // the error branch, and both paths open the poll.
                if (e == null) {
                    if (pollResponse == null) {
                        Intent intent = new Intent(DashboardActivity.this, PollActivity.class);
                        intent.putExtra(Constants.WEBVIEW_LINK_URL, url);
                        startActivity(intent);
                    } else {
                        showPollAlreadyAnsweredPopup();
                    }
                } else if (e != null) {
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        Intent intent = new Intent(DashboardActivity.this, PollActivity.class);
                        intent.putExtra(Constants.WEBVIEW_LINK_URL, url);
                        startActivity(intent);
                    } else {
                        // Any other error goes to handleError, and the poll is not opened.
                        handleError(e);
                    }
                }
            }
        });
    }

    /**
     * One-button popup whose OK button only hides it.
     */
    public void showPollAlreadyAnsweredPopup() {
        final Popup errorPopup = new Popup(DashboardActivity.this);
        errorPopup.setPopupTitle(getString(R.string.you_already_answered_this_poll));
        errorPopup.setRightButtonText(getString(R.string.ok));
        errorPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorPopup.hide();
            }
        });
        errorPopup.show();
    }

    /**
     * Dispatches on dashboardType. A type other than the three handled here fetches nothing.
     */
    public void getNotifications() {
        if (dashboardType == DashboardType.PROFESSIONAL_INBOX) {
            getProfNotifications();
        } else if (dashboardType == DashboardType.OLD_CLOSED_REQUESTS) {
            getClosedRequests();
        } else if (dashboardType == DashboardType.NORMAL_USER) {
            getNormalNotifications();
        }
    }

    /**
     * Fetches up to 100 ProfessionalMessage notifications created since the current account was
     * created, filtered by language and sorted newest first. With no logged-in user, it shows the
     * session-expired popup and finishes.
     */
    private void getProfNotifications() {
        if (ParseUser.getCurrentUser() == null) {
            showSessionExpiredPopup();
            finish();
            return;
        }
        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.UserNotification);
        query.whereEqualTo(UserNotification.notificationType, UserNotificationType.ProfessionalMessage.getValue());
        // Compares createdAt with the account's creation time, so notifications older than the
        // account are never listed.
        query.whereGreaterThanOrEqualTo("createdAt", ParseUser.getCurrentUser().getCreatedAt());
        query = MyUtility.updateQueryWithLanguage(query);
        query.setLimit(100);
        query.orderByDescending("createdAt");
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (loader != null) {
                    loader.hide();
                }
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        notifications.clear();
                        UserNotificationAdapterObject adapterObject;
                        for (int i = 0; i < list.size(); i++) {
                            adapterObject = new UserNotificationAdapterObject();
                            adapterObject.notificationObject = list.get(i);
                            adapterObject.replyObject = list.get(i).getParseObject(UserNotification.reply_obj);
                            // The request comes from the reply when there is one, and otherwise
                            // straight from the notification.
                            if (adapterObject.replyObject != null) {
                                adapterObject.requestObject = adapterObject.replyObject.getParseObject(UserNotification.request_obj);
                            } else {
                                adapterObject.requestObject = list.get(i).getParseObject(UserNotification.request_obj);
                            }
                            adapterObject.professionalObject = list.get(i).getParseObject(UserNotification.professional_obj);
                            adapterObject.userObject = list.get(i).getParseUser(UserNotification.user_obj);
                            notifications.add(adapterObject);
                        }
                        // A non-empty result reuses the existing adapter with the refilled list,
                        // or creates one on first load.
                        if (profDashboardAdapter == null) {
                            profDashboardAdapter = new ProfDashboardRecyclerViewAdapter(
                                    DashboardActivity.this, notifications, R.layout.widget_professional_dashboard_list_item, ProfessionalFilterEnum.PROF_NOTIFICATIONS, DashboardType.PROFESSIONAL_INBOX);
                            listDashboard.setAdapter(profDashboardAdapter);
                        } else {
                            profDashboardAdapter.setList(notifications);
                            profDashboardAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty result installs a new adapter over the empty list, so rows from
                        // an earlier load disappear.
                        notifications.clear();
                        profDashboardAdapter = new ProfDashboardRecyclerViewAdapter(
                                DashboardActivity.this, notifications, R.layout.widget_professional_dashboard_list_item, ProfessionalFilterEnum.PROF_NOTIFICATIONS, DashboardType.PROFESSIONAL_INBOX);
                        listDashboard.setAdapter(profDashboardAdapter);
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }

    /**
     * First branch of the normal-mode OR query: ProIntroduction and GeneralMessage notifications
     * created in the last 10 days, as computed by MyUtility.getPastXDaysUtcDate(10).
     */
    private ParseQuery<ParseObject> getGeneralAndProIntroNotificationPastTenDays() {

        List<String> notificationTypes = new ArrayList<>();
        notificationTypes.add(UserNotificationType.ProIntroduction.getValue());
        notificationTypes.add(UserNotificationType.GeneralMessage.getValue());

        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.UserNotification);
        query.whereContainedIn(UserNotification.notificationType, notificationTypes);
        query.whereGreaterThanOrEqualTo("createdAt", MyUtility.getPastXDaysUtcDate(10));
        return query;
    }

    /**
     * Second branch of the normal-mode OR query: ReplyMessage and RequestMessage notifications
     * with no professional info reply and no professional info request pointer. This keeps only
     * user-level request and reply rows.
     */
    private ParseQuery<ParseObject> getRequestResponseNotifications() {

        List<String> notificationTypes = new ArrayList<>();
        notificationTypes.add(UserNotificationType.ReplyMessage.getValue());
        notificationTypes.add(UserNotificationType.RequestMessage.getValue());

        ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.UserNotification);
        query.whereContainedIn(UserNotification.notificationType, notificationTypes);
        query.whereEqualTo(UserNotification.professionalInfoReply_obj, null);
        query.whereEqualTo(UserNotification.professionalInfoRequest_obj, null);
        return query;
    }

    /**
     * Builds one page of the normal dashboard. It ORs the two sub-queries, then adds the language
     * filter, the account-creation lower bound, paging and newest-first sorting. The include paths
     * load nested request, reply and clarification pointers in the same response, so the
     * callback's getParseObject chains can read them. Paging state (pageNumber, enableLoadMore,
     * shouldShowSubscribePopup) is updated only in the callback.
     */
    private void getNormalNotifications() {
        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(getGeneralAndProIntroNotificationPastTenDays());
        queries.add(getRequestResponseNotifications());

        // Constraints added after ParseQuery.or apply to the combined query, and so to both
        // branches.
        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        query = MyUtility.updateQueryWithLanguage(query);
        query.whereGreaterThanOrEqualTo("createdAt", ParseUser.getCurrentUser().getCreatedAt());
        // Example: the limit is 10 and pageNumber is 3, so the query skips 30 rows and returns at
        // most rows 31 to 40.
        query.setLimit(pagedNormalNotificationLimit);
        query.setSkip(pageNumber * pagedNormalNotificationLimit);
        query.orderByDescending("createdAt");
        query.include(UserNotification.user_obj);
        query.include(UserNotification.professional_obj);
        query.include(UserNotification.request_obj);
        query.include(UserNotification.request_obj + "." + InfoRequest.clarification_obj);
        query.include(UserNotification.reply_obj + "." + InfoReply.request_obj);
        query.include(UserNotification.reply_obj + "." + InfoReply.request_obj + "." + InfoRequest.clarification_obj);
        query.include(UserNotification.reply_obj + "." + InfoReply.request_obj + "." + InfoRequest.clarification_obj + "." + Clarification.clarificationReply_obj);
        query.include(UserNotification.clarification_obj);
        query.include(UserNotification.clarification_obj + "." + Clarification.request_obj);
        query.include(UserNotification.clarification_obj + "." + Clarification.reply_obj);
        query.include(UserNotification.clarificationReply_obj);
        query.include(UserNotification.clarificationReply_obj + "." + ClarificationReply.clarification_obj);
        query.include(UserNotification.clarificationReply_obj + "." + ClarificationReply.clarification_obj + "." + Clarification.request_obj);
        query.include(UserNotification.clarificationReply_obj + "." + ClarificationReply.clarification_obj + "." + Clarification.reply_obj);

        // Snapshot of the generation counter at send time. If resetAdapter bumps the counter
        // before the response arrives, the response is discarded.
        final int requestGeneration = normalRequestGeneration;
        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A stale response returns before touching the loader, the footer, paging state or
                // the list.
                if (requestGeneration != normalRequestGeneration) {
                    return;
                }
                if (loader != null) {
                    loader.hide();
                }
                // Re-enabled on every current response, then cleared below when the page shows
                // there is no more data.
                enableLoadMore = true;
                if (listDashboardAdapter != null)
                    listDashboardAdapter.removeFooter();

                if (e == null) {
                    // A page shorter than the limit means the server has no further rows. For
                    // example, 7 rows with a limit of 10 stops load-more.
                    if (list != null && (list.size() == 0 || list.size() < pagedNormalNotificationLimit)) {
                        enableLoadMore = false;
                    }
                    if (list != null && list.size() > 0) {
                        if (pageNumber == 0) {
                            // Rows are sorted newest first, so on page 0, index 0 holds the newest
                            // creation time. That time is saved in milliseconds under
                            // LAST_NOTIFICATION_DATE.
                            MyUtility.AddLongInfo(Constants.LAST_NOTIFICATION_DATE, list.get(0).getCreatedAt().getTime());
                        }
                        if (MyUtility.isUserVip) {
                            // VIP users advance to the next page only after a full page. A short
                            // page leaves pageNumber where it is, and load-more is already off.
                            if (list.size() == pagedNormalNotificationLimit) {
                                pageNumber++;
                            }
                        } else {
                            // Unsubscribed users only get a limited number of pages
                            if (pageNumber == maxPageNumberForUnsubscribed - 1) {
                                // At page index 9 (the 10th page), paging stops and the subscribe
                                // popup is armed instead of advancing.
                                enableLoadMore = false;
                                shouldShowSubscribePopup = true;
                            } else {
                                pageNumber++;
                            }
                        }


                        // The list is rebuilt with only this page's rows. The adapter receives
                        // them below, either at creation or through appendToEnd.
                        notifications.clear();
                        UserNotificationAdapterObject adapterObject;
                        for (int i = 0; i < list.size(); i++) {
                            adapterObject = new UserNotificationAdapterObject();
                            adapterObject.notificationObject = list.get(i);
                            // Resolution order: a clarification reply gives its clarification,
                            // which gives the reply and request. Without one, the direct
                            // clarification pointer is tried next.
                            adapterObject.clarificationReplyObject = list.get(i).getParseObject(UserNotification.clarificationReply_obj);
                            if (adapterObject.clarificationReplyObject != null) {
                                // isClarification is set only when the notification itself points
                                // at a clarification or clarification reply. A clarification found
                                // through the request, in the else branch, leaves it false.
                                adapterObject.isClarification = true;
                                adapterObject.clarificationObject = adapterObject.clarificationReplyObject.getParseObject(ClarificationReply.clarification_obj);
                            } else {
                                adapterObject.clarificationObject = list.get(i).getParseObject(UserNotification.clarification_obj);
                            }
                            if (adapterObject.clarificationObject != null) {
                                adapterObject.isClarification = true;
                                adapterObject.replyObject = adapterObject.clarificationObject.getParseObject(Clarification.reply_obj);
                                adapterObject.requestObject = adapterObject.clarificationObject.getParseObject(Clarification.request_obj);
                            } else {
                                adapterObject.replyObject = list.get(i).getParseObject(UserNotification.reply_obj);
                                if (adapterObject.replyObject != null) {
                                    adapterObject.requestObject = adapterObject.replyObject.getParseObject(UserNotification.request_obj);
                                } else {
                                    adapterObject.requestObject = list.get(i).getParseObject(UserNotification.request_obj);
                                }
                                // For plain request or reply rows, the request's own clarification
                                // and that clarification's reply are attached when present, so the
                                // row can show the follow-up.
                                if (adapterObject.requestObject != null && adapterObject.requestObject.has(InfoRequest.clarification_obj)) {
                                    adapterObject.clarificationObject = adapterObject.requestObject.getParseObject(InfoRequest.clarification_obj);
                                    if (adapterObject.clarificationObject != null && adapterObject.clarificationObject.has(Clarification.clarificationReply_obj)) {
                                        adapterObject.clarificationReplyObject = adapterObject.clarificationObject.getParseObject(Clarification.clarificationReply_obj);
                                    }
                                }
                            }
                            adapterObject.professionalObject = list.get(i).getParseObject(UserNotification.professional_obj);
                            adapterObject.userObject = list.get(i).getParseUser(UserNotification.user_obj);
                            notifications.add(adapterObject);
                        }
                        // The first page after resetAdapter creates the adapter over the list.
                        // Later pages append to the existing adapter and refresh it.
                        if (listDashboardAdapter == null) {
                            listDashboardAdapter = new DashboardRecyclerViewAdapter(DashboardActivity.this, notifications);
                            listDashboard.setAdapter(listDashboardAdapter);
                        } else {
                            listDashboardAdapter.appendToEnd(notifications);
                            listDashboardAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Fetches the 3 newest GREEN ReplyMessage notifications sent by the current user's
     * professional to the user of the clicked row. The two ORed branches require either a
     * professional info reply or a professional clarification reply. It reads the notification
     * field resolved in onCreate. The callback resolves pointers in the same order as normal mode,
     * but with the professional keys and no fallback from request to clarification.
     */
    private void getClosedRequests() {
        ParseQuery<ParseObject> replyQuery = ParseQuery.getQuery(DatabaseTables.UserNotification);
        replyQuery.whereEqualTo(UserNotification.notificationType, UserNotificationType.ReplyMessage.getValue());
        replyQuery.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.GREEN.getValue());
        // Both branches use the current user's professional pointer, so only that professional's
        // replies match.
        replyQuery.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        replyQuery.whereEqualTo(UserNotification.user_obj, notification.notificationObject.getParseObject(UserNotification.user_obj));
        replyQuery.whereNotEqualTo(UserNotification.professionalInfoReply_obj, null);


        ParseQuery<ParseObject> clarificationReplyQuery = ParseQuery.getQuery(DatabaseTables.UserNotification);
        clarificationReplyQuery.whereEqualTo(UserNotification.notificationType, UserNotificationType.ReplyMessage.getValue());
        clarificationReplyQuery.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.GREEN.getValue());
        clarificationReplyQuery.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        clarificationReplyQuery.whereEqualTo(UserNotification.user_obj, notification.notificationObject.getParseObject(UserNotification.user_obj));
        clarificationReplyQuery.whereNotEqualTo(UserNotification.professionalClarificationReply_obj, null);
        List<ParseQuery<ParseObject>> queries = new ArrayList<>();
        queries.add(replyQuery);
        queries.add(clarificationReplyQuery);

        ParseQuery<ParseObject> query = ParseQuery.or(queries);
        query = MyUtility.updateQueryWithLanguage(query);
        query.setLimit(3);
        query.orderByDescending("createdAt");
        query.include(UserNotification.user_obj);
        query.include(UserNotification.professional_obj);
        query.include(UserNotification.professionalInfoRequest_obj);
        query.include(UserNotification.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj);
        query.include(UserNotification.professionalInfoReply_obj);
        query.include(UserNotification.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.previousProfessionalRequest);
        query.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj);
        query.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj);
        query.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj + "." + ProfessionalClarification.professionalClarificationReply_obj);
        query.include(UserNotification.professionalClarification_obj);
        query.include(UserNotification.professionalClarification_obj + "." + ProfessionalClarification.professionalInfoRequest_obj);
        query.include(UserNotification.professionalClarification_obj + "." + ProfessionalClarification.professionalInfoReply_obj);
        query.include(UserNotification.professionalClarificationReply_obj);
        query.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj);
        query.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj + "." + ProfessionalClarificationReply.professionalInfoRequest_obj);
        query.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj + "." + ProfessionalClarificationReply.professionalInfoReply_obj);

        query.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (loader != null) {
                    loader.hide();
                }
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        // Results hide the empty-state text. An empty result shows it and leaves
                        // any earlier adapter in place.
                        noNotifications.setVisibility(View.GONE);
                        notifications.clear();
                        UserNotificationAdapterObject adapterObject;
                        for (int i = 0; i < list.size(); i++) {
                            adapterObject = new UserNotificationAdapterObject();
                            adapterObject.notificationObject = list.get(i);
                            adapterObject.clarificationReplyObject = list.get(i).getParseObject(UserNotification.professionalClarificationReply_obj);
                            if (adapterObject.clarificationReplyObject != null) {
                                adapterObject.isClarification = true;
                                adapterObject.clarificationObject = adapterObject.clarificationReplyObject.getParseObject(ProfessionalClarificationReply.professionalClarification_obj);
                            } else {
                                adapterObject.clarificationObject = list.get(i).getParseObject(UserNotification.professionalClarification_obj);
                            }
                            if (adapterObject.clarificationObject != null) {
                                adapterObject.isClarification = true;
                                adapterObject.replyObject = adapterObject.clarificationObject.getParseObject(ProfessionalClarification.professionalInfoReply_obj);
                                adapterObject.requestObject = adapterObject.clarificationObject.getParseObject(ProfessionalClarification.professionalInfoRequest_obj);
                            } else {
                                adapterObject.replyObject = list.get(i).getParseObject(UserNotification.professionalInfoReply_obj);
                                if (adapterObject.replyObject != null) {
                                    adapterObject.requestObject = adapterObject.replyObject.getParseObject(UserNotification.professionalInfoRequest_obj);
                                } else {
                                    adapterObject.requestObject = list.get(i).getParseObject(UserNotification.professionalInfoRequest_obj);
                                }
                            }
                            adapterObject.professionalObject = list.get(i).getParseObject(UserNotification.professional_obj);
                            adapterObject.userObject = list.get(i).getParseUser(UserNotification.user_obj);
                            notifications.add(adapterObject);
                        }
                        // Reuses the professional adapter when it exists. Otherwise it creates one
                        // with the PREVIOUS_CLOSED filter and the OLD_CLOSED_REQUESTS mode.
                        if (profDashboardAdapter == null) {
                            profDashboardAdapter = new ProfDashboardRecyclerViewAdapter(DashboardActivity.this, notifications, R.layout.widget_professional_dashboard_list_item, ProfessionalFilterEnum.PREVIOUS_CLOSED, DashboardType.OLD_CLOSED_REQUESTS);
                            listDashboard.setAdapter(profDashboardAdapter);
                        } else {
                            profDashboardAdapter.setList(notifications);
                            profDashboardAdapter.notifyDataSetChanged();
                        }
                    } else {
                        noNotifications.setVisibility(View.VISIBLE);
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Called by MyUtility.pushObservable while this screen is registered, meaning between onResume
     * and onPause. Without a network the push is ignored silently. Only normal mode resets paging
     * first; the professional modes simply overwrite their list in the callback.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (MyUtility.isNetworkAvailable(this)) {
            if (loader != null) {
                loader.show();
            }
            if (dashboardType == DashboardType.NORMAL_USER) {
                resetAdapter();
            }
            getNotifications();
        }
    }

    /**
     * Restarts normal-mode paging. It sets pageNumber to 0, bumps the generation so in-flight page
     * responses are dropped, clears the static list on DashboardRecyclerViewAdapter, and drops the
     * adapter so the next response builds a new one.
     */
    public void resetAdapter() {
        pageNumber = 0;
        normalRequestGeneration++;
        // The list is static on the adapter class, so clearing it empties it for every adapter
        // instance that shares it.
        if (DashboardRecyclerViewAdapter.notifications != null) {
            DashboardRecyclerViewAdapter.notifications.clear();
        }

        listDashboardAdapter = null;
    }

    /**
     * Two-button popup: the right button (Cancel) only hides it, and the left button (Subscribe)
     * hides it and opens SubscribeActivity.
     */
    public void showSubscribeToGetHistory() {
        final Popup pup = new Popup(this);
        pup.setPopupTitle(getString(R.string.subscribe_to_get_history));
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });
        pup.setLeftButtonText(getString(R.string.subscribe));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
                startActivity(new Intent(DashboardActivity.this, SubscribeActivity.class));
            }
        });
        pup.show();
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

}
