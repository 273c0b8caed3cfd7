package com.lanlelor.android.kuwwati;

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
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseUser;

/**
 * The navigation drawer of the regular user's home screen: the user's picture and name, the
 * settings list with the balance on its store row, and logout. The professional side has its
 * own twin, ProfNavigationDrawerFragment.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Default-preferences key, shared with the professional drawer. It becomes true the first
     * time the user opens the drawer by hand.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    private LinearLayout mDrawerSideLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private boolean mUserLearnedDrawer;

    private MYRoundedImageView userImage;
    private TextView userName;
    private View logout;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView list;
    private SettingsAdapter settingsAdapter;
    private View profileLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getUserProfileImageConfiguration hands out this shared cache, so it must exist before
        // onCreateView calls bindUserData. An existing cache is kept.
        if (SelectProfessionalRecyclerViewAdapter.profsImageCache == null) {
            SelectProfessionalRecyclerViewAdapter.profsImageCache = new LruImageCache(Constants.SELECT_PROFS_IMAGE_CACHE);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The drawer toggle handles the home button through onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a LinearLayout. The balance is unknown (-1) until the host
        // calls bindUserData with it.
        mDrawerSideLayout = (LinearLayout) inflater.inflate(R.layout.drawer_navigation, container, false);
        initializeViews(mDrawerSideLayout);
        bindUserData(-1);
        return mDrawerSideLayout;
    }

    private void initializeViews(View drawerSideLayout) {
        userImage = (MYRoundedImageView) drawerSideLayout.findViewById(R.id.user_profile_image);
        userName = (TextView) drawerSideLayout.findViewById(R.id.user_name);

        logout = drawerSideLayout.findViewById(R.id.settings_logout);
        profileLayout = drawerSideLayout.findViewById(R.id.profile_layout);
        list = (RecyclerView) drawerSideLayout.findViewById(R.id.settings_list_recycler);
        list.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLayoutManager);

        // The regular-user settings rows (MyUtility.getSettings).
        settingsAdapter = new SettingsAdapter(getActivity(), false);
        list.setAdapter(settingsAdapter);
    }

    /**
     * Shows the current user's picture and name and passes the balance to the store row (-1
     * shows none). The home screen calls it again after each balance query, which also picks up
     * a changed name or picture. Nothing is bound while no user is logged in.
     */
    public void bindUserData(double balance) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null) {
            return;
        }

        String imageUrl = user.getString(User.userImage);
        if (imageUrl != null && imageUrl.length() > 0) {
            userImage.setImageConfiguration(getUserProfileImageConfiguration());
            // The URL is the cache identifier, as in EditProfileActivityNew.
            userImage.getImageViewConfiguration().identifier = imageUrl;
            userImage.setImageUrl(imageUrl);
            userImage.setVisibility(View.VISIBLE);
        }
        userName.setText(MyUtility.capitalize(user.getString(User.fullname)));

        if (settingsAdapter != null) settingsAdapter.notifyBalanceChange(balance);

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSureLogoutPopup();
            }
        });

        // The profile area opens the user's profile, with the user's data, for editing.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GeneralActivity.getEditProfileIntent(getActivity()));
            }
        });
    }

    /**
     * Only "yes" logs out. The host activity must be a GeneralActivity.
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
                GeneralActivity.logoutUser(getActivity(), ((GeneralActivity) getActivity()).loader);
                logoutPopup.hide();
            }
        });
        logoutPopup.show();
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions,
     * after the activity's content view is set. The host must have a support action bar.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.ok,  /* "open drawer" description for accessibility */
                R.string.cancel  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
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
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button press to open or close the drawer.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * The configuration of the user's profile picture, the professional drawer's: memory cache only,
     * in the shared professionals cache (created in onCreate), at full resolution.
     * EditProfileActivityNew uses it too, so both show the same cached picture.
     */
    public static MyImageViewConfiguration getUserProfileImageConfiguration() {
        return ProfNavigationDrawerFragment.getUserProfileImageConfiguration();
    }

    /**
     * The first word of a full name, for example "sara ahmad" gives "sara". A null name gives "".
     */
    public static String getFirstName(String fullName) {
        if (fullName == null) {
            return "";
        }
        String trimmed = fullName.trim();
        int space = trimmed.indexOf(' ');
        return space < 0 ? trimmed : trimmed.substring(0, space);
    }
}
