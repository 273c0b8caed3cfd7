/*
 * Holds a store item's views, looked up once per inflated item, for
 * PackageStoreRecyclerViewAdapter to fill in: value and price text, the package image, and the
 * promo widgets (specialOffer, slash, afterValue). The adapter switches the visibility of those
 * promo widgets on each bind.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class PackageStoreViewHolder extends  RecyclerView.ViewHolder {

    public View view, slash;
    public TextView specialOffer, value, price, afterValue;
    public ImageView image;

    public PackageStoreViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        slash = view.findViewById(R.id.purchase_store_item_slash);
        specialOffer = (TextView) view.findViewById(R.id.purchase_store_special_offer_tag);
        value = (TextView) view.findViewById(R.id.purchase_store_item_value);
        price = (TextView) view.findViewById(R.id.purchase_store_price);
        afterValue = (TextView) view.findViewById(R.id.purchase_store_item_after);
        image = (ImageView) view.findViewById(R.id.package_store_item_image);
    }
}
