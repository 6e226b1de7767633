/*
 * Starts the root activity under Robolectric with the tab shadows, runs the main looper for about
 * five seconds, prints the visible texts of the screen and any open dialog, then draws the screen
 * at 480 by 800 into a PNG.
 */
package com.fendavik.hfbussecond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of the start command (start.sh): launches MainActivity_Root under Robolectric as
 * the launcher would, lets its tabs start their activities, prints the texts on the screen and
 * writes target/start.png. Not run by the ordinary test command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(MainActivity_Root.class).setup().get().getWindow().getDecorView();
		// Sleeping gives worker threads such as Request's time to post results; idle then runs
		// what they posted on the paused main looper.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		print(screen);
		// A dialog has its own window outside the activity's decor view, so it is printed
		// separately.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			print(dialog.getWindow().getDecorView());
		}
		// Measured and laid out at exactly the bitmap size before drawing, so the picture fills
		// 480 by 800.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void print(View view) {
		// Invisible or gone views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
