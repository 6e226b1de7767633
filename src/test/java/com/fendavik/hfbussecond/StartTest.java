/*
 * Tests the root screen, the intro, the offline-data prompt and theme switching, with the three
 * shadows enabled so tab activities are really created under MainActivity_Root. The file also
 * holds the waiting helpers the other test classes import. waitFor polls a condition while idling
 * the main looper. started drains started intents up to the wanted screen, and tasksDone waits
 * behind the AsyncTask serial executor. Each test builds a fresh root with launch(), and the
 * server from server() answers the app's network requests.
 */
package com.fendavik.hfbussecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The start: root tabs, the intro, the offline-data version prompt and the themes (jobs 1, 2, 14). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	// Polls up to 400 times, sleeping 50 ms and running the main looper's pending work each time,
	// so background threads get about 20 seconds to post results; a condition already true returns
	// without sleeping, and one still false fails the final assert.
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The first screen of that class the app has started (waiting for one), dropping those before it. */
	static Intent started(Class<?> screen) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Waits for at least one started intent, then discards intents for other screens; if none
		// matches, the whole queue is consumed and the test fails.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			// Intents with no component are skipped rather than compared.
			if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError(screen.getName() + " not started");
	}

	/**
	 * Waits until the background tasks started so far have finished, by queueing a mark behind them
	 * on the tasks' serial executor, and hands their results back.
	 */
	static void tasksDone() throws InterruptedException {
		java.util.concurrent.CountDownLatch behind = new java.util.concurrent.CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so the countdown runs only
		// after every task queued before it; tasks on other executors are not covered.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(behind::countDown);
		assertTrue(behind.await(20, java.util.concurrent.TimeUnit.SECONDS));
		// Idling afterwards runs the callbacks that the finished tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Back only warns, again after each wait of over three seconds (twice here), and a quick
	 * second press leaves the app.
	 */
	static void backWarnsAfterEachWaitAndExitsOnAQuickSecondPress(Activity screen) throws InterruptedException {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Pauses of 4 s follow the first two presses, so presses two and three each come after the
		// three-second window and only warn again; the third pause is 0, so the fourth press falls
		// inside the window and finishes.
		for (int i = 0; i < 3; i++) {
			// Reset so that each check sees the toast of this press, not an earlier one.
			ShadowToast.reset();
			screen.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			Thread.sleep(i < 2 ? 4000 : 0);
		}
		assertFalse(screen.isFinishing());
		screen.dispatchKeyEvent(back);
		assertTrue(screen.isFinishing());
		// Leaving also kills the process, as ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private static MainActivity_Root launch() {
		return Robolectric.buildActivity(MainActivity_Root.class).setup().get();
	}

	@Test
	public void rootShowsThreeTabsAndTheTransferScreen() {
		MainActivity_Root root = launch();
		TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
		assertEquals(3, tabs.getTabWidget().getTabCount());
		// With the local activity manager shadowed, the first tab holds a real
		// BusSearchMainActivity, itself a tab host whose current tab is the transfer screen.
		BusSearchMainActivity search = (BusSearchMainActivity) root.getLocalActivityManager().getCurrentActivity();
		assertTrue(search.getLocalActivityManager().getCurrentActivity() instanceof ChangeLineActivity);
		View refresh = root.findViewById(R.id.refresh_btn);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		tabs.setCurrentTab(1);
		assertTrue(root.getLocalActivityManager().getCurrentActivity() instanceof PersonalCenterActivity);
		// The refresh button belongs to the root and is shown only on tab 0.
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		tabs.setCurrentTab(0);
		assertEquals(View.VISIBLE, refresh.getVisibility());
	}

	@Test
	public void introIsShownOnTheFirstLaunchOnly() {
		launch();
		// The queue is drained after the first launch so the second launch's intents are checked
		// alone; both launches share the same app data.
		assertEquals(IntroduceActivity.class.getName(), nextStarted().getComponent().getClassName());
		while (nextStarted() != null) {
		}
		launch();
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			assertFalse(IntroduceActivity.class.getName().equals(i.getComponent().getClassName()));
		}
	}

	// Sends down, move and up events 10 ms apart at y 300; as the tests below show, moving from x
	// 400 to 100 turns to the next page, and moving back turns to the previous one.
	private static void fling(Activity activity, View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		MotionEvent[] events = { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0),
				MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0),
				MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 300, 0) };
		for (MotionEvent e : events) {
			view.dispatchTouchEvent(e);
		}
	}

	@Test
	public void introPagesFollowFlingsAndTheLastOneCloses() {
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) intro.findViewById(R.id.viewflipper);
		android.view.ViewGroup dots = (android.view.ViewGroup) intro.findViewById(R.id.viewGroup);
		assertEquals(4, dots.getChildCount());
		// Each left fling advances one page, marks that page's dot as selected and shows dot 0 as
		// normal.
		for (int page = 1; page < 4; page++) {
			fling(intro, pages, 400, 100);
			assertEquals(page, pages.getDisplayedChild());
			assertEquals(R.drawable.dot_selected, shadowOf(((android.widget.ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.dot_normal, shadowOf(((android.widget.ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		}
		// From page 3 a right fling returns to page 2; two left flings then reach page 3 and pass
		// the last page, which finishes the intro.
		fling(intro, pages, 100, 400);
		assertEquals(2, pages.getDisplayedChild());
		fling(intro, pages, 400, 100);
		fling(intro, pages, 400, 100);
		assertTrue(intro.isFinishing());

		IntroduceActivity skipped = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
		skipped.findViewById(R.id.what_new_skip).performClick();
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void helpTappedTwiceLeavesAnIntroThatTurnsItsOwnPages() throws Exception {
		Activity settings = settingsOf(launch());
		while (nextStarted() != null) {
		}
		settings.findViewById(R.id.help_btn).performClick();
		settings.findViewById(R.id.help_btn).performClick();
		// Two taps start two intros; the second is closed with skip, and the first must still turn
		// its pages.
		IntroduceActivity under = Robolectric.buildActivity(IntroduceActivity.class, started(IntroduceActivity.class)).setup().get();
		Robolectric.buildActivity(IntroduceActivity.class, started(IntroduceActivity.class)).setup().get().findViewById(R.id.what_new_skip).performClick();
		ViewFlipper pages = (ViewFlipper) under.findViewById(R.id.viewflipper);
		fling(under, pages, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
	}

	@Test
	public void newerOfflineDataOnTheServerPromptsAnUpdate() throws Exception {
		launch();
		// The prompt comes from an asynchronous version check against the server, hence the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("离线数据有更新，是否立即更新？", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
		while (nextStarted() != null) {
		}
		TextView update = (TextView) prompt.findViewById(R.id.btn_ok);
		assertEquals("马上更新", update.getText().toString());
		update.performClick();
		Intent intent = started(OfflineDataActivity.class);
		// The intent carries exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag bits.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());

		ShadowDialog.reset();
		// With VERSION_CODE 1 stored, no prompt may appear; ShadowDialog was reset first, so a
		// null latest dialog proves none was shown after the check's tasks finished.
		app.getSharedPreferences("DATA_VERSION", 0).edit().putInt("VERSION_CODE", 1).commit();
		launch();
		tasksDone();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pickedThemeRestartsTheAppInIt() throws Exception {
		MainActivity_Root root = launch();
		((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		SettingActivity settings = (SettingActivity) root.getLocalActivityManager().getCurrentActivity();
		settings.findViewById(R.id.settheme).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pink).performClick();
		// The chosen theme is stored as its style resource id under CURRENT_THEME.
		assertEquals(R.style.AppTheme_Pink, app.getSharedPreferences("THEME", 0).getInt("CURRENT_THEME", -1));
		Intent restart = started(MainActivity_Root.class);
		assertTrue(settings.isFinishing());
		// The root rebuilt from the restart intent must use the stored theme, seen in the first
		// tab title's colour and the theme name on the settings tab.
		MainActivity_Root pink = Robolectric.buildActivity(MainActivity_Root.class, restart).setup().get();
		BusSearchMainActivity search = (BusSearchMainActivity) pink.getLocalActivityManager().getCurrentActivity();
		TextView title = (TextView) ((android.view.ViewGroup) search.findViewById(android.R.id.tabs)).getChildAt(0).findViewById(R.id.title);
		assertEquals(app.getResources().getColor(R.color.home_tab_selected_pink), title.getCurrentTextColor());
		assertEquals("樱桃红", ((TextView) settingsOf(pink).findViewById(R.id.current_theme)).getText().toString());
	}

	@Test
	public void theServerPingsStopWhenTheRootIsDestroyed() throws Exception {
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		org.robolectric.android.controller.ActivityController<MainActivity_Root> root = Robolectric.buildActivity(MainActivity_Root.class);
		// The new Timer thread already exists after buildActivity, before any lifecycle call, and
		// it is told apart from older threads by the set taken before.
		Thread pings = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
		// Destroying the root must stop the timer, so that its thread ends within the 5 s join.
		root.setup().destroy();
		pings.join(5000);
		assertFalse(pings.isAlive());
	}

	private static Activity settingsOf(MainActivity_Root root) {
		((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		return root.getLocalActivityManager().getCurrentActivity();
	}
}
