/*
 * Shows the professionals available for the request type passed in the launching intent, and
 * reloads the data on every resume when a network connection is present. A cloud function returns
 * the professional records, and each record is given a numeric availability rank and a status. The
 * current user's voice balances are then fetched and merged into the matching records, and the
 * list is sorted and handed to the adapter. Two follow queries start at the same time and feed the
 * adapter directly, so their results can arrive before or after the list. A granted call
 * permission reopens the adapter's dialog for the row the adapter has stored.
 */
package com.lanlelor.android.kuwwati;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.lanlelor.android.adapters.SelectVoiceProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.ProfessionalStatus;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserVoiceBalance;
import com.lanlelor.android.utils.MyUtility;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Select a Professional to communicate with the request sent.
 */
public class SelectVoiceCallProfessionalActivity extends GeneralActivity {

    /**
     * A new list is built on each successful cloud response, and the adapter receives this same
     * reference, so the sort and the footer append change what it shows.
     */
    private ArrayList<ParseObject> professionals;
    private SelectVoiceProfessionalRecyclerViewAdapter professionalAdapter;
    private RecyclerView list;
    /**
     * Read from the intent; getAllProfessionals and the sort comparators call getValue on it, so a
     * launch without this extra leaves it null.
     */
    private UploadEnum selectedRequest;
    private LinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before initializeViews because the adapter is constructed with it.
        if (getIntent().getExtras() != null)
            selectedRequest = (UploadEnum) getIntent().getSerializableExtra(Constants.UPLOAD_TYPE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_select_professional);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeViews();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so returning to this screen fetches everything again.
        if (MyUtility.isNetworkAvailable(this))
            getData();
        else showNoInternetPopup();


    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * The three requests start together and do not wait on each other; only the balance callback,
     * which follows the cloud function, hides the loader.
     */
    private void getData() {
        if (loader != null)
            loader.show();
        getAllProfessionals();
        getFollowedProfs();
        getFollowedVoiceProfs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {

        list = findViewById(R.id.select_professional_list_view);
        // The adapter starts with no list and is attached to the RecyclerView only when the first
        // list arrives in getUserBalances.
        professionalAdapter = new SelectVoiceProfessionalRecyclerViewAdapter(this, selectedRequest);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        list.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

    }


    /**
     * Getting all professional who enabled to view this type of request by Professional Setting
     */
    public void getAllProfessionals() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(Professional.abilities, selectedRequest.getValue());
        String code = MyUtility.getLanguageCode(MyUtility.getLanguageId());
        params.put(Professional.appLanguage, code);

        // Each map in the response holds the professional object under the professional table
        // name, along with average response time and queue values that are copied onto that
        // object.
        ParseCloud.callFunctionInBackground("getProfessionalStats", params, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> object, ParseException e) {
                if (e == null) {
                    ParseObject obj;
                    professionals = new ArrayList<>();
                    for (HashMap<String, Object> response : object) {
                        obj = (ParseObject) response.get(DatabaseTables.Professional);
                        obj.put(Professional.AverageResponseTime, response.get(Professional.AverageResponseTime));
                        obj.put(Professional.Queue, response.get(Professional.Queue));
                        // onlineStateInt ranks availability as 1 online, 2 busy, 3 offline and 4
                        // not available, and a missing or unrecognized state is rewritten as
                        // online. For example, an online professional with queue 5 and
                        // busyThreshold 5 gets rank 2 and state BUSY, because the test is greater
                        // than or equal.
                        if (obj.getBoolean(Professional.notAvailable))
                            obj.put(Professional.onlineStateInt, 4);
                        else if (obj.getString(Professional.onlineState) != null) {
                            if (obj.getString(Professional.onlineState).equals(ProfessionalStatus.ONLINE.getValue())) {
                                Log.i("", "the status is: " + obj.getInt(Professional.Queue) + " " + DefaultConfig.busyThreshold);
                                if (obj.getInt(Professional.Queue) >= DefaultConfig.busyThreshold) {
                                    obj.put(Professional.onlineStateInt, 2);
                                    obj.remove(Professional.onlineState);
                                    obj.put(Professional.onlineState, ProfessionalStatus.BUSY.getValue());
                                } else
                                    obj.put(Professional.onlineStateInt, 1);

                            } else if (obj.getString(Professional.onlineState).equals(ProfessionalStatus.OFFLINE.getValue()))
                                obj.put(Professional.onlineStateInt, 3);
                            else {
                                obj.remove(Professional.onlineState);
                                obj.put(Professional.onlineStateInt, 1);
                                obj.put(Professional.onlineState, ProfessionalStatus.ONLINE.getValue());
                            }
                        } else {
                            obj.remove(Professional.onlineState);
                            obj.put(Professional.onlineStateInt, 1);
                            obj.put(Professional.onlineState, ProfessionalStatus.ONLINE.getValue());
                        }

                        professionals.add(obj);
                    }
                    // Balances are requested only after the list is built, so the merge sees the
                    // filled list.
                    getUserBalances();
                } else {
                    handleError(e);
                }
            }
        });


    }

    private void getFollowedProfs() {
        ParseQuery<ParseObject> followQuery = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
        followQuery.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        followQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // The error is not checked here, and the returned list is passed on as it is.
                if (professionalAdapter != null)
                    professionalAdapter.setFollowedProfs(list);
            }
        });
    }

    private void getFollowedVoiceProfs() {
        ParseQuery<ParseObject> followQuery = ParseQuery.getQuery(DatabaseTables.FollowProfessionalVoice);
        followQuery.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        followQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (professionalAdapter != null)
                    professionalAdapter.setFollowedVoiceProfs(list);
            }
        });
    }

    /**
     * Sorts twice: first by rating, highest first, using the request-specific rating_ field when
     * it is present, then by availableForCall. Collections.sort is stable, so the second pass
     * keeps the rating order inside each group. For example, A 4.5 unavailable, B 3.0 available
     * and C 4.8 available become C, A, B and then C, B, A.
     */
    private void sortProfessionals() {
        Collections.sort(professionals, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject lhs, ParseObject rhs) {
                double rating1 = lhs.has("rating_" + selectedRequest.getValue()) ? lhs.getDouble("rating_" + selectedRequest.getValue()) : lhs.getDouble(Professional.rating);
                double rating2 = rhs.has("rating_" + selectedRequest.getValue()) ? rhs.getDouble("rating_" + selectedRequest.getValue()) : rhs.getDouble(Professional.rating);

                // The arguments are swapped so that higher ratings come first.
                return Double.compare(rating2, rating1);
            }
        });

        Collections.sort(professionals, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject lhs, ParseObject rhs) {

                int lhsAvailable = lhs.getBoolean(Professional.availableForCall) ? 1 : 0;
                int rhsAvailable = rhs.getBoolean(Professional.availableForCall) ? 1 : 0;

                // Available counts as 1, so rhs minus lhs puts available rows ahead and returns 0
                // for equal rows, which leaves the earlier order in place.
                return rhsAvailable - lhsAvailable;
            }
        });

    }


    private void getUserBalances() {
        ParseQuery<ParseObject> balancesQuery = ParseQuery.getQuery(DatabaseTables.UserVoiceBalance);
        // Including the professional pointer lets the merge loop read its object id.
        balancesQuery.include(UserVoiceBalance.professional_obj);
        balancesQuery.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        balancesQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // The loader is hidden whether the query succeeds or fails.
                if (loader != null)
                    loader.hide();
                if (e == null) {
                    if (professionals != null && !professionals.isEmpty()) {
                        for (ParseObject professionalFromCache : professionals) {
                            for (ParseObject parseObject : list) {
                                // Every balance is checked against every professional. A match
                                // sets VoiceBalance to the balance amount divided by the
                                // professional's voice call price, and a price of zero or less
                                // skips the division. For example, amount 30 and price 10 give
                                // 3.0.
                                if ((professionalFromCache.getObjectId()).equals(parseObject.getParseObject(UserVoiceBalance.professional_obj).getObjectId()) &&
                                        professionalFromCache.getDouble(UploadEnum.VoiceCall.getValue()) > 0) {
                                    professionalFromCache.put(Professional.VoiceBalance, parseObject.getDouble(UserVoiceBalance.amount) / professionalFromCache.getDouble(UploadEnum.VoiceCall.getValue()));
                                }
                            }
                        }
                    }
                    // When the list is empty the adapter is left unchanged and keeps showing what
                    // it had.
                    if (professionals != null && professionals.size() > 0) {
                        sortProfessionals();
                        // The footer row is added to every load's new list, only when SIP is off.
                        if (!DefaultConfig.sipEnabled) {
                            // The footer is a placeholder object flagged isFooter, and it is added
                            // after sorting so it stays last.
                            ParseObject parseObject = new ParseObject(DatabaseTables.Professional);
                            parseObject.put("isFooter", true);
                            professionals.add(parseObject);
                        }
                        // The first load attaches the adapter to the view, and later loads swap in
                        // the new list and refresh it.
                        if (professionalAdapter.getList() == null) {
                            professionalAdapter.setList(professionals);
                            SelectVoiceCallProfessionalActivity.this.list.setAdapter(professionalAdapter);
                        } else {
                            professionalAdapter.setList(professionals);
                            professionalAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    handleError(e);
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.CALL_PERMISSION:
                // The dialog reopens only when the first permission is granted, using the holder
                // and position the adapter stored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (professionalAdapter != null)
                        professionalAdapter.showFilterDialog(professionalAdapter.currentHolder, professionalAdapter.currentPosition);
                }
                break;
        }
    }

}
