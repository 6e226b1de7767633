/*
 * Exercises the transfer tab under the real tab hosts: nearby lines from a simulated location, the
 * start and end pickers with search, history, favourites and map picking, trip planning online and
 * offline, and a plan's detail on its map. start() builds the root, takes the transfer screen from
 * the nested tab managers, clears the launch intents and fixes the location at 中心广场 with two buses
 * reported. Screens the app starts are built by the test from their intents, and results are
 * handed back by hand through answer(). Favourites are saved straight through the Hessian service.
 */
package com.fendavik.hfbussecond;

import static com.fendavik.hfbussecond.StartTest.started;
import static com.fendavik.hfbussecond.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.util.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Nearby lines, choosing start and end, planning a trip and a plan's detail (jobs 3 to 6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
public class TransferTest {

	// Address the favourites proxy is built against; the same string is also passed as an argument
	// to the save and read calls.
	private static final String FAVOURITES = "http://transit-info.example/Kljtxxfww_1_0_v/hessian/busTUserFavoriteOpenAPI";
	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();
	private BusSearchMainActivity search;
	private ChangeLineActivity transfer;

	/** The app started from its launcher, its transfer tab located next to 中心广场. */
	@Before
	public void start() throws Exception {
		TestServer.start();
		// Two reports in direction 0, 1路 at stop 1 and 2路 at stop 2; the nearby list and the plan
		// steps' nearest-bus distances read from them.
		TestServer.buses("1路 0 1", "2路 0 2");
		MainActivity_Root root = Robolectric.buildActivity(MainActivity_Root.class).setup().get();
		search = (BusSearchMainActivity) root.getLocalActivityManager().getCurrentActivity();
		transfer = (ChangeLineActivity) search.getLocalActivityManager().getCurrentActivity();
		// Drains the intents started during launch, such as the intro, so started() finds only the
		// ones each test triggers.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		locate(31.82802, 117.24156);
		waitFor(() -> list(transfer, R.id.list_lines).getCount() == 2);
	}

	private void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the location listeners and whatever they post before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private UserManagerService users() throws Exception {
		return (UserManagerService) app.getHessianFactory().create(UserManagerService.class, FAVOURITES, app.getClassLoader());
	}

