/*
 * Lays out every adapter item side by side and scrolls the row with horizontal drags. Drags change
 * mScrollX within 0 to mMaxX and request a layout; onLayout then recycles the old children by view
 * type, asks the adapter for every item again and places them shifted by mScrollX. Taps are mapped
 * to the child under the finger and reported as item clicks.
 */
package com.fendavik.hfbussecond.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向排列、可左右拖动的列表，按适配器的视图类型复用行视图
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mScrollX;
	private int mMaxX;
	/**
	 * Free views per view type, filled at the start of onLayout and emptied at its end.
	 */
	private final SparseArray<List<View>> mRecycled = new SparseArray<List<View>>();
	/**
	 * View type of each current child by index, kept parallel to the children so each is recycled
	 * into the right list.
	 */
	private final List<Integer> mTypes = new ArrayList<Integer>();
	private final GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mScrollX = 0;
			requestLayout();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouchEvent return true, so the move and up
				// events of the gesture still reach this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is positive when the finger moves left; the sum is clamped, e.g. mMaxX 120
				// and mScrollX 100 with dx 40 gives 120.
				mScrollX = Math.max(0, Math.min(mMaxX, mScrollX + (int) dx));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// The child index equals the adapter position because every item is added
						// as a child in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// adapter must not be null; the observer makes data changes trigger a relayout.
		mAdapter.registerDataSetObserver(mObserver);
		mScrollX = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		for (int i = 0; i < getChildCount(); i++) {
			int type = mTypes.get(i);
			if (mRecycled.get(type) == null) {
				mRecycled.put(type, new ArrayList<View>());
			}
			mRecycled.get(type).add(getChildAt(i));
		}
		removeAllViewsInLayout();
		mTypes.clear();
		if (mAdapter == null) {
			return;
		}
		int left = 0;
		int height = b - t;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mTypes.add(mAdapter.getItemViewType(i));
			List<View> free = mRecycled.get(mTypes.get(i));
			View child = mAdapter.getView(i, free == null || free.isEmpty() ? null : free.remove(0), this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(left - mScrollX, 0, left - mScrollX + child.getMeasuredWidth(), height);
			left += child.getMeasuredWidth();
		}
		// How far the content can scroll, e.g. three 200-pixel items in a 480-pixel view give 120;
		// narrower content gives 0.
		mMaxX = Math.max(0, left - (r - l));
		mRecycled.clear();
	}
}
