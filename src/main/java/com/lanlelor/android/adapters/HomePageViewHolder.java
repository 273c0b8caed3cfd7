/*
 * Looks up a home-page tile's views once per inflated item so HomePageRecyclerViewAdapter can bind
 * them without repeated searches. image and imageView point to the same view, as do text and
 * textView; one reference of each pair is typed and the other is not.
 */
package com.lanlelor.android.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlelor.android.kuwwati.R;

public class HomePageViewHolder extends  RecyclerView.ViewHolder {

    public View view, parent, text, image;
    public TextView textView;
    public ImageView imageView;

    public HomePageViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        parent = view.findViewById(R.id.home_page_item_parent);
        image = view.findViewById(R.id.home_page_item_image);
        imageView = (ImageView) view.findViewById(R.id.home_page_item_image);
        textView = (TextView) view.findViewById(R.id.home_page_item_text);
        text = view.findViewById(R.id.home_page_item_text);
    }
}
