/*
 * Expandable form row holding one free-text field whose content getValue() returns, linked to a
 * ServiceTypeField the caller sets. Errors are shown by tinting the field's hint with the error
 * color, and any text change repaints the hint white. Losing focus hides the soft keyboard, and
 * touching non-empty text keeps an enclosing scroll container from intercepting. Each instance
 * registers with ExpandableUtils on creation. The context must be an Activity for the keyboard
 * call.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.ServiceTypeField;
import com.lanlelor.android.utils.ExpandableUtils;
import com.lanlelor.android.utils.MyUtility;

public class ServiceNameItem extends LinearLayout {

    private LinearLayout groupItem;
    private LinearLayout groupParent;
    private TextView groupTitle;
    private TextView seekBarValue;
    private EditText inputText;
    private Context mContext;
    private ServiceTypeField field;
    private boolean isMarked = false;

    public ServiceNameItem(Context context) {
        super(context);
        this.mContext = context;
        initFromXml();
    }

    public ServiceNameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initFromXml();
    }

    public ServiceTypeField getField() {
        return field;
    }

    public void setField(ServiceTypeField field) {
        this.field = field;
    }

    /**
     * The error appears on the hint, which is visible only while the field is empty.
     */
    public void markRed() {
        isMarked = true;
        inputText.setHintTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
    }

    /**
     * Only clears the flag; the hint color is not touched.
     */
    public void resetLayout() {
        isMarked = false;
    }

    /**
     * Always repaints the hint white, whatever isMarked holds.
     */
    public void resetForCollapsed() {
        inputText.setHintTextColor(ContextCompat.getColor(mContext, android.R.color.white));

    }


    public void unMark() {
    }


    public void initFromXml() {
        inflate(mContext, R.layout.widget_service_name_item, this);
        groupItem = (LinearLayout) findViewById(R.id.expandable_group_id);
        groupTitle = (TextView) findViewById(R.id.expandable_group_title);
        seekBarValue = (TextView) findViewById(R.id.seek_bar_value);
        groupParent = (LinearLayout) findViewById(R.id.expandable_group_parent);
        inputText = (EditText) findViewById(R.id.service_type_text);
        inputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    MyUtility.hideSoftKeyboard((Activity) mContext, inputText);
                }
            }
        });
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit removes the red hint, while isMarked keeps whatever value it had.
                resetForCollapsed();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        if (inputText.getText().length() > 0)
                            inputText.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        inputText.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Returning false lets the EditText handle the touch normally, so focus and cursor
                // placement still work.
                return false;
            }
        });
        ExpandableUtils.register(this);
    }

    public String getValue() {
        // Returns an empty string rather than null when the field has no editable.
        if (inputText.getText() != null)
            return inputText.getText().toString();
        return "";
    }

    /**
     * The argument becomes the field's text, not a label.
     */
    public void initialize(String title) {
        inputText.setText(title);
    }

}
