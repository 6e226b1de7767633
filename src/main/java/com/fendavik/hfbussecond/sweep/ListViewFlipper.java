/*
 * Turns horizontal finger drags on rows of a ListView into swipe events for a SweepCallback.
 * ACTION_DOWN records the start point, gets a VelocityTracker and sends FLIPPER_RESET. ACTION_MOVE
 * tracks the last X, drags the row once the finger is more than 80 px right of the start, and
 * snaps it back when the finger drifts vertically. ACTION_UP compares the drag distance with a
 * third of the row width to pick a direction. onTouch always returns false, so the ListView still
 * gets every event for its own scrolling and clicks.
 */
package com.fendavik.hfbussecond.sweep;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

public class ListViewFlipper implements OnTouchListener {
	// 当前滑动发生开始的x坐标
	private float sFirstMotionX;
	// 上次滚动的X坐标
	private float mNowMotionX, mNowMotionY;
	private float sLastMotionX;
	// 左右滑动的回调
	private SweepCallback callback;
	private List<HashMap<String, Object>> list;
	private SweepAdapter adapter;
	public static final int LEFT_TO_RIGHT = 1000;
	public static final int RIGHT_TO_LEFT = 1001;
	//恢复原样，所有的item恢复原状
	public static final int FLIPPER_RESET = 1002;
	private int testX = 0;
	private float sFirstMotionY;
	private float sMaxVelX = 0;
	private float sMaxVelY = 0;
	private VelocityTracker mVelocityTracker = null;
	public ListViewFlipper(SweepCallback callback) {
		this.callback = callback;
	}

	public boolean onTouch(View v, MotionEvent event) {
		try {

			float x = event.getX();
			float y = event.getY();
			int action = event.getActionMasked();

			// pointToPosition gives an adapter position, but getChildAt needs an index among
			// visible children, so the first visible position is subtracted: pos 12 with first
			// visible 10 gives child 2.
			int pos = ((ListView) v).pointToPosition((int) x, (int) y);
			int positionTmp=((ListView) v).getFirstVisiblePosition();
			int currPos=pos-positionTmp;
			
			View view = ((ListView) v).getChildAt(currPos);
			//触摸到listview空白区域时pointToPosition有时为0或-1
			if(view==null){
				return false;
			}
			switch (action) {
			// Starting values are reset here because one listener instance serves every row and
			// every gesture.
			case MotionEvent.ACTION_DOWN:
				// 每按下时视为重新开始一次这动操作

				sMaxVelX = 0;
				sMaxVelY = 0;
				sFirstMotionX = 0;
				// 上次滚动的X坐标
				sLastMotionX = 0;

				// 当前滑动发生开始的x坐标
				sFirstMotionX = event.getX();
				sFirstMotionY = event.getY();
				mNowMotionX = sFirstMotionX;

				if (mVelocityTracker == null) {

					mVelocityTracker = VelocityTracker.obtain();

				}
				if (callback != null) {
					// Every new touch first tells the callback to restore all rows, with the
					// touched position.
					callback.responseSweep(FLIPPER_RESET, pos);
				}
				break;
			case MotionEvent.ACTION_UP:

				// sLastMotionX is set only in ACTION_MOVE, so after a tap it is still 0. Without
				// the != 0 guard, a tap at x=400 on a 900 px row gives 0 - 400 < -300 and would
				// report a left swipe.
				if ((sLastMotionX - sFirstMotionX) < -1 * view.getWidth() / 3&&sLastMotionX!=0) {
					// 左滑回调
						view.scrollTo(0, 0);
					if (callback != null) {
						callback.responseSweep(RIGHT_TO_LEFT, pos);
					}
				} else if ((sLastMotionX - sFirstMotionX) > view.getWidth()/3) {
					// 右滑回调
					view.scrollTo(0, 0);
					if (callback != null) {
						callback.responseSweep(LEFT_TO_RIGHT, pos);
					}

				} else if ((sLastMotionX - sFirstMotionX) > -1 * view.getWidth()/3
						&& (sLastMotionX - sFirstMotionX) < 0) {
					view.scrollTo(0, 0);
				} else if ((sLastMotionX - sFirstMotionX) < view.getWidth()/3&& (sLastMotionX - sFirstMotionX) > 0) {
					view.scrollTo(0, 0);
				}
				// Short drags in either direction only snap the row back to scroll 0, with no
				// callback.
				testX = 0;
				break;
			case MotionEvent.ACTION_MOVE:

				try {
					mVelocityTracker.addMovement(event);
				} catch (NullPointerException e) {
					e.printStackTrace();
					break;
				}

				// Velocities are in pixels per second; sMaxVelX and sMaxVelY keep the largest
				// magnitude seen since ACTION_DOWN.
				mVelocityTracker.computeCurrentVelocity(1000);

				float tempVelX = mVelocityTracker.getXVelocity();
				float tempVelY = mVelocityTracker.getYVelocity();
				sMaxVelX = Math.abs(sMaxVelX) > Math.abs(tempVelX) ? Math
						.abs(sMaxVelX) : Math.abs(tempVelX);
				sMaxVelY = Math.abs(sMaxVelY) > Math.abs(tempVelY) ? Math
						.abs(sMaxVelY) : Math.abs(tempVelY);
				sLastMotionX = x;
				// The per-event delta is the previous X minus the new X, so it is negative while
				// the finger moves right.
				int mScrollX = (int) (mNowMotionX - x);
				mNowMotionX = x;
				mNowMotionY = y;
				// A drift of more than 30 px from the start Y counts as a vertical scroll, so the
				// row is reset and dragging stops.
				if (Math.abs(mNowMotionY - sFirstMotionY) > 30) {
					// 垂直滚动时取消
					view.scrollTo(0, 0);
					break;
				} else {
					if (view.getScrollX() >= 0) {
						int currentX = view.getScrollX();

					}
					try {
						if (!((sLastMotionX - sFirstMotionX) > 80)) {
							// 不向左滑动
						}

						// The row follows the finger only once the total rightward drag passes 80
						// px.
						if ((sLastMotionX - sFirstMotionX) > 80) {
							view.scrollBy(mScrollX, 0);
						}
						break;
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					}

				}

			// A second finger cancels any sweep by resetting all rows.
			case MotionEvent.ACTION_POINTER_DOWN:
				if (callback != null) {
					callback.responseSweep(FLIPPER_RESET, pos);
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
		}
		return false;
	}
}
