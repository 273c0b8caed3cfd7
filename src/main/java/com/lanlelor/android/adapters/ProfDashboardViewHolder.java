/*
 * Holds the views of one dashboard row, looked up by id once in the constructor, so the adapter
 * can rebind recycled rows without searching the view tree again.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class ProfDashboardViewHolder extends RecyclerView.ViewHolder {

    public TextView date;
    public TextView message;
    public TextView title;
    public TextView subDescription;
    public ImageView image;
    public ImageView redo;
    public ImageView infoImage;
    public ImageView requestImage;
    public View headerBackground;
    /**
     * The whole row view, which the adapter hands to the hosting activity to attach the click
     * listener.
     */
    public View view;
    public ProfDashboardViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        date = (TextView) view
                .findViewById(R.id.dashboard_date);

        message = (TextView) view
                .findViewById(R.id.dashboard_message);
        // Bound to the dashboard_rate id, but the adapter uses it for both the closed-request rate
        // and the online/offline sub-line.
        subDescription=(TextView) view
                .findViewById(R.id.dashboard_rate);
        title = (TextView) view
                .findViewById(R.id.dashboard_title);

        image = (ImageView) view
                .findViewById(R.id.dashboard_image);

        redo = (ImageView) view
                .findViewById(R.id.dashboard_request_redo_image);

        infoImage = (ImageView) view
                .findViewById(R.id.dashboard_request_informatic_image);

        requestImage = (ImageView) view
                .findViewById(R.id.dashboard_request_type_image);

        headerBackground = view
                .findViewById(R.id.dashboard_item_header_background);
    }
}
