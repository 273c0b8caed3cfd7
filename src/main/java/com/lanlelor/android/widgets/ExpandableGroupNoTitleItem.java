/*
 * A collapsible picker row: tapping the header toggles between collapsed and expanded, and
 * expanding inflates one row per answer in items beneath it, with a check image on the current
 * selection. Tapping a row updates selected, the header text and the icon, and reports the pick
 * through ExpandListener.newItemSelected, while expand and collaps report through stateChanged.
 * Rows are rebuilt on every expand and discarded on every collapse, and addedViews tracks the live
 * rows so their checks can be cleared together. setItems must be called before the first expand,
 * and the red state set by markRed lasts through collapses until a row is picked.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.ServiceTypeAnswer;
import com.lanlelor.android.raw.ServiceTypeField;
import com.lanlelor.android.utils.ExpandableUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroupNoTitleItem extends LinearLayout {

    public enum ExpandedState {Expanded, Collapsed}

    /**
     * Answers shown as rows; expand iterates this without a null check, so it must be set first.
     */
    private List<ServiceTypeAnswer> items;
    private ServiceTypeField field;
    private Context mContext;
    private LinearLayout groupLayout, groupParent;
    private LinearLayout groupItem;
    private TextView groupValue;
    private ImageView groupIconIndicator, icon;

    /**
     * Starts collapsed; the header click reads it to decide whether to call expand or collaps.
     */
    private ExpandedState currentState = ExpandedState.Collapsed;
    private ExpandListener listener;
    private ServiceTypeAnswer selected;
    /**
     * Set by markRed and cleared by resetLayout; resetForCollapsed reads it to choose between the
     * red and the normal header background.
     */
    private boolean isMarked = false;
    private boolean isForGender = false;
    /**
     * Holds only rows inflated by the current expand; collaps empties it, so deselectAllViews
     * touches just the rows on screen.
     */
    private List<View> addedViews = new ArrayList<>();


    public ServiceTypeField getField() {
        return field;
    }

    public void setField(ServiceTypeField field) {
        this.field = field;
    }

    public void setExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ServiceTypeAnswer> items) {
        this.items = items;
    }

    public void setForGender(boolean isForGender) {
        this.isForGender = isForGender;
    }

    /**
     * Needs initFromXml to have run and a non-null item. With isForGender, only an id of exactly
     * "male" gets the male icon, and any other id gets the female one. The listener is told on
     * every call, including calls from outside and not just row taps.
     */
    public void setSelected(ServiceTypeAnswer item) {
        this.selected = item;

        this.groupValue.setText(item.value);

        if (isForGender) {
            if (item.id.equals("male")) this.icon.setImageResource(R.drawable.edit_profile_male);
            else this.icon.setImageResource(R.drawable.edit_profile_female);
        } else {
            this.icon.setImageResource(R.drawable.edit_profile_marital);
        }

        if (listener != null) this.listener.newItemSelected(item);
    }

    public ServiceTypeAnswer getSelected() {
        return this.selected;
    }

    /**
     * Paints the header red and picks the caret for the current state; the flag makes
     * resetForCollapsed keep the red background on later collapses.
     */
    public void markRed() {
        isMarked = true;
        groupItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
        if (currentState == ExpandedState.Collapsed) {
            groupIconIndicator.setImageResource(R.drawable.caret_down_white);
        } else {
            groupIconIndicator.setImageResource(R.drawable.caret_up);
        }

        groupValue.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
    }

    /**
     * Only clears the flag; the red background stays until resetForCollapsed next repaints the
     * header.
     */
    public void resetLayout() {
        isMarked = false;
    }

    private void deselectAllViews() {
        for (View view : addedViews) {
            view.findViewById(R.id.expandable_item_selected_image).setVisibility(GONE);
        }
    }

    public ExpandableGroupNoTitleItem(Context context) {
        super(context);
        this.mContext = context;
        initFromXml();
    }

    public ExpandableGroupNoTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initFromXml();
    }

    /**
     * Runs from both constructors; inflating attaches the layout as children of this view, so the
     * lookups below resolve inside it.
     */
    public void initFromXml() {

        inflate(mContext, R.layout.widget_expandable_no_title_group, this);

        icon = (ImageView) findViewById(R.id.expandable_item_image);

        groupItem = (LinearLayout) findViewById(R.id.expandable_group_id);
        groupLayout = (LinearLayout) findViewById(R.id.expandable_group_layout_id);
        groupValue = (TextView) findViewById(R.id.expandable_group_value);
        groupIconIndicator = (ImageView) findViewById(R.id.expandable_group_indicator);
        groupParent = (LinearLayout) findViewById(R.id.expandable_group_parent);

        setListeners();
        ExpandableUtils.register(this);
    }

    private void setListeners() {
        groupItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == ExpandedState.Collapsed) {
                    expand();
                } else {
                    collaps();
                    currentState = ExpandedState.Collapsed;
                }
            }
        });
    }

    /**
     * While marked, collapsing keeps the red background so the error is not hidden.
     */
    public void resetForCollapsed() {
        if (!isMarked) {
            groupItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.expandable_title_background));
        } else {
            groupItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
        }

        groupIconIndicator.setImageResource(R.drawable.caret_down_white);
    }


    public void expand() {
        // ExpandableUtils also received this view in register during initFromXml; it is called
        // here before the state or any rows change.
        ExpandableUtils.collapsAll(this);
        currentState = ExpandedState.Expanded;
        groupLayout.setVisibility(VISIBLE);
        groupIconIndicator.setImageResource(R.drawable.caret_up);

        for (final ServiceTypeAnswer item : this.items) {
            // Casts the context to Activity, so this view must be built with an Activity context;
            // rows are inflated without a parent and added to groupLayout below.
            final View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.widget_expandable_text_item, null);
            // Identity comparison: the check shows only if selected is the same object held in
            // items, not an equal copy.
            if (item == selected) view.findViewById(R.id.expandable_item_selected_image).setVisibility(VISIBLE);
            ((TextView) view.findViewById(R.id.expandable_item_title)).setText(item.value);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every row's check before setting this one, so at most one check
                    // shows.
                    deselectAllViews();
                    view.findViewById(R.id.expandable_item_selected_image).setVisibility(VISIBLE);
                    setSelected(item);
                    resetLayout();
                    unMark();
                }
            });
            addedViews.add(view);
            groupLayout.addView(view);
        }
        if (listener != null) listener.stateChanged(true);
    }

    public void unMark() {
    }


    public void collaps() {
        resetForCollapsed();
        currentState = ExpandedState.Collapsed;
        // Drops the rows and their references so the next expand rebuilds them from items without
        // duplicates.
        groupLayout.removeAllViews();
        addedViews.clear();
        if (listener != null) listener.stateChanged(false);
    }

    public interface ExpandListener {
        public void stateChanged(boolean isExpanded);

        void newItemSelected(ServiceTypeAnswer answer);
    }
}
