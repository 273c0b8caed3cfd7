/*
 * A full-screen overlay with two payment buttons. Callers get the buttons through getPayWithGoogle
 * and getPayWithStripe and attach their own click handlers. show adds the overlay to the
 * Activity's content FrameLayout and hide removes it, and isShown records which of the two ran
 * last. The dimmed backdrop swallows touches while the overlay is open, and the close button calls
 * hide.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.database.DefaultConfig;
import com.lanlelor.android.utils.MyUtility;

public class PurchasePopup extends LinearLayout {
    private Context mContext;
    private View closeButton;
    private View payWithGoogle;
    private View payWithStripe;
    private View payWithGoogleParentLayout;
    private TextView googleTextView;
    private RelativeLayout dimmedLayout;
    public boolean isShown = false;

    public PurchasePopup(Context context){
        super(context);
        mContext = context;
        initFromXml();
    }

    public PurchasePopup(Context context, AttributeSet attr){
        super(context, attr);
        mContext = context;
        initFromXml();
    }

    /**
     * DefaultConfig.stripeOffer is read only here, so a later change to it does not reach a popup
     * that is already built. An offer of 10 sets googleTextView to " 10%", with the number
     * localized by getNumberInLocaleFormat. Zero or a negative offer hides the whole
     * pay_with_google_parent_layout instead.
     */
    public void initFromXml(){
        View.inflate(mContext, R.layout.widget_purchase_popup, this);

        closeButton = findViewById(R.id.card_popup_close);
        payWithGoogle = findViewById(R.id.pay_with_google);
        payWithStripe = findViewById(R.id.pay_with_stripe);
        payWithGoogleParentLayout = findViewById(R.id.pay_with_google_parent_layout);
        googleTextView = (TextView) findViewById(R.id.purchase_popup_stripe_button_text);
        if (DefaultConfig.stripeOffer > 0){
            String number = MyUtility.getNumberInLocaleFormat(String.valueOf(DefaultConfig.stripeOffer));
            googleTextView.setText(" " + number + "%");
        } else{
            payWithGoogleParentLayout.setVisibility(View.GONE);
        }
        dimmedLayout = (RelativeLayout) findViewById(R.id.popup_dimmed_layout);

        // Returning true consumes every touch on the dimmed layer, so taps do not fall through to
        // the screen behind the overlay.
        dimmedLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    public View getPayWithGoogle(){
        return payWithGoogle;
    }

    public View getPayWithStripe(){
        return payWithStripe;
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException. A second show without a
     * hide in between would add a view that already has a parent, which addView rejects, so
     * callers check isShown first.
     */
    public void show (){
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout parent = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        parent.addView(this);
        isShown = true;
    }

    /**
     * If the popup is not attached, removeView finds no such child and leaves the content
     * unchanged; isShown still becomes false.
     */
    public void hide (){
        FrameLayout parent = (FrameLayout) ((Activity) mContext).findViewById(android.R.id.content);
        parent.removeView(this);
        isShown = false;
    }
}
