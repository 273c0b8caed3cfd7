/*
 * Looks up once each view a purchase store row uses, so binding can reach them without searching
 * again. It serves both the package and the subscription layouts; binding a subscription row
 * touches only the root view and the price.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class PurchaseStoreViewHolder extends RecyclerView.ViewHolder {

    public TextView specialOffer;
    public View slash;
    public TextView value;
    public TextView afterValue;
    public TextView price;
    /**
     * Root of the row, which the adapter fades, resizes and passes to the activity for click
     * handling.
     */
    public View view;
    public ImageView image;

    public PurchaseStoreViewHolder(View v) {
        super(v);

        view = v;
        slash = view.findViewById(R.id.purchase_store_item_slash);
        specialOffer = (TextView) view.findViewById(R.id.purchase_store_special_offer_tag);
        value = (TextView) view.findViewById(R.id.purchase_store_item_value);
        price = (TextView) view.findViewById(R.id.purchase_store_price);
        afterValue = (TextView) view.findViewById(R.id.purchase_store_item_after);
        image = (ImageView) view.findViewById(R.id.package_store_item_image);
    }
}
