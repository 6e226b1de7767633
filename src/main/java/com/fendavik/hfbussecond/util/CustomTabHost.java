/*
 * TabHost that slides the newly shown tab content in from the side the user moved toward.
 */
package com.fendavik.hfbussecond.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.fendavik.hfbussecond.R;

/**
 * 切换标签时新标签页从切换方向滑入
 */
public class CustomTabHost extends TabHost {

	public CustomTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before switching; a negative old index or reselecting the same tab skips the
		// animation, and a higher new index uses slide_left_in.
		int old = getCurrentTab();
		super.setCurrentTab(index);
		View view = getCurrentView();
		if (old >= 0 && old != index && view != null) {
			view.startAnimation(AnimationUtils.loadAnimation(getContext(),
					index > old ? R.anim.slide_left_in : R.anim.slide_right_in));
		}
	}
}
