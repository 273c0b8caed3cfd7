/*
 * A RelativeLayout row that inflates widget_prof_stat to show a title, a numeric value, an
 * optional image and a description of a rating. initialize fills the title and value. With an
 * upload type it also sets the image that DashboardRecyclerViewAdapter maps for that type's value;
 * without one it hides the image and description. setRateDescription picks the description text
 * from rating bands. addToParent attaches the row to a parent at full width and wrap-content
 * height.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.adapters.DashboardRecyclerViewAdapter;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.utils.MyUtility;

public class ProfessionalStat extends RelativeLayout {

    private Context mContext;
    private ImageView image;
    private TextView value, title, description;

    public ProfessionalStat(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    public ProfessionalStat(Context context) {
        super(context);
        mContext = context;
        initFromXml();
    }

    public void initFromXml() {
        View.inflate(mContext, R.layout.widget_prof_stat, this);
        title = (TextView) findViewById(R.id.prof_stat_title);
        value = (TextView) findViewById(R.id.prof_stat_value);
        description = (TextView) findViewById(R.id.prof_stat_description);
        image = (ImageView) findViewById(R.id.prof_stat_image);
    }

    /**
     * The value is passed through MyUtility.roundToPlaceFloor with 5, turned into a String, then
     * localized by getNumberInLocaleFormat. When uploadType is null, image and description are
     * hidden and the title is forced visible. With a type nothing is made visible again, so a row
     * that had a null call before keeps its hidden views.
     */
    public void initialize (String titleText,double value,UploadEnum uploadType){
        title.setText(titleText);
        this.value.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(MyUtility.roundToPlaceFloor(value,5))));
        if (uploadType != null){
            image.setImageResource(DashboardRecyclerViewAdapter.getRequestReplySourceId(uploadType.getValue()));
        } else {
            image.setVisibility(GONE);
            title.setVisibility(VISIBLE);
            description.setVisibility(GONE);
        }
    }


    /**
     * parent must not be null, since addView is called on it directly. The params are LinearLayout
     * params, which the parent reads during layout.
     */
    public void addToParent(ViewGroup parent){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        parent.addView(this);
    }

    /**
     * The rate goes through the same roundToPlaceFloor call as initialize before banding. Anything
     * below 4.0 sets R.string.very_bad, 4.0 up to just under 4.5 sets R.string.good, and 4.5 or
     * more sets R.string.excelent. For example, 4.2 lands in the middle band and shows
     * R.string.good.
     */
    public void setRateDescription (double rate){
        double roundedRate = MyUtility.roundToPlaceFloor(rate,5);

      if (roundedRate < 3.5){
          description.setText(R.string.very_bad);
      } else if (roundedRate >= 3.5 && roundedRate < 4.0){
          description.setText(R.string.very_bad);
      } else if (roundedRate >= 4.0 && roundedRate < 4.5){
          description.setText(R.string.good);
      } else if (roundedRate >= 4.5){
          description.setText(R.string.excelent);
      }

    }
}
