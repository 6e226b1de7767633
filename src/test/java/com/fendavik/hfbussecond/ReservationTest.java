/*
 * Drives the reservation screens and the reminder service end to end against the local transit
 * server that is started before each test. The list's add button starts the detail screen. The
 * detail screen's RESULT_OK is handed back to the list with receiveResult, after which the list
 * shows the saved row. Every server round trip is awaited through answered(), which polls until no
 * progress dialog is showing. The second test saves a reservation straight through the Hessian
 * user service, then reports a bus one stop away and lets ReservationService raise its alert,
 * vibration and sound.
 */
package com.fendavik.hfbussecond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ReservationService;

import java.time.LocalDate;
import java.util.Timer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bus reservations: the list, the detail screen and the reservation service (job 13). */
@RunWith(RobolectricTestRunner.class)
public class ReservationTest {

	/**
	 * Cast so the tests can set the signed-in user name and reach the Hessian proxy factory,
	 * neither of which the plain Application offers.
	 */
	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Runs before every test: the server itself starts once per JVM, but each call restores
		// buses.txt, so bus reports written by one test do not carry into the next.
		TestServer.start();
	}

	/** Waits until the request behind the progress dialog has been answered. */
	private static void answered() throws InterruptedException {
		// Returns as soon as the latest dialog is not a showing progress dialog, so it returns at
		// once when no progress dialog has been shown yet; waitFor fails the test after about 20
		// seconds.
		StartTest.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the adapter holds exactly one reservation, then has Robolectric build the
	 * ListView's child views, so that getChildAt(0) is the first row.
	 */
	private static View row(ListView rows) throws InterruptedException {
		StartTest.waitFor(() -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).populateItems();
		return rows.getChildAt(0);
	}

	@Test
	public void reservationIsCreatedListedSwitchedEditedAndDeleted() throws Exception {
		app.setUserName("rider11");
		// setup() runs the lifecycle up to resumed; the list then asks the server for rider11's
		// reservations, and the empty adapter shows this user starts with none.
		ReservationActivity list = Robolectric.buildActivity(ReservationActivity.class).setup().get();
		answered();
		ListView rows = (ListView) list.findViewById(R.id.reservation_list);
		assertEquals(0, rows.getAdapter().getCount());
		list.findViewById(R.id.add_reservation).performClick();
		// The add intent is kept: it builds the detail screen and later serves as the request
		// intent in receiveResult.
		Intent add = shadowOf(list).getNextStartedActivity();
		ReservationDetailActivity detail = Robolectric.buildActivity(ReservationDetailActivity.class, add).setup().get();
		((EditText) detail.findViewById(R.id.edit_line)).setText("1");
		detail.findViewById(R.id.reservation_search_btn).performClick();
		answered();
		Spinner stops = (Spinner) detail.findViewById(R.id.station_spinner);
		assertEquals("西门", stops.getItemAtPosition(0));
		// The direction switch makes the start label 东门; the edit part below confirms that the
		// saved direction also lists 东门 first.
		detail.findViewById(R.id.qiehuan).performClick();
		assertEquals("东门", text(detail.getWindow().getDecorView(), R.id.start_station));
		// Position 1 is chosen for both the stop and the distance spinner; the row later reads
		// 科技馆2站提醒, and position 2 in the edit gives 科技馆3站提醒.
		stops.setSelection(1);
		((Spinner) detail.findViewById(R.id.station_dis_spinner)).setSelection(1);
		detail.findViewById(R.id.timeBtn).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The time goes through the dialog's updateTime and positive button, so the activity's own
		// listener receives 7:30, which the row shows as 07:30.
		time.updateTime(7, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		detail.findViewById(R.id.repeatBtn).performClick();
		AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checking items 0 and 2 of the repeat list yields 周1,周3 in the row.
		days.getListView().performItemClick(null, 0, 0);
		days.getListView().performItemClick(null, 2, 2);
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted before the start and confirm buttons are pressed.
		shadowOf(Looper.getMainLooper()).idle();
		detail.findViewById(R.id.reservation_start_btn).performClick();
		detail.findViewById(R.id.reservation_confirm).performClick();
		answered();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// The detail screen's result is handed to the list by hand, with the add intent as the
		// request, because the two activities were built separately.
		shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
		View row = row(rows);
		assertEquals("科技馆2站提醒", text(row, R.id.tixing));
		assertEquals("东门到西门", text(row, R.id.fangxiang));
		assertEquals("07:30", text(row, R.id.time));
		assertEquals("周1,周3", text(row, R.id.date));
		assertEquals("1", text(row, R.id.line_name));
		// While the reservation is on, the button reads 停用; after the toggle is answered, the
		// repopulated row reads 启用.
		Button onOff = (Button) row.findViewById(R.id.reservation_listitem_btn);
		assertEquals("停用", onOff.getText().toString());
		onOff.performClick();
		answered();
		// The row is fetched again so the text is read from freshly populated children, not the
		// view read before the toggle.
		assertEquals("启用", text(row(rows), R.id.reservation_listitem_btn));

		shadowOf(rows).performItemClick(0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		// Tapping the row started this editor for the saved reservation; building it loads the
		// line's stops again, hence the wait.
		ReservationDetailActivity editing = Robolectric.buildActivity(ReservationDetailActivity.class, edit).setup().get();
		answered();
		// The saved stop is preselected, and the stop list starts at 东门, so the saved direction is
		// kept.
		assertEquals("科技馆", ((Spinner) editing.findViewById(R.id.station_spinner)).getSelectedItem());
		assertEquals("东门", ((Spinner) editing.findViewById(R.id.station_spinner)).getItemAtPosition(0));
		editing.findViewById(R.id.timeBtn).performClick();
		ShadowTimePickerDialog opened = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		// The hour and minute are plain ints, so the saved 07:30 reads 7:30 here.
		assertEquals("7:30", opened.getHourOfDay() + ":" + opened.getMinute());
		// Dismissed without confirming, so the time stays as saved.
		ShadowDialog.getLatestDialog().dismiss();
		((Spinner) editing.findViewById(R.id.station_dis_spinner)).setSelection(2);
		editing.findViewById(R.id.reservation_confirm).performClick();
		answered();
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
		assertEquals("科技馆3站提醒", text(row(rows), R.id.tixing));
		assertEquals("东门到西门", text(row(rows), R.id.fangxiang));

		// Calls the list's long-click listener directly for row 0, which opens the delete prompt.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("是否删除该预约提醒？", text(prompt.getWindow().getDecorView(), R.id.tv_message));
		prompt.findViewById(R.id.btn_ok).performClick();
		// After the delete is answered the adapter is empty, so rider11 is left with no
		// reservations.
		answered();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void serviceAlertsWhenABusComesWithinTheChosenStops() throws Exception {
		// LocalDate numbers the days from 1 for Monday to 7 for Sunday, the numbering of the 周1
		// and 周3 labels above, so the reservation repeats today.
		String today = String.valueOf(LocalDate.now().getDayOfWeek().getValue());
		UserManagerService users = (UserManagerService) app.getHessianFactory().create(UserManagerService.class,
				"http://transit-info.example/Kljtxxfww_1_0_v/hessian/userManagerService", app.getClassLoader());
		// 1路 towards 西门, 科技馆 is its second stop; a bus waits at the first
		users.saveGjcgz("YOUR_HOSTNAME", "YOUR_ACCESS_KEY", "", "rider12", "1路", "1", "5", "1",
				new String[] { today }, new String[] { "00:00" }, "12", "科技馆", "1");
		TestServer.buses("1路 1 1");
		app.setUserName("rider12");
		// create() starts the service's timer, which polls the server off the main thread; waitFor
		// idles the main looper so the dialog the service posts can show.
		ReservationService service = Robolectric.buildService(ReservationService.class).create().get();
		StartTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((Timer) ReflectionHelpers.getField(service, "timer")).cancel();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("1路距科技馆还有1站，请准备乘车", text(alert.getWindow().getDecorView(), R.id.tv_alert));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(3000, shadowOf(vibrator).getMilliseconds());
		// The SoundPool is read by reflection to confirm that the reminder sound resource was
		// played.
		SoundPool sound = ReflectionHelpers.getField(service, "soundPool");
		assertTrue(shadowOf(sound).wasResourcePlayed(R.raw.reservationreminding));
		// The dismiss button must both close the dialog and stop the vibration.
		alert.findViewById(R.id.btn_iknow).performClick();
		assertTrue(!alert.isShowing() && !shadowOf(vibrator).isVibrating());
	}
}
