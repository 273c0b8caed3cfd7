/*
 * Adds a list of comment objects to a layout in blocks of five, loading the next block whenever
 * the page's scroll view reports a position of 200 or less. The constructor clears the layout,
 * registers itself as that scroll view's listener and shows the first block. reset clears the
 * layout and unregisters; after it no block may be loaded, because the list is gone.
 */
package com.lanlelor.android.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanlelor.android.kuwwati.R;
import com.lanlelor.android.raw.Listeners.ScrollViewStateChanged;
import com.lanlelor.android.raw.database.Comments;
import com.lanlelor.android.raw.database.User;
import com.lanlelor.android.widgets.Comment;
import com.lanlelor.android.widgets.MYScrollView;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

public class InflateCommentsUtils implements ScrollViewStateChanged {
	/**
	 * Index of the next comment to show. It advances by inflationNumber per block even when fewer
	 * comments remain.
	 */
	private int cursor = 0;
	private int inflationNumber = 5;
	private MYScrollView scrollView; 
	private ViewGroup parentLayout;
	private Activity mContext;
	private List<ParseObject>list;	
	
	public InflateCommentsUtils(Activity context, ViewGroup parentLayout, List<ParseObject>list) {
		mContext = context;
		this.parentLayout = parentLayout;
		this.parentLayout.removeAllViews();
		this.list = list;
		// The activity must contain a MYScrollView with this id, or this cast or the call after it
		// fails.
		scrollView = (MYScrollView) context.findViewById(R.id.profs_page_scroll_view);
		scrollView.setScrollViewStateChanged(this);
		inflateCommentBlock();
	}
	
	public void reset() {
		parentLayout.removeAllViews();
		list = null;
		scrollView.setScrollViewStateChanged(null);		
	}
	
	/**
	 * Skips comments that have no poster. When the signed-in user has a professional object, the
	 * comment's own fullName is shown if present; otherwise the poster's full name is shown.
	 */
	public void inflate(ParseUser poster, ParseObject comment) {
		if (poster == null) {
			return;
		}
		
		Comment c = new Comment(mContext);
		c.setImageUrl(poster.getString(User.userImage), R.drawable.user_default_pic);
		if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getParseObject(User.professional_obj) != null) {
			if (comment.has(Comments.fullName)) {
				c.setNameValue(comment.getString(Comments.fullName));
			} else {
				c.setNameValue(poster.getString(User.fullname));
			}
		} else {
			c.setNameValue(poster.getString(User.fullname));
		}
		
		c.setCommentValue(comment.getString(Comments.message));
		c.setDateObject(comment.getCreatedAt());
		c.addView(parentLayout);
	}
	
	public void inflateCommentBlock() {
		int inflationSize = 0;
		// With 12 comments: cursor 0 shows 0-4, cursor 5 shows 5-9, and cursor 10 shows 10-11 and
		// then becomes 15. Later calls cap the end at 12, so the loop does not run and cursor
		// stays at 15.
		if(cursor+inflationNumber > list.size()) { 
			inflationSize = list.size();
		} else {
			inflationSize = cursor + inflationNumber;
		}
		for(int i = cursor; i < inflationSize; i++) {
			inflate(list.get(i).getParseUser(Comments.user_obj), list.get(i));
			// Because cursor only advances inside the loop, an empty block, such as one from an
			// empty list, leaves cursor unchanged.
			if(i == inflationSize-1) {
				cursor = cursor + inflationNumber;
			}
		}
	}
	
	@Override
	public void scrollStateChanged(int y) {
		if (y <= 200) {
			inflateCommentBlock();	
		}
	}
}
