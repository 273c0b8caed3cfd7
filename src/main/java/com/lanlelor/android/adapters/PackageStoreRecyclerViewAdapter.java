/*
 * Shows VoicePackage items in a RecyclerView store grid. The constructor sorts them once by
 * minutes in descending order, which reorders the caller's list in place because only the
 * reference is kept. Each item gets locale-formatted minutes and price text, a promo variant (view
 * type 1) that shows the special-offer tag, slash and promotion value, and an image chosen by its
 * position after sorting. Click handling goes to PackagesStoreActivity's setClickListenerOnItem,
 * so the activity passed in must be that class.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.PackagesStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.database.objects.VoicePackage;
import com.lanlelor.android.utils.MyUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PackageStoreRecyclerViewAdapter extends RecyclerView.Adapter<PackageStoreViewHolder> {

    public ArrayList<VoicePackage> items;
    private Activity mContext;
    private RecyclerView grid;
    private boolean enableFreeStore = false;

    public PackageStoreRecyclerViewAdapter(Activity context, RecyclerView grid, ArrayList<VoicePackage> items) {
        this.items = items;
        sortPackages();
        mContext = context;
        this.grid = grid;
    }

    private void sortPackages() {
        Collections.sort(items, new Comparator<VoicePackage>() {
            @Override
            public int compare(VoicePackage package1, VoicePackage package2) {
                // Putting package2 first gives descending order; minutes 10, 100, 50 end up as
                // 100, 50, 10.
                return Double.compare(package2.minutes, package1.minutes);
            }
        });
    }

    @Override
    public PackageStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;

        // With a null root, the layout_ attributes of the item's root are not applied, and the
        // LayoutManager supplies default layout params.
        itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_packages_store_item, null);

        return new PackageStoreViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final PackageStoreViewHolder holder, final int position) {
        // Types 0 (no promo) and 1 (promo) share one layout and differ only in which promo widgets
        // are shown.
        if(getItemViewType(position) == 1 || getItemViewType(position) == 0) {
            holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getDimension(R.dimen.purchase_store_item_value_text_size));
            holder.value.setText(MyUtility.getNumberInLocaleFormat(MyUtility.decimalFormat.format(items.get(position).minutes)) + " " + MyUtility.getMinutesText(mContext, items.get(position).minutes));
            holder.price.setText(mContext.getString(R.string.buy_with) + " " + MyUtility.getNumberInLocaleFormat(MyUtility.decimalFormat.format(items.get(position).price))  + "$");

            // Promo widgets are hidden first because holders are recycled; afterValue uses
            // INVISIBLE and keeps its space, while the tag and slash use GONE and collapse.
            holder.specialOffer.setVisibility(View.GONE);
            holder.afterValue.setVisibility(View.INVISIBLE);
            holder.slash.setVisibility(View.GONE);
            if(getItemViewType(position) == 1) {
                holder.specialOffer.setVisibility(View.VISIBLE);
                holder.afterValue.setVisibility(View.VISIBLE);
                holder.slash.setVisibility(View.VISIBLE);
                holder.afterValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getDimension(R.dimen.purchase_store_item_after_text_size));
                holder.afterValue.setText(MyUtility.getNumberInLocaleFormat(MyUtility.decimalFormat.format(items.get(position).promotionValue)));
            }
            // Positions 0 to 6 each get their own image and later positions keep package_image_10;
            // after the descending sort, position 0 is the package with the most minutes.
            holder.image.setImageResource(R.drawable.package_image_10);
            if(position == 0) {
                holder.image.setImageResource(R.drawable.package_image_100);
            } else if(position == 1) {
                holder.image.setImageResource(R.drawable.package_image_50);
            } else if(position == 2) {
                holder.image.setImageResource(R.drawable.package_image_35);
            } else if(position == 3) {
                holder.image.setImageResource(R.drawable.package_image_30);
            } else if(position == 4) {
                holder.image.setImageResource(R.drawable.package_image_25);
            } else if(position == 5) {
                holder.image.setImageResource(R.drawable.package_image_10);
            } else if(position == 6) {
                holder.image.setImageResource(R.drawable.package_image_5);
            }
        }
        ((PackagesStoreActivity) mContext).setClickListenerOnItem(items.get(position), holder.view);
    }

    public int getRowHeight() {
        // Halves the width with integer division before scaling, so a 1081px grid gives 540, then
        // 513.
        return (int) (((double)(grid.getWidth() / 2)) * 0.95);
    }

    @Override
    public int getItemViewType(int pos) {
        // Returns 1 for promo packages, which turns on the special-offer widgets in
        // onBindViewHolder.
        if(items.get(pos).hasPromo) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
