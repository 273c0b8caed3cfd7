/*
 * Holds the child views of one dashboard row, looked up once in the constructor so
 * onBindViewHolder can reuse them when the row is recycled. The same holder class serves both the
 * list-item and the footer layout. findViewById returns null for an id the inflated layout lacks,
 * so which fields are non-null depends on the layout the adapter inflated.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.synonix.imagedownloader.MyImageViewConfiguration;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.widgets.AutoResizeTextViewForReusability;

public class DashboardViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public View dashboardSep;
    public TextView date;
    public TextView title;
    public TextView message;
    public View dateLayout;
    public ImageView requestImage;
    public MYRoundedImageView image;
    public ImageView generalImage;
    public ImageView delete;
    /**
     * This field is not looked up from the view; the adapter assigns it while binding an avatar.
     */
    public MyImageViewConfiguration imageConfig;
    public AutoResizeTextViewForReusability autoTitle;
    public TextView serviceText;
    public ProgressBar footerLoader;

    public DashboardViewHolder(View view) {
        super(view);
        this.view = view;
        dashboardSep = this.view.findViewById(R.id.dashboard_sep);
        date = (TextView) this.view.findViewById(R.id.dashboard_date);
        dateLayout = this.view.findViewById(R.id.dashboard_date_layout);
        requestImage = (ImageView) this.view.findViewById(R.id.dashboard_request_type_image);
        message = (TextView) this.view.findViewById(R.id.dashboard_message);
        title = (TextView) this.view.findViewById(R.id.dashboard_title);
        serviceText = (TextView) this.view.findViewById(R.id.dashboard_service_text);
        autoTitle = (AutoResizeTextViewForReusability) this.view.findViewById(R.id.dashboard_title_auto);
        image = (MYRoundedImageView) this.view.findViewById(R.id.dashboard_image);
        generalImage = (ImageView) this.view.findViewById(R.id.dashboard_general_image);
        // Footer rows use only this field, and the adapter tints its indeterminate drawable.
        footerLoader = (ProgressBar) this.view.findViewById(R.id.footer_loader);
    }

}
