/*
 * Home screen for a professional, hosting the navigation drawer fragment and the dashboard
 * fragment from its layout. onCreate finds both fragments and calls setUp on the drawer; coming to
 * the foreground triggers a config fetch that rebuilds the drawer's settings list. While resumed,
 * the activity watches the shared push observable and rebinds the dashboard whenever it is
 * notified, stopping in onPause.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.lanlelor.android.adapters.HomePageRecyclerViewAdapter;
import com.lanlelor.android.fragments.ProfessionalDashboardFragment;
import com.lanlelor.android.raw.Listeners.QueryListener;
import com.lanlelor.android.raw.UserNotificationAdapterObject;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;

import java.util.Observable;
import java.util.Observer;

public class ProfessionalHomePageActivity extends GeneralActivity implements Observer{

    private DrawerLayout drawerLayout;
    private ProfNavigationDrawerFragment mNavigationDrawerFragment;
    private ProfessionalDashboardFragment dashboardFragment;
    private GridLayoutManager mLayoutManager;
    private RecyclerView grid;
    private HomePageRecyclerViewAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prof_navigation);

        initializeViews();

        // Set up the drawer.
        mNavigationDrawerFragment = (ProfNavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Must follow setContentView, because both the fragment and the DrawerLayout come from the
        // inflated layout.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        //Update installation object with current Device ID if needed
        updateInstallationWithDeviceIdentifier();
    }

    @Override
    public void onBackPressed()
    {
        if(drawerLayout!=null)
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Back first closes an open start drawer and only leaves the screen when the drawer is
        // already closed.
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    private void initializeViews(){
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The dashboard fragment is looked up once; it can be null if the layout lacks it, which
        // every later use checks.
        dashboardFragment = (ProfessionalDashboardFragment) getFragmentManager().findFragmentById(R.id.prof_home_page_dashboard_fragment);
    }

    @Override
    protected void onForeground() {
        super.onForeground();
        MyUtility.fetchDefaultConfig(new QueryListener() {
            /**
             * If the fetch was successful then update the views
             */
            @Override
            public void querySuccessful(Object object) {
                // The drawer fragment is rebuilt only on success; on failure nothing is rebound
                // and the current list remains.
                if(mNavigationDrawerFragment != null)  mNavigationDrawerFragment.bindAdapter();
            }

            /**
             * If the fetch fails then use the defaults
             */
            @Override
            public void queryError(Object object) {

            }
        });
    }

    // act on the update of the push notification
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("", "the notifications are get from onresume ");

        /**
         * Dashboard fragment is bound when it exists and is not hidden
         */
        if(!(dashboardFragment == null || dashboardFragment.isHidden())){
            // Rebinding on resume picks up changes made while the screen was away, as push updates
            // are not observed while paused.
            dashboardFragment.bindFragment(true);
        }
        // Registration here is paired with deleteObserver in onPause, so notifications reach this
        // activity only while resumed; java.util.Observable ignores a second add of the same
        // observer.
        MyUtility.pushObservable.addObserver(this);
    }

    @Override
    public int getAdLayoutId(){ return 0; }

    //to be called by home page dashboard fragment.
    public void setListClickListener(UserNotificationAdapterObject notification, View fakeImage, int position){

        // Ignored when the dashboard fragment is absent.
        if(dashboardFragment != null) dashboardFragment.setOnItemClickEvent(notification, fakeImage, position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyUtility.pushObservable.deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Same visibility rule as onResume: a hidden or absent dashboard is not rebound.
        if(!(dashboardFragment == null || dashboardFragment.isHidden())) {
            dashboardFragment.bindFragment(true);
        }
    }
}
