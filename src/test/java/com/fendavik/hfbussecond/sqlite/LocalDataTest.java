package com.fendavik.hfbussecond.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;

import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.R;
import com.fendavik.hfbussecond.commonclass.Arrivalreminding;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local databases as the Application opens them, and the pinned resources. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();

	@Test
	public void lineHasBothDirectionsWithStopsInOrder() {
		Map line = app.getLineDal().getLine("2路");
		assertEquals(1, line.get("status"));
		List<Map<String, Object>> up = (List) ((Map) line.get("upstream")).get("list");
		List<Map<String, Object>> down = (List) ((Map) line.get("downstream")).get("list");
		assertEquals("北城", up.get(0).get("STATIONNAME"));
		assertEquals("中心广场", up.get(2).get("STATIONNAME"));
		assertEquals("21", up.get(0).get("LINEID"));
		assertEquals("南湖", down.get(0).get("STATIONNAME"));
		assertEquals(117.236, Double.parseDouble(down.get(0).get("JD").toString()), 1e-9);
		assertTrue(((Map) line.get("upstream")).get("linepoint").toString().startsWith("117.2360,31.8460"));
		assertEquals(2, app.getLineDal().getLine("9路").get("status"));
	}

	@Test
	public void stationListsItsLines() {
		List<Map<String, Object>> lines = app.getStationDal().getStation("科技馆");
		assertEquals(2, lines.size());
		assertTrue(lines.toString().contains("1路") && lines.toString().contains("3路"));
	}

	@Test
	public void reminderRoundTripsByLineStationAndDirection() {
		BusDal dal = app.getBusDal();
		Arrivalreminding a = new Arrivalreminding();
		a.setLinename("1路");
		a.setStationname("科技馆");
		a.setLinedirection("东门");
		a.setStationlat("31.83");
		a.setStationlon("117.252");
		a.setDistance("1000");
		a.setIsreminde("1");
		a.setCreatetime("2026-12-16 08:00:00");
		assertTrue(dal.insertArrivalreminding(a) > 0);
		assertEquals(1, dal.getArrivalreminding("1路", "科技馆", "东门").size());
		assertEquals(0, dal.getArrivalreminding("1路", "科技馆", "西门").size());
		a.setDistance("1500");
		a.setIsreminde("0");
		assertEquals(1, dal.updateArrivalreminding(a));
		Map<String, Object> row = dal.getallArrivalreminding().get(0);
		assertEquals("1500", row.get("distance"));
		assertEquals("0", row.get("isreminde"));
		assertFalse(app.isRemind());
		a.setLinedirection("西门");
		assertEquals(0, dal.deleteArrivalreminding(a));
		a.setLinedirection("东门");
		assertEquals(1, dal.deleteArrivalreminding(a));
		assertTrue(dal.getallArrivalreminding().isEmpty());
	}

	@Test
	public void historyAndSuggestionsAnswerFromTheData() {
		BusDal dal = app.getBusDal();
		dal.insertChangeLineHistory("科技馆", "长江中路", "31.83", "117.252");
		Map<String, Object> row = dal.getChangeLineHistoryList().get(0);
		assertEquals("117.252", row.get("Longitud"));
		assertEquals("31.83", row.get("latitude"));
		dal.deleteAllChangeLineHistory();
		assertTrue(dal.getChangeLineHistoryList().isEmpty());
		assertEquals(4, dal.selectLine("路").size());
		assertEquals("3路", dal.selectLine("3").get(0).get("lineName"));
		List<Map<String, ?>> stations = dal.selectStation("门");
		assertEquals(2, stations.size());
		assertEquals("东门", stations.get(0).get("stationName"));
	}

	@Test
	public void pinnedResourcesKeepRJavaIds() {
		TypedValue value = new TypedValue();
		app.getResources().newTheme().applyStyle(R.style.AppTheme_Blue, true);
		android.content.res.Resources.Theme theme = app.getResources().newTheme();
		theme.applyStyle(R.style.AppTheme_Blue, true);
		assertTrue(theme.resolveAttribute(R.attr.bus_icon, value, true));
		assertEquals(R.drawable.bus_icon_blue, value.resourceId);
		assertEquals("bus_icon_blue", app.getResources().getResourceEntryName(R.drawable.bus_icon_blue));
		assertEquals("dmb", app.getResources().getResourceEntryName(R.raw.dmb));
	}
}
