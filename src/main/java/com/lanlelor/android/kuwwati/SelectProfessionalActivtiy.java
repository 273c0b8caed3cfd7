/*
 * Shows the professionals who can handle the upload type passed in the launching intent, and
 * returns the chosen one's id and name to the caller. Each time the screen resumes with a network
 * connection, it starts three independent background requests: a cloud function for professional
 * stats, and two queries for the current user's followed professionals and followed voice
 * professionals. Every callback feeds the one shared adapter. The stats result gets a numeric
 * online-state rank, is sorted by rating and then by rank, and is attached to the list. Tapping a
 * row opens one of four popups, and continuing from the normal or offline popup finishes with
 * RESULT_OK.
 */
package com.lanlelor.android.kuwwati;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.adapters.SelectProfViewHolder;
import com.lanlelor.android.adapters.SelectProfessionalRecyclerViewAdapter;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.ProfessionalStatus;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.UserVoiceBalance;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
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

public class SelectProfessionalActivtiy extends GeneralActivity {


    private RecyclerView list;

    /**
     * Holds the sorted result of the latest non-empty stats call. showNormalPopup reads prices
     * from it by adapter position, so it must stay in the same order as the list handed to the
     * adapter.
     */
    private ArrayList<ParseObject> professionals;
    private SelectProfessionalRecyclerViewAdapter selectProfessionalAdapter;

    /**
     * Its value is used in three ways: as the ability filter, as the price field key (plain and
     * with a "_dynamic" suffix), and inside the "rating_" key used for sorting.
     */
    private UploadEnum selectedRequest;

    private LinearLayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is read before initializeViews because the adapter is built with it. When the
        // intent has no extras, it stays null.
        if (getIntent().getExtras() != null) {
            selectedRequest = (UploadEnum) getIntent().getSerializableExtra(Constants.UPLOAD_TYPE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_professional);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initializeViews();


    }

    @Override
    protected void onResume() {
        // Data is fetched again on every resume, not only on creation, so online and follow states
        // are refreshed whenever the screen returns to the foreground. Without a connection, only
        // the no-internet popup is shown.
        super.onResume();
        if (MyUtility.isNetworkAvailable(this)) {
            getData();
        } else {
            showNoInternetPopup();
        }
    }

    private void getData() {
        // The loader is shown once for all three requests, but only the stats callback hides it.
        // The two follow callbacks may arrive before or after the list is filled; each calls
        // bindAdapter, so either order ends up rendered.
        if (loader != null) loader.show();
        getAllProfessionals();
        getFollowedProfs();
        getFollowedVoiceProfs();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up is treated as back, which finishes without setting a result. The caller therefore
        // gets the default cancelled result.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    private void initializeViews() {
        list = ( RecyclerView ) findViewById(R.id.select_professional_list_view);
        // The adapter is created empty and is attached to the RecyclerView only once stats arrive.
        // Until then, the follow queries can still store their data in it.
        selectProfessionalAdapter = new SelectProfessionalRecyclerViewAdapter(SelectProfessionalActivtiy.this, selectedRequest);
        list.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

    }

