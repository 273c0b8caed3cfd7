/*
 * A horizontal row that inflates widget_notification_item into itself, binds its title and value
 * TextViews, and registers itself with ExpandableUtils. init then fills in the two texts.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.utils.ExpandableUtils;

public class NotificationDisplayItem extends LinearLayout {


    private TextView title;
    private TextView value;

    private Context mContext;


    public NotificationDisplayItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;

        this.initFromXml();
    }

    public NotificationDisplayItem(Context context) {
        super(context);
        this.mContext = context;
        this.initFromXml();
    }

    /**
     * Both constructors call this, so every instance is registered with ExpandableUtils once it is
     * built.
     */
    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_notification_item, this);

        title = (TextView) this.findViewById(R.id.notification_item_title);
        value = (TextView) this.findViewById(R.id.notification_item_value);
        ExpandableUtils.register(this);
    }

    /**
     * Calling it before the layout is inflated is impossible, since every constructor inflates
     * first. Calling it again replaces both texts.
     */
    public void init(String titleText, String valueText) {

        title.setText(titleText);
        value.setText(valueText);
    }

}
