/*
 * Shows the logged-in professional's statistics: average rating, a rating row per request type,
 * and average response time with a verbal grade. onCreate binds the views and calls
 * getProfessional, which fetches the professional record; on success bindStats fills the ratings
 * and then getResponseTime calls the getProfessionalStats cloud function. The loader shown before
 * the query is hidden either on query error or when the cloud call returns, and the response time
 * arrives in seconds and is shown in hours.
 */
package com.lanlelor.android.kuwwati;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.DatabaseTables;
import com.lanlelor.android.raw.database.Professional;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.Log;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.ProfessionalStat;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfessionalStatsActivity extends GeneralActivity {

    private LinearLayout parentLayout;
    private TextView profStatResponse, profStatResponseDescription, profAvgRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prof_stats);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parentLayout = (LinearLayout) findViewById(R.id.prof_stats_info_layout);
        profStatResponse = (TextView) findViewById(R.id.prof_stat_response_value);
        profStatResponseDescription = (TextView) findViewById(R.id.prof_stat_response_value_des);
        profAvgRate = (TextView) findViewById(R.id.prof_stat_rate_value);

        getProfessional();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow is handled as back, and the event still goes on to the superclass.
        if(item.getItemId() == android.R.id.home){

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public int getAdLayoutId() {
        return 0;
    }

    public void getProfessional(){
        // Without a network the query is never sent and a no-internet popup is shown instead.
        if(MyUtility.isNetworkAvailable(this)) {
            if(loader != null) loader.show();
            ParseQuery<ParseObject> query = MyUtility.updateQueryWithLanguage(ParseQuery.getQuery(DatabaseTables.Professional));
            query.whereEqualTo("objectId", ParseUser.getCurrentUser().getParseObject(User.professional_obj).getObjectId());
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        if(object != null){
                           bindStats(object);
                            // The cloud call starts only after a successful fetch, so its callback
                            // is what hides the loader on the success path.
                            getResponseTime();
                        }

                    }else{
                        if(loader != null) loader.hide();
                        handleError(e);
                    }
                }
            });
        }else{
            showNoInternetPopup();
        }
    }

    public void getResponseTime() {

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(Professional.professionalId, ParseUser.getCurrentUser().getParseObject(User.professional_obj).getObjectId());
                // The cloud function gets the professional id and the current app language code as
                // string parameters.
                map.put(Professional.appLanguage, MyUtility.getLanguageCode(MyUtility.getLanguageId()));

                //noinspection unchecked
                ParseCloud.callFunctionInBackground("getProfessionalStats", map, new FunctionCallback<ArrayList<HashMap<String, Object>>>() {
                    @Override
                    public void done(ArrayList<HashMap<String, Object>> list, ParseException e) {
                        if (loader != null) {
                            loader.hide();
                        }
                        if(e == null){
                            if(list != null && list.size() > 0){
                                // Stays 0.0 when the first entry's value is neither a Double nor
                                // an Integer, so a missing field shows as zero hours.
                                double value = 0.0;
                                try {

                                    if(list.get(0).get(Professional.AverageResponseTime) instanceof Double){
                                        value = (Double) list.get(0).get(Professional.AverageResponseTime);
                                    }else if(list.get(0).get(Professional.AverageResponseTime) instanceof Integer){
                                         // Integer seconds are widened to double, so 7200 becomes
                                         // 7200.0 and then shows as 2 hours.
                                         value = (1.0 * (Integer) (list.get(0).get(Professional.AverageResponseTime)));
                                    }
                                    Log.i("", "the double value is: " + value);
                                    setResponseTime(value);
                                    // Converts seconds to hours before grading; for example 12600
                                    // seconds gives 3.5 hours, which falls in the 3 to 5 range.
                                    addDescriptionToResponseTime(value/3600);
                                } catch (ClassCastException exception) {
                                    exception.printStackTrace();

                                }
                            }
                        }else{
                            handleError(e);
                    }

                    }
                });
    }

    private void setResponseTime(double responseTimeAsSeconds){
        // Takes seconds and shows hours limited to two places in locale number format, followed by
        // the hours label; 5400 seconds shows as 1.5.
        profStatResponse.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlaceFloor(responseTimeAsSeconds /3600, 2))) + " " + getString(R.string.hours_for_prof_stats));
    }

    private void bindStats(ParseObject object){
        // The average rating goes through the same two-place rounding and locale formatting as the
        // response time.
        profAvgRate.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlaceFloor(object.getDouble(Professional.rating), 2))));
        // Rows are appended to the parent layout in request type order 1 to 9; types without a
        // rating are skipped.
        inflateStat(object, UploadEnum.RequestType1);
        inflateStat(object, UploadEnum.RequestType2);
        inflateStat(object, UploadEnum.RequestType3);
        inflateStat(object, UploadEnum.RequestType4);
        inflateStat(object, UploadEnum.RequestType5);
        inflateStat(object, UploadEnum.RequestType6);
        inflateStat(object, UploadEnum.RequestType7);
        inflateStat(object, UploadEnum.RequestType8);
        inflateStat(object, UploadEnum.RequestType9);
    }


    private void inflateStat(ParseObject professionalObject, UploadEnum uploadEnum){
        // The field name is built as "rating_" plus the enum's value; no row is added when the
        // record lacks that field, so absent types leave no gap.
        if(professionalObject.has("rating_" + uploadEnum.getValue())){
            ProfessionalStat stat = new ProfessionalStat(this);
            stat.initialize(getString(uploadEnum.getTitle()), professionalObject.getDouble("rating_" + uploadEnum.getValue()), uploadEnum);
            stat.setRateDescription(professionalObject.getDouble("rating_" + uploadEnum.getValue()));
            stat.addToParent(parentLayout);
        }
    }

    /**
     * Expects hours, not seconds. Under 3 is excellent, 3 up to 5 good, 5 up to 10 not bad, and 10
     * or more very bad; for example 4.99 is good and 10.0 is very bad.
     */
    public void addDescriptionToResponseTime(double value){


        double roundedValue = MyUtility.roundToPlaceFloor(value, 2);

        if(roundedValue < 3)
         profStatResponseDescription.setText(R.string.excelent);

        else if(roundedValue >=3 && roundedValue < 5)
            profStatResponseDescription.setText(R.string.good);

        else if(roundedValue >= 5 && roundedValue < 10)
            profStatResponseDescription.setText(R.string.not_bad_must_be_better);

        else if(roundedValue >=10)
            profStatResponseDescription.setText(R.string.very_bad);


    }
}