	// Measures, lays out and draws the whole window at 480 by 800 pixels, so lists and maps have a
	// size; the touch coordinates used in the map tests depend on this size.
	private static void laidOut(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		screen.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	// All events share one timestamp, so a DOWN and UP pair is a tap with no delay between them.
	private static void touch(View view, float x, float y, int... actions) {
		long t = SystemClock.uptimeMillis();
		for (int action : actions) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
	}

	/** Opens the start (101) or end (102) picker from the transfer tab. */
	private EditTextActivity picker(int requestCode) throws Exception {
		// Request code 101 opens the start field's picker and any other the end field's; the
		// picker learns which through the iswhichEdit extra.
		transfer.findViewById(requestCode == 101 ? R.id.station_one : R.id.station_two).performClick();
		Intent request = started(EditTextActivity.class);
		assertEquals(requestCode == 101 ? "stationone" : "stationtwo", request.getStringExtra("iswhichEdit"));
		return Robolectric.buildActivity(EditTextActivity.class, request).setup().get();
	}

	/** The picker's result goes back as the platform hands it: to the tab host, then to the tab. */
	private void answer(Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker's own intent is used as the request and the result goes to search, the
		// activity hosting the transfer tab, which must pass it on to that tab.
		shadowOf(search).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private EditTextActivity typed(int requestCode, String place) throws Exception {
		EditTextActivity edit = picker(requestCode);
		((TextView) edit.findViewById(R.id.station)).setText(place);
		// Typing sends a place search to the server; the wait ends once a result is listed.
		waitFor(() -> list(edit, R.id.stationList).getAdapter().getCount() > 0);
		return edit;
	}

	private void choose(int requestCode, String place) throws Exception {
		EditTextActivity edit = typed(requestCode, place);
		list(edit, R.id.stationList).performItemClick(null, 0, 0);
		answer(edit);
	}

	/** The plans from 中心广场 to 大学城, through the search button. */
	private ChangeLineDetailActivity plans() throws Exception {
		// Only the end is chosen; the start stays at the located position.
		choose(102, "大学城");
		transfer.findViewById(R.id.search).performClick();
		return Robolectric.buildActivity(ChangeLineDetailActivity.class, started(ChangeLineDetailActivity.class)).setup().get();
	}

	/** The plan in the given row of the quickest tab. */
	private ChangeLineSchemeDetailActivity plan(int row) throws Exception {
		// Row 0 of the quickest tab is 2－5路 and row 1 is 1－3路, as the planning test shows.
		list(plans(), R.id.lvHCFA).performItemClick(null, row, row);
		ChangeLineSchemeDetailActivity plan = Robolectric.buildActivity(ChangeLineSchemeDetailActivity.class,
				started(ChangeLineSchemeDetailActivity.class)).setup().get();
		waitFor(() -> list(plan, R.id.lvstationname).getAdapter().getCount() > 0);
		// Laid out after the steps load, so the map and its markers have screen positions.
		laidOut(plan);
		return plan;
	}

	@Test
	public void nearbyLinesPutFavouritesFirstFlipOnASwipeAndOpenOnTheMap() throws Exception {
		ListView lines = list(transfer, R.id.list_lines);
		assertEquals("我的位置(庐阳区中心广场)", text(transfer.getWindow().getDecorView(), R.id.station_one));
		assertEquals("1路", text(lines.getAdapter().getView(0, null, lines), R.id.line_num));

		// Saves 2路 as a favourite of user nearby; after signing in as nearby and locating again,
		// the favourite is listed first with its marker shown.
		users().saveBusPo("", "", FAVOURITES, "nearby", "2", "1", null, 21L, "", "", "", "2路", "", "");
		app.setUserName("nearby");
		transfer.findViewById(R.id.mylocation).performClick();
		locate(31.82802, 117.24156);
		waitFor(() -> "2路".equals(text(lines.getAdapter().getView(0, null, lines), R.id.line_num)));
		View first = lines.getAdapter().getView(0, null, lines);
		assertEquals(View.VISIBLE, first.findViewById(R.id.favorite_btn).getVisibility());
		assertEquals("南湖", text(first, R.id.station_end));
		assertEquals("1", text(first, R.id.station_num));

		// The root, parent of search, is laid out so that the list has a width for the swipe.
		laidOut(search.getParent());
		// A horizontal drag from x 20 to 420 in steps of 60 at y 30 flips the list: the first
		// row's end becomes 北城 and its stop count is hidden.
		touch(lines, 20, 30, MotionEvent.ACTION_DOWN);
		for (int x = 60; x <= 420; x += 60) {
			touch(lines, x, 30, MotionEvent.ACTION_MOVE);
		}
		touch(lines, 420, 30, MotionEvent.ACTION_UP);
		View down = lines.getAdapter().getView(0, null, lines);
		assertEquals("北城", text(down, R.id.station_end));
		assertEquals(View.INVISIBLE, down.findViewById(R.id.station_num).getVisibility());

		lines.performItemClick(null, 0, 0);
		Intent map = started(LineMapActivity.class);
		// The map screen receives the nearby line data and position, with jdsrc carrying the
		// located longitude 117.24156.
		assertTrue(map.getBooleanExtra("isNearlyBus", false));
		assertEquals(0, map.getIntExtra("nearlyBusposition", -1));
		assertEquals(117.24156, map.getDoubleExtra("jdsrc", 0), 1e-9);
		// alldata is a list of maps whose uplist holds line maps; the first line is 2路, the
		// favourite listed first.
		Map line = (Map) ((List) ((Map) ((List) map.getSerializableExtra("alldata")).get(0)).get("uplist")).get(0);
		assertEquals("2路", line.get("line_name"));

		// The adapter object is kept so a new one can be detected; locating far away must bring a
		// toast and an empty list, not the old rows.
		Object shown = lines.getAdapter();
		transfer.findViewById(R.id.mylocation).performClick();
		locate(31.90, 117.40);
		waitFor(() -> "没有查到附近公交数据...".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> lines.getAdapter() != shown);
		assertEquals(0, lines.getCount());
	}

	@Test
	public void aPlaceIsFoundByNameKeptInTheHistoryAndTheHistoryCleared() throws Exception {
		choose(101, "大学城");
		// Choosing 大学城 by name puts it in the history; the end picker then lists two history
		// entries, the first with the detail 科学大道21号.
		assertEquals("大学城", text(transfer.getWindow().getDecorView(), R.id.station_one));

		EditTextActivity edit = picker(102);
		ListView history = list(edit, R.id.historyList);
		assertEquals(2, history.getCount());
		assertEquals("科学大道21号", text(history.getAdapter().getView(0, null, history), R.id.stationNameDetail));
		history.performItemClick(null, 0, 0);
		// A history tap finishes with result code 102, the end field's request code, and carries
		// the place's coordinates.
		assertEquals(102, shadowOf(edit).getResultCode());
		assertEquals(31.8364, shadowOf(edit).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
		answer(edit);
		assertEquals("大学城", text(transfer.getWindow().getDecorView(), R.id.station_two));

		edit = picker(101);
		// Tapping history row 1 asks for confirmation; after btn_ok one row remains, both here and
		// in a fresh picker, so the change is stored.
		list(edit, R.id.historyList).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(1, list(edit, R.id.historyList).getCount());
		assertEquals(1, list(picker(101), R.id.historyList).getCount());
	}

	@Test
	public void aFavouriteStationOrAPointOnTheMapIsPicked() throws Exception {
		// Saves station 12 as a favourite of user picker; the end picker fetches it from the
		// server and returns its name and longitude.
		users().saveBusPo("", "", FAVOURITES, "picker", "1", "1", 12L, null, "", "", "", "", "", "");
		app.setUserName("picker");
		EditTextActivity edit = picker(102);
		edit.findViewById(R.id.favorite_btn).performClick();
		waitFor(() -> list(edit, R.id.favoriteList).getAdapter().getCount() == 1);
		list(edit, R.id.favoriteList).performItemClick(null, 0, 0);
		assertEquals("大学城", shadowOf(edit).getResultIntent().getStringExtra("station"));
		assertEquals(117.252, shadowOf(edit).getResultIntent().getDoubleExtra("lon", 0), 1e-9);

		EditTextActivity mapPicker = picker(101);
		mapPicker.findViewById(R.id.map_btn).performClick();
		// The picker starts the map for a result; the test builds the map screen from that intent.
		Intent request = shadowOf(mapPicker).getNextStartedActivityForResult().intent;
		MapActivity map = Robolectric.buildActivity(MapActivity.class, request).setup().get();
		locate(31.8364, 117.2571);
		laidOut(map);
		MapView view = (MapView) map.findViewById(R.id.map);
		// The first tap at 大学城's point places a marker and starts an address lookup; once marker2
		// is set, a second tap there finishes with code 101.
		touch(view, 240, 376, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> map.marker2 != null);
		touch(view, 240, 376, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertTrue(map.isFinishing());
		assertEquals(101, shadowOf(map).getResultCode());
		// The map's result goes to the picker, which finishes and passes it on like a chosen
		// place, so the start field reads 包河区大学城.
		shadowOf(mapPicker).receiveResult(request, 101, shadowOf(map).getResultIntent());
		answer(mapPicker);
		assertEquals("包河区大学城", text(transfer.getWindow().getDecorView(), R.id.station_one));
	}

	/** With frames held the list keeps the rows it drew: the reply itself must clear them. */
	@Test
	public void textThatFindsNoPlaceEmptiesTheShownResults() throws Exception {
		EditTextActivity edit = typed(101, "大学城");
		// With frames paused, a list refreshed only when it draws would keep its old rows, so
		// getCount dropping to 0 shows that the adapter itself was emptied when the reply came.
		ShadowChoreographer.setPaused(true);
		((TextView) edit.findViewById(R.id.station)).setText("大学城东");
		waitFor(() -> list(edit, R.id.stationList).getCount() == 0);
	}

	/** The map picker opened from the start field's picker, not yet located. */
	private ActivityController<MapActivity> map() throws Exception {
		EditTextActivity edit = picker(101);
		edit.findViewById(R.id.map_btn).performClick();
		// setup() takes the map to resumed before any location fix arrives.
		return Robolectric.buildActivity(MapActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup();
	}

	/** The picker's map located at 大学城 and laid out; 大学城 shows at (240, 376), 科技馆 at (240, 484). */
	private View located(MapActivity map) {
		locate(31.8364, 117.2571);
		laidOut(map);
		return map.findViewById(R.id.map);
	}

	@Test
	public void aPointWithNoAddressNearLeavesNoPlaceholder() throws Exception {
		View view = located(map().get());
		// Point (40, 100) lies away from both known places, so the address lookup returns nothing
		// and a toast asks for another pick.
		touch(view, 40, 100, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> "无法获取地理信息，请重新选择！".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The third tap lands where the first placeholder stood: it starts a new lookup there. */
	@Test
	public void aSecondTapBeforeTheAddressReplacesTheFirstPlaceholder() throws Exception {
		MapActivity map = map().get();
		View view = located(map);
		// Taps 科技馆 and then 大学城 before any address arrives; once marker2 exists, a tap on 科技馆 must
		// start a fresh lookup there, seen as marker2 moving below latitude 31.83, and a last tap
		// confirms 包河区科技馆.
		touch(view, 240, 484, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		touch(view, 240, 376, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> map.marker2 != null);
		touch(view, 240, 484, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		waitFor(() -> map.marker2.getPosition().latitude < 31.83);
		touch(view, 240, 484, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("包河区科技馆", shadowOf(map).getResultIntent().getStringExtra("station"));
	}

	@Test
	public void theMapPausedBeforeItsFirstFixStillLocates() throws Exception {
		ActivityController<MapActivity> map = map();
		// A pause and resume before the first fix must keep the location request alive, so the fix
		// still arrives and the locating dialog closes.
		map.pause().resume();
		locate(31.8364, 117.2571);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The first fix is delivered, and the phone is turned before the map handles it. */
	@Test
	public void theMapTurnedWithItsFirstFixStillQueuedKeepsRunning() throws Exception {
		ActivityController<MapActivity> map = map();
		// An empty fix is delivered and only one looper task runs, leaving the map's handling
		// queued; recreate() then rebuilds the activity, and idling runs the queued work, which
		// must not throw.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		shadowOf(Looper.getMainLooper()).runOneTask();
		map.recreate();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List schemes(Intent plans) {
		// Element 0 of schemelists is the list of plans the tests compare, nine in this trip.
		return (List) plans.getParcelableArrayListExtra("schemelists").get(0);
	}

	@Test
	public void aTripIsPlannedOnlineOrOfflineAndNearPointsGiveTheWalk() throws Exception {
		ChangeLineDetailActivity online = plans();
		ListView rows = list(online, R.id.lvHCFA);
		// Three rows are shown out of nine plans; a row's line text joins the lines ridden, as in
		// 2－5路.
		assertEquals(3, rows.getCount());
		View quickest = rows.getAdapter().getView(0, null, rows);
		assertEquals("2－5路", text(quickest, R.id.tvlinename));
		assertEquals("换乘1次", text(quickest, R.id.tvarrivetype));
		assertEquals("1－3路", text(rows.getAdapter().getView(1, null, rows), R.id.tvlinename));
		assertEquals("1－4－5路", text(rows.getAdapter().getView(2, null, rows), R.id.tvlinename));
		online.findViewById(R.id.tvzshc).performClick();
		assertEquals(3, rows.getAdapter().getCount());

		List plans = schemes(online.getIntent());
		assertEquals(9, plans.size());

		waitFor(() -> transfer.flagEnd);
		SharedPreferences offlineData = app.getSharedPreferences("IS_OFFLINEDATA_ENABLE", 0);
		// With offline data on, and then with no active network, the search must give the same
		// nine plans as online.
		offlineData.edit().putBoolean("IS_OFFLINEDATA_ENABLE", true).commit();
		transfer.findViewById(R.id.search).performClick();
		assertEquals(plans, schemes(started(ChangeLineDetailActivity.class)));
		offlineData.edit().putBoolean("IS_OFFLINEDATA_ENABLE", false).commit();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		// A null active network makes getActiveNetworkInfo return null; the saved info is restored
		// afterwards.
		network.setActiveNetworkInfo(null);
		transfer.findViewById(R.id.search).performClick();
		assertEquals(plans, schemes(started(ChangeLineDetailActivity.class)));

		network.setActiveNetworkInfo(connected);
		// With the end also at 中心广场 the points are close and a walking toast appears;
		// String.valueOf keeps the poll from calling startsWith on null before any toast.
		choose(102, "中心广场");
		transfer.findViewById(R.id.search).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[起点与终点距离较近，您可步行"));
	}

	@Test
	public void aPlanShowsItsRouteStepsAndLinesAndIsShared() throws Exception {
		ChangeLineSchemeDetailActivity plan = plan(0);
		// Marker titles read station|line:direction; the first marker is the boarding stop, 2路
		// towards 北城.
		assertEquals("中心广场|2路:北城", plan.markerStations.get(0).getTitle());
		ListView steps = list(plan, R.id.lvstationname);
		assertEquals("最近车辆距离1站", text(steps.getAdapter().getView(0, null, steps), R.id.tvItem));
		// Step row 2 opens the station detail for 中心广场.
		steps.performItemClick(null, 2, 2);
		assertEquals("中心广场", started(StationDetailActivity.class).getStringExtra("stationName"));

		View strip = ((ViewGroup) plan.findViewById(R.id.viewContainer)).getChildAt(0);
		// A touch at 50 by 170 dp on the first line strip, converted with dip2px, opens the line
		// map for 2路 alone.
		touch(strip, LinenameView.dip2px(plan, 50), LinenameView.dip2px(plan, 170), MotionEvent.ACTION_DOWN);
		assertEquals("[2路]", started(LineMapActivity.class).getStringArrayListExtra("stationLineList").toString());

		plan.findViewById(R.id.btn_share).performClick();
		// The share goes out wrapped in a chooser intent, so the text is read from its
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("查询路线：庐阳区中心广场——大学城。\n最近车辆距离1站，在中心广场乘坐2路，到达图书馆，在图书馆乘坐5路，到达大学城，然后步行约61米，到达大学城。",
				share.getStringExtra(Intent.EXTRA_TEXT));

		((android.support.v4.view.ViewPager) plan.findViewById(R.id.schemePages)).setCurrentItem(1);
		assertEquals(1, plan.position);
		waitFor(() -> "最近车辆距离2站".equals(text(steps.getAdapter().getView(0, null, steps), R.id.tvItem)));
		steps.performItemClick(null, 3, 3);
		assertEquals("长江中路", text(steps.getAdapter().getView(3, null, steps), R.id.tvItem));
		plan.findViewById(R.id.btn_share).performClick();
		share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("在中心广场乘坐1路，经过1站，到达科技馆，在科技馆乘坐3路"));
	}

	/** How many markers on the plan's map stand for the station: its route markers and labels. */
	@SuppressWarnings("unchecked")
	private static long onMap(ChangeLineSchemeDetailActivity plan, String station) throws Exception {
		// Reads AMap's private markers list by reflection and counts the markers whose title
		// starts with the station name followed by |, the station markers' title format.
		Field drawn = AMap.class.getDeclaredField("markers");
		drawn.setAccessible(true);
		return ((List<Marker>) drawn.get(plan.aMap)).stream().filter(m -> m.getTitle().startsWith(station + "|")).count();
	}

	@Test
	public void aSwipedPlanLabelsItsOwnStationsAtStreetZoom() throws Exception {
		ChangeLineSchemeDetailActivity plan = plan(0);
		android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) plan.findViewById(R.id.schemePages);
		// The centre is the first marker's position, taken before the swipe; zoom 16 there is the
		// street zoom at which labels are drawn.
		LatLng centre = plan.markerStations.get(0).getPosition();
		pages.setCurrentItem(1);
		plan.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 16));
		// After the swipe the markers belong to plan 1: 图书馆, a stop of plan 0 only, has none and
		// 长江中路 has two; back on plan 0, 图书馆 has four.
		assertEquals("中心广场|1路:东门", plan.markerStations.get(0).getTitle());
		assertEquals(0, onMap(plan, "图书馆"));
		assertEquals(2, onMap(plan, "长江中路"));
		pages.setCurrentItem(0);
		plan.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centre, 16));
		assertEquals(4, onMap(plan, "图书馆"));
	}

	/** Taps a station's marker on the plan's map: its info window opens over the map. */
	private View infoWindow(ChangeLineSchemeDetailActivity plan, Marker marker) throws Exception {
		// The MapView is the first child of the map fragment's view.
		MapView map = (MapView) ((ViewGroup) ((SupportMapFragment) plan.getSupportFragmentManager().findFragmentById(R.id.mapcontain)).getView()).getChildAt(0);
		// point is a private MapView method mapping a LatLng to a screen point, called by
		// reflection so the tap lands on the marker.
		Method point = MapView.class.getDeclaredMethod("point", LatLng.class);
		point.setAccessible(true);
		PointF p = (PointF) point.invoke(map, marker.getPosition());
		touch(map, p.x, p.y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The map view is returned because the info window's buttons are found beneath it.
		return map;
	}

	@Test
	public void aStationsWindowSetsOneReminderOpensTheStationAndFavouritesItAndThePlan() throws Exception {
		ChangeLineSchemeDetailActivity plan = plan(1);
		View window = infoWindow(plan, plan.markerStations.get(1));
		assertEquals("长江中路", text(window, R.id.marker_title));
		window.findViewById(R.id.alarm_button).performClick();
		assertEquals("设置到站提醒成功！", ShadowToast.getTextOfLatestToast());
		// A second tap at the same station is refused, so only one reminder is stored, at 长江中路
		// towards 东门.
		window.findViewById(R.id.alarm_button).performClick();
		assertEquals("该站点已设置过到站提醒了！", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> reminders = app.getBusDal().getallArrivalreminding();
		assertEquals(1, reminders.size());
		assertEquals("长江中路", reminders.get(0).get("stationname"));
		assertEquals("东门", reminders.get(0).get("linedirection"));

		SQLiteDatabase data = SQLiteDatabase.openDatabase(app.getFilesDir() + "/data.db3", null, SQLiteDatabase.OPEN_READWRITE);
		// A trigger that aborts every insert into arrivalreminding makes the next reminder save
		// fail; the check is that no toast is shown then.
		data.execSQL("create trigger full before insert on arrivalreminding begin select raise(abort, 'full'); end");
		data.close();
		// Reset so that a null toast text means no toast at all.
		ShadowToast.reset();
		window = infoWindow(plan, plan.markerStations.get(2));
		window.findViewById(R.id.alarm_button).performClick();
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		window.findViewById(R.id.detail_button).performClick();
		assertEquals("科技馆", started(StationDetailActivity.class).getStringExtra("stationName"));

		window.findViewById(R.id.station_favorite_button).performClick();
		// Without a user name, favouriting asks to sign in, and confirming opens the login screen;
		// after signing in as planner the station and the plan are both saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertNotNull(started(LoginActivity.class));
		app.setUserName("planner");
		window.findViewById(R.id.station_favorite_button).performClick();
		waitFor(() -> "站点收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		plan.findViewById(R.id.favorite_change_line_detail).performClick();
		waitFor(() -> "线路收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Read back from the server: the station comes first, then the plan, with line ids 11,31
		// and a non-empty gjcxMap list.
		List saved = (List) users().getBusPoByUserId("", "", FAVOURITES, "planner", -1, 0).get("busList");
		assertEquals("科技馆", ((Map) saved.get(0)).get("FAV_STATIONNAME"));
		assertEquals("11,31", ((Map) saved.get(1)).get("LINEIDS"));
		assertFalse(((List) ((Map) ((Map) saved.get(1)).get("gjcxMap")).get("list")).isEmpty());
	}

	@Test
	public void remindersSetAtTwoStationsOfAPlanKeepTheirOwnStations() throws Exception {
		ChangeLineSchemeDetailActivity plan = plan(1);
		infoWindow(plan, plan.markerStations.get(1)).findViewById(R.id.alarm_button).performClick();
		infoWindow(plan, plan.markerStations.get(2)).findViewById(R.id.alarm_button).performClick();
		// arrivalremindlist is static and kept between tests in the same JVM, so the check reads
		// the last two entries; the second to last must still be 长江中路.
		List<Arrivalreminding> set = Constant.arrivalremindlist;
		assertEquals("长江中路", set.get(set.size() - 2).getStationname());
	}
}
