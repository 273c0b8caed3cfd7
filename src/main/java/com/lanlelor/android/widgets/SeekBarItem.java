/*
 * Expandable form row pairing a title with a seek bar and a locale-formatted readout of its value,
 * linked to a ServiceTypeField the caller sets. Validation code calls markRed() to tint the title
 * with the error color; moving the bar clears that mark and repaints the title white. Touches on
 * the bar stop an enclosing scroll container from taking over the drag. Each instance registers
 * itself with ExpandableUtils when built.
 */
package com.lanlelor.android.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.ServiceTypeField;
import com.lanlelor.android.utils.ExpandableUtils;
import com.lanlelor.android.utils.MyUtility;

public class SeekBarItem extends LinearLayout {

    private LinearLayout groupItem;
    private LinearLayout groupParent;
    private TextView groupTitle;
    private TextView seekBarValue;
    private SeekBar seekBar;
    private Context mContext;
    private ServiceTypeField field;
    /**
     * Error state kept apart from the title color so resetForCollapsed() can restore the right
     * color later.
     */
    private boolean isMarked = false;


    public SeekBarItem(Context context) {
        super(context);
        this.mContext = context;
        initFromXml();
    }

    public SeekBarItem(Context context, AttributeSet attrs) {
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

    public void markRed() {
        isMarked = true;
        groupTitle.setTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
    }

    /**
     * Clears only the flag; the title keeps its error color until resetForCollapsed() runs.
     */
    public void resetLayout() {
        isMarked = false;
    }

    /**
     * Repaints the title from isMarked: white when clear, error color when marked.
     */
    public void resetForCollapsed() {
        if (!isMarked) {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        } else {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
        }

    }


    public void unMark() {
    }


    public void initFromXml() {
        inflate(mContext, R.layout.widget_seek_bar, this);
        groupItem = (LinearLayout) findViewById(R.id.expandable_group_id);
        groupTitle = (TextView) findViewById(R.id.expandable_group_title);
        seekBarValue = (TextView) findViewById(R.id.seek_bar_value);
        groupParent = (LinearLayout) findViewById(R.id.expandable_group_parent);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic changes; clearing the flag before repainting is what
                // turns a red title white as soon as the value moves.
                setProgress(progress);
                resetLayout();
                resetForCollapsed();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle seekbar touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
        ExpandableUtils.register(this);
    }

    public void setProgress(int value) {
        // The number passes through its string form so MyUtility can render it in the current
        // locale's format.
        seekBarValue.setText(MyUtility.getNumberInLocaleFormat(String.valueOf(value)));
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    /**
     * The readout is set directly because seekBar.setProgress() reports no change when the value
     * equals the current progress, so the listener would not update it.
     */
    public void initialize(String title, int value) {
        setProgress(value);
        seekBar.setProgress(value);
        groupTitle.setText(title);
    }

}
