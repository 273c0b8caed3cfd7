/*
 * Fills the purchase store grid from a string-array resource, where each row is an array of
 * columns read by index. Each row gets one of three view types: 1 for a special offer, which adds
 * the offer tag and a second value, 2 for a subscription, which uses its own layout and collapses
 * to zero height for VIP users, and 0 for the rest. Packages pick an image from their purchase
 * price, and free packages are dimmed unless the free store has been enabled. Click handling for
 * each row is left to the hosting PurchaseStoreActivity.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.PurchaseStoreActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.PurchaseStoreItemEnum;
import com.lanlelor.android.utils.MyUtility;

public class PurchaseStoreRecyclerViewAdapter extends RecyclerView.Adapter<PurchaseStoreViewHolder> {

    /**
     * Column 1 is the item kind, 2 the key for the purchase price, 3 the value text, 5 the price
     * text, 6 the special-offer flag and 7 the value after the offer.
     */
    public String[][] items;
    private Activity mContext;
    private GridLayoutManager mLayoutManager;
    private RecyclerView grid;
    private boolean enableFreeStore = false;

    /**
     * The context must be a PurchaseStoreActivity, because every bind casts it to one.
     */
    public PurchaseStoreRecyclerViewAdapter(Activity context, final RecyclerView r) {
        items = MyUtility.getArrayFromResource(context, R.array.purchase_store);
        mContext = context;
        grid = r;
    }

    @Override
    public PurchaseStoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutRes;

        // Types 0 and 1 share one layout and are told apart only when bound.
        if (viewType == 2) layoutRes = R.layout.widget_purchase_store_subscription_item;
        else layoutRes = R.layout.widget_purchase_store_item;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, null);

        // VIP users already have a subscription, so its item is collapsed
        if (MyUtility.isUserVip && viewType == 2) {
            // A height of 0 hides the subscription row while keeping its position in the grid.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            view.setLayoutParams(params);
        }

        PurchaseStoreViewHolder vh = new PurchaseStoreViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(PurchaseStoreViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == 1 || viewType == 0) {

            holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getDimension(R.dimen.purchase_store_item_value_text_size));
            holder.value.setText(items[position][3]);
            holder.price.setText(items[position][5]);

            // An empty result leaves the image as it was, which on a recycled holder can be
            // another row's image.
            String purchasePrice = MyUtility.getPurchasePrice(mContext, items[position][2]);

            if (!purchasePrice.isEmpty()) {

                // A value other than those listed shows the free image, for example 0 or 15; text
                // that is not a whole number makes parseInt throw.
                switch (Integer.parseInt(purchasePrice)) {
                    case 5:
                        holder.image.setImageResource(R.drawable.purchase_image_5);
                        break;
                    case 10:
                        holder.image.setImageResource(R.drawable.purchase_image_10);
                        break;
                    case 20:
                        holder.image.setImageResource(R.drawable.purchase_image_20);
                        break;
                    case 30:
                        holder.image.setImageResource(R.drawable.purchase_image_30);
                        break;
                    case 50:
                        holder.image.setImageResource(R.drawable.purchase_image_50);
                        break;
                    case 100:
                        holder.image.setImageResource(R.drawable.purchase_image_100);
                        break;
                    case 200:
                        holder.image.setImageResource(R.drawable.purchase_image_200);
                        break;
                    default:
                        holder.image.setImageResource(R.drawable.purchase_image_free);
                        break;
                }
            }

            // All offer views are reset first because holders are reused between type 0 and type 1
            // rows.
            holder.specialOffer.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the value line keeps its space in ordinary rows.
            holder.afterValue.setVisibility(View.INVISIBLE);
            holder.slash.setVisibility(View.GONE);

            if (viewType == 1) {
                holder.specialOffer.setVisibility(View.VISIBLE);
                holder.afterValue.setVisibility(View.VISIBLE);
                holder.slash.setVisibility(View.VISIBLE);

                holder.afterValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, mContext.getResources().getDimension(R.dimen.purchase_store_item_after_text_size));
                holder.afterValue.setText(items[position][7]);
            }

            // Alpha is reset before the free check so a recycled dimmed view does not stay dimmed.
            holder.view.setAlpha(1f);

            if (!enableFreeStore && items[position][1].equals(PurchaseStoreItemEnum.Free.getValue())) {
                holder.view.setAlpha(0.3f);
            }

        } else if (viewType == 2) {

            // Applied again on bind as well as on create, since a reused holder may carry other
            // layout params.
            if (MyUtility.isUserVip) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                holder.view.setLayoutParams(params);
            }

            holder.price.setText(items[position][5]);
        }

        ((PurchaseStoreActivity) mContext).setClickListenerOnItem(items[position], holder.view);
    }

    @Override
    public int getItemCount() {
        // A missing resource array gives an empty grid instead of a crash.
        return items != null ? items.length : 0;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType;

        // The offer flag is tested first, so a subscription row whose column 6 is "true" is shown
        // as type 1, not 2.
        if (Boolean.parseBoolean(items[position][6])) {
            viewType = 1;

        } else if (items[position][1].equals(PurchaseStoreItemEnum.Subscription.getValue())) {
            viewType = 2;

        } else {
            viewType = 0;
        }

        return viewType;
    }

    /**
     * Only rows bound after this call show the new alpha; the adapter is not refreshed here.
     */
    public void setEnableFreeStore(boolean enableFreeStore) {
        this.enableFreeStore = enableFreeStore;
    }
}
