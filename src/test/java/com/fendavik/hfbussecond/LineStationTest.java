/*
 * Drives the line search, line map and station detail screens under Robolectric against
 * TestServer, which is started before every test and answers the line, bus, rating and account
 * requests. Each test builds the real activities, acts on their views, and uses StartTest's
 * waitFor to poll until asynchronous server replies reach the screen. The helpers read list rows
 * straight from the adapters. They also read AMap's private markers and polylines lists and the
 * activity's private pager pages through reflection, and tap map markers with synthetic touches at
 * the marker's screen point. State that outlives a test, such as TestServer's bus list, is put
 * back in a finally block.
 */
package com.fendavik.hfbussecond;

import static com.fendavik.hfbussecond.StartTest.backWarnsAfterEachWaitAndExitsOnAQuickSecondPress;
import static com.fendavik.hfbussecond.StartTest.started;
import static com.fendavik.hfbussecond.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.fendavik.hfbussecond.hessianserver.GjMessageService;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.Constant;
import com.selrario.cn.apis.util.AMapUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Line and station search, the line map and station detail (jobs 7-9), with their slips. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
public class LineStationTest {

	private static final List<String> LINE1 = Arrays.asList("西门", "文化宫", "中心广场", "长江中路", "科技馆", "东门");

	// Cast to HFBusSecondApp so the tests can reach getBusDal, getHessianFactory and setUserName.
	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Runs before each test because every screen here asks the server for lines, buses,
		// ratings or accounts.
		TestServer.start();
	}

	/** The text of view id in each row of the list (footer rows give ""). */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		// Each row is built fresh with a null convertView, so the text comes from the adapter and
		// not from what the list has laid out. A row without the id view, such as a footer, yields
		// "" so that indices still match adapter positions. For example, a history of one entry
		// plus its footer reads [name, ""].
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView text = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			texts.add(text == null ? "" : text.getText().toString().trim());
		}
		return texts;
	}

	private static void tapRow(ListView list, int position) {
		// The row view is built fresh and the position doubles as the id; the screens under test
		// react to the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Job 7 or 9 in the search tab: types the key, taps the suggestion, reopens its history row and
	 * clears the history; both taps start the screen opened with the extras given.
	 */
	private Intent searchKeepsHistory(int tab, int edit, int suggestions, int history, String key, String name,
			Class<?> opened, String extras, String pref) throws InterruptedException {
		// setup() runs the whole lifecycle; the root's local activity manager then holds
		// BusSearchMainActivity as its current child.
		MainActivity_Root root = Robolectric.buildActivity(MainActivity_Root.class).setup().get();
		BusSearchMainActivity search = (BusSearchMainActivity) root.getLocalActivityManager().getCurrentActivity();
		((TabHost) search.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		// The search screen has its own tab host, so after setCurrentTab the line or station page
		// is that host's current activity.
		Activity page = search.getLocalActivityManager().getCurrentActivity();
		((EditText) page.findViewById(edit)).setText(key);
		ListView suggested = (ListView) page.findViewById(suggestions);
		// If the name is not among the suggestions, indexOf gives -1 and the tap fails.
		tapRow(suggested, rows(suggested, R.id.stationName).indexOf(name));
		Intent first = started(opened);
		// The Bundle's toString is compared, so both the keys and their values must match exactly.
		assertEquals(extras, first.getExtras().toString());
		ListView kept = (ListView) page.findViewById(history);
		SharedPreferences saved = page.getSharedPreferences("SEARCH_HISTORY", 0);
		// One history entry followed by the footer row, which has no stationName view.
		assertEquals(Arrays.asList(name, ""), rows(kept, R.id.stationName));
		// The preference keeps each entry followed by '#', so a single entry "1路" is stored as
		// "1路#".
		assertEquals(name + "#", saved.getString(pref, null));
		tapRow(kept, 0);
		assertEquals(extras, started(opened).getExtras().toString());
		// Position 1 is the footer; tapping it asks for confirmation, and btn_ok clears the
		// history.
		tapRow(kept, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList(""), rows(kept, R.id.stationName));
		// After clearing, the preference holds "" rather than being removed, so null would fail
		// here.
		assertEquals("", saved.getString(pref, null));
		// Only the first intent is returned; the station test rebuilds the detail screen from it.
		return first;
	}

	@Test
	public void lineSearchOpensTheMapAndKeepsHistory() throws Exception {
		// Key "1" suggests the line "1路"; the map screen gets it as a one-element stationLineList.
		searchKeepsHistory(1, R.id.editLine, R.id.lineList, R.id.listView_InLineQuery, "1", "1路", LineMapActivity.class,
				"Bundle[{stationLineList=[1路]}]", "line_history");
	}

	private static Object field(Object of, Class<?> in, String name) {
		try {
			// getDeclaredField only sees fields declared on the given class itself, so the caller
			// names the class that declares the field and not a subclass.
			Field f = in.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(of);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure becomes an AssertionError so the test fails and keeps the
			// cause.
			throw new AssertionError(e);
		}
	}

	private static MapView mapView(LineMapActivity screen) {
		// The map fragment's root view group holds the MapView as its first child.
		return (MapView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
	}

	/** The markers drawn on the map. */
	@SuppressWarnings("unchecked")
	private static List<Marker> markers(LineMapActivity screen) {
		// AMap's private markers list is returned live, so later camera moves and refreshes show
		// up in it.
		return (List<Marker>) field(mapView(screen).getMap(), AMap.class, "markers");
	}

	private static List<String> titles(LineMapActivity screen) {
		List<String> titles = new ArrayList<>();
		for (Marker m : markers(screen)) {
			// Markers without a title are skipped, so the 9 markers of the offline test give only
			// the 6 station titles.
			if (m.getTitle() != null) {
				titles.add(m.getTitle());
			}
		}
		return titles;
	}

	/** The stations of the strip under the map that show a bus, as the strip is laid out now. */
	private static List<String> busesAt(LineMapActivity screen) {
		// Pending main-looper work is run first so the strip reflects the latest bus reply before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup strip = (ViewGroup) screen.findViewById(R.id.lineshowinpic);
		List<String> at = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			ViewGroup station = (ViewGroup) strip.getChildAt(i);
			// A station view counts as showing a bus only when it has a second child whose image
			// was created from R.drawable.bus; views with a single child are skipped.
			if (station.getChildCount() > 1 && shadowOf(((ImageView) station.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.bus) {
				at.add(((TextView) station.findViewById(R.id.stationname)).getText().toString());
			}
		}
		return at;
	}

	private static String pageText(LineMapActivity screen, int page, int id) {
		// pageViews is LineMapActivity's private list of pager pages, one per line in
		// stationLineList, in the same order.
		List<?> pages = (List<?>) field(screen, LineMapActivity.class, "pageViews");
		return ((TextView) ((View) pages.get(page)).findViewById(id)).getText().toString();
	}

	private LineMapActivity openLine(int position, String... lines) {
		Intent it = new Intent(app, LineMapActivity.class).putExtra("position", position);
		it.putStringArrayListExtra("stationLineList", new ArrayList<>(Arrays.asList(lines)));
		return Robolectric.buildActivity(LineMapActivity.class, it).setup().get();
	}

	/** Taps the station's marker on the map, which opens its info window. */
	private static void tapStation(LineMapActivity screen, String station) throws Exception {
		MapView view = mapView(screen);
		for (Marker m : markers(screen)) {
			if (station.equals(m.getTitle())) {
				// MapView's private point method turns the marker's LatLng into the screen point
				// where the touch must land.
				Method point = MapView.class.getDeclaredMethod("point", LatLng.class);
				point.setAccessible(true);
				PointF p = (PointF) point.invoke(view, m.getPosition());
				// A down and an up at the same point make a tap; the info window it opens must
				// show the station's name as its title.
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
				view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
				assertEquals(station, ((TextView) view.findViewById(R.id.marker_title)).getText().toString());
				return;
			}
		}
		// Reached only when no marker carries the station's title.
		throw new AssertionError(station + " not on the map");
	}

	private static void zoomIn(LineMapActivity screen) {
		// Zooms to level 16 around the first marker; at this zoom the tests expect a station title
		// to appear twice among the markers.
		mapView(screen).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(markers(screen).get(0).getPosition(), 16));
	}

	private static long count(List<String> titles, String title) {
		return titles.stream().filter(title::equals).count();
	}

	@Test
	public void lineMapDrawsTheServersLineWithLiveBusesRefreshesAndSwitchesDirection() throws Exception {
		LineMapActivity screen = openLine(0, "1路");
		// With a null map, checkReady returns false and shows its not-ready toast; this is checked
		// on the freshly opened screen.
		assertFalse(AMapUtil.checkReady(screen, null));
		assertEquals("地图尚未准备好", ShadowToast.getTextOfLatestToast());
		// The line comes from the server asynchronously, so the test waits for all six station
		// markers.
		waitFor(() -> titles(screen).size() == 6);
		assertEquals(LINE1, titles(screen));
		// The whole line is drawn as a single polyline.
		assertEquals(1, ((List<?>) field(mapView(screen).getMap(), AMap.class, "polylines")).size());
		assertEquals(Arrays.asList("文化宫"), busesAt(screen));
		// The first page's line name, end station, first and last departure times, joined with
		// spaces.
		assertEquals("1路 东门 06:00 22:00", pageText(screen, 0, R.id.TVlinear) + " " + pageText(screen, 0, R.id.TVendStation)
				+ " " + pageText(screen, 0, R.id.TVearlyTime) + " " + pageText(screen, 0, R.id.TVlateTime));
		zoomIn(screen);
		assertEquals(2, count(titles(screen), "中心广场"));
		try {
			// The server's bus positions are replaced for this test only; the finally block
			// reloads them from the data file so later tests see the usual positions.
			TestServer.buses("1路 0 4", "1路 1 2");
			// Refresh asks the server again, and the strip moves the bus to its new station.
			screen.findViewById(R.id.btn_refresh).performClick();
			waitFor(() -> busesAt(screen).equals(Arrays.asList("长江中路")));
			zoomIn(screen);
			assertEquals(2, count(titles(screen), "中心广场"));
			// Switching direction reverses the station markers and makes the end station the first
			// station of LINE1.
			screen.findViewById(R.id.qiehuanfangxiang).performClick();
			List<String> down = new ArrayList<>(LINE1);
			Collections.reverse(down);
			assertEquals(down, titles(screen));
			assertEquals("西门", pageText(screen, 0, R.id.TVendStation));
			assertEquals(Arrays.asList("科技馆"), busesAt(screen));
			zoomIn(screen);
			assertEquals(2, count(titles(screen), "中心广场"));
		} finally {
			// Restores the server's bus list even when an assertion above fails.
			TestServer.buses(Files.readAllLines(Paths.get("stubs/transitserver/data/buses.txt")).toArray(new String[0]));
		}
	}

	@Test
	public void offlineTheMapDrawsTheLocalLineAndAsksOnlyForBuses() throws Exception {
		// With the offline flag on, the line is read from the local dmb.db3, so its titles are on
		// the map as soon as the screen opens, without waiting.
		app.getSharedPreferences("IS_OFFLINEDATA_ENABLE", 0).edit().putBoolean("IS_OFFLINEDATA_ENABLE", true).commit();
		LineMapActivity screen = openLine(0, "1路");
		assertEquals(LINE1, titles(screen));
		// The bus reply still comes from the server, and the marker count rises from 6 titled
		// markers to 9.
		waitFor(() -> markers(screen).size() == 9);
		assertEquals(Arrays.asList("文化宫"), busesAt(screen));
		screen.findViewById(R.id.qiehuanfangxiang).performClick();
		waitFor(() -> markers(screen).size() == 9);
		assertEquals(Arrays.asList("东门"), busesAt(screen));

		// 9路 is absent from the local data, so nothing is drawn, a toast follows, and zooming in
		// adds no markers.
		LineMapActivity missing = openLine(0, "9路");
		assertEquals(0, markers(missing).size());
		waitFor(() -> "无车辆GPS数据!".equals(ShadowToast.getTextOfLatestToast()));
		mapView(missing).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.83, 117.236), 16));
		assertEquals(0, markers(missing).size());

		// a line the local data holds without stations opens on an empty map
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "dmb.db3").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE)) {
			// A 6路 row is added with no station rows of its own, so its map opens without markers.
			db.execSQL("insert into gjcx_bus_line values (61, 0, '6路', '06:00', '22:00', '')");
		}
		assertEquals(0, markers(openLine(0, "6路")).size());

		ShadowToast.reset();
		// With no active network, 2路 is still drawn from local data, and the toast is already
		// shown when the screen opens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LineMapActivity unconnected = openLine(0, "2路");
		assertEquals(Arrays.asList("北城", "图书馆", "中心广场", "体育中心", "南湖"), titles(unconnected));
		assertEquals("无车辆GPS数据!", ShadowToast.getTextOfLatestToast());
	}

	/** The stand-in's review service, and its accounts, at the app's own addresses. */
	private GjMessageService reviews() throws Exception {
		// A Hessian proxy for the rating service at the first address, created through the app's
		// own factory and class loader.
		return (GjMessageService) app.getHessianFactory().create(GjMessageService.class, urls()[0], app.getClassLoader());
	}

	private String[] urls() {
		// An anonymous subclass reads url_gjpj and url_yhxx. Its field initializer runs after
		// RequestImpl's constructor has finished with app, so both fields are already set. The
		// order matches reviews() using [0] and the login step using [1].
		return new RequestImpl(app) {
			String[] urls = { url_gjpj, url_yhxx };
		}.urls;
	}

	@Test
	public void reviewsAreListedAndALoggedInUserPostsOneWithTheChosenStars() throws Exception {
		// Seeds one rating entry for line id "21" (2路) directly on the server, so the list has a
		// known row to wait for.
		reviews().addGjpjxx("", "", "", "车很干净", "rider2", "4", "21", "2路");
		LineMapActivity screen = openLine(0, "2路");
		ListView list = (ListView) screen.findViewById(R.id.lv_PJ);
		waitFor(() -> rows(list, R.id.tv_pjnr).contains("车很干净"));

		// Without a logged-in user, posting asks for login; btn_ok starts LoginActivity, which is
		// built from that intent.
		screen.findViewById(R.id.btn_pj).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		((UserManagerService) app.getHessianFactory().create(UserManagerService.class, urls()[1], app.getClassLoader()))
				.registerUser("", "", "", "rider9", "secret9", "13900000009");
		((EditText) login.findViewById(R.id.edit_username)).setText("rider9");
		((EditText) login.findViewById(R.id.edit_password)).setText("secret9");
		login.findViewById(R.id.login_btn).performClick();
		// On a successful login, LoginActivity finishes itself.
		waitFor(login::isFinishing);
		((EditText) screen.findViewById(R.id.et_PJ)).setText("司机很耐心");
		((RatingBar) screen.findViewById(R.id.rbPJ)).setRating(3);
		screen.findViewById(R.id.btn_pj).performClick();
		// The new entry shows at the top of the list under the logged-in user's name.
		waitFor(() -> rows(list, R.id.tv_pjnr).get(0).equals("司机很耐心"));
		assertEquals("rider9", rows(list, R.id.tv_pjr).get(0));
		assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
		// Reads the newest entry for line "21" back from the server to check that the chosen
		// rating of 3 was sent as STARS.
		Map<?, ?> posted = (Map<?, ?>) ((List<?>) reviews().getGjpjxxById("", "", "", "21", 1, 1).get("gjpjList")).get(0);
		assertEquals("3", posted.get("STARS"));

		HashMap<String, Object> noList = new HashMap<>();
		noList.put("status", "100");
		// A reply with status "100" but no gjpjList is fed straight to the task's doComplete, and
		// it leaves the list empty.
		screen.new getGJPJXX(screen).doComplete(noList);
		assertEquals(Arrays.asList(), rows(list, R.id.tv_pjnr));
	}

	@Test
	public void aLoggedInUserFavouritesTheLineAndAStation() throws Exception {
		// Setting the user name counts as being logged in, so the favourite buttons go straight to
		// the server.
		app.setUserName("rider8");
		LineMapActivity screen = openLine(0, "1路");
		waitFor(() -> titles(screen).size() == 6);
		screen.findViewById(R.id.favoriteBtn).performClick();
		waitFor(() -> "线路收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A second tap on the same line gets the already-saved toast instead of a second save.
		screen.findViewById(R.id.favoriteBtn).performClick();
		waitFor(() -> "已收藏！".equals(ShadowToast.getTextOfLatestToast()));
		tapStation(screen, "中心广场");
		// The station favourite button belongs to the info window that tapStation opened.
		mapView(screen).findViewById(R.id.station_favorite_button).performClick();
		waitFor(() -> "站点收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aStationsInfoWindowOpensItsDetailOrSetsAnArrivalReminder() throws Exception {
		LineMapActivity screen = openLine(0, "1路");
		waitFor(() -> titles(screen).size() == 6);
		tapStation(screen, "中心广场");
		mapView(screen).findViewById(R.id.detail_button).performClick();
		assertEquals("中心广场", started(StationDetailActivity.class).getStringExtra("stationName"));

		// Constant.arrivalremindlist is static and shared by all tests, so only the growth from
		// this size is checked.
		int set = Constant.arrivalremindlist.size();
		mapView(screen).findViewById(R.id.alarm_button).performClick();
		assertEquals("设置到站提醒成功！", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> rows = app.getBusDal().getArrivalreminding("1路", "中心广场", "东门");
		// A reminder set from the map is stored with distance 1000 and turned on ("1").
		assertEquals("1000 1", rows.get(0).get("distance") + " " + rows.get(0).get("isreminde"));
		assertEquals(ArrivalremindService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The same line, station and direction again is refused with a toast.
		mapView(screen).findViewById(R.id.alarm_button).performClick();
		assertEquals("该站点已设置过到站提醒了！", ShadowToast.getTextOfLatestToast());

		// an insert that fails (-1) is no success
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(app.getFilesDir(), "data.db3").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE)) {
			// The trigger aborts every insert into arrivalreminding, so the app's insert returns
			// -1.
			db.execSQL("create trigger full before insert on arrivalreminding begin select raise(abort, 'full'); end");
		}
		ShadowToast.reset();
		tapStation(screen, "长江中路");
		mapView(screen).findViewById(R.id.alarm_button).performClick();
		// A failed insert shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The failed insert adds nothing to the list, which still ends with the 中心广场 reminder.
		assertEquals(set + 1, Constant.arrivalremindlist.size());
		assertEquals("中心广场", Constant.arrivalremindlist.get(set).getStationname());
		assertEquals(0, app.getBusDal().getArrivalreminding("1路", "长江中路", "东门").size());
	}

	@Test
	public void backOnTheStationSearchWarnsBeforeItExits() throws Exception {
		MainActivity_Root root = Robolectric.buildActivity(MainActivity_Root.class).setup().get();
		BusSearchMainActivity search = (BusSearchMainActivity) root.getLocalActivityManager().getCurrentActivity();
		((TabHost) search.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		backWarnsAfterEachWaitAndExitsOnAQuickSecondPress(search.getLocalActivityManager().getCurrentActivity());
	}

	@Test
	public void stationSearchDetailListsTheLinesAndOpensOneOnTheMap() throws Exception {
		Intent detail = searchKeepsHistory(2, R.id.editStation, R.id.stationList, R.id.listView_InStationQuery, "中心",
				"中心广场", StationDetailActivity.class, "Bundle[{stationName=中心广场}]", "station_history");
		StationDetailActivity screen = Robolectric.buildActivity(StationDetailActivity.class, detail).setup().get();
		ListView lines = (ListView) screen.findViewById(R.id.listView_InLinerInStation);
		// The detail screen loads the station's lines asynchronously.
		waitFor(() -> rows(lines, R.id.stationName).equals(Arrays.asList("1路", "2路")));
		// TVlineNumber shows how many lines serve the station.
		assertEquals("2", ((TextView) screen.findViewById(R.id.TVlineNumber)).getText().toString());
		tapRow(lines, 1);
		Intent line = started(LineMapActivity.class);
		// The whole line list is passed on, not just the tapped line, so the map can page between
		// them.
		assertEquals(Arrays.asList("1路", "2路"), line.getStringArrayListExtra("stationLineList"));
		LineMapActivity map = Robolectric.buildActivity(LineMapActivity.class, line).setup().get();
		// The map opens on the tapped line's page (2路), and its end station loads first.
		waitFor(() -> "南湖".equals(pageText(map, 1, R.id.TVendStation)));
		((ViewPager) map.findViewById(R.id.guidePages)).setCurrentItem(0);
		// Turning to page 0 loads 1路, while page 1 keeps the text it already had.
		waitFor(() -> "东门".equals(pageText(map, 0, R.id.TVendStation)));
		assertEquals("南湖", pageText(map, 1, R.id.TVendStation));

		for (String[] status : new String[][] { { "103", "用户对该接口的当日访问量用完" }, { "104", "验证程序异常 稍后重试" } }) {
			HashMap<String, Object> reply = new HashMap<>();
			reply.put("status", status[0]);
			// Statuses 103 and 104 are handed directly to the request's doComplete, and each shows
			// its own toast.
			screen.new RequestStationQuery(screen).doComplete(reply);
			assertEquals(status[1], ShadowToast.getTextOfLatestToast());
		}

		app.getSharedPreferences("IS_OFFLINEDATA_ENABLE", 0).edit().putBoolean("IS_OFFLINEDATA_ENABLE", true).commit();
		StationDetailActivity offline = Robolectric.buildActivity(StationDetailActivity.class, detail).setup().get();
		// With the offline flag on, the same two lines come from local data and are there without
		// waiting.
		assertEquals(Arrays.asList("1路", "2路"),
				rows((ListView) offline.findViewById(R.id.listView_InLinerInStation), R.id.stationName));
	}
}
