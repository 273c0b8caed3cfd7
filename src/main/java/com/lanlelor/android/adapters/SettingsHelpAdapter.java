/*
 * Adapts a plain string array to a list, drawing each string into the TextView with id
 * country_name inside the given layout. getView and the drop-down view for position 0 both go
 * through myGetView, which reuses a recycled row by reading its tag back as a CountriesHolder, and
 * other drop-down rows use ArrayAdapter's default view.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class SettingsHelpAdapter extends ArrayAdapter {
	private Activity mContext;
	private String[] items;
	private int resource;
	/**
	 * Only the holder of the last row drawn; it is replaced on every myGetView call.
	 */
	private CountriesHolder holder;
	/**
	 * The color is applied only when this is non-zero, and only when a row is first inflated.
	 */
	private int textColor = 0;

	public SettingsHelpAdapter(Activity context, int resource, String[] items) {
		super(context, resource, items);
		this.mContext = context;
		this.items = items;
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return myGetView(position, convertView, parent, false);
	}

	/**
	 * A new row is inflated and tagged with its holder; a recycled row gets its holder back from
	 * the tag, and then the text is set.
	 */
	public View myGetView(int position, View convertView, ViewGroup parent, boolean drop) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(resource, null);
			holder = new CountriesHolder();
			holder.name = (TextView) convertView.findViewById(R.id.country_name);

			if (textColor != 0)
				holder.name.setTextColor(textColor);
			convertView.setTag(holder);
		} else {
			holder = (CountriesHolder) convertView.getTag();
		}

		holder.name.setText(items[position]);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return myGetView(position, convertView, parent, true);
		}

		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.length;
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && items[position] != null)
			return items[position];
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	public class CountriesHolder {
		public TextView name;
	}
}
