/*
 * Covers arrival reminders: the list screen, the per-reminder setting screen, and
 * ArrivalremindService, which watches GPS locations and alerts near a stored station. Reminders
 * are written through the app's BusDal, and both the screens and the service read them from there.
 * The service is built with Robolectric's ServiceController, and locations are pushed through the
 * shadow LocationManager with timestamps 20 s apart, then the main looper is idled so listeners
 * run. Rows are checked by index in insertion order.
 */
package com.fendavik.hfbussecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.Constant;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Arrival reminders: the list, the setting screen and the reminder service (job 12). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();

	/** Stores a reminder as the line map and the plan detail do. */
	private void remind(String line, String station, String direction, String lat, String lon) {
		// Constant.arrivalremind is one shared static object, so each call overwrites the fields
		// of the previous reminder before inserting it.
		Arrivalreminding a = Constant.arrivalremind;
		a.setLinename(line);
		a.setStationname(station);
		a.setLinedirection(direction);
		a.setStationlat(lat);
		a.setStationlon(lon);
		// Every reminder starts at 1000 m and switched on.
		a.setDistance("1000");
		a.setIsreminde("1");
		a.setCreatetime("2026-12-16 08:00:00");
		app.getBusDal().insertArrivalreminding(a);
	}

	private List<Map<String, Object>> stored() {
		// Rows come back in insertion order, so index 0 is the first reminder created in the test.
		return app.getBusDal().getallArrivalreminding();
	}

	@Test
	public void remindersAreListedSwitchedAndSet() {
		remind("1路", "科技馆", "东门", "31.83", "117.252");
		remind("3路", "南站", "南站", "31.814", "117.252");
		ArrivalRemindingActivity list = Robolectric.buildActivity(ArrivalRemindingActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_arrivelreminding);
		// tv_remind stays hidden while there are reminders to list.
		assertEquals(View.GONE, list.findViewById(R.id.tv_remind).getVisibility());
		ListAdapter adapter = rows.getAdapter();
		View row = adapter.getView(0, null, rows);
		assertEquals("科技馆", ((TextView) row.findViewById(R.id.tv_stationname)).getText().toString());
		// the row view is reused for the second reminder: binding writes nothing, a tap switches the one shown
		adapter.getView(1, row, rows);
		// Binding the reused row for the second reminder must not start the service or change any
		// row.
		assertNull(shadowOf(app).getNextStartedService());
		CheckBox box = (CheckBox) row.findViewById(R.id.cb_isremind);
		box.performClick();
		assertEquals("1", stored().get(0).get("isreminde"));
		// The tap turned off the second reminder (南站), the one the reused row now shows, and left
		// the first one on.
		assertEquals("0", stored().get(1).get("isreminde"));
		adapter.getView(1, row, rows);
		// Binding again reads the stored "0", so the box shows unchecked.
		assertFalse(box.isChecked());
		box.performClick();
		assertEquals("1", stored().get(1).get("isreminde"));
		// Turning a reminder on starts the service.
		assertEquals(ArrivalremindService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// The shadow list needs its items populated before it can perform an item click.
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		ArrivalRemindingSettingActivity setting = Robolectric.buildActivity(ArrivalRemindingSettingActivity.class, open).setup().get();
		// A second screen on the same intent is kept to delete the reminder after the first screen
		// has saved it.
		ArrivalRemindingSettingActivity stale = Robolectric.buildActivity(ArrivalRemindingSettingActivity.class, open).setup().get();
		assertEquals("南站", ((TextView) setting.findViewById(R.id.tv_station)).getText().toString());
		// The 1 km choice is disabled because it is the reminder's current distance.
		assertFalse(setting.findViewById(R.id.tv_1k).isEnabled());
		setting.findViewById(R.id.tv_1k5).performClick();
		setting.findViewById(R.id.btn_ar_save).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1500", stored().get(1).get("distance"));
		// Saving sets result code 1005, which the list treats as a reason to reload.
		assertEquals(1005, shadowOf(setting).getResultCode());
		stale.findViewById(R.id.btn_ar_delete).performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// The stale screen still deletes the reminder, leaving one row.
		assertEquals(1, stored().size());
		// a second screen on the deleted reminder changes no row
		ArrivalRemindingSettingActivity gone = Robolectric.buildActivity(ArrivalRemindingSettingActivity.class, open).setup().get();
		gone.findViewById(R.id.btn_ar_save).performClick();
		assertEquals("保存失败！", ShadowToast.getTextOfLatestToast());
		// A new screen is built because the save screen above is not reused for the delete check.
		gone = Robolectric.buildActivity(ArrivalRemindingSettingActivity.class, open).setup().get();
		gone.findViewById(R.id.btn_ar_delete).performClick();
		assertEquals("删除失败！", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(open, 1005, null);
		// Delivering result 1005 makes the list reload, down to one row.
		assertEquals(1, adapter.getCount());
	}

	/**
	 * Advanced by 20 s per location update so each one is newer than the last.
	 */
	private long time = System.currentTimeMillis();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** The reminder service as the app starts it, with its alert sound known to the player. */
	private ServiceController<ArrivalremindService> service() {
		// The alert sound's resource URI is registered with a 500 ms duration so the shadow player
		// has media info for it; only create() runs, so onStartCommand is never called.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.arrivalreminding),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		return Robolectric.buildService(ArrivalremindService.class).create();
	}

	/** A fix from the provider the service listens to, 20 s after the last. */
	private void fix(double lat, double lon) {
		Location at = new Location(LocationManager.GPS_PROVIDER);
		at.setLatitude(lat);
		at.setLongitude(lon);
		at.setTime(time += 20000);
		// Elapsed realtime is set as well as the wall time, in nanoseconds, matching the 20 s
		// step.
		at.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(locations).simulateLocation(at);
		// Location listeners run on the main looper, so it is idled before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceAlertsNearTheStationAndIKnowSwitchesThatReminderOff() {
		remind("1路", "科技馆", "东门", "31.83", "117.252");
		remind("2路", "北城", "北城", "31.846", "117.236");
		ArrivalremindService service = service().get();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// About 3 km west of 科技馆, so no alert is shown.
		fix(31.83, 117.22);
		assertNull(ShadowDialog.getLatestDialog());
		fix(31.8305, 117.2515);
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("[科技馆]马上到了，请做好下车准备！", ((TextView) alert.findViewById(R.id.tv_alert)).getText().toString());
		assertTrue(shadowOf(vibrator).isVibrating());
		// The alert vibrates for 7000 ms and plays the sound through the service's mplayer field.
		assertEquals(7000, shadowOf(vibrator).getMilliseconds());
		MediaPlayer sound = ReflectionHelpers.getField(service, "mplayer");
		assertTrue(sound.isPlaying());
		alert.findViewById(R.id.btn_iknow).performClick();
		assertFalse(alert.isShowing());
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals("0", stored().get(0).get("isreminde"));
		assertEquals("1", stored().get(1).get("isreminde"));
		fix(31.8305, 117.2515);
		// The same nearby location no longer alerts, because that reminder is now off.
		assertFalse(alert.isShowing());
	}

	@Test
	public void iKnowSilencesTheSoundOfEveryFixNearTheStation() {
		remind("1路", "科技馆", "东门", "31.83", "117.252");
		ArrivalremindService service = service().get();
		fix(31.8305, 117.2515);
		MediaPlayer first = ReflectionHelpers.getField(service, "mplayer");
		fix(31.8307, 117.2517);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_iknow).performClick();
		assertFalse(first.isPlaying());
	}

	@Test
	public void stoppedServiceNoLongerAlerts() {
		remind("1路", "科技馆", "东门", "31.83", "117.252");
		// Destroying the service removes its location listener, so a nearby location brings no
		// dialog.
		service().destroy();
		fix(31.8305, 117.2515);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
