/*
 * Renders Parse professional records as list rows showing a rating, a value read from a field
 * named by the upload type, the name, a response time, an image and a status dot; for unavailable
 * professionals it also offers a follow/unfollow toggle. The caller fills three lists through the
 * setters and calls bindAdapter, which redraws only once all three are set. Follow changes create
 * or delete FollowProfessional and FollowProfessionalVoice records in the background, then update
 * the local lists and flip the row's button. Images go through one static memory cache shared by
 * every adapter instance.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.ProfsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SelectProfessionalActivtiy;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.ProfessionalStatus;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.FollowProfessional;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserVoiceBalance;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Loader;
import com.lanlelor.android.widgets.Popup;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectProfessionalRecyclerViewAdapter extends RecyclerView.Adapter<SelectProfViewHolder> {

    /**
     * Rows to render, one per entry; getItemCount reports 0 while this is null.
     */
    private List<ParseObject> professionals;
    private Activity mContext;
    private UploadEnum uploadType;
    /**
     * FollowProfessional records the user already holds, matched to a row by the objectId of their
     * professional pointer; the save and delete callbacks add and remove entries.
     */
    private List<ParseObject> followedProfs;
    /**
     * Voice-follow counterparts of followedProfs, kept in step by followUnfollowProf but never
     * read when deciding which icon to show.
     */
    private List<ParseObject> followedVoiceProfs;
    /**
     * Created by the first constructor call and reused afterwards; getArticleImageConfiguration
     * reads it, so it holds null until some adapter has been constructed.
     */
    public static LruImageCache profsImageCache;
    private boolean rateWithValue = true;

    /**
     * Starts with no rows; setProfessionals and bindAdapter must follow before anything is shown.
     */
    public SelectProfessionalRecyclerViewAdapter(Activity mContext, UploadEnum uploadType) {
        this.mContext = mContext;
        this.uploadType = uploadType;
        if (profsImageCache == null)
            profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
    }

    public SelectProfessionalRecyclerViewAdapter(Activity context, List<ParseObject> professionals, UploadEnum uploadType) {
        this.professionals = professionals;
        mContext = context;
        this.uploadType = uploadType;
        if (profsImageCache == null)
            profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
    }

    /**
     * Only stores the list and does not notify the view; call bindAdapter afterwards.
     */
    public void setProfessionals(List<ParseObject> professionals) {
        this.professionals = professionals;
    }

    public void setFollowedProfs(List<ParseObject> followedProfs) {
        this.followedProfs = followedProfs;
    }

    public void setFollowedVoiceProfs(List<ParseObject> followedVoiceProfs) {
        this.followedVoiceProfs = followedVoiceProfs;
    }

    /**
     * Redraws only when rows and both follow lists are all non-null, so a caller that never sets
     * one of them will see no refresh from here.
     */
    public void bindAdapter(){
        if (professionals != null && followedProfs != null && followedVoiceProfs != null)
            notifyDataSetChanged();
    }

    @Override
    public SelectProfViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_select_prof_list_item, parent, false);

        return new SelectProfViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SelectProfViewHolder holder, int position) {
        // Stores the bound index on the holder for code outside this adapter that reads it.
        holder.position = position;
        // Clears the recycled row's old bitmap so a previous professional's picture is not shown
        // while the new URL loads.
        holder.image.setImageBitmap(null);

        // For an upload-type value v, the text and stars prefer the field rating_v and fall back
        // to the general rating field when the record lacks it.
        String key = uploadType.getValue();
        if(professionals.get(position).has("rating_" + uploadType.getValue()))
            holder.rate.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(professionals.get(position).getDouble(
                    "rating_" + uploadType.getValue()), 2))));
        else
            holder.rate.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(professionals.get(position).getDouble(
                    Professional.rating), 2))));
        // Stars take the same rating rounded to a whole number, e.g. 3.6 gives 4, while the text
        // above keeps two decimals.
        if (professionals.get(position).has("rating_" + uploadType.getValue()))
            holder.ratingView.setRate((int) Math.round(professionals.get(position).getDouble("rating_" + uploadType.getValue())));
        else
            holder.ratingView.setRate((int) Math.round(professionals.get(position).getDouble(Professional.rating)));

        // The dynamic field wins only if it exists and is strictly greater than the base field:
        // base 2.5 with dynamic 3.0 shows the dynamic value, while dynamic 2.0 or 2.5 shows 2.5.
        if (professionals.get(position).has(key + "_dynamic") &&
                professionals.get(position).getDouble(key + "_dynamic") > professionals.get(position).getDouble(key)) {

            holder.batch.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(
                    MyUtility.changeNumberToEnglishLocale(professionals.get(position).getDouble(key + "_dynamic"), "#.##"))));

        } else {

            holder.batch.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(
                    MyUtility.changeNumberToEnglishLocale(professionals.get(position).getDouble(key), "#.##"))));
        }

        holder.name.setTextSize(mContext.getResources().getDimension(R.dimen.select_prof_list_item_name_text_size));
        holder.name.setText(MyUtility.getProfNameFirstTwoWords(professionals.get(position).getString(Professional.name)));

        // Cleared first because recycled rows keep the previous text; a Queue value below zero
        // leaves it empty.
        holder.responseTime.setText("");
        if (professionals.get(position).getDouble(Professional.Queue) >= 0) {
            holder.responseTime.setTextSize(mContext.getResources().getDimension(R.dimen.select_prof_list_item_status_text_size));
            // The stored response time is divided by 3600 and rounded up, e.g. 5400 gives 1.5,
            // then 2; the same number selects the plural form and fills the format argument.
            holder.responseTime.setText(mContext.getResources().getQuantityString(R.plurals.hours_text, (int) Math
                    .ceil(professionals.get(position).getDouble(Professional.AverageResponseTime) / 3600),
                    (int) Math.ceil(professionals.get(position).getDouble(Professional.AverageResponseTime) / 3600)));
        }

        // A fresh configuration per bind, with the identifier and the loaded URL both set to the
        // image file's URL.
        holder.imageConfig = getArticleImageConfiguration();
        holder.imageConfig.identifier =
                professionals.get(position).getParseFile(Professional.image).getUrl();
        holder.image.setImageConfiguration(holder.imageConfig);
        holder.image.setImageUrl(professionals
                .get(position).getParseFile(Professional.image).getUrl());

        // Open the professional page
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Open the professional page
                Intent i = new Intent(mContext, ProfsActivity.class);
                // Reads professionals at click time using the index captured when the row was
                // bound.
                i.putExtra(Constants.PROFESSIONAL_OBJECT_ID, professionals.get(position).getObjectId());
                i.putExtra(Constants.PROFESSIONAL_NAME, professionals.get(position).getString(Professional.name));

                mContext.startActivity(i);
            }
        });

        // Check if the professional is followed or not
        holder.followButton.setVisibility(View.GONE);

        // Available professionals get a dot by onlineState: online, offline (which also replaces
        // the response time with "- -") or busy; a null state leaves the dot as it was.
        if (!professionals.get(position).getBoolean(Professional.notAvailable)) {
            if (professionals.get(position).getString(Professional.onlineState) != null) {
                if (professionals.get(position).getString(Professional.onlineState).equals(ProfessionalStatus.ONLINE.getValue())) {
                    holder.imageStatus.setImageResource(R.drawable.shape_online_indicator_circle);
                } else if (professionals.get(position).getString(Professional.onlineState).equals(ProfessionalStatus.OFFLINE.getValue())) {
                    holder.imageStatus.setImageResource(R.drawable.shape_offline_indicator_circle);
                    holder.responseTime.setTextSize(mContext.getResources().getDimension(R.dimen.select_prof_list_item_status_text_size));
                    holder.responseTime.setText("- -");
                } else if (professionals.get(position).getString(Professional.onlineState).equals(ProfessionalStatus.BUSY.getValue())) {
                    holder.imageStatus.setImageResource(R.drawable.shape_busy_indicator_circle);
                }
            }
        } else {

            // isProfessionalFollowed walks followedProfs, so the follow button is offered only
            // once that list has been set.
            if (followedProfs != null)
                updateFollowLayout(holder, professionals.get(position));

            holder.imageStatus.setImageResource(R.drawable.shape_unavailable_indicator_circle);
            holder.responseTime.setTextSize(mContext.getResources().getDimension(R.dimen.select_prof_list_item_status_text_size));
            holder.responseTime.setText("- -");
        }

        // Only a SelectProfessionalActivtiy host gets to attach its own row click handling.
        if (mContext instanceof SelectProfessionalActivtiy) {
            ((SelectProfessionalActivtiy) mContext).setOnItemClickListener(professionals.get(position), holder, position);
        }
    }

    /**
     * Asks for confirmation; "yes" runs followUnfollowProf with the same follow flag and closes
     * the popup, "no" just closes it.
     */
    private void showFollowPopup(final boolean follow, final SelectProfViewHolder holder, final ParseObject professional) {

        final Popup pup = new Popup(mContext);
        if (follow)
            pup.setPopupTitle(mContext.getString(R.string.sure_want_follow));
        else
            pup.setPopupTitle(mContext.getString(R.string.sure_want_unfollow));

        pup.setLeftButtonText(mContext.getString(R.string.yes));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUnfollowProf(follow, holder, professional);
                pup.hide();
            }
        });

        pup.setRightButtonText(mContext.getString(R.string.no));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * Static and independent of adapter state, so any screen can show it with its own context.
     */
    public static void showAlreadyFollowingPopup(Context context) {
        final Popup pup = new Popup(context);
        pup.setPopupTitle("You are already following this fortune teller.");

        pup.setLeftButtonText(context.getString(R.string.ok));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * Icon and click action follow the current contents of followedProfs; the follow callbacks
     * call this again after a change, which flips the button to the opposite action.
     */
    private void updateFollowLayout(final SelectProfViewHolder holder, final ParseObject professional) {
        holder.followButton.setVisibility(View.VISIBLE);

        if(isProfessionalFollowed(professional.getObjectId())) {
            holder.followImage.setImageResource(R.drawable.prof_dont_notify_me_icon);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFollowPopup(false, holder, professional);
                }
            });
        }else {
            holder.followImage.setImageResource(R.drawable.prof_notify_me_icon);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFollowPopup(true, holder, professional);
                }
            });
        }
    }

    /**
     * mContext must be a GeneralActivity because its loader is read through a cast; the loader is
     * tied only to the main follow record, not to the voice record.
     */
    public void followUnfollowProf(final boolean follow, final SelectProfViewHolder holder, final ParseObject professional) {

        // Creates empty lists if none were set, so the callbacks below can always add and remove.
        if(followedProfs == null)
            followedProfs = new ArrayList<>();
        if(followedVoiceProfs == null)
            followedVoiceProfs = new ArrayList<>();

        final Loader loader = ((GeneralActivity)mContext).loader;

        if(follow){

            if(loader != null)
                loader.show();

            // The main and voice follow records are saved in parallel; neither waits for the
            // other.
            final ParseObject obj = new ParseObject(DatabaseTables.FollowProfessional);
            obj.put(FollowProfessional.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professional.getObjectId()));
            obj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    if(loader != null)
                        loader.hide();

                    if(e == null) {
                        // Only after a successful save is the record recorded locally and the
                        // button switched to unfollow.
                        MyUtility.followProfessional(professional.getObjectId());
                        followedProfs.add(obj);
                        updateFollowLayout(holder, professional);

                    }else if(e.getCode() == Errors.UnhandledError.getValue() && e.getMessage().equals(String.valueOf(Errors.AlreadyFollowing.getValue()))){

                        // Get the professional that is already followed to be able to unfollow him.
                        ParseQuery query = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
                        // Filters on the current user and on a pointer to this professional, using
                        // field-name constants from the UserVoiceBalance class.
                        query.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
                        query.whereEqualTo(UserVoiceBalance.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional,
                                professional.getObjectId()));

                        query.getFirstInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {

                                // If the lookup returns nothing the layout is still refreshed, and
                                // the button stays on follow.
                                if(object != null)
                                    followedProfs.add(object);

                                updateFollowLayout(holder, professional);
                            }
                        });
                    }
                }
            });

            // A failed voice save is ignored, so the main and voice follow lists can end up out of
            // step.
            final ParseObject obj2 = new ParseObject(DatabaseTables.FollowProfessionalVoice);
            obj2.put(FollowProfessional.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professional.getObjectId()));
            obj2.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    if(e == null) {
                        MyUtility.followProfessionalVoice(professional.getObjectId());
                        followedVoiceProfs.add(obj2);
                    }
                }
            });

        }else{

            if(loader != null)
                loader.show();

            // The record to delete comes from the local list; if it is absent, the loader is
            // hidden at once and no server call is made.
            final ParseObject followedProf = getFollowParseObject(professional.getObjectId());
            if(followedProf != null){
                followedProf.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {

                        if(loader != null)
                            loader.hide();

                        if(e == null){
                            MyUtility.unfollowProfessional(professional.getObjectId());
                            // Removed locally only after the server delete succeeds; on failure
                            // the button keeps showing unfollow.
                            followedProfs.remove(followedProf);
                            updateFollowLayout(holder, professional);
                        }
                    }
                });
            }else if(loader != null)
                loader.hide();

            ParseObject followVoiceParseObject = getFollowVoiceParseObject(professional.getObjectId());
            if(followVoiceParseObject != null){
                // Unlike the main record, the voice record leaves the local list right away,
                // without waiting for the delete to finish.
                followVoiceParseObject.deleteInBackground();
                followedVoiceProfs.remove(followVoiceParseObject);
            }
        }
    }

    /**
     * A linear scan that needs followedProfs to be non-null; entries with no professional pointer
     * are skipped, and the first match returns true.
     */
    public boolean isProfessionalFollowed(String objectId){

        for(ParseObject obj: followedProfs){
            if(obj.getParseObject(FollowProfessional.professional_obj) != null)
                if(obj.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId))
                    return true;
        }
        return false;
    }

    /**
     * Same matching as isProfessionalFollowed, but returns the record itself so it can be deleted
     * and removed from the list.
     */
    private ParseObject getFollowParseObject(String objectId){

        for(ParseObject obj: followedProfs){
            if(obj.getParseObject(FollowProfessional.professional_obj) != null)
                if(obj.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId))
                    return obj;
        }
        return null;
    }

    /**
     * Searches followedVoiceProfs instead; it is non-null here because followUnfollowProf creates
     * it when missing.
     */
    private ParseObject getFollowVoiceParseObject(String objectId){

        for(ParseObject obj: followedVoiceProfs){
            if(obj.getParseObject(FollowProfessional.professional_obj) != null)
                if(obj.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId))
                    return obj;
        }
        return null;
    }

    /**
     * Each call builds a new configuration that uses only the shared memory cache, with disk
     * caching off and a sample size of 1.
     */
    public static MyImageViewConfiguration getArticleImageConfiguration() {
        MyImageViewConfiguration configuration = new MyImageViewConfiguration();
        configuration.folderName = Constants.APP_IMAGE_FOLDER;
        configuration.isDiskCacheEnabled = false;
        configuration.isMemoryCacheEnabled = true;
        configuration.memoryCache = profsImageCache;
        configuration.sampleSize = 1;

        return configuration;
    }

    @Override
    public int getItemCount() {
        if (professionals != null)
            return professionals.size();
        else
            return 0;
    }

}
