/*
 * Collapsible form row whose expanded body is a date picker with white wheel text. Clicking the
 * header toggles between two states. expand inflates a fresh picker, seeds it from
 * datePickerUtils.currentDate and bounds it between the util's minimum date and today; collapse
 * removes the picker and restores the header look. datePickerUtils gets this class's own listener
 * type, whose newItemSelected clears the red mark. The outer listener, of ExpandableGroupItem's
 * type, only hears expand and collapse.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.ExpandableItemEnum;
import com.lanlelor.android.utils.DatePickerUtils;
import com.lanlelor.android.utils.ExpandableUtils;
import com.lanlelor.android.utils.Log;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ExpandableDateItem extends LinearLayout {

    /**
     * Listener type handed to DatePickerUtils. This class implements it inline to clear the mark
     * when a date is picked, and ignores stateChanged.
     */
    public interface ExpandListener {

        public void stateChanged(boolean expanded);

        public void newItemSelected(ExpandableItemEnum selectedItem);
    }

    private Context mContext;
    private LinearLayout groupLayout;
    private ImageView groupIconIndicator;
    private TextView groupTitle;
    private TextView groupValue;
    /**
     * Optional outer listener; null is allowed, and both expand and collapse check for it before
     * notifying.
     */
    private ExpandableGroupItem.ExpandListener listener;
    private DatePickerUtils datePickerUtils;
    private DatePicker datePicker;
    /**
     * Set by markRed and cleared by resetLayout, and only resetForCollapsed reads it. Clearing it
     * therefore changes the title color at the next collapse rather than at once.
     */
    private boolean isMarked;
    private LinearLayout groupParent;
    private LinearLayout groupItem;

    private ExpandableGroupItem.ExpandedState currentState;

    public ExpandableDateItem(Context context) {
        super(context);
        currentState = ExpandableGroupItem.ExpandedState.Collapsed;
        mContext = context;
        initFromXml();
    }

    public ExpandableDateItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentState = ExpandableGroupItem.ExpandedState.Collapsed;
        mContext = context;
        initFromXml();
    }

    public void setListener(ExpandableGroupItem.ExpandListener listener) {
        this.listener = listener;
    }

    public DatePickerUtils getDatePickerUtils() {
        return datePickerUtils;
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_expandable_date_item, this);
        this.groupItem = (LinearLayout) findViewById(R.id.expandable_group_id);
        this.groupLayout = (LinearLayout) findViewById(R.id.expandable_group_layout_id);
        this.groupIconIndicator = (ImageView) findViewById(R.id.expandable_group_indicator);
        this.groupParent = (LinearLayout) findViewById(R.id.expandable_group_parent);
        this.groupTitle = (TextView) findViewById(R.id.expandable_group_title);
        this.groupValue = (TextView) findViewById(R.id.expandable_group_value);
        // The cast requires the context to be an Activity; the header title view is handed to the
        // util along with it.
        this.datePickerUtils = new DatePickerUtils((Activity) mContext, groupTitle);
        this.datePickerUtils.setExpandListener(new ExpandableDateItem.ExpandListener() {

            @Override
            public void stateChanged(boolean expanded) {
            }

            @Override
            public void newItemSelected(ExpandableItemEnum selectedItem) {
                resetLayout();
                unMark();
            }
        });
        setListeners();
        ExpandableUtils.register(this);
    }

    public void markRed() {
        isMarked = true;
        groupTitle.setTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
    }

    public void unMark() {
    }

    public void resetLayout() {
        isMarked = false;
    }

    public void initializeDatePicker() {

        Calendar today = Calendar.getInstance();
        int pickedYear, pickedMonth, pickedDay;
        // An empty stored date means today. Otherwise the text is split on "/" and read as
        // month/day/year, so "3/14/2020" gives month 3, day 14 and year 2020. Any count of parts
        // other than three gives 0 for all three, and a non-numeric part makes Integer.parseInt
        // throw NumberFormatException.
        if (datePickerUtils.currentDate.equals("")) {
            pickedYear = today.get(Calendar.YEAR);
            pickedMonth = today.get(Calendar.MONTH);
            pickedDay = today.get(Calendar.DATE);
        } else {
            String[] items = datePickerUtils.currentDate.split("/");
            if (items == null) {
                pickedYear = 0;
                pickedDay = 0;
                pickedMonth = 0;
            } else if (items.length == 3) {
                pickedYear = Integer.parseInt(items[2]);
                pickedMonth = Integer.parseInt(items[0]);
                pickedDay = Integer.parseInt(items[1]);
            } else {
                pickedYear = 0;
                pickedDay = 0;
                pickedMonth = 0;
            }
        }
        Log.i("", "the date in show date picker: " + pickedDay + "/" + pickedMonth + "/" + pickedYear);
        // datePickerUtils is passed as the date-change listener, so it receives each change the
        // user makes on the wheels.
        datePicker.init(pickedYear, pickedMonth, pickedDay, datePickerUtils);
        datePicker.setMaxDate(Calendar.getInstance().getTime().getTime()); // no date after today
        datePicker.setMinDate(datePickerUtils.getMinimumDate().getTime());
    }

    private void setListeners() {
        groupItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on the tracked state: a collapsed item expands and an expanded one
                // collapses.
                if (currentState == ExpandableGroupItem.ExpandedState.Collapsed) {
                    expand();
                } else {
                    collapse();
                    currentState = ExpandableGroupItem.ExpandedState.Collapsed;
                }
            }
        });
    }

    public void setTitle(String title) {
        this.groupTitle.setText(title);
    }

    public void expand() {
        // Passes this item to the shared registry it joined in initFromXml, before this item's own
        // state and views change.
        ExpandableUtils.collapsAll(this);
        // expand Date picker
        currentState = ExpandableGroupItem.ExpandedState.Expanded;
        groupLayout.setVisibility(VISIBLE);
        groupIconIndicator.setImageResource(R.drawable.caret_up);
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        // A new picker is inflated on every expand because collapse removes all of groupLayout's
        // children. The layout's root is cast straight to DatePicker for styling.
        View inflatedView = inflater.inflate(R.layout.widget_expandable_date, null);
        applyStyLing((DatePicker) inflatedView);
        this.datePicker = (DatePicker) inflatedView.findViewById(R.id.expandable_date_picker);
        // datePicker must be assigned before this call, which reads it.
        initializeDatePicker();
        groupLayout.addView(inflatedView);
        if (listener != null)
            listener.stateChanged(true);

    }

    /**
     * Restores the collapsed header. The title is white, or the warning color if markRed was
     * called since the last resetLayout, and the caret points down.
     */
    public void resetForCollapsed() {
        if (!isMarked) {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        } else {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
        }
        groupIconIndicator.setImageResource(R.drawable.caret_down_white);
    }

    public void collapse() {
        currentState = ExpandableGroupItem.ExpandedState.Collapsed;
        resetForCollapsed();
        // Drops the picker view, so the next expand starts again from the stored date.
        groupLayout.removeAllViews();
        if (listener != null)
            listener.stateChanged(false);
    }

    // recolors the picker's wheel and its text through the private selector paint field
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color) {
        // Looks through the children for the EditText that shows the current value. The first one
        // found triggers a recolor of both the private mSelectorWheelPaint field, which draws the
        // other wheel values, and the EditText, then returns true. If that field cannot be found
        // or read, the exception is swallowed and the loop goes on, giving false when nothing
        // could be recolored.
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);

            if (child instanceof EditText) {
                try {
                    // getDeclaredField looks only at the runtime class itself, so a subclass of
                    // NumberPicker would not find the field and would fall through to false.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                } catch (IllegalArgumentException e) {
                }
            }
        }
        return false;
    }

    private void applyStyLing(DatePicker datePicker) {
        // The day, month and year wheels are found by the platform's own internal view ids,
        // resolved by name from the system resources.
        Resources system = Resources.getSystem();
        int dayId = system.getIdentifier("day", "id", "android");
        int monthId = system.getIdentifier("month", "id", "android");
        int yearId = system.getIdentifier("year", "id", "android");
        NumberPicker dayPicker = (NumberPicker) datePicker.findViewById(dayId);
        NumberPicker monthPicker = (NumberPicker) datePicker.findViewById(monthId);
        NumberPicker yearPicker = (NumberPicker) datePicker.findViewById(yearId);
        setNumberPickerTextColor(dayPicker, ContextCompat.getColor(mContext, android.R.color.white));
        setNumberPickerTextColor(monthPicker, ContextCompat.getColor(mContext, android.R.color.white));
        setNumberPickerTextColor(yearPicker, ContextCompat.getColor(mContext, android.R.color.white));
    }
}
