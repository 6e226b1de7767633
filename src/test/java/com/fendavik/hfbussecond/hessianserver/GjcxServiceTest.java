package com.fendavik.hfbussecond.hessianserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each GjcxService call through the app's Hessian factory against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GjcxServiceTest {

	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();
	private final RequestImpl r = new RequestImpl(app) {};
	private GjcxService gjcx;

	@Before
	public void connect() throws Exception {
		TestServer.start();
		gjcx = (GjcxService) app.getHessianFactory().create(GjcxService.class, r.url_gjcx, app.getClassLoader());
	}

	private static HashMap at(Object list, int i) {
		return (HashMap) ((ArrayList) list).get(i);
	}

	@Test
	public void lineDetailHasBothDirectionsInStopOrderWithLiveBus() {
		TestServer.buses("1路 0 2");
		Map line = gjcx.findlBuslineDetailMapFun(app.getMeid(), r.hostname, r.key, r.url_gjcx, "1路");
		Map up = (HashMap) line.get("upstream");
		Map down = (HashMap) line.get("downstream");
		assertEquals(6, ((List) up.get("list")).size());
		assertEquals("西门", at(up.get("list"), 0).get("STATIONNAME"));
		assertEquals("11", at(up.get("list"), 0).get("LINEID"));
		assertEquals("117.228", at(up.get("list"), 1).get("JD"));
		assertEquals("东门", at(down.get("list"), 0).get("STATIONNAME"));
		assertEquals("12", at(down.get("list"), 0).get("LINEID"));
		assertTrue(up.get("linepoint").toString().startsWith("117.2200,31.8300,117.2240"));
		assertEquals("06:00", up.get("earlytime"));
		assertEquals(Boolean.TRUE, up.get("havebus"));
		assertEquals("文化宫", at(up.get("buslist"), 0).get("STATIONNAME"));
		assertEquals(Boolean.FALSE, down.get("havebus"));
		assertFalse(gjcx.findlBuslineDetailMapFun(null, r.hostname, r.key, r.url_gjcx, "9路").containsKey("upstream"));
	}

	@Test
	public void busInfoGivesLiveBusesOfEachDirection() {
		TestServer.buses("2路 1 2");
		Map buses = gjcx.findBusInfoMap(r.hostname, r.key, r.url_gjcx, "2路");
		assertEquals(100, buses.get("status"));
		assertEquals(Boolean.FALSE, ((Map) buses.get("up")).get("havebus"));
		assertEquals(Boolean.TRUE, ((Map) buses.get("down")).get("havebus"));
		assertEquals("体育中心", at(((Map) buses.get("down")).get("buslist"), 0).get("STATIONNAME"));
	}

	/** 科技馆 (117.2520, 31.8300) as the device sees it; only its two lines stop within 500 m. */
	@Test
	public void nearbyLinesAroundAStation() {
		TestServer.buses("1路 0 2");
		Map reply = gjcx.findNearbyLineMap(r.hostname, r.key, r.url_gjcx, "117.25756", "31.82802", "500");
		Map lines = at(reply.get("list"), 0);
		List up = (ArrayList) lines.get("uplist");
		assertEquals(2, up.size());
		assertEquals("1路", at(up, 0).get("line_name"));
		assertEquals("科技馆", at(up, 0).get("recent_statione_name"));
		assertEquals("3", at(up, 0).get("differ_statione"));
		assertEquals("东门", at(up, 0).get("end_statione_name"));
		assertEquals(Boolean.TRUE, at(up, 0).get("havebus"));
		assertEquals("3路", at(up, 1).get("line_name"));
		assertEquals(Boolean.FALSE, at(up, 1).get("havebus"));
		assertEquals("西门", at(lines.get("downlist"), 0).get("end_statione_name"));
		assertEquals("植物园", at(lines.get("downlist"), 1).get("end_statione_name"));
		Map none = gjcx.findNearbyLineMap(r.hostname, r.key, r.url_gjcx, "117.0", "31.0", "500");
		assertTrue(((List) none.get("list")).isEmpty());
	}

	/** 西门 to 北城; a walk of 274 m gets the engine's one message, and nowhere gets no list. */
	@Test
	public void tripGivesPlansOfTheThreeKinds() {
		Map reply = gjcx.findBusTransferFun(null, r.hostname, r.key, r.url_gjcx, 117.2201, 31.8301, 117.2361, 31.8461, 0);
		assertEquals(100, reply.get("status"));
		List plans = (ArrayList) reply.get("list");
		TreeSet<Character> kinds = new TreeSet<Character>();
		for (Object plan : plans) {
			kinds.add(((HashMap) plan).get("type").toString().charAt(0));
		}
		assertEquals("[F, Q, W]", kinds.toString());
		assertEquals(Integer.valueOf(1), at(plans, 0).get("exchangeTimes"));
		assertTrue(((List) at(plans, 0).get("walkDistances")).get(0) instanceof Double);
		assertTrue(((List) at(plans, 0).get("throughLines")).get(0).toString().startsWith("11|L1路,0:1|西门"));
		List walk = (List) gjcx.findBusTransferFun(null, r.hostname, r.key, r.url_gjcx, 117.2201, 31.8301, 117.2230, 31.83, 0).get("list");
		assertEquals(1, walk.size());
		assertFalse(gjcx.findBusTransferFun(null, r.hostname, r.key, r.url_gjcx, 117.0, 31.0, 117.1, 31.1, 0).containsKey("list"));
	}

	@Test
	public void nearestBusCountsStopsToTheStation() {
		TestServer.buses("1路 0 2", "1路 1 6");
		Map near = gjcx.findNearestBusMap(r.hostname, r.key, r.url_gjcx, "11", "5");
		assertEquals(3, ((HashMap) near.get("list")).get("betlength"));
		TestServer.buses("1路 0 6");
		assertFalse(gjcx.findNearestBusMap(r.hostname, r.key, r.url_gjcx, "11", "5").containsKey("list"));
	}

	@Test
	public void linesAtAStation() {
		Map reply = gjcx.findBuslineByStationMapFun(null, r.hostname, r.key, r.url_gjcx, "中心广场");
		List lines = (ArrayList) reply.get("list");
		assertEquals(2, lines.size());
		assertEquals("1路", at(lines, 0).get("LINENAME"));
		assertEquals("2路", at(lines, 1).get("LINENAME"));
	}

	@Test
	public void lineDetailWithoutCredentials() throws Exception {
		GjcxService g2 = (GjcxService) app.getHessianFactory().create(GjcxService.class, r.url_gjcx2, app.getClassLoader());
		Map line = g2.getBuslineDetail("2路");
		assertEquals("北城", at(((Map) line.get("upstream")).get("list"), 0).get("STATIONNAME"));
		assertEquals("南湖", at(((Map) line.get("downstream")).get("list"), 0).get("STATIONNAME"));
	}

	@Test
	public void offlineDataIsPublished() throws Exception {
		try (InputStream in = new URL("http://bus-data.example/upload/app/version.txt").openStream()) {
			assertTrue(Integer.parseInt(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()) > 0);
		}
		try (InputStream in = new URL("http://www.bus-data.example/upload/app/dmb.db3").openStream()) {
			assertEquals("SQLite format 3", new String(in.readAllBytes(), 0, 15, StandardCharsets.US_ASCII));
		}
	}
}
