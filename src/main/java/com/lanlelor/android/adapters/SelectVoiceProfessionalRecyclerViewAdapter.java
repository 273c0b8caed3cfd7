/*
 * Binds a list of professional ParseObjects into call-oriented rows and runs the actions on them:
 * opening a profile, buying a package, following or unfollowing, and starting a call.
 * onBindViewHolder fills each non-footer row and wires click handlers into two flows, the follow
 * flow (updateFollowLayout, showFollowPopup, followUnfollowProf) and the call flow (permission
 * check, showFilterDialog, handleUserClick, then a phone intent or VoiceCallActivity). Follow
 * state lives in two local lists of follow objects, matched by the professional's object id and
 * updated when background saves or deletes succeed. Row images go through a memory cache kept in a
 * static field of SelectProfessionalRecyclerViewAdapter, which the constructors create when it is
 * still null.
 */
package com.lanlelor.android.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.PackagesStoreActivity;
import com.lanlelor.android.kuwwati.ProfsActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.VoiceCallActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.FollowProfessional;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserVoiceBalance;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PermissionUtils;
import com.lanlelor.android.widgets.Loader;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.VoiceCallPopup;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectVoiceProfessionalRecyclerViewAdapter extends RecyclerView.Adapter<SelectVoiceProfessionalViewHolder> {

    /**
     * Backing rows, which may include footer entries flagged by an isFooter field; may be null
     * until setList is called, and the adapter then reports zero items.
     */
    private List<ParseObject> professionals;
    private Activity mContext;
    /**
     * Its value selects the per-type rating key, so "rating_" plus this value is read in
     * preference to the general rating.
     */
    private UploadEnum uploadType;
    private boolean rateWithValue = true;

    public List<ParseObject> getList() {
        return professionals;
    }

    /**
     * Swaps the reference only and sends no change notification, so the RecyclerView refreshes
     * only when the caller notifies it.
     */
    public void setList(List<ParseObject> professionals) {
        this.professionals = professionals;
    }

    /**
     * Providing this list is what turns on the follow icon in onBindViewHolder; while it is null,
     * rows skip updateFollowLayout.
     */
    public void setFollowedProfs(List<ParseObject> followedProfs) {
        this.followedProfs = followedProfs;
    }

    public void setFollowedVoiceProfs(List<ParseObject> followedVoiceProfs) {
        this.followedVoiceProfs = followedVoiceProfs;
    }

    /**
     * Follow objects; a professional counts as followed when any entry's professional_obj pointer
     * has its object id.
     */
    private List<ParseObject> followedProfs;
    /**
     * Voice-follow objects, kept apart from followedProfs and consulted only when unfollowing, to
     * find the matching object to delete.
     */
    private List<ParseObject> followedVoiceProfs;

    /**
     * Row last tapped for calling, written before the call-permission check so it still names that
     * row when the permission dialog is shown.
     */
    public SelectVoiceProfessionalViewHolder currentHolder;

    public int currentPosition;

    public SelectVoiceProfessionalRecyclerViewAdapter(Activity context, List<ParseObject> professionals, UploadEnum uploadType) {
        this.professionals = professionals;
        this.mContext = context;
        this.uploadType = uploadType;

        // The cache is shared static state: whichever constructor runs first creates it and every
        // later adapter reuses that instance.
        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    /**
     * Leaves professionals null, so getItemCount returns 0 until setList is called.
     */
    public SelectVoiceProfessionalRecyclerViewAdapter(Activity context, UploadEnum uploadType) {
        this.mContext = context;
        this.uploadType = uploadType;

        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }
    }

    @Override
    public SelectVoiceProfessionalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the footer
        int res = viewType == 1 ? R.layout.widget_select_voice_professional_footer_layout : R.layout.widget_voice_select_professional_list_item;
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        return new SelectVoiceProfessionalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final SelectVoiceProfessionalViewHolder holder, final int position) {
        // Footer rows (type 1) are inflated but receive no data or listeners.
        if (getItemViewType(position) == 0) {
            holder.position = position;
            // Clears the recycled bitmap so a previous professional's picture is not shown while
            // the new one loads.
            holder.image.setImageBitmap(null);

            // The rating for the current upload type wins over the general rating; for example
            // 3.456 is rounded to two places, giving 3.46, then put through locale formatting.
            if (professionals.get(position).has("rating_" + uploadType.getValue())) {
                holder.rate.setText(MyUtility.getNumberInLocaleFormat((String.valueOf(MyUtility.roundToPlace(professionals.get(position).getDouble("rating_" + uploadType.getValue()), 2)))));
            } else {
                holder.rate.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(professionals.get(position).getDouble(Professional.rating), 2))));
            }

            if (professionals.get(position).has("rating_" + uploadType.getValue())) {
                // Stars use the same source value rounded to the nearest whole number, so 3.456
                // shows 3 stars and 3.5 shows 4.
                holder.ratingView.setRate((int) Math.round(professionals.get(position).getDouble("rating_" + uploadType.getValue())));
            } else {
                holder.ratingView.setRate((int) Math.round(professionals.get(position).getDouble(Professional.rating)));
            }

            holder.name.setTextSize(mContext.getResources().getDimension(R.dimen.select_prof_list_item_name_text_size));
            holder.name.setText(MyUtility.getProfNameFirstTwoWords(professionals.get(position).getString(Professional.name)));

            // initialize minutes
            holder.minutes.setText("");
            holder.minutes.setTextSize(mContext.getResources().getDimension(R.dimen.voice_select_prof_item_voice_value_text_size));
            // The balance is floored before formatting, so 12.9 shows as 12.
            holder.minutes.setText(MyUtility.getNumberInLocaleFormatRemoveComma((long)Math.floor(professionals.get(position).getDouble(Professional.VoiceBalance))));

            holder.imageConfig = getArticleImageConfiguration();


            // Each bind gets a fresh configuration whose identifier is the image URL, the same URL
            // that is then loaded.
            holder.imageConfig.identifier = professionals.get(position).getParseFile(Professional.image).getUrl();
            holder.image.setImageConfiguration(holder.imageConfig);
            holder.image.setImageUrl(professionals.get(position).getParseFile(Professional.image).getUrl());

            // Listeners capture the bind-time position and look the professional up again from the
            // list when tapped.
            holder.info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ProfsActivity.class);
                    intent.putExtra(Constants.PROFESSIONAL_OBJECT_ID, professionals.get(position).getObjectId());
                    intent.putExtra(Constants.PROFESSIONAL_NAME, professionals.get(position).getString(Professional.name));
                    mContext.startActivity(intent);
                }
            });

            // The follow icon is configured only once the followed list has been provided.
            if (followedProfs != null) {
                updateFollowLayout(holder, professionals.get(position));
            }

            // This runs after updateFollowLayout and overrides its visibility: available
            // professionals hide the follow icon, unavailable ones show it.
            if (professionals.get(position).getBoolean(Professional.availableForCall)) {
                holder.imageStatus.setImageResource(R.drawable.shape_online_indicator_circle);
                holder.followImage.setVisibility(View.GONE);
            } else {
                holder.imageStatus.setImageResource(R.drawable.shape_offline_indicator_circle);
                holder.followImage.setVisibility(View.VISIBLE);
            }

            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentHolder = holder;
                    currentPosition = position;
                    // With CALL_PHONE granted the call options open at once; otherwise the
                    // permission dialog is shown and this tap starts no call.
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        showFilterDialog(holder, position);
                    } else {
                        PermissionUtils.showStorageDialog(mContext, Constants.CALL_PERMISSION);
                    }
                }
            });

            holder.buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PackagesStoreActivity.class);
                    intent.putExtra(Constants.PROFESSIONAL_ID, professionals.get(position).getObjectId());
                    intent.putExtra(Constants.PROFESSIONAL_NAME, professionals.get(position).getString(Professional.name));
                    intent.putExtra(Constants.PROFESSIONAL_IMAGE, professionals.get(position).getParseFile(Professional.image).getUrl());

                    // The shared-element transition uses the row image under its own transition
                    // name.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(mContext,
                                    holder.image,
                                    ViewCompat.getTransitionName(holder.image));

                    mContext.startActivityForResult(intent, Constants.PACKAGE_STORE_REQUEST_CODE, options.toBundle());
                }
            });
        }
    }

    /**
     * Forces the icon visible, then picks the icon and click action from the local follow list:
     * followed rows offer unfollow, others offer follow. It is run again after each successful
     * change so the row matches the list.
     */
    private void updateFollowLayout(final SelectVoiceProfessionalViewHolder holder, final ParseObject professional) {
        holder.followImage.setVisibility(View.VISIBLE);

        if (isProfessionalFollowed(professional.getObjectId())) {
            holder.followImage.setImageResource(R.drawable.voice_dont_notify_icon);
            holder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFollowPopup(false, holder, professional);
                }
            });
        } else {
            holder.followImage.setImageResource(R.drawable.voice_notify_icon);
            holder.followImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFollowPopup(true, holder, professional);
                }
            });
        }
    }

    /**
     * Confirmation dialog; only the yes button calls followUnfollowProf, and both buttons dismiss
     * it.
     */
    private void showFollowPopup(final boolean follow, final SelectVoiceProfessionalViewHolder holder, final ParseObject professional) {
        final Popup pup = new Popup(mContext);

        if (follow) {
            pup.setPopupTitle(mContext.getString(R.string.sure_want_follow));
        } else {
            pup.setPopupTitle(mContext.getString(R.string.sure_want_unfollow));
        }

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
     * Requires mContext to be a GeneralActivity, since its loader is read through a cast.
     * Following saves two objects in parallel, a professional follow and a voice follow, and only
     * the first drives the loader and the row icon. Unfollowing deletes the matching local follow
     * object and also the voice follow if one is found.
     */
    public void followUnfollowProf(final boolean follow, final SelectVoiceProfessionalViewHolder holder, final ParseObject professional) {
        if (followedProfs == null) {
            followedProfs = new ArrayList<ParseObject>();
        }

        if (followedVoiceProfs == null) {
            followedVoiceProfs = new ArrayList<>();
        }

        final Loader loader = ((GeneralActivity)mContext).loader;

        if (follow) {
            if (loader != null) {
                loader.show();
            }

            // Only the professional pointer is set; the recovery query below finds an existing
            // follow by current user and professional.
            final ParseObject followObj = new ParseObject(DatabaseTables.FollowProfessional);
            followObj.put(FollowProfessional.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professional.getObjectId()));
            followObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (loader != null) {
                        loader.hide();
                    }

                    // On success the object is added to the list before the icon is rebuilt, so
                    // updateFollowLayout sees the new state.
                    if (e == null) {
                        MyUtility.followProfessional(professional.getObjectId());
                        followedProfs.add(followObj);
                        updateFollowLayout(holder, professional);
                    } else {
                        // already following on the server: load the existing follow object
                        if (e.getCode() == Errors.UnhandledError.getValue() && e.getMessage().equals(String.valueOf(Errors.AlreadyFollowing.getValue()))) {
                            // Reached only for the already-following error; any other failure
                            // leaves the list and icon unchanged.
                            ParseQuery<ParseObject> query = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
                            query.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
                            query.whereEqualTo(UserVoiceBalance.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professional.getObjectId()));
                            query.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    // If the lookup finds nothing, the icon is still refreshed
                                    // from the unchanged list.
                                    if (object != null) {
                                        followedProfs.add(object);
                                    }
                                    updateFollowLayout(holder, professional);
                                }
                            });
                        }
                    }
                }
            });

            final ParseObject followVoiceObj = new ParseObject(DatabaseTables.FollowProfessionalVoice);
            followVoiceObj.put(FollowProfessional.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professional.getObjectId()));
            // The voice follow shows no loader and does not touch the row; its result only affects
            // followedVoiceProfs.
            followVoiceObj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        MyUtility.followProfessionalVoice(professional.getObjectId());
                        followedVoiceProfs.add(followVoiceObj);
                    }
                }
            });
        } else {
            if (loader != null) {
                loader.show();
            }

            // Unfollowing works only from a follow object already in the local list; when none is
            // found the loader is just hidden.
            final ParseObject followedProf = getFollowParseObject(professional.getObjectId());

            if (followedProf != null) {
                followedProf.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (loader != null) {
                            loader.hide();
                        }

                        if (e == null) {
                            MyUtility.unfollowProfessional(professional.getObjectId());
                            // Removal happens before the rebuild so the row switches back to the
                            // follow icon.
                            followedProfs.remove(followedProf);

                            updateFollowLayout(holder, professional);
                        }
                    }
                });
            } else if (loader != null) {
                loader.hide();
            }

            // The voice follow is deleted with no callback, independently of the main delete.
            ParseObject followVoiceParseObject = getFollowVoiceParseObject(professional.getObjectId());
            if (followVoiceParseObject != null) {
                followVoiceParseObject.deleteInBackground();
            }
        }
    }

    /**
     * Linear scan over followedProfs, which must be non-null; entries without a professional
     * pointer are skipped.
     */
    public boolean isProfessionalFollowed(String objectId) {
        for (ParseObject follow : followedProfs) {
            if (follow.getParseObject(FollowProfessional.professional_obj) != null && follow.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same match as isProfessionalFollowed, but returns the entry itself, or null when absent.
     */
    private ParseObject getFollowParseObject(String objectId) {
        for (ParseObject follow : followedProfs) {
            if (follow.getParseObject(FollowProfessional.professional_obj) != null && follow.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId)) {
                return follow;
            }
        }

        return null;
    }

    /**
     * Same lookup over the voice-follow list, which must be non-null.
     */
    private ParseObject getFollowVoiceParseObject(String objectId) {
        for (ParseObject follow : followedVoiceProfs) {
            if (follow.getParseObject(FollowProfessional.professional_obj) != null && follow.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(objectId)) {
                return follow;
            }
        }

        return null;
    }

    /**
     * Targets the platform telecom package on API 20 and later and the older phone package below
     * that. On the row's call path CALL_PHONE is checked before this runs, and any exception while
     * starting the call is caught and ignored.
     */
    @SuppressLint("MissingPermission")
    public void startPhoneIntent(String phoneNumber){
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            if (Build.VERSION.SDK_INT >= 20) {
                callIntent.setPackage("com.android.server.telecom");
            } else {
                callIntent.setPackage("com.android.phone");
            }
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            mContext.startActivity(callIntent);
        } catch (Exception activityException) {
        }
    }

    /**
     * With SIP enabled a popup lets the user pick SIP (mode 1) or regular calling (mode 0);
     * otherwise mode 0 is used directly.
     */
    public void showFilterDialog(final SelectVoiceProfessionalViewHolder holder, final int position) {
        if (DefaultConfig.sipEnabled) {
            final VoiceCallPopup pPup = new VoiceCallPopup(mContext);

            pPup.getCallThroughSip().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUserClick(holder, position, 1);
                    pPup.hide();
                }
            });

            pPup.getCallThroughGsm().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleUserClick(holder, position, 0);
                    pPup.hide();
                }
            });

            pPup.show();
        } else {
            handleUserClick(holder, position, 0);
        }
    }

    // callMode 0 dials the professional's DID number, 1 opens the SIP call screen
    private void handleUserClick(final SelectVoiceProfessionalViewHolder holder, final int position, int callMode) {
        // Checks run in order: availability, then balance, then call mode. An unavailable
        // professional gets a follow offer unless already followed, in which case a plain notice
        // is shown.
        if (!professionals.get(position).getBoolean(Professional.availableForCall)) {
            if (!isProfessionalFollowed(professionals.get(position).getObjectId())) {
                showProfNotAvailableFollow(holder, professionals.get(position));
            } else {
                showProfNotAvailable(professionals.get(position));
            }
        } else if (professionals.get(position).getInt(Professional.VoiceBalance) == 0) {
            // The balance is read as an int, and zero shows the recharge prompt instead of
            // calling.
            showNoBalance(professionals.get(position));
        } else {
            // The DID number is dialed with "00" prepended to the stored value.
            if (callMode == 0) {
                startPhoneIntent("00" + professionals.get(position).getString(Professional.DIDNumber));
            } else if (callMode == 1) {
                Intent intent = new Intent(mContext, VoiceCallActivity.class);
                intent.putExtra(Constants.PROFESSIONAL_OBJECT, professionals.get(position));
                // SIP calls hand the whole professional object to VoiceCallActivity and start it
                // for a result.
                mContext.startActivityForResult(intent, 26);
            }
        }
    }

    private void showProfNotAvailable(ParseObject obj) {
        final Popup pup = new Popup(mContext);

        pup.setRightButtonText(mContext.getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        // The ##name## placeholder in the string resource is replaced by the professional's name.
        pup.setPopupTitle(mContext.getString(R.string.prof_not_available_for_call).replace("##name##", obj.getString(Professional.name)));

        MyImageViewConfiguration imageConfig;
        imageConfig = getArticleImageConfiguration();
        imageConfig.identifier = obj.getParseFile(Professional.image).getUrl();

        pup.getImage().setImageConfiguration(imageConfig);
        pup.getImage().setImageUrl(obj.getParseFile(Professional.image).getUrl());

        pup.show();
    }

    /**
     * Unlike showProfNotAvailable, this adds a follow button that runs the same follow flow as the
     * row icon.
     */
    private void showProfNotAvailableFollow(final SelectVoiceProfessionalViewHolder holder, final ParseObject obj) {
        final Popup pup = new Popup(mContext);

        pup.setRightButtonText(mContext.getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.setLeftButtonText(mContext.getString(R.string.follow));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUnfollowProf(true, holder, obj);
                pup.hide();
            }
        });

        pup.setPopupTitle(mContext.getString(R.string.prof_not_available_for_call_follow).replace("##name##", obj.getString(Professional.name)));

        MyImageViewConfiguration imageConfig;
        imageConfig = getArticleImageConfiguration();
        imageConfig.identifier = obj.getParseFile(Professional.image).getUrl();

        pup.getImage().setImageConfiguration(imageConfig);
        pup.getImage().setImageUrl(obj.getParseFile(Professional.image).getUrl());

        pup.show();
    }

    /**
     * Opens the package store with the same extras as the row's buy button, but without the
     * shared-element transition.
     */
    private void showNoBalance(final ParseObject obj) {
        final Popup pup = new Popup(mContext);

        pup.setPopupTitle(mContext.getString(R.string.error_not_enough_ballance));

        pup.setRightButtonText(mContext.getString(R.string.back));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();
            }
        });

        pup.setLeftButtonText(mContext.getString(R.string.upload_recharge));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pup.hide();

                Intent intent = new Intent(mContext, PackagesStoreActivity.class);
                intent.putExtra(Constants.PROFESSIONAL_ID, obj.getObjectId());
                intent.putExtra(Constants.PROFESSIONAL_NAME, obj.getString(Professional.name));
                intent.putExtra(Constants.PROFESSIONAL_IMAGE, obj.getParseFile(Professional.image).getUrl());

                mContext.startActivityForResult(intent, Constants.PACKAGE_STORE_REQUEST_CODE);
            }
        });

        pup.show();
    }

    /**
     * Returns a new configuration on each call, and callers fill in identifier. It relies on the
     * shared cache having already been created by a constructor.
     */
    public static MyImageViewConfiguration getArticleImageConfiguration() {
        MyImageViewConfiguration imageConfig = new MyImageViewConfiguration();
        // images are kept in the shared professionals memory cache only, not on disk
        imageConfig.folderName = Constants.APP_IMAGE_FOLDER;

        imageConfig.isDiskCacheEnabled = false;
        imageConfig.isMemoryCacheEnabled = true;
        imageConfig.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;

        // if sample size is 1, the resolution of the image is not compromised
        // the greater the sample size is the lesser quality the image is
        imageConfig.sampleSize = 1;

        return imageConfig;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (professionals != null) {
            return professionals.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any item whose isFooter field is true renders with the footer layout.
        if (professionals.get(position).getBoolean("isFooter")) {
            return 1;
        }

        return 0;
    }
}
