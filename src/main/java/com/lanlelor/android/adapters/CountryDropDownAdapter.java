/*
 * Adapter that draws a list of Country objects in a spinner, both as the selected item (getView)
 * and as the open drop-down (getDropDownView). Both delegate to myGetView, which takes an
 * isDropDown flag. In phone mode each row shows "+" and the dial code; otherwise it shows the
 * country name in the app language chosen through MyUtility. Each row's flag bitmap is read from
 * the assets folder "flags/" by lower-cased country code. Row views are recycled through a
 * CountriesHolder stored in the view tag.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synonix.imagedownloader.MYRoundedImageView;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Country;
import com.lanlelor.android.raw.MpLanguages;
import com.lanlelor.android.utils.MyUtility;

import java.util.List;
import java.util.Locale;

public class CountryDropDownAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, and setForPhoneSpinner removes from it.
     */
    public List<Country> countries;
    private Activity mContext;
    private boolean forPhoneSpinner = false;
    private int textColor = 0;
    private CountriesHolder holder;

    public CountryDropDownAdapter(Activity context, List<Country> countryList) {
        this.countries = countryList;
        this.mContext = context;
    }

    /**
     * Each call removes the first country from countries, so calling it twice drops two entries.
     * On an empty list remove(0) throws IndexOutOfBoundsException.
     */
    public void setForPhoneSpinner(boolean isForPhoneSpinner){
        this.forPhoneSpinner = isForPhoneSpinner;
        this.countries.remove(0);
    }

    public void setTextColor(int color){
        this.textColor = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return myGetView(position, convertView, parent, false);
    }
    
    public View myGetView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        if (convertView == null) {
            // Phone mode inflates a different row layout; the lookups below expect country_name,
            // country_image_holder and country_image in whichever layout is used.
            if (forPhoneSpinner) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_address_list_item, null);
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_country_list_item, null);
            }

            holder = new CountriesHolder();

            holder.name = (TextView) convertView.findViewById(R.id.country_name);
            holder.imageHolder = (ImageView) convertView.findViewById(R.id.country_image_holder);

            if (textColor != 0) {
                holder.name.setTextColor(textColor);
            }

            holder.image = (MYRoundedImageView) convertView.findViewById(R.id.country_image);
            convertView.setTag(holder);
        } else {
            // Get the Title Holder from the View
            holder = (CountriesHolder) convertView.getTag();
        }
        
        // A recycled row may still carry the previous row's visibility and bitmap, so both are
        // reset before binding.
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setImageBitmap(null);
        holder.name.setTextSize(mContext.getResources().getDimension(R.dimen.edit_profile_list_second_text_size));

        if (forPhoneSpinner) {
            holder.name.setText("+" + countries.get(position).dialCode);
        } else {
            holder.imageHolder.setVisibility(View.GONE);
            // Arabic and Turkish pick the localized name field; any other language id falls back
            // to countryNameEn.
            if (MyUtility.getLanguageId() == MpLanguages.Arabic.getValue()) {
                holder.name.setText(countries.get(position).countryNameAr);
            }else if (MyUtility.getLanguageId() == MpLanguages.Turkey.getValue()) {
                holder.name.setText(countries.get(position).countryNameTr);
            } else {
                holder.name.setText(countries.get(position).countryNameEn);
            }
        }

        // For a "xxx" code outside phone mode the flag is hidden and the placeholder image shown.
        // In the open drop-down, row 0 keeps the placeholder's space but makes it invisible.
        if (countries.get(position).countryCode.equals("xxx") && !forPhoneSpinner) {
            holder.image.setVisibility(View.GONE);
            holder.imageHolder.setVisibility(View.VISIBLE);

            if (isDropDown && position == 0) {
                holder.imageHolder.setVisibility(View.INVISIBLE);
            }
        }

        if (!isDropDown) {
            holder.name.setTextColor(ContextCompat.getColor(mContext, android.R.color.white));
        }else{
            holder.name.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }
        
        // Example: countryCode "KW" loads "flags/kw.png". Locale.ENGLISH keeps the lower-casing
        // independent of the device locale.
        holder.image.setImageBitmap(MyUtility.getBitmapFromAsset(mContext, "flags/" + countries.get(position).countryCode.toLowerCase(Locale.ENGLISH) + ".png"));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return myGetView(position, convertView, parent, true);
    }

    @Override
    public int getCount() {
        if (countries != null) {
            return countries.size();
        } else {
            return 0;
        }
    }

    @Override
    public Country getItem(int position) {
        if (countries != null && countries.get(position) != null) {
            return countries.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; the adapter provides no stable ids.
        return 0;
    }

    public class CountriesHolder {
        public TextView name;
        public MYRoundedImageView image;
        public ImageView imageHolder;
    }

}
