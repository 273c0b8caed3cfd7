/*
 * Shows a screen of professionals, either one professional picked by id or a rating-sorted list
 * browsed through a horizontal carousel, with the details of the one currently selected. The Parse
 * professional query fills the professionals list, and updateProfessional then loads that entry's
 * description, abilities, comments, gallery, voice note and video or image.
 * currentProfessionalObjectId and currentProfessionalPosition mark the selection; the asynchronous
 * callbacks compare against them so late results for an earlier selection are dropped. For users
 * with no linked professional record, two follow tables are loaded and kept in local lists that
 * drive the follow button. A proximity sensor switches the voice-note player between normal and
 * phone-call modes while the screen is resumed.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.synonix.multicarousel.MyLinearLayoutManager;
import com.lanlelor.android.adapters.ProfsCarouselAdapter;
import com.lanlelor.android.adapters.ProfsGalleryAdapter;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.Errors;
import com.lanlelor.android.raw.MemoryCacheId;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.Comments;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.FollowProfessional;
import com.lanlelor.android.raw.database.ProfessionalGallery;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.raw.database.UserVoiceBalance;
import com.lanlelor.android.raw.database.objects.Professional;
import com.lanlelor.android.utils.InflateCommentsUtils;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.utils.PlayerManager;
import com.lanlelor.android.widgets.FrutigerLtArabic65BoldTextViewAuto;
import com.lanlelor.android.widgets.Player;
import com.lanlelor.android.widgets.Popup;
import com.lanlelor.android.widgets.ProfAbility;
import com.lanlelor.android.widgets.RatingView;
import com.lanlelor.android.widgets.ShehrazadeBoldTextView;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ProfsActivity extends GeneralActivity implements SensorEventListener{

    private MyLinearLayoutManager mLayoutManager;
    private RecyclerView profsCarousel;
    private ProfsCarouselAdapter profsCarouselAdapter;
    private ProfsGalleryAdapter profsGalleryAdapter;
    private RecyclerView profsGalleryRecyclerView;
    private MyLinearLayoutManager profsGalleryLayoutManager;
    private ViewGroup profsAbilityLayout;
    private ViewGroup commentsLayout;
    private TextView descritpion;
    private TextView profRate;
    private ParseQuery<ParseObject> commentsQuery;
    private HorizontalScrollView abilitiesScroller;
    /**
     * Filled once by getProfessionals in the server's order (highest rating first); carousel
     * positions index into it.
     */
    private ArrayList<Professional> professionals = new ArrayList<>();
    private ViewGroup mainLayout;
    private RatingView ratingView;
    private InflateCommentsUtils inflateCommentsUtils;
    /**
     * Id passed in through the intent; when set, the query is limited to that one professional and
     * the carousel is hidden.
     */
    private String professionalObjectId = null;
    /**
     * Stays true when the intent has no extras; if extras exist but lack the flag,
     * Bundle.getBoolean yields false and inactive professionals are listed too.
     */
    private boolean getOnlyActiveProfessionals = true;
    /**
     * Object id of the professional now on screen; follow lookups and the comment and gallery
     * callbacks compare against it.
     */
    private String currentProfessionalObjectId;
    private View followButton;
    private ImageView followImage;
    private TextView followText;
    private MYImageView thumbnailImage;
    private View playIcon;
    private ViewGroup profsVideoLayout;
    private View followLoader;
    private ViewGroup audioLayout;
    private Player profPlayer;
    /**
     * Shared with profPlayer in initializeViews so the player has a manager before any audio is
     * bound.
     */
    private PlayerManager playerManager = new PlayerManager();
    private View noComments;
    private ShehrazadeBoldTextView profName;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * Starts at -1 so the first proximity reading always differs from it and is handled.
     */
    float previousSensorValue = -1;
    private FrutigerLtArabic65BoldTextViewAuto cost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read here so professionalObjectId and the active flag are set before the
        // views are built and the query runs.
        Bundle data = getIntent().getExtras();
        if (data != null){
            professionalObjectId = data.getString(Constants.PROFESSIONAL_OBJECT_ID);
            if (professionalObjectId != null){
                currentProfessionalObjectId = professionalObjectId;
            }
            getOnlyActiveProfessionals = data.getBoolean(Constants.ACTIVE_PROFESSIONAL);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prof);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This branch runs only when an id was passed, and that needs non-null extras, so data
        // cannot be null when the name is read.
        if (currentProfessionalObjectId != null){
            getSupportActionBar().setTitle(data.getString(Constants.PROFESSIONAL_NAME));
        }else{
            getSupportActionBar().setTitle(getString(R.string.professionals));
        }

        // Must run before initializeViews, which hides profsCarousel when a single professional
        // was requested.
        initializeRecyclerViews();
        initializeViews();
        // Without a network the professional query is never sent, so the main layout stays hidden.
        if(MyUtility.isNetworkAvailable(this))
        {
            if (loader != null){
                loader.show();
            }
            getProfessionals(professionalObjectId);
        }
        else
        {
            showNoInternetPopup();
        }

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Follow lists are fetched only for users without a linked professional record. For other
        // users the follow button stays hidden, because updateFollowLayout is not reached.
        // ParseUser.getCurrentUser() must return a user here.
        if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null) {
            getFollowedProfs();
            getFollowedVoiceProfs();
        }
    }

    @Override
    protected void onPause() {
        // The player is paused and the sensor listener dropped while the screen is not in front,
        // and the listener is registered again in onResume.
        super.onPause();
        profPlayer.onActivityPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity sensors report distance, and a reading of 0 means something is close to the
        // screen. Equal repeated readings are ignored, so the mode changes only when the value
        // changes. For example, readings 5, 0, 0, 5 call setNormalMode, setPhoneCallMode, nothing,
        // then setNormalMode.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && previousSensorValue != event.values[0]) {
            if (event.values[0] == 0) {
                if (profPlayer != null) {
                    profPlayer.setPhoneCallMode();
                }
            } else {
                if (profPlayer != null) {
                    profPlayer.setNormalMode();
                }
            }
            previousSensorValue = event.values[0];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back key; the item still falls through to the superclass
        // handler.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows of the FollowProfessional table for the current user; starts empty so lookups work
     * before the query returns.
     */
    private List<ParseObject> followedProfs = new ArrayList<>();
    private void getFollowedProfs(){
        ParseQuery<ParseObject> profsFollow = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
        profsFollow.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        profsFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // A failed query leaves an empty list. Professionals and follow rows load in
                // parallel, so whichever finishes second refreshes the button. This callback
                // refreshes it only when professionals are already present.
                followedProfs = objects != null ? objects : new ArrayList<ParseObject>();
                if (professionals != null && professionals.size() > 0) {
                    updateFollowLayout();
                }
            }
        });
    }

    /**
     * Rows of the FollowProfessionalVoice table for the current user; used only to find the row to
     * delete on unfollow.
     */
    private List<ParseObject> followedVoiceProfs = new ArrayList<>();
    private void getFollowedVoiceProfs(){
        ParseQuery<ParseObject> profsFollow = ParseQuery.getQuery(DatabaseTables.FollowProfessionalVoice);
        profsFollow.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        profsFollow.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                followedVoiceProfs = objects != null ? objects : new ArrayList<ParseObject>();
            }
        });
    }

    /**
     * Linear scan for a follow row whose professional pointer has the current professional's
     * object id; rows without a pointer are skipped.
     */
    private boolean isProfessionalFollowed(){
        if (followedProfs != null) {
            for (ParseObject object : followedProfs) {
                if (object.getParseObject(FollowProfessional.professional_obj) != null
                        && object.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(currentProfessionalObjectId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same match as isProfessionalFollowed, but returns the matching row so it can be deleted;
     * null when none matches.
     */
    private ParseObject getFollowParseObject(){
        if (followedProfs != null) {
            for (ParseObject object : followedProfs) {
                if (object.getParseObject(FollowProfessional.professional_obj) != null
                        && object.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(currentProfessionalObjectId)) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Same search over the voice-follow rows.
     */
    private ParseObject getFollowVoiceParseObject(){
        if (followedVoiceProfs != null) {
            for (ParseObject object : followedVoiceProfs) {
                if (object.getParseObject(FollowProfessional.professional_obj) != null
                        && object.getParseObject(FollowProfessional.professional_obj).getObjectId().equals(currentProfessionalObjectId)) {
                    return object;
                }
            }
        }
        return null;
    }

    /**
     * Both the look and the click action are set on every call, so the button always offers the
     * opposite of the current state. A followed professional gets the "don't follow" style and a
     * click asks to unfollow; otherwise it asks to follow.
     */
    private void updateFollowLayout(){
        followButton.setVisibility(View.VISIBLE);
        if (isProfessionalFollowed()) {
            followImage.setImageResource(R.drawable.prof_page_notifcation_off);
            followText.setTextColor(ContextCompat.getColor(ProfsActivity.this, R.color.dont_notify_text_color));
            followText.setText(R.string.dont_follow);
            followButton.setBackground(ContextCompat.getDrawable(ProfsActivity.this, R.drawable.shape_dont_notify_background));
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFollowPopup(false);
                }
            });
        }else{
            followImage.setImageResource(R.drawable.prof_page_notifcation_on);
            followText.setTextColor(ContextCompat.getColor(ProfsActivity.this, android.R.color.white));
            followText.setText(R.string.follow);
            followButton.setBackground(ContextCompat.getDrawable(ProfsActivity.this, R.drawable.shape_notify_background));
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFollowPopup(true);
                }
            });
        }
    }

    /**
     * Asks for confirmation before acting; only the left "yes" button calls followUnfollowProf,
     * and both buttons close the popup.
     */
    private void showFollowPopup(final boolean follow){
        final Popup pup = new Popup(this);
        if (follow){
            pup.setPopupTitle(getString(R.string.sure_want_follow));
        }else{
            pup.setPopupTitle(getString(R.string.sure_want_unfollow));
        }

        pup.setLeftButtonText(getString(R.string.yes));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                followUnfollowProf(follow);
                pup.hide();
            }
        });

        pup.setRightButtonText(getString(R.string.no));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });

        pup.show();
    }

    /**
     * The spinner replaces the bell icon for the length of the request. Following saves two new
     * rows, a FollowProfessional row and a FollowProfessionalVoice row. Their saves run
     * independently and only the first one's callback restores the icon. Unfollowing deletes
     * whichever of the two matching local rows exist.
     */
    private void followUnfollowProf(boolean follow){
        followLoader.setVisibility(View.VISIBLE);
        followImage.setVisibility(View.GONE);
        if (follow){
            final ParseObject obj = new ParseObject(DatabaseTables.FollowProfessional);
            obj.put(FollowProfessional.professional_obj, professionals.get(currentProfessionalPosition).object);
            obj.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // After a successful save the new row is added to followedProfs, so
                    // updateFollowLayout flips the button to its unfollow state without another
                    // query.
                    if (e == null){
                        followLoader.setVisibility(View.GONE);
                        followImage.setVisibility(View.VISIBLE);
                        MyUtility.followProfessional(professionals.get(currentProfessionalPosition).object.getObjectId());
                        followedProfs.add(obj);
                        updateFollowLayout();
                    } else {
                        // The "already following" case comes back as an UnhandledError code whose
                        // message is the AlreadyFollowing value written as a string. The existing
                        // row is then fetched and added locally, so the button still ends up in
                        // the followed state.
                        if (e.getCode() == Errors.UnhandledError.getValue()) {
                            if (e.getMessage().equals(String.valueOf(Errors.AlreadyFollowing.getValue()))) {
                                ParseQuery<ParseObject> ownedProf = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
                                ownedProf.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
                                ownedProf.whereEqualTo(UserVoiceBalance.professional_obj, ParseObject.createWithoutData(DatabaseTables.Professional, professionals.get(currentProfessionalPosition).object.getObjectId()));
                                ownedProf.getFirstInBackground(new GetCallback<ParseObject>() {
                                    @Override
                                    public void done(ParseObject object, ParseException e) {
                                        if (object != null) {
                                            followedProfs.add(object);
                                        }
                                        // The icon is restored whether or not the existing row was
                                        // found; if none was found, the button keeps offering to
                                        // follow.
                                        followLoader.setVisibility(View.GONE);
                                        followImage.setVisibility(View.VISIBLE);
                                        updateFollowLayout();
                                    }
                                });
                            } else {
                                // Any other save error only restores the icon, and the button
                                // keeps its current state.
                                followLoader.setVisibility(View.GONE);
                                followImage.setVisibility(View.VISIBLE);
                            }
                        } else {
                            followLoader.setVisibility(View.GONE);
                            followImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            final ParseObject obj2 = new ParseObject(DatabaseTables.FollowProfessionalVoice);
            obj2.put(FollowProfessional.professional_obj, professionals.get(currentProfessionalPosition).object);
            // The voice-follow row's outcome does not touch the button; on success it is only
            // recorded in followedVoiceProfs.
            obj2.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null){
                        MyUtility.followProfessionalVoice(professionals.get(currentProfessionalPosition).object.getObjectId());
                        followedVoiceProfs.add(obj2);
                    }
                }
            });
        }else{
            final ParseObject followedProf = getFollowParseObject();
            // Without a local follow row there is nothing to delete, so only the loader is
            // cleared.
            if (followedProf != null){
                followedProf.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        followLoader.setVisibility(View.GONE);
                        followImage.setVisibility(View.VISIBLE);

                        // The row is removed from the local list only after the server delete
                        // succeeds, so a failed delete leaves the button showing "don't follow".
                        if (e == null) {
                            MyUtility.unfollowProfessional(professionals.get(currentProfessionalPosition).object.getObjectId());
                            followedProfs.remove(followedProf);
                            updateFollowLayout();
                        }
                    }
                });
            } else {
                followLoader.setVisibility(View.GONE);
                followImage.setVisibility(View.VISIBLE);
            }

            // The voice-follow row is deleted without a callback, and its local list entry is
            // removed.
            ParseObject followVoiceParseObject = getFollowVoiceParseObject();
            if (followVoiceParseObject != null){
                followVoiceParseObject.deleteInBackground();
                followedVoiceProfs.remove(followVoiceParseObject);
            }
        }
    }

    private void initializeViews()
    {
        // The main layout starts hidden and is shown only when getProfessionals receives at least
        // one row.
        mainLayout = (ViewGroup) findViewById(R.id.profs_main_layout);
        mainLayout.setVisibility(View.GONE);
        profsAbilityLayout = (ViewGroup) findViewById(R.id.profs_page_ability_layout);
        commentsLayout = (ViewGroup) findViewById(R.id.profs_comments_parent_layout);
        profsVideoLayout = (ViewGroup) findViewById(R.id.profs_video_layout);
        descritpion = (TextView) findViewById(R.id.profs_page_description_description);
        profRate = (TextView) findViewById(R.id.professional_rate);
        noComments = findViewById(R.id.profs_comments_no_comment);
        noComments.setVisibility(View.GONE);
        profName = (ShehrazadeBoldTextView) findViewById(R.id.profs_description_prof_name);
        ratingView = (RatingView) findViewById(R.id.profs_page_rating);
        abilitiesScroller = (HorizontalScrollView) findViewById(R.id.abilities_scroll_view);
        thumbnailImage = (MYImageView) findViewById(R.id.profs_video_thumbnail);
        followButton = findViewById(R.id.profs_follow_me_button);
        // Hidden until updateFollowLayout runs, which happens only for users without a linked
        // professional record.
        followButton.setVisibility(View.GONE);
        followImage = (ImageView) findViewById(R.id.profs_follow_me_image);
        followText = (TextView) findViewById(R.id.profs_follow_me_text);
        playIcon = findViewById(R.id.profs_video_layout_play);
        followLoader = findViewById(R.id.profs_follow_loader);
        audioLayout = (LinearLayout) findViewById(R.id.profs_audio_layout);
        profPlayer = (Player) findViewById(R.id.profs_player);
        // The player must have its manager before bindAudio calls activate on it.
        profPlayer.setPlayerManager(playerManager);
        ((ProgressBar)followLoader).getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        if (professionalObjectId == null){
            ratingView.setVisibility(View.VISIBLE);
        }else{
            ratingView.setVisibility(View.VISIBLE);
            profsCarousel.setVisibility(View.GONE);
        }
    }

    /**
     * Touch down asks the scroll view's parents not to intercept, so a horizontal drag over the
     * abilities row scrolls it instead of the outer view. Touch up lets them intercept again.
     * Returning false leaves the event to the scroll view's own handling.
     */
    private void enableScrollView(){
        abilitiesScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        abilitiesScroller.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        abilitiesScroller.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
    }

    public void inflateAbilities(Professional prof){
        // The row is always cleared, and rebuilt only when the professional has at least one ability.
        profsAbilityLayout.removeAllViews();
        // Abilities are strings compared with UploadEnum values. Clarification is never shown.
        // VoiceCall is shown only when the service is enabled, the configured disabled version is
        // not this build's version code, and a new configuration has been fetched. Every other
        // ability is always shown.
        if(prof.abilities!=null && prof.abilities.length()>0){
            final int itemImageWidth = (int) getResources().getDimension(R.dimen.profs_ability_item_image_width);

            enableScrollView();

            for (int i=0;i<prof.abilities.length();i++){
                 final ProfAbility ability = new ProfAbility(this);
                // JSONArray.get throws JSONException for a bad index; the entry is then skipped
                // after the stack trace is printed.
                try {
                    if (!String.valueOf(prof.abilities.get(i)).equals(UploadEnum.Clarification.getValue())) {
                        if (String.valueOf(prof.abilities.get(i)).equals(UploadEnum.VoiceCall.getValue())) {
                            if (isServiceEnabled(UploadEnum.VoiceCall)
                                    && DefaultConfig.voiceDisabledAppVersionAndroid != MyUtility.getVersionCode()
                                    && MyUtility.didGetNewConfiguration) {
                                ability.setImageId(MyUtility.getUploadEnum(String.valueOf(prof.abilities.get(i))).getGridImage());
                                ability.setTextValue(getString(MyUtility.getUploadEnum(String.valueOf(prof.abilities.get(i))).getAbility()));
                                ability.addView(itemImageWidth, itemImageWidth * 1, profsAbilityLayout);
                            }
                        }else{
                            ability.setImageId(MyUtility.getUploadEnum(String.valueOf(prof.abilities.get(i))).getGridImage());
                            ability.setTextValue(getString(MyUtility.getUploadEnum(String.valueOf(prof.abilities.get(i))).getAbility()));
                            ability.addView(itemImageWidth, itemImageWidth * 1, profsAbilityLayout);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Posting the scroll defers it until the new items are laid out, so fullScroll knows
            // the row's width and lands at the right end.
            abilitiesScroller.post(new Runnable() {
                @Override

                public void run() {
                    abilitiesScroller.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private void initializeRecyclerViews()
    {
        // Carousel
        profsCarousel = (RecyclerView) findViewById(R.id.multi_item_carousel);
        // Both lists scroll horizontally; fixed size means item changes do not resize the
        // RecyclerView itself.
        profsCarousel.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        profsCarousel.setLayoutManager(mLayoutManager);

        profsGalleryRecyclerView = (RecyclerView) findViewById(R.id.prof_gallery_recycler_view);
        profsGalleryRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        profsGalleryLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        profsGalleryRecyclerView.setLayoutManager(profsGalleryLayoutManager);
    }

    /**
     * The rating text and the stars round differently. For example, 4.456 shows as "4.46" through
     * roundToPlace to 2 places, while Math.round gives 4 stars; 4.5 shows 5 stars.
     */
    public void updateDescription(int position){
        if (professionals != null) {
            profName.setText(professionals.get(position).name);
            descritpion.setText(String.valueOf(professionals.get(position).description));
            if (ratingView != null){
                profRate.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlace(professionals.get(position).rating, 2))));
                ratingView.setRate((int) Math.round(professionals.get(position).rating));
            }
            inflateAbilities(professionals.get(position));
        }
    }

    /**
     * Index of the selected professional in professionals; the follow and gallery code reads the
     * entry here when it runs.
     */
    private int currentProfessionalPosition = 0;
    /**
     * Makes the entry at position the one shown. The current id is set first because the follow
     * button, comment callback and gallery callback all compare against it. position must be a
     * valid index into professionals.
     */
    public void updateProfessional(int position){
        currentProfessionalObjectId = professionals.get(position).object.getObjectId();
        currentProfessionalPosition = position;
        // followedProfs starts as an empty list, so for non-professional users the button is
        // refreshed here even before the follow query returns.
        if (ParseUser.getCurrentUser().getParseObject(User.professional_obj) == null && followedProfs != null){
            updateFollowLayout();
        }
        updateDescription(position);
        // The earlier comments request is cancelled and its views cleared, so an old
        // professional's comments are not shown.
        if (commentsQuery != null){
            commentsQuery.cancel();
        }
        commentsLayout.removeAllViews();

        getComments(professionals.get(position).object);

        // The previous voice note is paused and the player reset before another is bound, or
        // hidden.
        if (profPlayer != null){
            profPlayer.onActivityPause();
            profPlayer.reset();
        }

        // A voice note is shown only when the field exists and is a non-empty string; otherwise
        // the audio area is hidden.
        if (professionals.get(position).object.has(com.lanlelor.android.raw.database.Professional.proVoiceNote)
                && professionals.get(position).object.getString(com.lanlelor.android.raw.database.Professional.proVoiceNote).length() > 0){
            audioLayout.setVisibility(View.VISIBLE);
            bindAudio(professionals.get(position).object.getString(com.lanlelor.android.raw.database.Professional.proVoiceNote));
        }else{
            audioLayout.setVisibility(View.GONE);
        }

        // A non-empty video field shows the play icon and opens the video on tap. Otherwise the
        // professional's image is shown and a tap opens it full-screen.
        if (professionals.get(position).object.has(com.lanlelor.android.raw.database.Professional.proVideo)
                && professionals.get(position).object.getString(com.lanlelor.android.raw.database.Professional.proVideo).length() > 0){
            playIcon.setVisibility(View.VISIBLE);
            bindVideo(professionals.get(position).object.getString(com.lanlelor.android.raw.database.Professional.proVideoThumbnail),
                    professionals.get(position).object.getString(com.lanlelor.android.raw.database.Professional.proVideo));
        }else{
            playIcon.setVisibility(View.GONE);
            bindImage(professionals.get(position).image.getUrl());
        }

        bindProfGallery();
    }

    /**
     * The voice note plays from its URL under a fixed local file name from Constants.
     */
    private void bindAudio(String voiceNoteUrl){
        profPlayer.setAudioFileName(Constants.PLAYER_USER_AUDIO_FILE_NAME);
        profPlayer.activate(voiceNoteUrl, null);
    }

    private void bindProfGallery(){
        // Loads up to PROFS_GALLERY_NUMBER gallery rows for the current professional, most
        // recently updated first.
        ParseQuery<ParseObject> profsGallery = ParseQuery.getQuery(DatabaseTables.ProfessionalGallery);
        profsGallery.whereEqualTo(ProfessionalGallery.professional_obj, professionals.get(currentProfessionalPosition).object);
        profsGallery.setLimit(Constants.PROFS_GALLERY_NUMBER);
        profsGallery.orderByDescending("updatedAt");
        // The id is captured at request time. If the user moves to another professional before the
        // reply, the ids differ and the result is dropped instead of filling the gallery with the
        // wrong entries.
        final String galleryProfId = currentProfessionalObjectId;
        profsGallery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (galleryProfId == null || !galleryProfId.equals(currentProfessionalObjectId)) {
                    return;
                }
                if (e == null) {
                    // An empty result hides the gallery. An error also hides it after handleError.
                    if (objects != null && objects.size()>0){
                        profsGalleryRecyclerView.setVisibility(View.VISIBLE);
                        profsGalleryAdapter = new ProfsGalleryAdapter(objects, ProfsActivity.this, currentProfessionalObjectId);
                        profsGalleryRecyclerView.setAdapter(profsGalleryAdapter);
                    }else
                        profsGalleryRecyclerView.setVisibility(View.GONE);

                } else {
                    handleError(e);
                    profsGalleryRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The old bitmap is cleared first so the previous professional's picture is not left while the
     * new thumbnail loads. With no thumbnail URL the image stays empty but the tap still opens the
     * video.
     */
    private void bindVideo(String thumb, final String url){
        if (url == null)
            return;

        thumbnailImage.setImageBitmap(null);
        if (thumb != null){
            MyImageViewConfiguration config = getImageThumbnailConfig();
            config.identifier = thumb;
            thumbnailImage.setImageConfiguration(config);
            thumbnailImage.setImageUrl(thumb);
        }

        profsVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfsActivity.this, VideoActivity.class);
                intent.putExtra(Constants.VIDEO_URL,url);
                startActivity(intent);
            }
        });
    }

    /**
     * Same thumbnail loading as bindVideo, but a tap opens the image in ImageDetailsActivity. The
     * thumbnail is the shared element, and the memory-cache id is passed so that screen can use
     * this screen's cache.
     */
    private void bindImage(final String thumb){
        thumbnailImage.setImageBitmap(null);
        if (thumb != null){
            MyImageViewConfiguration config = getImageThumbnailConfig();
            // The URL doubles as the cache key, so the same image is found in the shared memory
            // cache.
            config.identifier = thumb;
            thumbnailImage.setImageConfiguration(config);
            thumbnailImage.setImageUrl(thumb);
        }

        profsVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfsActivity.this, ImageDetailsActivity.class);
                intent.putExtra(Constants.IMAGE_DETAILS_URL, thumb);
                intent.putExtra(Constants.IMAGE_DETAILS_MEMORY_CACHE, MemoryCacheId.ProfsPage.getValue());
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(ProfsActivity.this,
                        thumbnailImage, getString(R.string.image_details_transition));
                startActivity(intent, options.toBundle());
            }
        });
    }

    /**
     * Creates the shared static LRU cache of SelectProfessionalRecyclerViewAdapter the first time
     * it is needed, so both screens cache professional images together. Images are cached in
     * memory only, not on disk, center-cropped, with a sample size of 1.
     */
    public static MyImageViewConfiguration getImageThumbnailConfig() {
        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null)
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        MyImageViewConfiguration image = new MyImageViewConfiguration();
        image.folderName = Constants.APP_IMAGE_FOLDER;
        image.isDiskCacheEnabled = false;
        image.isMemoryCacheEnabled = true;
        image.needsScaling = true;
        image.scaleType = ImageView.ScaleType.CENTER_CROP;
        image.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        image.sampleSize = 1;
        return image;
    }

    public void getProfessionals(String professionalObjectId)
    {
        // The query carries the language filter from MyUtility. An id narrows it to one row, and
        // the active flag keeps only active professionals. Sorting by rating descending puts the
        // highest-rated at index 0, which is shown first.
        ParseQuery<ParseObject> professionalsQuery = MyUtility.updateQueryWithLanguage(ParseQuery.getQuery(DatabaseTables.Professional));
        if (professionalObjectId != null){
            professionalsQuery.whereEqualTo("objectId", professionalObjectId);
        }
        if (getOnlyActiveProfessionals){
            professionalsQuery.whereEqualTo(com.lanlelor.android.raw.database.Professional.isActive, true);
        }
        professionalsQuery.orderByDescending(com.lanlelor.android.raw.database.Professional.rating);
        professionalsQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                // The loader is hidden on every outcome, including errors and empty results.
                if (loader != null){
                    loader.hide();
                }
                if (e == null) {
                    // Each row becomes a Professional holding its image, text, abilities, price
                    // and rating, plus the row itself for later queries. With no rows, the main
                    // layout stays hidden.
                    if (objects != null && objects.size()>0){
                        mainLayout.setVisibility(View.VISIBLE);
                        for (int i=0;i<objects.size();i++){
                            Professional professional = new Professional();
                            professional.image = objects.get(i).getParseFile(com.lanlelor.android.raw.database.Professional.image);
                            professional.description = objects.get(i).getString(com.lanlelor.android.raw.database.Professional.description);
                            professional.abilities = objects.get(i).getJSONArray(com.lanlelor.android.raw.database.Professional.abilities);
                            professional.price = objects.get(i).getDouble(com.lanlelor.android.raw.database.Professional.price);
                            professional.rating = objects.get(i).getDouble(com.lanlelor.android.raw.database.Professional.rating);
                            professional.name = objects.get(i).getString(com.lanlelor.android.raw.database.Professional.name);
                            professional.object = objects.get(i);
                            professionals.add(professional);
                        }
                        profsCarouselAdapter = new ProfsCarouselAdapter(professionals, ProfsActivity.this);
                        // The carousel marks index 0 as selected and updateProfessional(0) shows
                        // the same entry, so the highlight and the details match.
                        profsCarouselAdapter.setImageSelected(0);
                        profsCarousel.setAdapter(profsCarouselAdapter);
                        updateProfessional(0);
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }

    /**
     * Fetches the 50 newest comments for the given professional, in the user's language, with each
     * comment's author loaded in the same request.
     */
    public void getComments(ParseObject professionalObj){
        commentsQuery = ParseQuery.getQuery(DatabaseTables.Comment);
        commentsQuery = MyUtility.updateQueryWithLanguage(commentsQuery);
        commentsQuery.orderByDescending("createdAt");
        commentsQuery.setLimit(50);
        commentsQuery.include(Comments.user_obj);
        commentsQuery.whereEqualTo(Comments.professional_obj, professionalObj);
        commentsQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    if (objects != null && objects.size()>0){
                        // The first comment's professional is checked against the current
                        // selection, so comments arriving after a switch are not drawn.
                        // InflateCommentsUtils is then built with the layout and the rows.
                        if (currentProfessionalObjectId.equals(objects.get(0).getParseObject(Comments.professional_obj).getObjectId())) {
                            inflateCommentsUtils = new InflateCommentsUtils(ProfsActivity.this, commentsLayout, objects);
                            noComments.setVisibility(View.GONE);
                        }
                    }else {
                        // An empty result or an error resets any earlier comment views and shows
                        // the "no comments" placeholder.
                        if (inflateCommentsUtils != null) {
                            inflateCommentsUtils.reset();
                        }
                        noComments.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (inflateCommentsUtils != null) {
                        inflateCommentsUtils.reset();
                    }
                    noComments.setVisibility(View.VISIBLE);
                    handleError(e);
                }
            }
        });
    }
}
