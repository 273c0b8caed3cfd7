/*
 * Collapsible single-choice form row whose header shows a hint title and the chosen value.
 * Expanding lists one inflated row per ServiceTypeAnswer and puts a check image on the selected
 * one. Picking a row moves the check, stores the answer, notifies the listener and clears the red
 * mark while the list stays open. Collapse removes the rows and forgets their views, so each
 * expand rebuilds them from items.
 */
package com.lanlelor.android.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class ExpandableGroupItem extends LinearLayout {

    /**
     * newItemSelected fires from setSelected on every call, including repeats of the same answer.
     */
    public interface ExpandListener {

        public void stateChanged(boolean expanded);

        public void newItemSelected(ServiceTypeAnswer item);
    }

    public enum ExpandedState {

        Expanded, Collapsed
    }

    private ExpandedState currentState;
    private Context mContext;
    private LinearLayout groupLayout;
    private LinearLayout groupItem;
    private ImageView groupIconIndicator;
    private TextView groupTitle;
    private TextView groupValue;
    private ExpandListener listener;
    private boolean isMarked;
    /**
     * Must be set through setItems before the first expand, which iterates it directly.
     */
    private List<ServiceTypeAnswer> items;
    private ServiceTypeAnswer selected;
    private LinearLayout groupParent;
    private ServiceTypeField field;
    /**
     * Rows created by the current expansion, kept so deselectAllViews can hide every check image.
     * collaps empties it together with groupLayout.
     */
    private List<View> addedViews;

    public ExpandableGroupItem(Context context) {
        super(context);
        currentState = ExpandedState.Collapsed;
        isMarked = false;
        addedViews = new ArrayList<>();
        mContext = context;
        initFromXml();
    }

    public ExpandableGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentState = ExpandedState.Collapsed;
        isMarked = false;
        addedViews = new ArrayList<>();
        mContext = context;
        initFromXml();
    }

    public void setExpandListener(ExpandListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ServiceTypeAnswer> items, String hint) {
        this.groupTitle.setText(hint);
        this.items = items;
    }

    public void setSelected(ServiceTypeAnswer item) {
        selected = item;
        // item must be non-null since its value is read. The same object is later compared by
        // reference in expand.
        groupValue.setText(item.value);
        if (listener != null)
            listener.newItemSelected(item);
    }

    public ServiceTypeAnswer getSelected() {
        return this.selected;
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

    private void deselectAllViews() {
        for (View v : addedViews) {
            View image = v.findViewById(R.id.expandable_item_selected_image);
            image.setVisibility(View.GONE);
        }
    }

    public void initFromXml() {
        inflate(mContext, R.layout.widget_expandable_group, this);
        this.groupItem = (LinearLayout) findViewById(R.id.expandable_group_id);
        this.groupLayout = (LinearLayout) findViewById(R.id.expandable_group_layout_id);
        this.groupTitle = (TextView) findViewById(R.id.expandable_group_title);
        this.groupValue = (TextView) findViewById(R.id.expandable_group_value);
        this.groupIconIndicator = (ImageView) findViewById(R.id.expandable_group_indicator);
        this.groupParent = (LinearLayout) findViewById(R.id.expandable_group_parent);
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

    public void resetForCollapsed() {
        if (!isMarked) {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        } else {
            groupTitle.setTextColor(ContextCompat.getColor(mContext, R.color.wrong_indication_color));
        }
        groupIconIndicator.setImageResource(R.drawable.caret_down_white);
    }

    public void expand() {
        // The registry call comes before this item's state and views change.
        ExpandableUtils.collapsAll(this);
        currentState = ExpandedState.Expanded;
        groupLayout.setVisibility(VISIBLE);
        groupIconIndicator.setImageResource(R.drawable.caret_up);
        for (final ServiceTypeAnswer item : items) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            View inflatedView = inflater.inflate(R.layout.widget_expandable_text_item, null);
            // Reference comparison: only the exact object passed to setSelected gets the check,
            // not an equal copy.
            if (item == selected) {
                View image = inflatedView.findViewById(R.id.expandable_item_selected_image);
                image.setVisibility(View.VISIBLE);
            }
            TextView title = (TextView) inflatedView.findViewById(R.id.expandable_item_title);
            title.setText(item.value);
            inflatedView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing every check before showing this row's check leaves exactly one
                    // visible among the rows of this expansion.
                    deselectAllViews();
                    View image = v.findViewById(R.id.expandable_item_selected_image);
                    image.setVisibility(View.VISIBLE);
                    setSelected(item);
                    resetLayout();
                    // resetForCollapsed turns the now unmarked title white but also sets the down
                    // caret. The next line puts the up caret back because the list is still open.
                    resetForCollapsed();
                    groupIconIndicator.setImageResource(R.drawable.caret_up);
                    unMark();
                }
            });
            addedViews.add(inflatedView);
            groupLayout.addView(inflatedView);
        }
        if (listener != null)
            listener.stateChanged(true);
    }

    public void collaps() {
        resetForCollapsed();
        currentState = ExpandedState.Collapsed;
        groupLayout.removeAllViews();
        addedViews.clear();
        if (listener != null)
            listener.stateChanged(false);
    }

    /**
     * Holds the ServiceTypeField for callers; nothing in this class reads it.
     */
    public ServiceTypeField getField() {
        return field;
    }

    public void setField(ServiceTypeField field) {
        this.field = field;
    }
}
