/*
 * Adding no @Implementation methods means no TabHost or TabSpec call is intercepted; the tests
 * enable these through @Config, together with ShadowLocalActivityManager.
 */
package com.fendavik.hfbussecond;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host part: lets the platform's own TabHost and TabSpec code run in place of Robolectric's
 * recording shadows, so tabs start their activities through the LocalActivityManager.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