    /**
     * Routes a row tap to a popup. The not-available check comes first, so an unavailable
     * professional never reaches the offline check. Followed ones get an information popup, and
     * others are offered a follow. Among available ones, only the exact offline value gets the
     * offline popup; online and busy both get the normal popup.
     */
    public void setOnItemClickListener(final ParseObject obj, final SelectProfViewHolder holder, final int position) {
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obj.getBoolean(Professional.notAvailable)) {
                    if (selectProfessionalAdapter.isProfessionalFollowed(obj.getObjectId())) {
                        showNotAvailablePopup(obj);
                    } else {
                        showNotAvailableFollowPopup(holder, obj);
                    }
                } else if (obj.get(Professional.onlineState).equals(ProfessionalStatus.OFFLINE.getValue())) {
                    showProfessionalOffline(obj);
                } else {
                    showNormalPopup(obj, position);
                }


            }
        
        });

    }



        /**
         * Offers to continue with this professional and shows its price. The name and image come
         * from obj, but the price is read from professionals at the row position, so both must
         * refer to the same professional.
         */
        private void showNormalPopup(final ParseObject obj, int position) {
        final Popup pup = new Popup(this);
        pup.setLeftButtonText(getString(R.string.upload_continue));
        pup.setRightButtonText(getString(R.string.no));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();

                finishActivityForResult(obj.getObjectId(),obj.getString(Professional.name));
            }
        });
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });

        String priceText;
        // The dynamic price is used only when it exists and is higher than the base price. For
        // example, with a base of 10, a dynamic price of 12 shows 12, while a dynamic price of 8
        // shows 10.
        if(professionals.get(position).has(selectedRequest.getValue()+"_dynamic") && professionals.get(position).getDouble(selectedRequest.getValue()+"_dynamic")>professionals.get(position).getDouble(selectedRequest.getValue())){
            double price = professionals.get(position).getDouble(selectedRequest.getValue()+"_dynamic");
            // The plural form is chosen from the floored price, so 1.5 selects the quantity-1
            // form. The next line swaps the Double.toString text (for example "12.0") for
            // MyUtility.decimalFormat's rendering wherever it appears.
            priceText = getResources().getQuantityString(R.plurals.unit_text,(int)Math.floor(price),price);
            priceText = priceText.replace(String.valueOf(price),MyUtility.decimalFormat.format(price));
        }else{
            double price = professionals.get(position).getDouble(selectedRequest.getValue());
            priceText = getResources().getQuantityString(R.plurals.unit_text,(int)Math.floor(price),price);
            priceText = priceText.replace(String.valueOf(price),MyUtility.decimalFormat.format(price));
        }
        // The template carries ##price## and ##name## markers, which are replaced by plain string
        // substitution.
        pup.setPopupTitle(getString(R.string.select_prof_text).replace("##price##", priceText).replace("##name##", obj.getString(Professional.name)));
        // The configuration from the adapter's static getter gets its identifier set to this
        // professional's image URL before it is applied, the same steps each popup below repeats.
        MyImageViewConfiguration articleImageConfiguration = SelectProfessionalRecyclerViewAdapter.getArticleImageConfiguration();
        articleImageConfiguration.identifier = obj.getParseFile(Professional.image).getUrl();
        pup.getImage().setImageConfiguration(articleImageConfiguration);
        pup.getImage().setImageUrl(obj.getParseFile(Professional.image).getUrl());
        pup.show();
    }

    /**
     * Selection is still allowed while the professional is offline. The flow matches the normal
     * popup, but it uses the offline template and formats the price with
     * MyUtility.getPriceWithCurrency from obj itself rather than from the professionals list.
     */
    private void showProfessionalOffline(final ParseObject obj) {
        final Popup pup = new Popup(this);
        pup.setLeftButtonText(getString(R.string.upload_continue));
        pup.setRightButtonText(getString(R.string.no));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();

                finishActivityForResult(obj.getObjectId(),obj.getString(Professional.name));
            }
        });
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        String priceText ;

        // This uses the same rule as the normal popup: the dynamic price applies only when present
        // and strictly higher than the base price.
        if(obj.has(selectedRequest.getValue()+"_dynamic") && obj.getDouble(selectedRequest.getValue()+"_dynamic")>obj.getDouble(selectedRequest.getValue())){
            priceText = MyUtility.getPriceWithCurrency(this,obj.getDouble(selectedRequest.getValue()+"_dynamic"));
        }else{
            priceText = MyUtility.getPriceWithCurrency(this,obj.getDouble(selectedRequest.getValue()));
        }
        pup.setPopupTitle(getString(R.string.select_prof_text_offline).replace("##name##", obj.getString(Professional.name)).replace("##price##",priceText));

        MyImageViewConfiguration articleImageConfiguration = SelectProfessionalRecyclerViewAdapter.getArticleImageConfiguration();
        articleImageConfiguration.identifier = obj.getParseFile(Professional.image).getUrl();
        pup.getImage().setImageConfiguration(articleImageConfiguration);
        pup.getImage().setImageUrl(obj.getParseFile(Professional.image).getUrl());
        pup.show();
    }

    /**
     * This popup is for an unavailable professional the user already follows. It has only an OK
     * button, so no selection can be made.
     */
    private void showNotAvailablePopup(final ParseObject object) {
        final Popup pup = new Popup(this);
        pup.setRightButtonText(getString(R.string.ok));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        pup.setPopupTitle(getString(R.string.select_prof_text_unavailable).replace("##name##", object.getString(Professional.name)));
        MyImageViewConfiguration articleImageConfiguration = SelectProfessionalRecyclerViewAdapter.getArticleImageConfiguration();
        articleImageConfiguration.identifier = object.getParseFile(Professional.image).getUrl();
        pup.getImage().setImageConfiguration(articleImageConfiguration);
        pup.getImage().setImageUrl(object.getParseFile(Professional.image).getUrl());
        pup.show();
    }

    /**
     * This popup is for an unavailable professional the user does not follow. Follow hands the
     * work to the adapter with true, passing the row holder so the adapter can update that row. No
     * selection is made, so the user has to tap again later.
     */
    private void showNotAvailableFollowPopup(final SelectProfViewHolder holder, final ParseObject obj) {
        final Popup pup = new Popup(this);
        pup.setLeftButtonText(getString(R.string.follow));
        pup.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectProfessionalAdapter != null)
                    selectProfessionalAdapter.followUnfollowProf(true, holder, obj);
                pup.hide();
            }
        });
        pup.setRightButtonText(getString(R.string.cancel));
        pup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pup.hide();
            }
        });
        pup.setPopupTitle(getString(R.string.select_prof_text_unavailable_follow).replace("##name##", obj.getString(Professional.name)));
        MyImageViewConfiguration articleImageConfiguration = SelectProfessionalRecyclerViewAdapter.getArticleImageConfiguration();
        articleImageConfiguration.identifier = obj.getParseFile(Professional.image).getUrl();
        pup.getImage().setImageConfiguration(articleImageConfiguration);
        pup.getImage().setImageUrl(obj.getParseFile(Professional.image).getUrl());
        pup.show();
    }

    private void finishActivityForResult(String id, String name) {
        // The launching intent is reused as the result, so its existing extras, including the
        // upload type, go back to the caller together with the id and name.
        Intent intent = getIntent();
        intent.putExtra(Constants.PROFESSIONAL_ID, id);
        intent.putExtra(Constants.PROFESSIONAL_NAME, name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public int getAdLayoutId() {
        return 0;
    }

    /**
     * Queries active professionals with the requested ability, sorted by overall rating on the
     * server. It installs a fresh adapter built from the results, unlike getAllProfessionals,
     * which fills the shared adapter. An empty result leaves the list view unchanged but still
     * replaces professionals.
     */
    public void getProfessionals() {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.Professional);
        query.whereEqualTo(Professional.isActive, true);
        query.whereEqualTo(Professional.abilities, selectedRequest.getValue());
        query.orderByDescending(Professional.rating);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (loader != null) loader.hide();
                if (e == null) {
                    professionals = (ArrayList<ParseObject>)objects;
                    if (objects != null && objects.size() > 0) {
                        list.setAdapter(new SelectProfessionalRecyclerViewAdapter(SelectProfessionalActivtiy.this, objects, selectedRequest));
                    }
                } else
                    handleError(e);
            }
        });
    }

    /**
     * Calls the "getProfessionalStats" cloud function with the ability and the app language code.
     * Each returned map carries the professional object under the Professional table name, and its
     * response time and queue values are copied onto that object. Each object then gets a rank: 1
     * online, 2 busy, 3 offline, 4 not available.
     */
    public void getAllProfessionals() {

        HashMap<String, String> map = new HashMap<>();
        map.put(Professional.abilities, selectedRequest.getValue());
        map.put(Professional.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));
        ParseCloud.callFunctionInBackground("getProfessionalStats", map, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
            @Override
            public void done(ArrayList<HashMap<String, Object>> list, ParseException e) {
                // The loader is hidden whether the call succeeds or fails.
                if (loader != null) loader.hide();
                if (e == null) {

                    ArrayList<ParseObject> loaded = new ArrayList<ParseObject>();
                    for (HashMap<String, Object> map : list) {
                        ParseObject object = (ParseObject) map.get(DatabaseTables.Professional);
                        object.put(Professional.AverageResponseTime, map.get(Professional.AverageResponseTime));
                        object.put(Professional.Queue, map.get(Professional.Queue));

                        // A not-available professional gets rank 4 and keeps its onlineState
                        // untouched. The click handler checks notAvailable before reading that
                        // state.
                        if (object.getBoolean(Professional.notAvailable)) {
                            object.put(Professional.onlineStateInt, 4);
                        } else if (object.getString(Professional.onlineState) != null) {
                            if (object.getString(Professional.onlineState).equals(ProfessionalStatus.ONLINE.getValue())) {

                                Log.i("","the status is: "+object.getInt(Professional.Queue)+" "+DefaultConfig.busyThreshold);
                                // An online professional with a queue at or above the threshold is
                                // shown as busy. For example, with a threshold of 5, a queue of 5
                                // gives busy and rank 2, while a queue of 4 stays online with rank
                                // 1.
                                if (object.getInt(Professional.Queue) >= DefaultConfig.busyThreshold) {
                                    object.put(Professional.onlineStateInt, 2);
                                    object.remove(Professional.onlineState);
                                    object.put(Professional.onlineState, ProfessionalStatus.BUSY.getValue());
                                } else
                                    object.put(Professional.onlineStateInt, 1);

                            } else if (object.getString(Professional.onlineState).equals(ProfessionalStatus.OFFLINE.getValue())) {
                                object.put(Professional.onlineStateInt, 3);

                            } else {
                                // Any unrecognised state string is normalised to online with rank
                                // 1, so every available object leaves this loop with a known
                                // onlineState.
                                object.remove(Professional.onlineState);
                                object.put(Professional.onlineStateInt, 1);
                                object.put(Professional.onlineState, ProfessionalStatus.ONLINE.getValue());
                            }
                        } else {
                            // A missing state is also treated as online with rank 1.
                            object.remove(Professional.onlineState);
                            object.put(Professional.onlineStateInt, 1);
                            object.put(Professional.onlineState, ProfessionalStatus.ONLINE.getValue());
                        }

                        loaded.add(object);

                    }

                    // An empty result keeps the previous list, adapter contents and professionals.
                    // Those are only replaced when something loads.
                    if (loaded.size() > 0) {
                        professionals = loaded;
                        sortProfessionals();
                        selectProfessionalAdapter.setProfessionals(professionals);
                        SelectProfessionalActivtiy.this.list.setAdapter(selectProfessionalAdapter);
                    }
                } else
                    handleError(e);
            }
        });
    }

    /**
     * Loads the FollowProfessional rows whose user_obj points to the current user. The exception
     * is not inspected; objects go to the adapter exactly as received, followed by a rebind.
     */
    private void getFollowedProfs() {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.FollowProfessional);
        query.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (selectProfessionalAdapter != null) {
                    selectProfessionalAdapter.setFollowedProfs(objects);
                    selectProfessionalAdapter.bindAdapter();
                }
            }
        });
    }

    /**
     * Does the same as getFollowedProfs for the FollowProfessionalVoice table, feeding the
     * adapter's voice-follow data.
     */
    private void getFollowedVoiceProfs() {
        ParseQuery query = ParseQuery.getQuery(DatabaseTables.FollowProfessionalVoice);
        query.whereEqualTo(UserVoiceBalance.user_obj, ParseUser.getCurrentUser());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (selectProfessionalAdapter != null) {
                    selectProfessionalAdapter.setFollowedVoiceProfs(objects);
                    selectProfessionalAdapter.bindAdapter();
                }
            }
        });
    }

    // Sorts by rating (descending), then stably groups by online state.
    private void sortProfessionals() {
        // The per-request "rating_" field is preferred, with the overall rating as a fallback. For
        // example, if A has a rating_ value of 4.8 and B lacks one but has an overall rating of
        // 4.9, B sorts before A.
        Collections.sort(professionals, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject first, ParseObject second) {
                double firstVal = 0, secondVal = 0;
                if (first.has("rating_" + selectedRequest.getValue())) {
                    firstVal = first.getDouble("rating_" + selectedRequest.getValue());
                } else {
                    firstVal = first.getDouble(Professional.rating);
                }

                if (second.has("rating_" + selectedRequest.getValue())) {
                    secondVal = second.getDouble("rating_" + selectedRequest.getValue());
                } else {
                    secondVal = second.getDouble(Professional.rating);
                }

                // The arguments are swapped to get descending order, so higher ratings come first.
                return Double.compare(secondVal, firstVal);
            }
        });

        // Collections.sort keeps equal elements in their existing order, so this second pass keeps
        // rating order within each rank.
        Collections.sort(professionals, new Comparator<ParseObject>() {
            @Override
            public int compare(ParseObject first, ParseObject second) {
                // The ranks run from 1 to 4, so this subtraction cannot overflow. Ascending order
                // puts online first, then busy, offline, and not available last.
                return (first.getInt(Professional.onlineStateInt) - second.getInt(Professional.onlineStateInt));
            }
        });
    }
}
