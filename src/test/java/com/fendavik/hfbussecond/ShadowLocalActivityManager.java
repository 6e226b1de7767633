/*
 * Lets tab content activities be really built and run through their lifecycle under Robolectric.
 * startActivity builds each id's activity once through an ActivityController kept in started and
 * gives it the manager's parent as its parent; switching to another id pauses the old current one.
 * dispatchResume and dispatchPause, called as the hosting activity resumes and pauses, set active
 * and resume or pause the current child. The resumed flag makes each resume or pause happen once
 * per transition, however often the calls repeat.
 */
package com.fendavik.hfbussecond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: starts a tab's activity with Robolectric as the platform would, as a child of the tab
 * activity, and pauses and resumes the current one as the tabs change and the parent pauses.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager real;
	/**
	 * One controller per tab id, so returning to a tab reuses its activity and keeps its state.
	 */
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	/**
	 * True between the host's dispatchResume and dispatchPause; a tab started meanwhile is resumed
	 * at once.
	 */
	private boolean active;
	/**
	 * Whether the current child is resumed; it keeps resume and pause calls paired.
	 */
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (!id.equals(currentId)) {
			pauseCurrent();
		}
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			// The intent must name a component; its class name is loaded and must be an Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			controller = Robolectric.buildActivity(type, intent);
			// mParent is the platform's private field holding the hosting activity, read by
			// reflection so the child's getParent() returns it.
			shadowOf(controller.get()).setParent((Activity) ReflectionHelpers.getField(real, "mParent"));
			// A new child is left started; it is resumed below only when the host is active.
			controller.create().start().postCreate(null);
			started.put(id, controller);
		}
		currentId = id;
		if (active) {
			dispatchResume();
		}
		return controller.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		return started.containsKey(id) ? started.get(id).get() : null;
	}

	@Implementation
	protected void dispatchResume() {
		active = true;
		if (currentId != null && !resumed) {
			started.get(currentId).resume();
			resumed = true;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		active = false;
		pauseCurrent();
	}

	private void pauseCurrent() {
		if (currentId != null && resumed) {
			started.get(currentId).pause();
			resumed = false;
		}
	}
}
