/*
 * RecyclerView adapter for the dashboard's user notifications; each entry is a
 * UserNotificationAdapterObject that may carry a notification, a professional and a request
 * record. getItemViewType marks entries flagged isFooter as type 1; onCreateViewHolder inflates
 * these as a loading footer and onBindViewHolder only tints them. Every other entry is type 0 and
 * is bound from its records into a DashboardViewHolder. The list lives in a static field, so all
 * instances of the adapter share it. Avatar images load through a memory-only configuration backed
 * by SelectProfessionalRecyclerViewAdapter's image cache.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.DashboardActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.raw.UserNotificationMessageLevel;
import com.lanlelor.android.raw.UserNotificationType;
import com.lanlelor.android.raw.database.InfoRequest;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserNotification;
import com.lanlelor.android.utils.MyUtility;

import java.util.ArrayList;
import java.util.List;

public class DashboardRecyclerViewAdapter extends RecyclerView.Adapter<DashboardViewHolder> {
    /**
     * Because this is static, constructing a new adapter or calling setList also replaces the list
     * seen by every other instance.
     */
    public static List<UserNotificationAdapterObject> notifications;
    private Activity mContext;

    /**
     * Copies items, so the caller's list is not changed by addFooter or removeFooter. It also
     * creates the image cache held by SelectProfessionalRecyclerViewAdapter if absent, since
     * getImageConfiguration reads it.
     */
    public DashboardRecyclerViewAdapter(Activity mContext, List<UserNotificationAdapterObject> items) {
        notifications = new ArrayList<>(items);
        this.mContext = mContext;
        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    /**
     * Builds a new list instead of adding in place, then swaps it in. It does not call
     * notifyDataSetChanged, so the caller decides when the view refreshes.
     */
    public void appendToEnd(List<UserNotificationAdapterObject> newItems) {
        List<UserNotificationAdapterObject> newList = new ArrayList<>(notifications);
        for (UserNotificationAdapterObject item : newItems) {
            newList.add(item);
        }
        notifications = newList;
    }

    /**
     * Appends one placeholder whose only set field is isFooter; it becomes the last position and
     * is drawn as the loader row.
     */
    public void addFooter() {
        UserNotificationAdapterObject object = new UserNotificationAdapterObject();
        object.isFooter = true;
        notifications.add(object);
        notifyDataSetChanged();
    }

    public void removeFooter() {
        // Removes only when the last entry is a footer, so calling it with no footer present, or
        // on an empty list, leaves both the list and the view untouched.
        if (notifications.size() > 0 && notifications.get(notifications.size() - 1).isFooter) {
            notifications.remove(notifications.size() - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the constructor, this keeps the given list without copying it, so later addFooter or
     * removeFooter calls change the caller's list. No notify call is made.
     */
    public void setList(List<UserNotificationAdapterObject> items) {
        this.notifications = items;
    }

    @Override
    public DashboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resourceId = 0;
        // viewType comes from getItemViewType: 1 selects the footer layout and any other value
        // selects the list-item layout.
        if (viewType == 1) {
            resourceId = R.layout.widget_dashboard_footer;
        } else {
            resourceId = R.layout.widget_dashboard_list_item;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
        return new DashboardViewHolder(view);


    }

    @Override
    public void onBindViewHolder(DashboardViewHolder holder, int position) {
        // Rows are recycled, so view state that the branches below may change is first reset:
        // transparent background, separator colour, white text, hidden titles and message, and a
        // visible avatar with no bitmap.
        if (getItemViewType(position) == 0) {

            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            holder.dashboardSep.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dashboard_item_sep_color));

            holder.message.setVisibility(View.VISIBLE);
            holder.message.setTextColor(mContext.getResources().getColor(android.R.color.white));
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.image.setEdgeRadius(100f);
            holder.autoTitle.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.message.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.serviceText.setVisibility(View.VISIBLE);
            holder.generalImage.setVisibility(View.GONE);
            holder.image.setImageBitmap(null);


            // Apart from the click listener, an entry without a notification record stays in this
            // reset state.
            if (notifications.get(position).notificationObject != null) {

                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(MyUtility.getProfNameFirstTwoWords(notifications.get(position).notificationObject.getString(UserNotification.title)));
                holder.date.setText(MyUtility.getDateFormattedAsAppStates(notifications.get(position).notificationObject.getCreatedAt()));
                holder.message.setVisibility(View.VISIBLE);
                holder.message.setText(notifications.get(position).notificationObject.getString(UserNotification.message));

                // NEUTRAL messages stay white unless the type is ProIntroduction or
                // ProfessionalMessage, and a ProIntroduction row swaps its background and
                // separator colours. GREEN uses the green colour and RED the orange one; any other
                // level keeps the reset white.
                if (notifications.get(position).notificationObject.getString(UserNotification.messageLevel).equals(UserNotificationMessageLevel.NEUTRAL.getValue())) {
                    if (!notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProIntroduction.getValue()) &&
                            !notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProfessionalMessage.getValue())) {
                        holder.message.setTextColor(mContext.getResources().getColor(android.R.color.white));
                    } else {

                        if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProIntroduction.getValue())) {
                            holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dashboard_item_sep_color));
                            holder.dashboardSep.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                        }
                    }
                } else {
                    if (notifications.get(position).notificationObject.getString(UserNotification.messageLevel).equals(UserNotificationMessageLevel.GREEN.getValue())) {
                        holder.message.setTextColor(mContext.getResources().getColor(R.color.dashboard_item_green_color));
                    } else if (notifications.get(position).notificationObject.getString(UserNotification.messageLevel).equals(UserNotificationMessageLevel.RED.getValue())) {
                        holder.message.setTextColor(ContextCompat.getColor(mContext, R.color.dashboard_item_orange_color));
                    }
                }


                // A GeneralMessage row shows a fixed icon instead of the avatar and puts the
                // message text in the title, hiding the message line.
                if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.GeneralMessage.getValue())) {
                    holder.generalImage.setImageResource(R.drawable.dashboard_general_icon);
                    holder.image.setVisibility(View.GONE);
                    holder.generalImage.setVisibility(View.VISIBLE);

                    holder.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dashboard_item_sep_color));
                    holder.dashboardSep.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.white));
                    holder.message.setVisibility(View.GONE);

                    holder.title.setText(notifications.get(position).notificationObject.getString(UserNotification.message));
                } else {
                    if (notifications.get(position).professionalObject != null) {
                        holder.imageConfig = getImageConfiguration();
                        // Each bind gets a fresh configuration whose identifier is the
                        // professional's image URL, the same URL then passed to setImageUrl.
                        holder.imageConfig.identifier = notifications.get(position).professionalObject.getParseFile(Professional.image).getUrl();
                        holder.image.setImageConfiguration(holder.imageConfig);
                        holder.image.setImageUrl(notifications.get(position).professionalObject.getParseFile(Professional.image).getUrl());
                    }
                }

                if (notifications.get(position).requestObject != null) {

                    // setTransitionName exists only from API 21, hence the version check; the
                    // request type becomes the view's transition name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.image.setTransitionName(notifications.get(position).requestObject.getString(InfoRequest.requestType));
                    }
                    // ReplyMessage and RequestMessage rows show the request type's title and grid
                    // image. Other types leave requestImage and the serviceText text as the
                    // recycled view had them.
                    if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ReplyMessage.getValue())) {
                        holder.requestImage.setVisibility(View.VISIBLE);
                        holder.serviceText.setText(MyUtility.getUploadEnum(notifications.get(position).requestObject.getString(InfoRequest.requestType)).getTitle());
                        setRequestReplyImage(holder, notifications.get(position).requestObject.getString(InfoRequest.requestType));
                    } else if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.RequestMessage.getValue())) {
                        holder.serviceText.setText(MyUtility.getUploadEnum(notifications.get(position).requestObject.getString(InfoRequest.requestType)).getTitle());
                        holder.requestImage.setVisibility(View.VISIBLE);
                        setRequestReplyImage(holder, notifications.get(position).requestObject.getString(InfoRequest.requestType));
                    }

                } else {
                    // Without a request record, a ProIntroduction row shows the professional
                    // drawable via getRequestReplySourceId and hides the service text; all other
                    // rows hide both.
                    if (notifications.get(position).notificationObject.getString(UserNotification.notificationType).equals(UserNotificationType.ProIntroduction.getValue())) {
                        holder.requestImage.setVisibility(View.VISIBLE);
                        setRequestReplyImage(holder, UserNotificationType.ProIntroduction.getValue());
                        holder.serviceText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.requestImage.setVisibility(View.INVISIBLE);
                        holder.serviceText.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Click handling is delegated to the hosting DashboardActivity, which receives the
            // entry, holder and position; in any other activity no listener is set here.
            if (mContext instanceof DashboardActivity) {
                ((DashboardActivity) mContext).setNormalItemClickListener(notifications.get(position), holder, position);
            }
        } else if (getItemViewType(position) == 1) {
            // Footer rows only tint the loader's indeterminate drawable with the primary colour.
            holder.footerLoader.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.primary_color), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the isFooter flag decides the type; the notification content plays no part.
        if (notifications.get(position).isFooter) {
            return 1;
        }
        return 0;
    }

    public void setRequestReplyImage(DashboardViewHolder holder, String requestImage) {
        holder.requestImage.setImageResource(getRequestReplySourceId(requestImage));
    }

    /**
     * Example: ProIntroduction's value maps to dashboard_professional. Any other string, such as a
     * request type, is resolved through MyUtility.getUploadEnum and its grid image.
     */
    public static int getRequestReplySourceId(String imageSource) {
        if (imageSource.equals(UserNotificationType.ProIntroduction.getValue())) {
            return R.drawable.dashboard_professional;
        }
        return MyUtility.getUploadEnum(imageSource).getGridImage();
    }

    /**
     * Disk caching is off, and memoryCache is the shared profsImageCache, which the constructor
     * creates when it is still null. Every call returns a new configuration object.
     */
    public static MyImageViewConfiguration getImageConfiguration() {
        MyImageViewConfiguration imageConfig = new MyImageViewConfiguration();
        imageConfig.folderName = Constants.APP_IMAGE_FOLDER;
        imageConfig.isDiskCacheEnabled = false;
        imageConfig.isMemoryCacheEnabled = true;
        imageConfig.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageConfig.sampleSize = 1;
        return imageConfig;
    }

    @Override
    public int getItemCount() {
        // Null-guarded because setList can store a null list.
        if (notifications != null) {
            return notifications.size();
        } else {
            return 0;
        }
    }
}
