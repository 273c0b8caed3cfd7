/*
 * Holds one settings row's views, finding the icon, title, description and description title once
 * so that binding does not search the row again. The root view is kept in view so SettingsAdapter
 * can attach its click listener to the whole row.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class SettingsViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageView;
	public TextView title;
	public TextView description;
	public TextView descriptionTitle;
	public View view;

	public SettingsViewHolder(View cardView) {
		super(cardView);
		this.view = cardView;

		imageView = (ImageView) view.findViewById(R.id.settings_item_image);
		title = (TextView) view.findViewById(R.id.settings_item_title);
		description = (TextView) view.findViewById(R.id.settings_item_description);
		descriptionTitle = (TextView) view.findViewById(R.id.settings_item_description_title);
	}
}
