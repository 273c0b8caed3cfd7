/*
 * A LinearLayoutManager whose smooth scroll takes time in proportion to distance, 200 ms for each
 * first-child width. smoothScrollToPosition builds a SmoothScroller sized by the current first
 * child and ignores targets past the last item.
 */
package com.synonix.multicarousel;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MyLinearLayoutManager extends LinearLayoutManager {
	private Context mContext;
	private final int duration = 200;

	public MyLinearLayoutManager(Context context) {
		super(context);
		mContext = context;
	}

	public MyLinearLayoutManager(Context context, int orientation,
			boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		mContext = context;
	}

	public MyLinearLayoutManager(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		mContext = context;
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
			RecyclerView.State state) {
		int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
		return scrolled;
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView,
			RecyclerView.State state, final int position) {
		// Targets at or beyond the item count return without scrolling.
		if (position >= getItemCount())
			return;

		int distance = recyclerView.getChildAt(0).getWidth();

		SmoothScroller linearSmoothScroller = new SmoothScroller(
				recyclerView.getContext(), distance);
		linearSmoothScroller.setTargetPosition(position);
		startSmoothScroll(linearSmoothScroller);
	}

	private class SmoothScroller extends LinearSmoothScroller {
		private final float distanceInPixels;

		public SmoothScroller(Context context, int distance) {
			super(context);
			distanceInPixels = distance;
		}

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition) {
			// Direction comes from the enclosing layout manager, so scrolling follows its
			// orientation and reverse setting.
			return MyLinearLayoutManager.this
					.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		protected int calculateTimeForScrolling(int dx) {
			// With 300 px children, a 450 px move gives a proportion of 1.5 and therefore 300 ms.
			float proportion = (float) dx / distanceInPixels;
			return (int) (duration * proportion);
		}
	}

}
