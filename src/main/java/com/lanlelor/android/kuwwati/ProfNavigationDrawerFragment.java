/*
 * Builds the side drawer for a signed-in professional, showing their photo, name, a settings list
 * and a logout entry, and links the drawer to the host activity's action bar. The drawer layout is
 * inflated and its views wired in onCreateView, then filled from the current Parse user's
 * professional object. The host activity must call setUp after its layout exists so the drawer
 * toggle, shadow and open/close callbacks get attached. A preference flag records whether the user
 * has ever opened the drawer by hand, and the photo loader shares a static memory cache with the
 * professional selection list.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synonix.imagedownloader.LruImageCache;
import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.adapters.SettingsAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseObject;
import com.parse.ParseUser;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class ProfNavigationDrawerFragment extends Fragment {
    /**
     * Key for a shared-preferences boolean that is read in onCreate and written true the first
     * time the drawer is opened.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private LinearLayout mDrawerSideLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    /**
     * Starts false on a fresh install and, once written, stays true in preferences; only
     * onDrawerOpened ever sets it.
     */
    private boolean mUserLearnedDrawer;

    private MYRoundedImageView userImage;
    private TextView userName, userProfile;
    private View logout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView list;
    private SettingsAdapter settingsAdapter;
    private View profileLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The static cache is created lazily here so that getUserProfileImageConfiguration, used
        // in onCreateView, gets a non-null memory cache, and the same cache object is shared with
        // SelectProfessionalRecyclerViewAdapter rather than replaced.
        if(SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }

        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerSideLayout = (LinearLayout) inflater.inflate(R.layout.drawer_navigation, container, false);
        // initializeViews must run before bindUserData, which writes to the views and adapter it
        // assigns; reversing the order would dereference null fields.
        initializeViews(mDrawerSideLayout);
        // Passes -1 as the first balance value; settingsAdapter already exists at this point, so
        // it receives that value through notifyBalanceChange.
        bindUserData(-1);
        return mDrawerSideLayout;
    }

    private void initializeViews(View drawerSideLayout) {
        userImage = (MYRoundedImageView) drawerSideLayout.findViewById(R.id.user_profile_image);
        userName = (TextView) drawerSideLayout.findViewById(R.id.user_name);
        userProfile = (TextView) drawerSideLayout.findViewById(R.id.user_profile);

        logout = drawerSideLayout.findViewById(R.id.settings_logout);
        profileLayout = drawerSideLayout.findViewById(R.id.profile_layout);
        list = (RecyclerView) drawerSideLayout.findViewById(R.id.settings_list_recycler);
        // The RecyclerView is told its size does not change with adapter contents, letting it skip
        // re-measuring on item changes.
        list.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        bindAdapter();
    }

    /**
     * Public so the activity can rebuild the settings list after its config fetch succeeds; each
     * call makes a fresh SettingsAdapter, and the null check covers calls made before the view has
     * been created.
     */
    public void bindAdapter(){

        settingsAdapter = new SettingsAdapter(getActivity(), true);

        if(list != null)
            list.setAdapter(settingsAdapter);

    }

    /**
     * Reads the professional pointer from the current Parse user each time, so it assumes a
     * logged-in user with a loaded professional object. Calling it again re-registers both click
     * listeners, which replaces the earlier ones.
     */
    public void bindUserData(double balance){
        final ParseObject professional = ParseUser.getCurrentUser().getParseObject(User.professional_obj);
        // The photo is only loaded when both the file and its URL are present; otherwise the image
        // view keeps whatever visibility the layout gave it.
        if(professional.getParseFile(Professional.image) != null && professional.getParseFile(Professional.image).getUrl() != null) {
            userImage.setImageConfiguration(getUserProfileImageConfiguration());
            // The identifier is set to the same URL before setImageUrl, so the load has it
            // available.
            userImage.getImageViewConfiguration().identifier = professional.getParseFile(Professional.image).getUrl();
            userImage.setImageUrl(professional.getParseFile(Professional.image).getUrl());
            userImage.setVisibility(View.VISIBLE);
        }
        userName.setText(MyUtility.capitalize(professional.getString(Professional.name)));

        // The null check lets this be called before initializeViews has built the adapter.
        if(settingsAdapter != null) settingsAdapter.notifyBalanceChange(balance);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSureLogoutPopup();
            }
        });

        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id and name are read again from the current user at click time rather than
                // captured from the professional variable, and ACTIVE_PROFESSIONAL is always false
                // here.
                Intent professionalIntent = new Intent(getActivity(), ProfsActivity.class);
                professionalIntent.putExtra(Constants.ACTIVE_PROFESSIONAL, false);
                professionalIntent.putExtra(Constants.PROFESSIONAL_OBJECT_ID, ParseUser.getCurrentUser().getParseObject(User.professional_obj).getObjectId());
                professionalIntent.putExtra(Constants.PROFESSIONAL_NAME, ParseUser.getCurrentUser().getParseObject(User.professional_obj).getString(Professional.name));
                //Check if professional has pro video
                if(professional.has(Professional.proVideo) && professional.getString(Professional.proVideo).length() > 0){
                    startActivity(professionalIntent);
                }else{
                    startActivity(professionalIntent);
                }
            }
        });
    }

    /**
     * Asks for confirmation before logging out: the right button (no) only hides the popup, and
     * the left button (yes) logs out and then hides it.
     */
    public void showSureLogoutPopup() {
        final Popup logoutPopup = new Popup(getActivity());
        logoutPopup.setPopupTitle(getString(R.string.sure_want_logout));
        logoutPopup.setRightButtonText(getString(R.string.no));
        logoutPopup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutPopup.hide();
            }
        });
        logoutPopup.setLeftButtonText(getString(R.string.yes));
        logoutPopup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be a GeneralActivity, whose loader is
                // passed to the logout routine.
                GeneralActivity.logoutUser(getActivity(), ((GeneralActivity)getActivity()).loader);
                logoutPopup.hide();
            }
        });
        logoutPopup.show();

    }

    /**
     * Returns false until setUp has set the drawer layout, so it is safe to call earlier in the
     * lifecycle.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // The container view is found by the fragment's id in the activity layout, so the
        // activity's content view must already be set; isDrawerOpen later checks this view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        // getActionBar casts the host to AppCompatActivity and uses its support action bar, which
        // must exist here or these calls fail.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.ok,  /* "open drawer" description for accessibility */
                R.string.cancel  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity
                // would return null; returning early avoids calling into a missing activity.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    // apply writes the flag asynchronously; the in-memory field is set first so
                    // later openings skip this branch.
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Syncing the toggle icon in a posted runnable lets it read the drawer's open or
                // closed state after the layout has been restored.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the listener is what routes open and close events to the
        // overridden callbacks above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes clicks on the action bar home button to open or close the drawer,
        // and those are reported as handled.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Builds the configuration of the user profile image
     * @return the load image view configuration
     */
    public static MyImageViewConfiguration getUserProfileImageConfiguration(){
        MyImageViewConfiguration imageViewConfiguration = new MyImageViewConfiguration();
        imageViewConfiguration.folderName = Constants.APP_IMAGE_FOLDER;
        imageViewConfiguration.isDiskCacheEnabled = false;
        imageViewConfiguration.isMemoryCacheEnabled = true;
        imageViewConfiguration.memoryCache = SelectProfessionalRecyclerViewAdapter.profsImageCache;
        imageViewConfiguration.sampleSize = 1;
        return imageViewConfiguration;
    }
}
