/*
 * Fills a list view with MpLanguages names and marks the entry whose value equals
 * MyUtility.getLanguageId() with white text and a selected background. It uses the view-holder
 * pattern: on first inflation the holder is stored as the row's tag, and on reuse it is read back.
 * Rows are recycled, so every bind first resets the text colour and background before it may apply
 * the selected style. setTextBackground acts on the holder field that getView assigned last, so it
 * has to run right after that assignment.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.FrutigerLtArabic65BoldTextView;

import java.util.List;

public class LanguageListAdapter extends BaseAdapter {

	private List<MpLanguages> languages;
	/**
	 * Shared field that points at the row currently being bound, not a per-row holder.
	 */
	private LanguageHolder holder;

	private Activity mContext;

	public LanguageListAdapter(Activity context, List<MpLanguages> languages) {
		this.languages = languages;
		mContext = context;
	}

	@Override
	public int getCount() {
		return languages != null ? languages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or a null entry; an out-of-range position still throws from
		// List.get.
		if (languages != null && languages.get(position) != null) {
			return languages.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_language_list_item, parent, false);

			holder = new LanguageHolder();

			holder.text = (FrutigerLtArabic65BoldTextView) convertView.findViewById(R.id.language_list_item_text_view);

			convertView.setTag(holder);
		}
		else {
			holder = (LanguageHolder) convertView.getTag();
		}

		holder.text.setText(languages.get(position).getName());
		holder.text.setTextColor(mContext.getResources().getColor(R.color.language_text_color));
		// Clears any selected background left on a recycled row before the selection check below.
		setTextBackground(0);

		if(MyUtility.getLanguageId()==languages.get(position).getValue()) {
			holder.text.setTextColor(Color.WHITE);
			setTextBackground(R.drawable.language_selected_background);
		}

		return convertView;

	}

	/**
	 * A resource of 0 means no background. setBackground is used from JELLY_BEAN on, and
	 * setBackgroundDrawable on older releases.
	 */
	private void setTextBackground(int resource) {
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
			if(resource == 0) {
				holder.text.setBackground(null);
			} else {
				holder.text.setBackground(ContextCompat.getDrawable(mContext, resource));
			}
		}
		else {
			if(resource == 0) {
				holder.text.setBackgroundDrawable(null);
			} else {
				holder.text.setBackgroundDrawable(ContextCompat.getDrawable(mContext, resource));
			}
		}
	}

	public class LanguageHolder {
		public FrutigerLtArabic65BoldTextView text;
	}

}
