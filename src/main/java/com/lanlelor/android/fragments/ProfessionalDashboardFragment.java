/*
 * Shows a professional's dashboard: a list of notifications fetched from Parse and narrowed by a
 * filter, plus badges showing and changing the professional's online and voice-call status.
 * bindFragment draws the filter label, then getNotifications joins the filter's sub-queries with
 * ParseQuery.or, loads the linked request, reply and clarification objects in the same response,
 * and turns each result into a UserNotificationAdapterObject in the static notifications list that
 * the adapter and the click handlers index by position. Status choices made in popups update the
 * badge and a locally saved copy at once, then call Parse cloud functions. Flags set by those
 * choices decide which cloud functions changeProfessionalStatus sends, and in what order.
 */
package com.lanlelor.android.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanlelor.android.adapters.ProfDashboardRecyclerViewAdapter;
import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.GeneralProfNotificationActivity;
import com.lanlelor.android.kuwwati.ProfNotificationDetailsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.WebViewActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.ProfessionalFilterEnum;
import com.lanlelor.android.raw.ProfessionalStatusEnum;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.UserNotificationMessageLevel;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.ProfessionalClarification;
import com.lanlelor.android.raw.database.ProfessionalClarificationReply;
import com.lanlelor.android.raw.database.ProfessionalInfoReply;
import com.lanlelor.android.raw.database.ProfessionalInfoRequest;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.RequestFilterPopup;
import com.lanlelor.android.widgets.StatusPopup;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ProfessionalDashboardFragment extends GeneralFragment {

    /**
     * Picks both the label style in bindFragment and the query set in getNotifications; starts as
     * PENDING and resetFilter puts it back there.
     */
    private ProfessionalFilterEnum currentFilter = ProfessionalFilterEnum.PENDING;
    /**
     * Last known online state shown on the status badge. It is changed before any server call, and
     * setOnlineOffline reads it when building its request, so it must hold the new value before
     * changeProfessionalStatus runs.
     */
    private ProfessionalStatusEnum currentStatus = ProfessionalStatusEnum.ONLINE;
    /**
     * This class only ever assigns ONLINE or OFFLINE here; setCallStatusImage draws nothing for
     * any other value.
     */
    private ProfessionalStatusEnum currentCallStatus = ProfessionalStatusEnum.ONLINE;
    private TextView funnel;
    private RecyclerView listDashboard;
    private ProfDashboardRecyclerViewAdapter listAdapter;
    private ImageView professionalStatus, professionalCallStatus;

    private LinearLayoutManager mLayoutManager;

    /**
     * Static list shared through the class rather than the instance. Item clicks put only a
     * position into their intents, so that position refers to this list's contents and order as
     * they stand at click time.
     */
    public static List<UserNotificationAdapterObject> notifications = new ArrayList<>();

    /**
     * Set true by choosing online from UNAVAILABLE or OFFLINE, or offline from UNAVAILABLE, and
     * set false only by choosing offline from ONLINE, so a true value can carry over into later
     * choices. When true, changeProfessionalStatus calls setAvailableStatus(false) instead of only
     * sending the online state.
     */
    private boolean setToAvailable = false;
    /**
     * Set when UNAVAILABLE is picked while ONLINE; changeProfessionalStatus then sends an OFFLINE
     * online state first and clears it. Every choice in showStatus clears it before deciding, so a
     * cancelled unavailable dialog leaves it set only until the next choice.
     */
    private boolean shouldSetProfToOffline = false;
    /**
     * Set only when offline is chosen from UNAVAILABLE; it stops setAvailableStatus's success
     * callback from following up with setOnlineOffline.
     */
    private boolean setToAvailableOnlyButNotOffline = false;
    /**
     * Number and unit picked in the unavailable dialog; type 0 means days and 1 means hours,
     * matching the index order of unitNames.
     */
    private int unAvailableValue, unAvailableType;
    /**
     * Static so setEnableProfCallStatus can set it before any instance exists; initializeViews and
     * bindFragment read it to show, hide and wire the voice-call badge.
     */
    private static boolean enableProfCallStatus = false;

    /**
     * Builds the fragment with an empty arguments bundle.
     */
    public static ProfessionalDashboardFragment newInstance() {

        ProfessionalDashboardFragment dashboardFragment = new ProfessionalDashboardFragment();

        Bundle args = new Bundle();

        dashboardFragment.setArguments(args);
        return dashboardFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Used by bindFragment(true) to return the list to pending requests.
     */
    public void resetFilter() {
        currentFilter = ProfessionalFilterEnum.PENDING;
    }

    /**
     * Needs the views from onCreateView, since it writes to funnel and the status badges. Steps
     * run in this order: draw the filter label, fetch notifications (or show the no-internet
     * popup), then refresh the status badges from the saved value and the server. Pass true to go
     * back to PENDING first.
     */
    public void bindFragment(boolean resetFilter) {

        if (resetFilter)
            resetFilter();

        // Each branch sets the same text size and white text; only the label string and background
        // shape differ (grey for ALL and PENDING, green for CLOSED, red for REJECTED).
        if (currentFilter == ProfessionalFilterEnum.ALL) {
            funnel.setTextSize(getResources().getDimension(R.dimen.prof_dashboard_funnel_text_size));
            funnel.setText(R.string.prof_filter_all);
            funnel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_filter_grey));
            funnel.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        } else if (currentFilter == ProfessionalFilterEnum.PENDING) {
            funnel.setTextSize(getResources().getDimension(R.dimen.prof_dashboard_funnel_text_size));
            funnel.setText(R.string.prof_filter_pending);
            funnel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_filter_grey));
            funnel.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

        } else if (currentFilter == ProfessionalFilterEnum.CLOSED) {
            funnel.setTextSize(getResources().getDimension(R.dimen.prof_dashboard_funnel_text_size));
            funnel.setText(R.string.prof_filter_closed);
            funnel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_filter_green));
            funnel.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));

        } else if (currentFilter == ProfessionalFilterEnum.REJECTED) {
            funnel.setTextSize(getResources().getDimension(R.dimen.prof_dashboard_funnel_text_size));
            funnel.setText(R.string.prof_filter_rejected);
            funnel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_filter_red));
            funnel.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        }

        // Without a network the popup is shown and the list keeps whatever adapter it already had.
        if (MyUtility.isNetworkAvailable(mActivity))
            getNotifications();
        else
            ((GeneralActivity) mActivity).showNoInternetPopup();

        // The badges are refreshed on every bind, whether or not the notification fetch ran.
        setOldProfessionalStatus();
        if(enableProfCallStatus)
            setOldProfessionalCallStatus();
    }

    /**
     * Draws the badge at once from the saved status key, then fetches the linked professional
     * object and redraws from it. A true notAvailable flag wins and gives UNAVAILABLE; otherwise
     * the onlineState key is mapped through getEnumOfKey. On a fetch error the saved status is
     * drawn and saved again unchanged.
     */
    public void setOldProfessionalStatus() {
        //get the previous status
        currentStatus = ProfessionalStatusEnum.getEnumOfKey(MyUtility.GetInfo(Constants.OLD_PROFESSIONAL_STATUS));
        setStatusImage();

        // With no signed-in user or no linked professional object, the badge keeps the saved value
        // and no fetch is made.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null)
            ParseUser.getCurrentUser().getParseObject(User.professional_obj).fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {
                        Log.i("", "the current status is: " + object.getString(Professional.onlineState));
                        if (object.getBoolean(Professional.notAvailable))
                            currentStatus = ProfessionalStatusEnum.UNAVAILABLE;
                        else
                            currentStatus = ProfessionalStatusEnum.getEnumOfKey(object.getString(Professional.onlineState));
                    }
                    // Runs on both success and error, so setStatusImage also re-saves the value
                    // that is shown.
                    setStatusImage();
                }
            });
    }

    /**
     * Makes the call badge visible, since initializeViews hides it when the flag was off. It draws
     * the saved call status first, then maps the server's availableForCall boolean to ONLINE or
     * OFFLINE and redraws.
     */
    public void setOldProfessionalCallStatus() {
        professionalCallStatus.setVisibility(View.VISIBLE);

        //get the previous status
        currentCallStatus = ProfessionalStatusEnum.getEnumOfKey(MyUtility.GetInfo(Constants.OLD_CALL_PROFESSIONAL_STATUS));
        setCallStatusImage();

        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null)
            ParseUser.getCurrentUser().getParseObject(User.professional_obj).fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {
                        if (object.getBoolean(Professional.availableForCall))
                            currentCallStatus = ProfessionalStatusEnum.ONLINE;
                        else
                            currentCallStatus = ProfessionalStatusEnum.OFFLINE;
                    }
                    setCallStatusImage();
                }
            });
    }

    /**
     * BUSY and UNAVAILABLE share one drawable. After drawing, the status value is saved, so the
     * next setOldProfessionalStatus starts from it; choosing offline, for example, both shows the
     * offline shape and stores OFFLINE's value.
     */
    private void  setStatusImage() {
        if (currentStatus == ProfessionalStatusEnum.ONLINE)
            professionalStatus.setImageResource(R.drawable.shape_status_online);
        else if (currentStatus == ProfessionalStatusEnum.OFFLINE)
            professionalStatus.setImageResource(R.drawable.shape_status_offline);
        else if (currentStatus == ProfessionalStatusEnum.BUSY)
            professionalStatus.setImageResource(R.drawable.shape_status_unavailable);
        else if (currentStatus == ProfessionalStatusEnum.UNAVAILABLE)
            professionalStatus.setImageResource(R.drawable.shape_status_unavailable);

        //save it
        MyUtility.AddInfo(Constants.OLD_PROFESSIONAL_STATUS, currentStatus.getValue());
    }

    /**
     * Draws the call badge for ONLINE or OFFLINE and saves the value so
     * setOldProfessionalCallStatus can show it before the server answers.
     */
    private void setCallStatusImage() {
        if (currentCallStatus == ProfessionalStatusEnum.ONLINE)
            professionalCallStatus.setImageResource(R.drawable.shape_voice_status_online);
        else if (currentCallStatus == ProfessionalStatusEnum.OFFLINE)
            professionalCallStatus.setImageResource(R.drawable.shape_voice_status_offline);

        //save it
        MyUtility.AddInfo(Constants.OLD_CALL_PROFESSIONAL_STATUS, currentCallStatus.getValue());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned
        // view.
        View rootView = inflater.inflate(R.layout.fragment_professional_dashboard, container, false);
        initializeViews(rootView);
        return rootView;
    }

    /**
     * The test is a substring search over the array's JSON text rather than a comparison per
     * element, so any element whose text contains the voice-call value turns the badge on. A null
     * array turns it off.
     */
    public static void setEnableProfCallStatus(JSONArray requestTypes) {
        enableProfCallStatus = (requestTypes != null) && requestTypes.toString().contains(UploadEnum.VoiceCall.getValue());
    }

    /**
     * Wires the list, filter label and both badges. Whether the call badge is visible and
     * clickable is decided here from the static flag at the time the view is created.
     */
    private void initializeViews(View rootView) {
        listDashboard = (RecyclerView) rootView.findViewById(R.id.prof_dashboard_list_view);
        // Tells the RecyclerView its own size does not change with the adapter's contents, so
        // adapter updates need no new layout pass of the list itself.
        listDashboard.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(mActivity);
        listDashboard.setLayoutManager(mLayoutManager);
        funnel = (TextView) rootView.findViewById(R.id.prof_dashboard_funnel);
        professionalStatus = (ImageView) rootView.findViewById(R.id.professional_status);
        professionalCallStatus = (ImageView) rootView.findViewById(R.id.professional_call_status);
        if(!enableProfCallStatus)
            professionalCallStatus.setVisibility(View.GONE);

        professionalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatus();
            }
        });

        if(enableProfCallStatus)
            professionalCallStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCallStatusStatus();
                }
            });

        funnel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // The bottom padding, together with clipToPadding false, lets rows draw through the
        // padding while scrolling and lets the last row scroll clear of the bottom edge.
        listDashboard.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.dashboard_main_layout_margin_right));
        listDashboard.setClipToPadding(false);

    }

    /**
     * Sets the click on a row view and routes by the notification's type: ReplyMessage opens the
     * details screen; RequestMessage opens it only when allowed, otherwise shows the blocked
     * popup; General and Professional messages open a store link, an in-app web view or the
     * general details screen. Every lookup reads notifications.get(position) when the click
     * happens, not when the listener is set.
     */
    public void setOnItemClickEvent(UserNotificationAdapterObject object, View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ReplyMessage.getValue())) {
                    Intent replyDetailsIntent = new Intent(mActivity, ProfNotificationDetailsActivity.class);
                    replyDetailsIntent.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                    // A reply item may have no request object, so the upload type extra is only
                    // added when one exists.
                    if (notifications.get(position).requestObject != null)
                        replyDetailsIntent.putExtra(Constants.UPLOAD_TYPE, notifications.get(position).requestObject.getString(InfoRequest.requestType));
                    mActivity.startActivity(replyDetailsIntent);
                } else if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.RequestMessage.getValue())) {
                    // Clarification items are checked against the clarification object's flags,
                    // others against the request object's. Either way the item opens if it is
                    // blocking, if it is a priority, or if the adapter has no blocking items; for
                    // example, with a blocking item in the list, a plain item shows the popup
                    // while a priority item still opens.
                    if (notifications.get(position).isClarification) {
                        if (notifications.get(position).clarificationObject != null) {
                            //check if you can go to the details activity or not.
                            if(notifications.get(position).clarificationObject.getBoolean(ProfessionalInfoRequest.isBlocking) ||
                                    !listAdapter.hasBlocking() || notifications.get(position).clarificationObject.getBoolean(ProfessionalInfoRequest.isPriority)) {
                                Intent requestDetailsIntent = new Intent(mActivity, ProfNotificationDetailsActivity.class);
                                requestDetailsIntent.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                                requestDetailsIntent.putExtra(Constants.UPLOAD_TYPE, notifications.get(position).requestObject.getString(InfoRequest.requestType));
                                mActivity.startActivity(requestDetailsIntent);
                            } else
                                showBlockedPopup();
                        }
                    } else {
                        // Items without a request object do nothing on click.
                        if (notifications.get(position).requestObject != null) {
                            //check if you can go to the details activity or not.
                            if(notifications.get(position).requestObject.getBoolean(ProfessionalInfoRequest.isBlocking) ||
                                    !listAdapter.hasBlocking() || notifications.get(position).requestObject.getBoolean(ProfessionalInfoRequest.isPriority)) {
                                Intent requestDetailsIntent = new Intent(mActivity, ProfNotificationDetailsActivity.class);
                                requestDetailsIntent.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                                requestDetailsIntent.putExtra(Constants.UPLOAD_TYPE, notifications.get(position).requestObject.getString(InfoRequest.requestType));
                                mActivity.startActivity(requestDetailsIntent);
                            } else
                                showBlockedPopup();
                        }
                    }

                } else if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.GeneralMessage.getValue()) ||
                        notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProfessionalMessage.getValue())) {
                    // goToStore sends longDescription as a URI to an outside ACTION_VIEW handler;
                    // isURL opens the same field in WebViewActivity; if neither flag is set the
                    // general details screen gets the position.
                    if (notifications.get(position).notificationObject.getBoolean(UserNotification.goToStore)) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifications.get(position).notificationObject.getString(UserNotification.longDescription)));
                        mActivity.startActivity(browserIntent);
                    } else if (notifications.get(position).notificationObject.getBoolean(UserNotification.isURL)) {
                        Intent webViewIntent = new Intent(mActivity, WebViewActivity.class);
                        webViewIntent.putExtra(Constants.WEBVIEW_LINK_URL, notifications.get(position).notificationObject.getString(UserNotification.longDescription));
                        mActivity.startActivity(webViewIntent);
                    } else {
                        //this should show the general message details
                        Intent notDetailsIntent = new Intent(mActivity, GeneralProfNotificationActivity.class);
                        // Only the position is passed; the receiving screen gets the item through
                        // the shared notifications list.
                        notDetailsIntent.putExtra(Constants.DASHBOARD_CLICK_ITEM, position);
                        mActivity.startActivity(notDetailsIntent);
                    }
                }
            }
        });
    }

    /**
     * Each choice sets the filter, rebinds without a reset (which refetches the list and refreshes
     * the badges) and closes the popup. The popup offers three choices: pending, rejected and
     * closed.
     */
    public void showFilterDialog() {

        final RequestFilterPopup popup = new RequestFilterPopup(getActivity());

        popup.getPending().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = ProfessionalFilterEnum.PENDING;
                bindFragment(false);
                popup.hide();
            }
        });
        popup.getRejected().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = ProfessionalFilterEnum.REJECTED;
                bindFragment(false);
                popup.hide();
            }
        });
        popup.getClosed().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentFilter = ProfessionalFilterEnum.CLOSED;
                bindFragment(false);
                popup.hide();
            }
        });

        popup.show();
    }

    /**
     * Each choice clears the offline and only-available flags first, then sets the ones it needs,
     * so nothing from an earlier choice decides changeProfessionalStatus except setToAvailable.
     */
    public void showStatus() {
        final StatusPopup popup = new StatusPopup(getActivity());
        popup.getIcon().setImageResource(R.drawable.popup_image);
        popup.getOnline().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldSetProfToOffline = false;
                setToAvailableOnlyButNotOffline = false;
                // Picking the current status sends nothing and leaves the popup open.
                if (currentStatus == ProfessionalStatusEnum.ONLINE) {
                    return;
                } else if (currentStatus == ProfessionalStatusEnum.UNAVAILABLE || currentStatus == ProfessionalStatusEnum.OFFLINE) {
                    // Example: from UNAVAILABLE, online sets setToAvailable, so
                    // changeProfessionalStatus sends setProfessionalAvailable with false, and its
                    // success callback then sends ONLINE through setOnlineOffline.
                    setToAvailable = true;
                }
                currentStatus = ProfessionalStatusEnum.ONLINE;
                setStatusImage();
                changeProfessionalStatus("", 0);
                popup.hide();
            }
        });
        popup.getOffline().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldSetProfToOffline = false;
                setToAvailableOnlyButNotOffline = false;
                if (currentStatus == ProfessionalStatusEnum.OFFLINE) {
                    return;
                } else if (currentStatus == ProfessionalStatusEnum.ONLINE) {
                    setToAvailable = false;
                } else if (currentStatus == ProfessionalStatusEnum.UNAVAILABLE) {
                    setToAvailableOnlyButNotOffline = true;
                    setToAvailable = true;
                }
                currentStatus = ProfessionalStatusEnum.OFFLINE;
                setStatusImage();
                changeProfessionalStatus("", 0);
                popup.hide();
            }
        });
        // This choice does not change currentStatus; that happens in the description dialog's done
        // handler. Only the offline flag is set here, when leaving ONLINE, so the server gets an
        // OFFLINE state before the unavailable call.
        popup.getUnavailable().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldSetProfToOffline = false;
                setToAvailableOnlyButNotOffline = false;
                if (currentStatus == ProfessionalStatusEnum.ONLINE)
                    shouldSetProfToOffline = true;
                showAreYouSureUnavailablePopup();
                popup.hide();
            }
        });

        popup.show();
    }

    /**
     * Each choice updates the badge and calls the server even if the status is unchanged; the
     * unavailable option is hidden because the call status has only two states.
     */
    public void showCallStatusStatus() {
        final StatusPopup popup = new StatusPopup(getActivity());
        popup.getIcon().setImageResource(R.drawable.popup_image);
        popup.getOnline().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCallStatus = ProfessionalStatusEnum.ONLINE;
                setCallStatusImage();
                setCallOnlineOffline();
                popup.hide();
            }
        });
        popup.getOffline().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCallStatus = ProfessionalStatusEnum.OFFLINE;
                setCallStatusImage();
                setCallOnlineOffline();
                popup.hide();
            }
        });
        popup.getUnavailable().setVisibility(View.GONE);
        popup.show();
    }

    /**
     * The ok button leads to the duration dialog; cancel only closes, leaving the status and flags
     * as they are.
     */
    public void showAreYouSureUnavailablePopup() {
        final Popup pup = new Popup(mActivity);
        pup.setPopupTitle(mActivity.getString(R.string.prof_unavailable_sure));
        pup.setLeftButtonText(getString(R.string.ok));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnAvailableDescriptionDialog();
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        //show popup.
        pup.show();
    }

    /**
     * Shown when a request row cannot be opened because a blocking item must be handled first.
     */
    public void showBlockedPopup() {
        final Popup pup = new Popup(mActivity);
        pup.setPopupTitle(getString(R.string.answer_vip_first));
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        //show popup.
        pup.show();
    }

    /**
     * Each opening resets the choice to 1 day. Day counts run 1 to 100 and hour counts 1 to 24;
     * the chosen status, duration text and hours are only applied when done is pressed.
     */
    public void showUnAvailableDescriptionDialog() {
        unAvailableValue = 1;
        unAvailableType = 0;
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.widget_prof_unavailable_dialog);

        final NumberPicker valuePicker = (NumberPicker) dialog.findViewById(R.id.prof_unavailable_value_picker);
        // The divider gets a drawable built from the color resource id, while the text color call
        // below gets the resolved color value.
        setDividerColor(valuePicker, R.color.primary_color);
        setNumberPickerTextColor(valuePicker, ContextCompat.getColor(mActivity, R.color.primary_color));
        final NumberPicker typePicker = (NumberPicker) dialog.findViewById(R.id.prof_unavailable_type_picker);
        setDividerColor(typePicker, R.color.primary_color);
        setNumberPickerTextColor(typePicker, ContextCompat.getColor(mActivity, R.color.primary_color));

        // Index 0 is days and 1 is hours, matching the type picker's range and the switch below.
        final String[] unitNames = new String[]{mActivity.getString(R.string.days), mActivity.getString(R.string.hours)};

        typePicker.setMinValue(0);
        typePicker.setMaxValue(1);
        typePicker.setDisplayedValues(unitNames);

        // Switching unit changes the value picker's maximum, and NumberPicker clamps its current
        // value to a lowered maximum, so the value is read back afterwards; for example 50 days
        // switched to hours becomes 24.
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                unAvailableType = newVal;
                switch (newVal) {
                    case 0:
                        valuePicker.setMaxValue(100);
                        break;
                    case 1:
                        valuePicker.setMaxValue(24);
                        break;
                }
                unAvailableValue = valuePicker.getValue();
            }
        });

        valuePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                unAvailableValue = newVal;
            }
        });

        // The value range is set after the listeners; the type picker's switch narrows it to 24
        // when hours are chosen.
        valuePicker.setMinValue(1);
        valuePicker.setMaxValue(100);

        View cancel = dialog.findViewById(R.id.prof_unavailable_cancel);
        View done = dialog.findViewById(R.id.prof_unavailable_done);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //set the professional to unAvailable
                currentStatus = ProfessionalStatusEnum.UNAVAILABLE;
                // The badge changes and is saved before the server call, so it shows unavailable
                // even if the call later fails.
                setStatusImage();

                //check if the value is 0, set it to 1
                if (unAvailableValue == 0)
                    unAvailableValue = 1;

                //if the type is days multiply by 24
                int hours = 0;
                String unit = "";
                // Days are turned into hours for the server. Example: 3 days gives hours 72 and
                // text "3 - Days"; 5 hours gives hours 5 and text "5 - Hours".
                if (unAvailableType == 0) {
                    hours = unAvailableValue * 24;
                    unit = "Days";
                } else {
                    hours = unAvailableValue;
                    unit = "Hours";
                }

                // Calls changeProfessionalStatus with currentStatus already UNAVAILABLE, so it
                // takes the setAvailableStatus(true, ...) branch.
                changeProfessionalStatus("" + unAvailableValue + " - " + unit, hours);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Finds the picker's EditText child, then uses reflection on the private mSelectorWheelPaint
     * field to recolor the wheel's drawn numbers and also recolors the EditText. Returns true
     * after the first success, and false if no EditText exists or every attempt fails.
     * getDeclaredField looks only at the runtime class itself, so a NumberPicker subclass would
     * fall into the catch and give false.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // The wheel is drawn with that paint, so a redraw is needed for the new color
                    // to appear.
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Scans NumberPicker's own declared fields for mSelectionDivider and replaces it with a
     * drawable built from the given resource id. If the field is absent nothing changes; on an
     * error the trace is printed and the scan still stops.
     */
    private void setDividerColor(NumberPicker picker, int color) {

        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, ContextCompat.getDrawable(mActivity, color));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Pending means request notifications for this professional that point at either an info
     * request or a clarification; getNotifications joins the two with ParseQuery.or and sorts them
     * oldest first.
     */
    public List getPendingQuery() {
        if (ParseUser.getCurrentUser() == null) {
            ((GeneralActivity) getActivity()).showSessionExpiredPopup();
            getActivity().finish();
        }
        List<ParseQuery> queries = new ArrayList<>();
        queries.add(getPending());
        queries.add(getClarifications());

        return queries;
    }

    /**
     * whereNotEqualTo with null keeps only notifications whose info request field is set. It needs
     * a signed-in user, since the professional pointer is read from the current user.
     */
    public ParseQuery getPending() {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        query.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query.whereEqualTo(UserNotification.notificationType, UserNotificationType.RequestMessage.getValue());
        query.whereNotEqualTo(UserNotification.professionalInfoRequest_obj, null);

        return query;
    }

    /**
     * Same as getPending, but keeps notifications whose clarification field is set.
     */
    public ParseQuery getClarifications() {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        query.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query.whereEqualTo(UserNotification.notificationType, UserNotificationType.RequestMessage.getValue());
        query.whereNotEqualTo(UserNotification.professionalClarification_obj, null);

        return query;
    }

    /**
     * true selects GREEN message level for the closed filter, false selects RED for rejected; both
     * sub-queries cover reply notifications for this professional.
     */
    public List getClosedOrRejectedQuery(boolean green) {

        if (ParseUser.getCurrentUser() == null) {
            ((GeneralActivity) getActivity()).showSessionExpiredPopup();
            getActivity().finish();
        }

        List<ParseQuery> queries = new ArrayList<>();
        queries.add(getClosedOrRejected(green));
        queries.add(getClosedOrRejectedClarifications(green));

        return queries;
    }

    /**
     * Reply notifications at the chosen level that point at an info reply.
     */
    public ParseQuery getClosedOrRejected(boolean green) {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        if (green) {
            query.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.GREEN.getValue());
        } else {
            query.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.RED.getValue());
        }
        query.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query.whereEqualTo(UserNotification.notificationType, UserNotificationType.ReplyMessage.getValue());
        query.whereNotEqualTo(UserNotification.professionalInfoReply_obj, null);

        return query;
    }

    /**
     * Reply notifications at the chosen level that point at a clarification reply.
     */
    public ParseQuery getClosedOrRejectedClarifications(boolean green) {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        if (green) {
            query.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.GREEN.getValue());
        } else {
            query.whereEqualTo(UserNotification.messageLevel, UserNotificationMessageLevel.RED.getValue());
        }
        query.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query.whereEqualTo(UserNotification.notificationType, UserNotificationType.ReplyMessage.getValue());
        query.whereNotEqualTo(UserNotification.professionalClarificationReply_obj, null);

        return query;
    }

    /**
     * Three sub-queries are joined: this professional's non-introduction notifications with an
     * info reply, the same with an info request, and ProfessionalMessage notifications, the last
     * with no professional condition.
     */
    public List getAllQuery() {

        if (ParseUser.getCurrentUser() == null) {
            ((GeneralActivity) getActivity()).showSessionExpiredPopup();
            getActivity().finish();
        }

        ParseQuery query = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        query.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query.whereNotEqualTo(UserNotification.notificationType, UserNotificationType.ProIntroduction.getValue());
        query.whereNotEqualTo(UserNotification.professionalInfoReply_obj, null);

        ParseQuery query2 = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        query2.whereEqualTo(UserNotification.professional_obj, ParseUser.getCurrentUser().getParseObject(User.professional_obj));
        query2.whereNotEqualTo(UserNotification.notificationType, UserNotificationType.ProIntroduction.getValue());
        query2.whereNotEqualTo(UserNotification.professionalInfoRequest_obj, null);

        ParseQuery query3 = ParseQuery.getQuery(DatabaseTables.UserNotification); // to get my notifications
        query3.whereEqualTo(UserNotification.notificationType, UserNotificationType.ProfessionalMessage.getValue());

        List<ParseQuery> queries = new ArrayList<>();
        queries.add(query);
        queries.add(query2);
        queries.add(query3);

        return queries;
    }

    /**
     * Shows the loader, builds the query for currentFilter, and on success rebuilds the shared
     * list and a new adapter. On an error the old list stays and the error goes to the activity.
     */
    public void getNotifications() {

        if (ParseUser.getCurrentUser() == null) {
            ((GeneralActivity) mActivity).showSessionExpiredPopup();
            mActivity.finish();
            // Returning here keeps the query builders from reading the professional pointer of a
            // null user.
            return;
        }

        if (((GeneralActivity) mActivity).getLoader() != null)
            ((GeneralActivity) mActivity).getLoader().show();

        ParseQuery finalQuery = null;
        boolean sortAscending = false;

        if (currentFilter == ProfessionalFilterEnum.ALL) {
            finalQuery = ParseQuery.or(getAllQuery());
        } else if (currentFilter == ProfessionalFilterEnum.PENDING) {
            finalQuery = ParseQuery.or(getPendingQuery());
            sortAscending = true;
        } else if (currentFilter == ProfessionalFilterEnum.CLOSED) {
            finalQuery = ParseQuery.or(getClosedOrRejectedQuery(true));
        } else if (currentFilter == ProfessionalFilterEnum.REJECTED) {
            finalQuery = ParseQuery.or(getClosedOrRejectedQuery(false));
        }

        // The query returned by MyUtility.updateQueryWithLanguage is the one that is sorted and
        // run.
        finalQuery = MyUtility.updateQueryWithLanguage(finalQuery);
        // Pending items come oldest first, every other filter newest first.
        if (sortAscending)
            finalQuery.orderByAscending("createdAt");
        else
            finalQuery.orderByDescending("createdAt");

        // Each include loads the pointed-to object in the same response, so getParseObject in the
        // callback returns filled objects. Dotted paths reach nested pointers, such as reply, then
        // its request, then that request's clarification, then the clarification's reply.
        finalQuery.include(UserNotification.user_obj);
        finalQuery.include(UserNotification.professional_obj);
        finalQuery.include(UserNotification.professionalInfoRequest_obj);
        finalQuery.include(UserNotification.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj);
        finalQuery.include(UserNotification.professionalInfoReply_obj);
        finalQuery.include(UserNotification.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.previousProfessionalRequest);
        finalQuery.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj);
        finalQuery.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj);
        finalQuery.include(UserNotification.professionalInfoReply_obj + "." + ProfessionalInfoReply.professionalInfoRequest_obj + "." + ProfessionalInfoRequest.professionalClarification_obj + "." + ProfessionalClarification.professionalClarificationReply_obj);

        finalQuery.include(UserNotification.professionalClarification_obj);
        finalQuery.include(UserNotification.professionalClarification_obj + "." + ProfessionalInfoRequest.previousProfessionalRequest);
        finalQuery.include(UserNotification.professionalClarification_obj + "." + ProfessionalClarification.professionalInfoRequest_obj);
        finalQuery.include(UserNotification.professionalClarification_obj + "." + ProfessionalClarification.professionalInfoReply_obj);

        finalQuery.include(UserNotification.professionalClarificationReply_obj);
        finalQuery.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj);
        finalQuery.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj + "." + ProfessionalClarificationReply.professionalInfoRequest_obj);
        finalQuery.include(UserNotification.professionalClarificationReply_obj + "." + ProfessionalClarificationReply.professionalClarification_obj + "." + ProfessionalClarificationReply.professionalInfoReply_obj);

        finalQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A null activity means the fragment has left its activity, so the result is
                // dropped before any view or loader is touched.
                if (mActivity == null)
                    return;
                if (((GeneralActivity) mActivity).getLoader() != null)
                    ((GeneralActivity) mActivity).getLoader().hide();
                if (e == null) {
                    // A non-empty result replaces the list; an empty result clears it and binds an
                    // empty adapter.
                    if (list != null && list.size() > 0) {

                        notifications.clear();

                        Log.i("", "the size of list is: " + list.size());

                        for (int i = 0; i < list.size(); i++) {
                            // The first item's creation time is saved. With ascending order for
                            // pending that is the oldest item; for the other filters it is the
                            // newest.
                            if (i == 0)
                                MyUtility.AddLongInfo(Constants.LAST_NOTIFICATION_DATE, list.get(i).getCreatedAt().getTime());

                            UserNotificationAdapterObject obj = new UserNotificationAdapterObject();
                            obj.notificationObject = list.get(i);
                            // Links are resolved in order: a clarification reply gives its
                            // clarification, otherwise the notification's own clarification is
                            // used. A clarification then supplies the reply and request; otherwise
                            // the notification's info reply supplies the request, and failing that
                            // the notification's own request is used.
                            obj.clarificationReplyObject = list.get(i).getParseObject(UserNotification.professionalClarificationReply_obj);

                            if (obj.clarificationReplyObject != null) {
                                obj.isClarification = true;
                                obj.clarificationObject = obj.clarificationReplyObject.getParseObject(ProfessionalClarificationReply.professionalClarification_obj);
                            } else {
                                obj.clarificationObject = list.get(i).getParseObject(UserNotification.professionalClarification_obj);
                            }

                            if (obj.clarificationObject != null) {
                                obj.isClarification = true;
                                obj.replyObject = obj.clarificationObject.getParseObject(ProfessionalClarification.professionalInfoReply_obj);
                                obj.requestObject = obj.clarificationObject.getParseObject(ProfessionalClarification.professionalInfoRequest_obj);
                            } else {
                                obj.replyObject = list.get(i).getParseObject(UserNotification.professionalInfoReply_obj);
                                if (obj.replyObject != null) {
                                    // The request is read off the reply object using
                                    // UserNotification's key name for that field.
                                    obj.requestObject = obj.replyObject.getParseObject(UserNotification.professionalInfoRequest_obj);
                                } else {

                                    obj.requestObject = list.get(i).getParseObject(UserNotification.professionalInfoRequest_obj);

                                }

                            }
                            obj.professionalObject = list.get(i).getParseObject(UserNotification.professional_obj);
                            obj.userObject = list.get(i).getParseUser(UserNotification.user_obj);

                            notifications.add(obj);
                        }

                        // A new adapter is made for every fetch; the click handler asks this
                        // adapter whether any blocking item exists, so it reflects the latest
                        // list.
                        bindAdapter(currentFilter);

                    } else if (list != null) {

                        notifications.clear();
                        bindAdapter(currentFilter);

                    }


                } else {
                    ((GeneralActivity)mActivity).handleError(e);
                }
            }
        });
    }

    /**
     * The adapter gets the shared list and the filter, so rows can be drawn per filter; the final
     * argument is null.
     */
    private void bindAdapter(ProfessionalFilterEnum filter) {
        listAdapter = new ProfDashboardRecyclerViewAdapter(mActivity, notifications,
                R.layout.widget_professional_dashboard_list_item, filter, null);
        listDashboard.setAdapter(listAdapter);
    }

    /**
     * Order matters: a forced OFFLINE state is sent first when leaving ONLINE for UNAVAILABLE,
     * then availability or the online state. Example: ONLINE to 2 days unavailable sends OFFLINE,
     * then setProfessionalAvailable(true, "2 - Days", 48). The calls run in the background without
     * waiting for each other.
     */
    private void changeProfessionalStatus(String description, int hours) {

        if(shouldSetProfToOffline) {
            setOnlineOffline(true);
            shouldSetProfToOffline = false;
        }

        // Compared by id; UNAVAILABLE goes to the availability function with the description and
        // hours.
        if (currentStatus.getId() == ProfessionalStatusEnum.UNAVAILABLE.getId()) {
            setAvailableStatus(true, description, hours);
        } else {
            // With setToAvailable, only the availability call is sent here; its callback may then
            // send the online state.
            if (setToAvailable)
                setAvailableStatus(false, "", 0);
            else
                setOnlineOffline(false);
        }

    }

    /**
     * Sends the notAvailable flag, description and hours to setProfessionalAvailable. After a
     * successful clearing call (notAvailable false) it sends the online state, unless the
     * only-available flag is set; that state is currentStatus as read when the callback runs.
     */
    private void setAvailableStatus(final boolean notAvailable, String description, int hours) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Professional.notAvailable, notAvailable);
        params.put(Professional.description, description);
        params.put(Professional.hours, hours);

        ParseCloud.callFunctionInBackground("setProfessionalAvailable", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {

                if (e != null) {
                    if (mActivity != null)
                        ((GeneralActivity)mActivity).handleError(e);
                } else {
                    // Errors go to the activity when it is still attached; the badge keeps the
                    // value already drawn.
                    if (!notAvailable && !setToAvailableOnlyButNotOffline) {
                        setToAvailableOnlyButNotOffline = false;
                        setOnlineOffline(false);
                    }
                }
            }
        });
    }

    /**
     * Sends true only when the call status value equals ONLINE's value. The badge and saved value
     * were already changed, and a failure only reaches handleError.
     */
    private void setCallOnlineOffline() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Professional.available, (currentCallStatus.getValue().equals(ProfessionalStatusEnum.ONLINE.getValue())));

        ParseCloud.callFunctionInBackground("setProfessionalAvailableForCall", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {

                if (e != null) {
                    if (mActivity != null)
                        ((GeneralActivity)mActivity).handleError(e);
                }
            }
        });
    }

    /**
     * true sends OFFLINE whatever the badge shows; false sends currentStatus as it is at call
     * time.
     */
    private void setOnlineOffline(boolean setOffline) {
        HashMap<String, Object> params = new HashMap<>();

        if(setOffline)
            params.put(Professional.onlineState, ProfessionalStatusEnum.OFFLINE.getValue());
        else
            params.put(Professional.onlineState, currentStatus.getValue());

        ParseCloud.callFunctionInBackground("setProfessionalOnline", params, new FunctionCallback<String>() {
            @Override
            public void done(String result, ParseException e) {

                if (e != null) {
                    if (mActivity != null)
                        ((GeneralActivity)mActivity).handleError(e);
                } else {
                    // currentStatus is read when the callback runs, so it can differ from the
                    // value that was sent.
                    Log.i("", "changing the status of the professional is success " + currentStatus.getValue());
                }
            }
        });
    }
}
