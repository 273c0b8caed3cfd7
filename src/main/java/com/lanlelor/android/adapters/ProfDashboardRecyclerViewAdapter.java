/*
 * Turns a professional's list of notification entries into dashboard rows in a RecyclerView. Each
 * entry holds a notification object and may also hold a request object and a clarification object.
 * The constructor stores the list in a static field shared by every instance. For the PENDING
 * filter it also sorts priority entries to the top and records whether any entry is blocking, and
 * that flag later decides which pending rows get a lock icon. onBindViewHolder resets the optional
 * views of the recycled row and fills date, message and colour from the notification. It then
 * passes the row to the request or clarification binder, and finally asks the hosting activity to
 * attach a click listener chosen by dashboard type.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.DashboardActivity;
import com.lanlelor.android.kuwwati.ProfessionalHomePageActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.DashboardType;
import com.lanlelor.android.raw.ProfessionalFilterEnum;
import com.lanlelor.android.raw.ProfessionalStatus;
import com.lanlelor.android.raw.UploadStatus;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.UserNotificationMessageLevel;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.ProfessionalClarification;
import com.lanlelor.android.raw.database.ProfessionalInfoRequest;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.NotificationFieldsUtils;
import com.parse.ParseObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

public class ProfDashboardRecyclerViewAdapter extends
	RecyclerView.Adapter<ProfDashboardViewHolder> {

    /**
     * Static, so all instances and setList share one list; constructing a new adapter replaces the
     * list that earlier adapters read.
     */
    public static List<UserNotificationAdapterObject> notifications;
    /**
     * Layout resource inflated for every row in onCreateViewHolder.
     */
    private int resId;
    private Activity mContext;
    /**
     * Set only in the constructor and only for the PENDING filter, so it reflects the list given
     * at construction, not a list passed later to setList.
     */
    private boolean hasBlocking = false;

    private ProfessionalFilterEnum filterEnum;

    private DashboardType dashboardType;

    /**
     * Taken from the message view of a freshly inflated row, so NEUTRAL messages can return to the
     * layout's default colours after a recycled row was coloured green or orange.
     */
    private ColorStateList messageDefaultColors;

    public ProfDashboardRecyclerViewAdapter(Activity context,
	    List<UserNotificationAdapterObject> list, int resId,
	    ProfessionalFilterEnum filterEnum, DashboardType dashboardType) {
	ProfDashboardRecyclerViewAdapter.notifications = list;

	this.mContext = context;
	this.resId = resId;
	this.filterEnum = filterEnum;
	this.dashboardType = dashboardType;
	// Only the PENDING filter reorders the list and checks for blocking entries; other filters
	// keep the given order and hasBlocking stays false.
	if (this.filterEnum == ProfessionalFilterEnum.PENDING) {
	    sortVipsOnTop();
	    hasBlocking = getIfHasBlocking();
	}
	// Creates the cache shared with SelectProfessionalRecyclerViewAdapter on first use;
	// getImageConfiguration hands this same cache out as its memory cache.
	if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
	    SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(
		    Constants.SELECT_PROFS_IMAGE_CACHE);
	}
    }

    /**
     * Sorts the shared list in place, priority entries first, reading isPriority from the
     * clarification object when present and otherwise from the request object. Collections.sort is
     * stable, so entries with equal priority keep their relative order, and an entry with neither
     * object compares equal to everything.
     */
    public void sortVipsOnTop() {
	Collections.sort(notifications,
		new Comparator<UserNotificationAdapterObject>() {
		    @Override
		    public int compare(UserNotificationAdapterObject first,
			    UserNotificationAdapterObject second) {
			ParseObject proClarification = null;
			if (first.clarificationObject != null)
			    proClarification = first.clarificationObject;
			ParseObject proClarification2 = null;
			if (second.clarificationObject != null)
			    proClarification2 = second.clarificationObject;
			if (proClarification == null)
			    proClarification = first.requestObject;
			if (proClarification2 == null)
			    proClarification2 = second.requestObject;
			if (proClarification != null && proClarification2 != null) {
			    int isPriority = proClarification
				    .getBoolean(ProfessionalClarification.isPriority) ? 1
				    : 0;
			    int isPriority2 = proClarification2
				    .getBoolean(ProfessionalClarification.isPriority) ? 1
				    : 0;
			    // Descending order: if first is not priority (0) and second is (1), 1 - 0 = 1 is
			    // positive, so second sorts ahead of first.
			    return isPriority2 - isPriority;
			}
			return 0;
		    }
		});
    }

    /**
     * Clarification entries are judged only by their clarification object and other entries only
     * by their request object; the first blocking one ends the scan with true, and an empty list
     * gives false.
     */
    public boolean getIfHasBlocking() {
	for (UserNotificationAdapterObject reqOrClarObj : notifications) {
	    if (reqOrClarObj.isClarification) {
		if (reqOrClarObj.clarificationObject != null
			&& reqOrClarObj.clarificationObject
				.getBoolean(ProfessionalClarification.isBlocking)) {
		    return true;
		}
	    } else {
		if (reqOrClarObj.requestObject != null
			&& reqOrClarObj.requestObject
				.getBoolean(ProfessionalInfoRequest.isBlocking)) {
		    return true;
		}
	    }
	}
	return false;
    }

    public boolean hasBlocking() {
	return hasBlocking;
    }

    /**
     * Only swaps the shared list; it does not re-sort, recompute hasBlocking or notify the
     * RecyclerView, so the caller must trigger a refresh.
     */
    public void setList(List<UserNotificationAdapterObject> list) {
	ProfDashboardRecyclerViewAdapter.notifications = list;
    }

    @Override
    public ProfDashboardViewHolder onCreateViewHolder(ViewGroup viewGroup,
	    int viewType) {

	View v = LayoutInflater.from(viewGroup.getContext()).inflate(
		resId, viewGroup, false);
	ProfDashboardViewHolder vh = new ProfDashboardViewHolder(v);
	// Overwritten on every inflate; all rows use the same layout resource, so the captured colours
	// match for each row.
	messageDefaultColors = vh.message.getTextColors();
	return vh;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ProfDashboardViewHolder holder, int position) {
	// Rows are recycled, so every optional view is hidden or cleared first; otherwise a VIP icon,
	// lock, redo mark or rate text from the previous item would remain.
	holder.image.setVisibility(View.GONE);
	holder.image.setImageResource(0);
	holder.infoImage.setVisibility(View.GONE);
	holder.subDescription.setText("");
	holder.subDescription.setVisibility(View.GONE);
	holder.redo.setVisibility(View.GONE);
	holder.headerBackground.setBackgroundColor(ContextCompat.getColor(
		mContext, R.color.primary_color));
	// An entry without a notification object gets no content binding, only the click listener
	// below.
	if (notifications.get(position).notificationObject != null) {
	    if (notifications
		    .get(position)
		    .notificationObject
		    .getString(UserNotification.notificationType)
		    .equals(UserNotificationType.ProIntroduction.getValue())) {
		holder.requestImage.setVisibility(View.VISIBLE);
		setRequestReplyImage(holder,
			UserNotificationType.ProIntroduction.getValue());
	    } else {
		holder.requestImage.setVisibility(View.GONE);
	    }
	    holder.date.setText(MyUtility.getDateFormattedAsAppStates(notifications
		    .get(position).notificationObject.getCreatedAt()));
	    holder.message
		    .setText(notifications
			    .get(position).notificationObject
			    .getString(UserNotification.message));
	    // / handle message color
	    if (notifications.get(position).notificationObject
		    .getString(UserNotification.messageLevel).equals(
			    UserNotificationMessageLevel.NEUTRAL.getValue())) {
		// NEUTRAL restores the default colours; a level that is neither NEUTRAL, GREEN nor RED
		// leaves whatever colour the recycled row last had.
		holder.message.setTextColor(messageDefaultColors);
		if (!notifications
			.get(position)
			.notificationObject
			.getString(UserNotification.notificationType)
			.equals(UserNotificationType.ProIntroduction.getValue())) {
		    if (notifications
			    .get(position)
			    .notificationObject
			    .getString(UserNotification.notificationType)
			    .equals(UserNotificationType.ProfessionalMessage
				    .getValue())) {
		    } else {
		    }
		}
	    } else if (notifications.get(position).notificationObject
		    .getString(UserNotification.messageLevel).equals(
			    UserNotificationMessageLevel.GREEN.getValue())) {
		holder.message.setTextColor(ContextCompat.getColor(mContext,
			R.color.dashboard_item_green_color));
	    } else if (notifications.get(position).notificationObject
		    .getString(UserNotification.messageLevel).equals(
			    UserNotificationMessageLevel.RED.getValue())) {
		holder.message.setTextColor(mContext.getResources().getColor(
			R.color.dashboard_item_orange_color));
	    }

	    /// show redo or informatic image
	    Double deductedAmount = 0.0;
	    // The deduction amount comes from a nested JSON object; it stays 0.0 when that object is
	    // absent or the read throws, so no deduction icon is shown in those cases.
	    try {
		if (notifications
			.get(position).notificationObject
			    .getJSONObject(InfoRequest.deduction) != null)
		    deductedAmount = notifications
			    .get(position).notificationObject
				    .getJSONObject(InfoRequest.deduction)
				    .getDouble(InfoRequest.amount);

	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	    // The deduction icon takes precedence over the redo mark for request rows; with
	    // hasDeduction true but an amount of 0.0, the code falls through to the redo check.
	    if (notifications.get(position).notificationObject
		    .getBoolean(UserNotification.hasDeduction)
		    && deductedAmount > 0.0) {
		holder.infoImage.setVisibility(View.VISIBLE);
		holder.infoImage
			.setImageResource(R.drawable.prof_notification_details_deduct);
	    } else {
		// A pending request that has a previousProfessionalRequest field shows the redo mark.
		if (notifications.get(position).requestObject != null
			&& notifications
				.get(position).requestObject
				.has(ProfessionalInfoRequest.previousProfessionalRequest)
			&& notifications
				.get(position).requestObject
				.getString(ProfessionalInfoRequest.requestStatus)
				.equals(UploadStatus.PENDING.getValue())) {
		    holder.redo.setVisibility(View.VISIBLE);
		    holder.redo.setImageBitmap(BitmapFactory.decodeResource(
			    mContext.getResources(),
			    R.drawable.prof_notification_redo));
		}

	    }

	    // Clarification rows apply the same redo rule to their clarification object, whatever the
	    // deduction branch did, before the type-specific binding.
	    if (notifications.get(position).isClarification) {
		if (notifications.get(position).clarificationObject != null) {
		    if (notifications.get(position).clarificationObject
			    .has(ProfessionalClarification.previousProfessionalRequest)) {
			if (notifications.get(position).clarificationObject
				.getString(
					ProfessionalClarification.requestStatus)
				.equals(UploadStatus.PENDING.getValue())) {
			    holder.redo.setVisibility(View.VISIBLE);
			    holder.redo.setImageResource(R.drawable.prof_notification_redo);
			}
		    }
		}
		bindFromClarificationObject(holder, position);
	    } else {
		bindFromRequestObject(holder, position);
	    }

	}

	// The hosting activity wires the click listener according to dashboardType, and a null type
	// stands for the professional home page; if the activity is not the expected class, no
	// listener is set here.
	if (dashboardType == DashboardType.PROFESSIONAL_INBOX) {
	    if (mContext instanceof DashboardActivity)
		((DashboardActivity) mContext).setProfInboxItemClickListener(
			notifications.get(position), holder.view, position);
	} else if (dashboardType == DashboardType.OLD_CLOSED_REQUESTS) {
	    if (mContext instanceof DashboardActivity)
		((DashboardActivity) mContext)
			.setClosedRequestsItemClickListener(
				notifications.get(position), holder.view,
				position);
	} else if (dashboardType == null) {
	    if (mContext instanceof ProfessionalHomePageActivity)
		((ProfessionalHomePageActivity) mContext).setListClickListener(
			notifications.get(position), holder.view, position);
	}
    }

    /// if notification from request
    /**
     * This method is to bind views with data fetched from request object
     * 
     * @param holder
     * @param position
     */
    public void bindFromRequestObject(ProfDashboardViewHolder holder, int position) {
	// ProIntroduction and ProfessionalMessage rows take their title from the notification; other
	// rows use the capitalised full name from the request object, passed through
	// getUserNameForProf, and keep the previous title if there is no request object.
	if (notifications
		.get(position)
		.notificationObject
		.getString(UserNotification.notificationType)
		.equals(UserNotificationType.ProIntroduction.getValue())
		|| notifications
			.get(position)
			.notificationObject
			.getString(UserNotification.notificationType)
			.equals(UserNotificationType.ProfessionalMessage
				.getValue())) {
	    holder.title.setText(notifications
		    .get(position).notificationObject
		    .getString(UserNotification.title));
	} else {
	    if (notifications.get(position).requestObject != null)
		holder.title.setText(NotificationFieldsUtils
			.getUserNameForProf(MyUtility.capitalize(notifications
				.get(position).requestObject
				.getString(InfoRequest.fullName))));
	}
	if (notifications.get(position).requestObject != null) {
	    // Reply and request messages show an icon for the request's type; the ProIntroduction icon
	    // was already set in onBindViewHolder.
	    if (notifications
		    .get(position).notificationObject
			    .getString(UserNotification.notificationType)
			    .equals(UserNotificationType.ReplyMessage.getValue())) {
		holder.requestImage.setVisibility(View.VISIBLE);
		setRequestReplyImage(
			holder,
			notifications
				.get(position).requestObject
				.getString(InfoRequest.requestType));

	    } else if (notifications
		    .get(position).notificationObject
			    .getString(UserNotification.notificationType)
			    .equals(UserNotificationType.RequestMessage
				    .getValue())) {
		holder.requestImage.setVisibility(View.VISIBLE);
		setRequestReplyImage(
			holder,
			notifications
				.get(position).requestObject
				.getString(InfoRequest.requestType));
	    }

	    // A closed request with an actualRate shows the rate out of five, e.g. rate 4 replaces
	    // ##VALUE## with the locale-formatted 4 and #MAX_VALUE# with the locale-formatted 5.
	    if (notifications
		    .get(position).requestObject
			    .getString(ProfessionalInfoRequest.requestStatus)
			    .equals(UploadStatus.CLOSED.getValue())) {
		if (notifications.get(position).requestObject.has(ProfessionalInfoRequest.actualRate)) {
		    holder.subDescription.setVisibility(View.VISIBLE);
		    holder.subDescription.setText(
			    mContext.getString(R.string.the_rate_is)
			    .replace("##VALUE##",
				    MyUtility.getNumberInLocaleFormat(
					    String.valueOf(notifications.get(
						    position).requestObject
						    .getInt(ProfessionalInfoRequest.actualRate))))
			    .replace("#MAX_VALUE#",
				    (MyUtility.getNumberInLocaleFormat((long) 5))));
		}
	    } else
		if (notifications
			.get(position).requestObject
				.getString(ProfessionalInfoRequest.requestStatus)
				.equals(UploadStatus.PENDING.getValue())) {
		    // For a pending request the sub-line shows whether the professional was online at the
		    // time, green for ONLINE and orange otherwise; if proStatusAtTime is null the view
		    // stays visible but empty, since it was cleared earlier.
		    holder.subDescription.setVisibility(View.VISIBLE);
		    if (notifications
			    .get(position).requestObject
				    .getString(ProfessionalInfoRequest.proStatusAtTime) != null) {
			if (notifications
				.get(position).requestObject
					.getString(ProfessionalInfoRequest.proStatusAtTime)
					.equals(ProfessionalStatus.ONLINE.getValue())) {
			    holder.subDescription.setTextColor(ContextCompat
				    .getColor(mContext,
					    R.color.dashboard_item_green_color));
			    holder.subDescription.setText(R.string.you_were_online);

			} else {
			    holder.subDescription
				    .setTextColor(ContextCompat.getColor(mContext,
					    R.color.dashboard_item_orange_color));
			    holder.subDescription.setText(R.string.you_were_offline);
			}
		    }
		}
	}

	if (notifications.get(position).requestObject != null) {
	    if (notifications
		    .get(position).requestObject
		    .getString(ProfessionalInfoRequest.requestStatus)
		    .equals(UploadStatus.PENDING.getValue())) {

		// With a blocking entry in the list, blocking priority rows get the VIP look, blocking
		// non-priority rows keep the defaults, non-blocking priority rows get the VIP look and
		// non-blocking non-priority rows get the lock icon. Without any blocking entry, only
		// priority rows change.
		if (hasBlocking) {
		    if (notifications
			    .get(position).requestObject
			    .getBoolean(ProfessionalInfoRequest.isBlocking)) {
			if (notifications
				.get(position).requestObject
				        .getBoolean(ProfessionalInfoRequest.isPriority)) {
			    holder.image.setVisibility(View.VISIBLE);
			    holder.image
				    .setImageResource(R.drawable.prof_dashboard_vip_icon);
			    holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
			            .vip_dashboard_color));
			    // Hiding infoImage here also removes any deduction icon shown earlier for this
			    // row.
			    holder.infoImage.setVisibility(View.GONE);
			}
		    } else {
			if (notifications
				.get(position).requestObject
				.getBoolean(ProfessionalInfoRequest.isPriority)) {
			    holder.image.setVisibility(View.VISIBLE);
			    holder.image
				    .setImageResource(R.drawable.prof_dashboard_vip_icon);
			    holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
				        .vip_dashboard_color));
			    holder.infoImage.setVisibility(View.GONE);
			} else {
			    holder.headerBackground
				    .setBackgroundColor(ContextCompat
					    .getColor(mContext,
						    R.color.primary_color));
			    holder.infoImage.setVisibility(View.VISIBLE);
			    // The lock icon replaces any deduction icon set earlier in onBindViewHolder.
			    holder.infoImage
				    .setImageResource(R.drawable.prof_notification_details_lock);
			}
		    }
		} else {
		    if (notifications
			    .get(position).requestObject
			    .getBoolean(ProfessionalInfoRequest.isPriority)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image
				.setImageResource(R.drawable.prof_dashboard_vip_icon);
			holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
			        .vip_dashboard_color));
			holder.infoImage.setVisibility(View.GONE);
		    }
		}
	    }
	}
    }

    /// if notification from clarification
    /**
     * This method is to bind views with data fetched from clarification object
     * 
     * @param holder
     * @param position
     */
    public void bindFromClarificationObject(ProfDashboardViewHolder holder,
	    int position) {
	// Same title rule as the request binder, except that the name comes from the clarification
	// object and is only capitalised, not passed through getUserNameForProf.
	if (notifications
		.get(position)
		.notificationObject
		.getString(UserNotification.notificationType)
		.equals(UserNotificationType.ProIntroduction.getValue())
		|| notifications
			.get(position)
			.notificationObject
			.getString(UserNotification.notificationType)
			.equals(UserNotificationType.ProfessionalMessage
				.getValue())) {
	    holder.title.setText(notifications
		    .get(position).notificationObject
		    .getString(UserNotification.title));
	} else {
	    if (notifications.get(position).clarificationObject != null)
		holder.title
			.setText(MyUtility.capitalize(notifications
				.get(position).clarificationObject
				.getString(ProfessionalClarification.fullName)));
	}
	// The request-type icon still comes from the request object, so a clarification entry without
	// one gets no icon.
	if (notifications.get(position).requestObject != null) {
	    if (notifications
		    .get(position).notificationObject
			    .getString(UserNotification.notificationType)
			    .equals(UserNotificationType.ReplyMessage.getValue())) {
		holder.requestImage.setVisibility(View.VISIBLE);
		setRequestReplyImage(
			holder,
			notifications
				.get(position).requestObject
				.getString(InfoRequest.requestType));

	    } else if (notifications
		    .get(position).notificationObject
			    .getString(UserNotification.notificationType)
			    .equals(UserNotificationType.RequestMessage
				    .getValue())) {
		holder.requestImage.setVisibility(View.VISIBLE);
		setRequestReplyImage(
			holder,
			notifications
				.get(position).requestObject
				.getString(InfoRequest.requestType));

	    }
	}
	if (notifications.get(position).clarificationObject != null
		&& notifications
			.get(position).clarificationObject
			.getString(ProfessionalClarification.requestStatus)
			.equals(UploadStatus.PENDING.getValue())) {
	    // The online state uses prof_online_color here, whereas the request binder uses
	    // dashboard_item_green_color.
	    holder.subDescription.setVisibility(View.VISIBLE);
	    if (notifications
		    .get(position).clarificationObject
			    .getString(ProfessionalClarification.proStatusAtTime) != null) {
		if (notifications
			.get(position).clarificationObject
				.getString(ProfessionalClarification.proStatusAtTime)
				.equals(ProfessionalStatus.ONLINE.getValue())) {
		    holder.subDescription.setTextColor(ContextCompat.getColor(
			    mContext, R.color.prof_online_color));
		    holder.subDescription.setText(R.string.you_were_online);

		} else {
		    holder.subDescription.setTextColor(ContextCompat.getColor(
			    mContext, R.color.dashboard_item_orange_color));
		    holder.subDescription.setText(R.string.you_were_offline);
		}
	    }
	}

	if (notifications.get(position).clarificationObject != null
		&& notifications
			.get(position).clarificationObject
			.getString(ProfessionalClarification.requestStatus)
			.equals(UploadStatus.PENDING.getValue())) {
	    // Same decoration rule as the request binder, applied to the clarification object's
	    // isBlocking and isPriority flags.
	    if (hasBlocking) {
		if (notifications
			.get(position).clarificationObject
			.getBoolean(ProfessionalClarification.isBlocking)) {
		    if (notifications
			    .get(position).clarificationObject
			    .getBoolean(ProfessionalClarification.isPriority)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image
				.setImageResource(R.drawable.prof_dashboard_vip_icon);
			holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
				    .vip_dashboard_color));
			holder.infoImage.setVisibility(View.GONE);
		    }
		} else {
		    if (notifications
			    .get(position).clarificationObject
			    .getBoolean(ProfessionalClarification.isPriority)) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image
				.setImageResource(R.drawable.prof_dashboard_vip_icon);
			holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
				        .vip_dashboard_color));
			holder.infoImage.setVisibility(View.GONE);
		    } else {
			holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color
			        .primary_color));
			holder.infoImage.setVisibility(View.VISIBLE);
			holder.infoImage
				.setImageResource(R.drawable.prof_notification_details_lock);
		    }
		}
	    } else {
		if (notifications
			.get(position).clarificationObject
			.getBoolean(ProfessionalClarification.isPriority)) {
		    holder.image.setVisibility(View.VISIBLE);
		    holder.image
			    .setImageResource(R.drawable.prof_dashboard_vip_icon);
		    holder.headerBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vip_dashboard_color));
		    holder.infoImage.setVisibility(View.GONE);
		}
	    }
	}
    }

    /**
     * The icon id comes from DashboardRecyclerViewAdapter.getRequestReplySourceId;
     * onBindViewHolder also passes the ProIntroduction type value here, not only request types.
     */
    public void setRequestReplyImage(ProfDashboardViewHolder vh, String requestType) {
	vh.requestImage
		.setImageResource(DashboardRecyclerViewAdapter.getRequestReplySourceId(requestType));
    }

    /**
     * Builds a memory-only configuration with sample size 1 and disk caching off, backed by the
     * shared professionals cache, which stays null until an adapter constructor or other code
     * creates it.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
	MyImageViewConfiguration retrievedConfigurations = new MyImageViewConfiguration();
	retrievedConfigurations.folderName = Constants.APP_IMAGE_FOLDER;
	retrievedConfigurations.isDiskCacheEnabled = false;
	retrievedConfigurations.isMemoryCacheEnabled = true;
	retrievedConfigurations.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
	retrievedConfigurations.sampleSize = 1;
	return retrievedConfigurations;
    }

    @Override
    public int getItemCount() {
	// A null list yields zero rows instead of an exception.
	if (notifications != null)
	    return notifications.size();
	return 0;
    }

}
