/*
 * Tests the transfer engine end to end: busTransferInit loads a network from a directory into the
 * static BusTransferOperate.stations, and getBusTransfer with start and end coordinates returns
 * plan maps tagged with a type such as F0, W0 or Q0, or one walk message string. The station table
 * is shared by all tests, so load clears it first, and the test that loads another network
 * restores the sample in finally.
 */
package com.alrenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alrenia.entity.BusTransferOperate;

import org.junit.BeforeClass;
import org.junit.Test;

/** The transfer engine on the sample network shipped in src/main/res/raw. */
public class BusTransferApiTest {

	private static final busTransferAPI api = new busTransferAPI();

	/** Loads the network in dir in place of the one loaded before. */
	private static void load(String dir) {
		// Keeps stations of the previously loaded network from mixing into the new one.
		BusTransferOperate.stations.clear();
		assertTrue(api.busTransferInit(200, dir));
	}

	@BeforeClass
	public static void sample() {
		load("src/main/res/raw/");
	}

	private static Map plan(List plans, String type) {
		// Returns the first plan of that type; the failure message lists every plan returned.
		for (Object o : plans) {
			if (type.equals(((Map) o).get("type"))) {
				return (Map) o;
			}
		}
		throw new AssertionError("no plan " + type + " in " + plans);
	}

	/** 西门 to 东门 on 1路; fewer than seven transfer plans beside the direct one (lessWalk slip). */
	@Test
	public void directBusComesFirstInEachGroup() {
		List plans = api.getBusTransfer(117.2201, 31.8301, 117.2599, 31.8299, 0);
		for (String type : new String[] { "F0", "W0", "Q0" }) {
			Map direct = plan(plans, type);
			assertEquals(0, direct.get("exchangeTimes"));
			assertTrue(((List) direct.get("throughLines")).get(0).toString().startsWith("11|L1路,0:1|西门"));
		}
		// Every plan, not only the direct ones, must name a start station.
		for (Object o : plans) {
			assertTrue(((Map) o).get("startStation") != null);
		}
	}

	/** 西门 to 北城: 1路 to 中心广场, then 2路 north. */
	@Test
	public void transferAtSharedStation() {
		Map f0 = plan(api.getBusTransfer(117.2201, 31.8301, 117.2361, 31.8461, 0), "F0");
		assertEquals(1, f0.get("exchangeTimes"));
		assertEquals(17.0, (Double) f0.get("expenseTime"), 0.001);
		List lines = (List) f0.get("throughLines");
		assertTrue(lines.get(1).toString().startsWith("21|L2路,1:3|中心广场"));
		assertEquals(3, ((List) f0.get("walkDistances")).size());
	}

	/** 西门 to 工业园: changes at one stop add no time; the walk from 东门 to 东湖 to change lines adds 5 + 2.5. */
	@Test
	public void aChangeWithAWalkRanksBehindChangesAtOneStop() {
		List plans = api.getBusTransfer(117.2201, 31.8301, 117.2681, 31.8381, 0);
		assertEquals(20.0, (Double) plan(plans, "Q0").get("expenseTime"), 0.001);
		Map q2 = plan(plans, "Q2");
		assertEquals(30.5, (Double) q2.get("expenseTime"), 0.001);
		assertTrue(((List) q2.get("throughLines")).get(1).toString().startsWith("41|L4路,1:16|东湖"));
	}

	/** No plan between two stations of the sample network rides one line twice, in either direction. */
	@Test
	public void noPlanRidesOneLineTwice() {
		for (String from : BusTransferOperate.stations.keySet()) {
			for (String to : BusTransferOperate.stations.keySet()) {
				// Station keys end in (lng,lat); the regex drops everything up to the opening
				// parenthesis and the closing one, e.g. name(117.22,31.83) gives 117.22,31.83.
				String[] a = from.replaceAll(".*\\(|\\)", "").split(","), b = to.replaceAll(".*\\(|\\)", "").split(",");
				for (Object o : api.getBusTransfer(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(b[0]), Double.parseDouble(b[1]), 0)) {
					Set<String> lines = new HashSet<>();
					// A plain walk message is not a Map and contributes no lines.
					for (Object line : o instanceof Map ? (List) ((Map) o).get("throughLines") : List.of()) {
						// The text before the first comma or colon identifies the line, e.g.
						// 11|L1路 from 11|L1路,0:1|西门; HashSet.add returns false on a repeat,
						// failing with the pair and line.
						assertTrue(from + " to " + to + ": " + line, lines.add(line.toString().split("[,:]")[0]));
					}
				}
			}
		}
	}

	/** A line without directions, on a network of its own: its plans carry its route points. */
	@Test
	public void planOnLineWithoutDirectionsHasRoutePoints() {
		load("src/test/resources/nodirection/");
		try {
			Map f0 = plan(api.getBusTransfer(117.1001, 31.9001, 117.1199, 31.9001, 0), "F0");
			assertTrue(((List) f0.get("throughLines")).get(0).toString().startsWith("91|L9路:91|甲站"));
			assertTrue(((List) f0.get("linesPoints")).get(0).toString().startsWith("117.10"));
		} finally {
			// Restores the sample even when an assertion fails, so later tests still see it.
			sample();
		}
	}

	@Test
	public void closePointsGiveTheWalkMessage() {
		List plans = api.getBusTransfer(117.2201, 31.8301, 117.2230, 31.8300, 0);
		assertEquals(1, plans.size());
		// The single result is a string with the distance to one decimal and a trailing space.
		assertEquals("起点与终点距离较近，您可步行274.2米前往。 ", plans.get(0));
	}

	@Test
	public void savedPlanIsRebuiltByStationsAndLines() {
		List found = api.getTransferFavorites(117.2201, 31.8301, 117.2361, 31.8461, 0,
				"1", "西门", "7", "北城", "11,21,", "1路,2路,");
		assertEquals(1, found.size());
		assertEquals("F0", ((Map) found.get(0)).get("type"));
		assertEquals(0, api.getTransferFavorites(117.2201, 31.8301, 117.2361, 31.8461, 0,
				"1", "西门", "7", "北城", "31,41,", "3路,4路,").size());
	}
}
