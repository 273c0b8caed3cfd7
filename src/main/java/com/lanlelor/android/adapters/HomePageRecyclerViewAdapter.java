/*
 * Binds a list of UploadEnum entries to a RecyclerView of home-page tiles, picking a full-row or
 * regular tile layout per entry through getItemViewType and giving each tile a rounded, bordered
 * background built from the entry's colour resources. A tap on a tile takes one of three paths:
 * VoiceCall goes through showCheckPhoneNumberPopup, services enabled for the current language open
 * UploadActivity with a shared-element transition keyed on the entry's value, and all others show
 * a coming-soon popup. The click paths cast the adapter's context to Activity, so it must be an
 * Activity. goToEditProfileActivity further casts to GeneralActivity.
 */
package com.lanlelor.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.lanlelor.android.kuwwati.GeneralActivity;
import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.kuwwati.SelectVoiceCallProfessionalActivity;
import com.lanlelor.android.kuwwati.UploadActivity;
import com.lanlelor.android.raw.Constants;
import com.lanlelor.android.raw.UploadEnum;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.utils.MyUtility;
import com.lanlelor.android.widgets.Popup;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class HomePageRecyclerViewAdapter extends RecyclerView.Adapter<HomePageViewHolder> {

    /**
     * Backing list of tiles; getItemCount treats null as empty, but the bind, click and view-type
     * code index it directly.
     */
    public List<UploadEnum> services;
    private Context mContext;
    private LinearLayout layout;
    public RecyclerView gridView;
    /**
     * Number of equal parts the grid height is split into by editRowDimensions; with the default
     * 4, an 800px grid gives 200px rows.
     */
    private float gridHeightDivider = 4;

    public HomePageRecyclerViewAdapter(Context context, List<UploadEnum> services, RecyclerView gridView) {
        mContext = context;
        this.services = services;
        this.gridView = gridView;
    }

    /**
     * Replaces only the list reference; the RecyclerView picks up the new entries once the adapter
     * is notified of a data change.
     */
    public void setServices(ArrayList<UploadEnum> services) {
        this.services = services;
    }

    @Override
    public HomePageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView;
        // Type 2 comes from getItemViewType for entries flagged isFullRow; every other entry gets
        // type 1 and the regular tile layout.
        if(viewType == 2) {
            // With a null root, the layout_ attributes of the item's root are not applied, and the
            // LayoutManager supplies default layout params.
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_home_page_item_full_row, null);
        } else {
            itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_home_page_item, null);
        }

        return new HomePageViewHolder(itemLayoutView);
    }

    /**
     * Takes colour resource ids, not colour values, and builds a rectangle with 5dp corners and a
     * 2dp border; at density 2.0 that is a 10px radius and a 4px stroke.
     */
    public GradientDrawable getCustomShape(int backgroundColor, int border) {
        GradientDrawable gd= new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        int cornerRadius = (int) (5 * MyUtility.getDensity());
        // The array holds an x and a y radius for each of the four corners, hence eight equal
        // values.
        gd.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        gd.setColor(ContextCompat.getColor(mContext, backgroundColor));
        gd.setStroke((int) (2 * MyUtility.getDensity()), ContextCompat.getColor(mContext, border));
        return gd;
    }

    @Override
    public void onBindViewHolder(final HomePageViewHolder holder, final int position) {
        holder.textView.setText(services.get(position).getTitle());
        holder.imageView.setImageResource(services.get(position).getGridImage());
        holder.parent.setBackground(getCustomShape(services.get(position).getBackgroundColor(), services.get(position).getBorderColor()));
        // Transition names exist only from Lollipop on; this name must match the one paired with
        // holder.image in the click handler.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.image.setTransitionName(services.get(position).getValue());
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final value captured when this holder was bound.
                if (services.get(position) == UploadEnum.VoiceCall) {
                    showCheckPhoneNumberPopup((Activity) mContext);
                } else if (MyUtility.isServiceEnabledForLanguage(services.get(position))) {
                    Intent i = new Intent(mContext, UploadActivity.class);
                    i.putExtra(Constants.UPLOAD_TYPE, services.get(position));
                    Pair<View, String> p1 = Pair.create(holder.image, services.get(position).getValue());
                    // Pairs the tile image with its transition name so it can animate into the
                    // started UploadActivity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, p1);
                    mContext.startActivity(i, options.toBundle());
                } else {
                    showComingSoonPopup();
                }
            }
        });
    }

    /**
     * Returns true at the first RequestType1 or VoiceCall entry and false for an empty list.
     */
    private boolean hasSpan() {
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i) == UploadEnum.RequestType1 || services.get(i) == UploadEnum.VoiceCall) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no Parse user is signed in. A stored, non-empty phone number opens
     * SelectVoiceCallProfessionalActivity for VoiceCall and resets Constants.GOTO_DEEP_LINK.
     * Otherwise it asks for a number.
     */
    public static void showCheckPhoneNumberPopup(final Activity mContext) {
        if(ParseUser.getCurrentUser() != null) {
            // has() is checked first so getString is only read for a present key; an empty number
            // is treated like a missing one.
            if (ParseUser.getCurrentUser().has(User.phoneNumber) && !ParseUser.getCurrentUser().getString(User.phoneNumber).isEmpty()) {
                Intent intent = new Intent(mContext, SelectVoiceCallProfessionalActivity.class);
                intent.putExtra(Constants.UPLOAD_TYPE, UploadEnum.VoiceCall);
                mContext.startActivity(intent);
                Constants.GOTO_DEEP_LINK = "";
            } else {
                // OK hides the popup and opens profile editing; Cancel only hides it.
                final Popup popup = new Popup(mContext);
                popup.setPopupTitle(mContext.getString(R.string.enter_phone_number));
                popup.setRightButtonText(mContext.getString(R.string.ok));
                popup.getRightButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.hide();
                        goToEditProfileActivity(mContext);
                    }
                });
                popup.setLeftButtonText(mContext.getString(R.string.cancel));
                popup.getLeftButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.hide();
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * The cast throws ClassCastException for an activity that is not a GeneralActivity. When
     * getEditProfileIntent returns null, nothing starts; otherwise the intent carries
     * ADD_PHONE_NUMBER set to true.
     */
    public static void goToEditProfileActivity(Activity activity) {
        GeneralActivity act = (GeneralActivity) activity;
        Intent i = GeneralActivity.getEditProfileIntent(activity);
        if (i != null) {
            i.putExtra(Constants.ADD_PHONE_NUMBER, true);
            activity.startActivity(i);
        }
    }

    public void setGridHeightDivider(float gridHeightDivider) {
        this.gridHeightDivider = gridHeightDivider;
    }

    private void editRowDimensions(View view) {
        // Row height is the grid's current height divided by gridHeightDivider, for example 1000 /
        // 4 = 250px; the width keeps the view's current width, which is 0 before layout.
        int height = (int) (gridView.getHeight() / gridHeightDivider);
        view.setLayoutParams(new AbsListView.LayoutParams(view.getWidth(), height));
    }

    /**
     * Single-button notice whose OK button only hides it.
     */
    public void showComingSoonPopup() {
        final Popup popup = new Popup(mContext);
        popup.setPopupTitle(mContext.getString(R.string.coming_soon));
        popup.setRightButtonText(mContext.getString(R.string.ok));
        popup.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.hide();
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return services != null ? services.size() : 0;
    }

    @Override
    public int getItemViewType(int pos) {
        // Must stay in step with onCreateViewHolder, which inflates the full-row layout only for
        // type 2.
        if(services.get(pos).isFullRow) {
            return 2;
        } else {
            return 1;
        }
    }
}
