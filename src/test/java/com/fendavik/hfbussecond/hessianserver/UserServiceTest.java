package com.fendavik.hfbussecond.hessianserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.TestServer;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each user-side call through the app's Hessian factory against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();
	private final RequestImpl r = new RequestImpl(app) {};

	@Before
	public void start() throws Exception {
		TestServer.start();
	}

	private <T> T at(Class<T> api, String url) throws Exception {
		return api.cast(app.getHessianFactory().create(api, url, app.getClassLoader()));
	}

	private static String opera(Map reply) {
		assertEquals(100, reply.get("status"));
		return reply.get("operaStatus").toString();
	}

	private static HashMap row(Object list, int i) {
		return (HashMap) ((ArrayList) list).get(i);
	}

	@Test
	public void registerThenLogIn() throws Exception {
		UserManagerService yhxx = at(UserManagerService.class, r.url_yhxx);
		assertEquals("0", opera(yhxx.registerUser(r.hostname, r.key, r.url_yhxx, "rider1", "secret1", "13800000001")));
		assertEquals("1", opera(yhxx.registerUser(r.hostname, r.key, r.url_yhxx, "rider1", "other1", "13800000009")));
		assertEquals("0", opera(yhxx.loginUser(r.hostname, r.key, r.url_yhxx, "rider1", "secret1")));
		assertEquals("2", opera(yhxx.loginUser(r.hostname, r.key, r.url_yhxx, "rider1", "secret2")));
		assertEquals("2", opera(yhxx.loginUser(r.hostname, r.key, r.url_yhxx, "nobody", "secret1")));
		yhxx.keepConnApp();
	}

	/** Called as FindPasswordActivity calls it: on url_yhxx, with url_verification third. */
	@Test
	public void resetPasswordNeedsTheUsersPhone() throws Exception {
		UserManagerService yhxx = at(UserManagerService.class, r.url_yhxx);
		yhxx.registerUser(r.hostname, r.key, r.url_yhxx, "rider2", "secret1", "13800000002");
		assertEquals("1", opera(yhxx.resetUserPassword(r.hostname, r.key, r.url_verification, "rider2", "13900000000", "secret2")));
		assertEquals("0", opera(yhxx.resetUserPassword(r.hostname, r.key, r.url_verification, "rider2", "13800000002", "secret2")));
		assertEquals("0", opera(yhxx.loginUser(r.hostname, r.key, r.url_yhxx, "rider2", "secret2")));
	}

	@Test
	public void smsReachesTheServersOutput() throws Exception {
		UserManagerService sms = at(UserManagerService.class, r.url_verification);
		assertEquals("00", sms.sendSms(r.hostname, r.key, r.url_verification, "13800000003", "验证码为123456").get("operastatus"));
		assertTrue(TestServer.output().contains("13800000003: 验证码为123456"));
		assertEquals("11", sms.sendSms(r.hostname, r.key, r.url_verification, "1380000", "验证码为654321").get("operastatus"));
		assertFalse(TestServer.output().contains("654321"));
	}

	@Test
	public void favouritesOfTheThreeTypesAreListedAndDeleted() throws Exception {
		UserManagerService fav = at(UserManagerService.class, r.url_favorite);
		String u = "rider4";
		assertEquals("0", opera(fav.saveBusPo(r.hostname, r.key, r.url_favorite, u, "1", "1", 5L, null, "", "", "", "", "117.25741", "31.8281")));
		assertEquals("2", opera(fav.saveBusPo(r.hostname, r.key, r.url_favorite, u, "1", "1", 5L, null, "", "", "", "", "117.25741", "31.8281")));
		assertEquals("0", opera(fav.saveBusPo(r.hostname, r.key, r.url_favorite, u, "2", "1", null, 11L, "", "", "", "1路", "", "")));
		assertEquals("0", opera(fav.saveBusTranPo(r.hostname, r.key, r.url_favorite, u, "3", "1", "117.2201", "31.8301",
				"117.2361", "31.8461", "0", 1L, 7L, "西门", "北城", "11,21,", "1路,2路,")));
		List rows = (ArrayList) fav.getBusPoByUserId(r.hostname, r.key, r.url_favorite, u, -1, 0).get("busList");
		assertEquals(3, rows.size());
		assertEquals("科技馆", row(rows, 0).get("FAV_STATIONNAME"));
		assertEquals(117.252, (Double) row(rows, 0).get("JD"), 1e-9);
		assertEquals("1路", row(rows, 1).get("FAV_LINENAME"));
		assertFalse(row(rows, 1).containsKey("FAV_STATIONNAME"));
		Map plan = (HashMap) row(rows, 2).get("gjcxMap");
		assertEquals("1", plan.get("status"));
		assertEquals("F0", row(plan.get("list"), 0).get("type"));
		for (Object saved : rows) {
			assertEquals(100, fav.delBusPo(r.hostname, r.key, r.url_favorite, Long.valueOf(((Map) saved).get("FAV_ID").toString())).get("status"));
		}
		assertTrue(((List) fav.getBusPoByUserId(r.hostname, r.key, r.url_favorite, u, -1, 0).get("busList")).isEmpty());
	}

	/** 1路 up to 科技馆 (stop 5), reminded 2, then 3 stops ahead; a bus waits at 文化宫, 3 stops before. */
	@Test
	public void reservationAlertsOnceWhenItsBusComesNear() throws Exception {
		UserManagerService yhxx = at(UserManagerService.class, r.url_yhxx);
		UserManagerService fav = at(UserManagerService.class, r.url_favorite);
		String u = "rider5";
		String[] days = { String.valueOf(LocalDate.now().getDayOfWeek().getValue()) };
		String[] time = { "00:00" };
		TestServer.buses("1路 0 2");
		assertEquals("0", opera(yhxx.saveGjcgz(r.hostname, r.key, r.url_yhxx, u, "1路", "0", "5", "2", days, time, "11", "科技馆", "1")));
		assertEquals("2", opera(yhxx.saveGjcgz(r.hostname, r.key, r.url_yhxx, u, "1路", "0", "5", "4", days, time, "11", "科技馆", "1")));
		HashMap saved = row(yhxx.getGjcgz(r.hostname, r.key, r.url_yhxx, u, null, null, null, null, null).get("gjcList"), 0);
		assertEquals("西门-->东门", saved.get("XXFX"));
		assertEquals(days[0], saved.get("XQ"));
		assertEquals("00:00", saved.get("SJ"));
		String id = saved.get("ID").toString();
		List none = (ArrayList) fav.getgetCurrentStationInformation(r.hostname, r.key, r.url_favorite, u).get("stationList");
		assertTrue(none.isEmpty());
		assertEquals("0", opera(yhxx.updateGjcgz(r.hostname, r.key, r.url_yhxx, id, u, "1路", "0", "5", "3", days, time, "11", "科技馆", "1")));
		assertEquals("0", opera(yhxx.updateGjcgzQy(r.hostname, r.key, r.url_yhxx, id, "0")));
		assertTrue(((List) fav.getgetCurrentStationInformation(r.hostname, r.key, r.url_favorite, u).get("stationList")).isEmpty());
		assertEquals("0", opera(yhxx.updateGjcgzQy(r.hostname, r.key, r.url_yhxx, id, "1")));
		List alerts = (ArrayList) fav.getgetCurrentStationInformation(r.hostname, r.key, r.url_favorite, u).get("stationList");
		assertEquals("公交车绑定提醒", row(alerts, 0).get("TITLE"));
		assertTrue(row(alerts, 0).get("DISPLAY_CONTENT").toString().matches(".*1路.*科技馆.*3站.*"));
		assertTrue(((List) fav.getgetCurrentStationInformation(r.hostname, r.key, r.url_favorite, u).get("stationList")).isEmpty());
		assertEquals("1", opera(yhxx.delGjcgz(r.hostname, r.key, r.url_yhxx, id)));
		assertTrue(((List) yhxx.getGjcgz(r.hostname, r.key, r.url_yhxx, u, null, null, null, null, null).get("gjcList")).isEmpty());
	}

	@Test
	public void noticesArePagedAndOpened() throws Exception {
		UserManagerService notice = at(UserManagerService.class, r.url_notice);
		Map first = notice.getGjggxx(r.hostname, r.key, r.url_notice, "3", 1, 6);
		assertEquals(6, ((List) first.get("gjggxxList")).size());
		assertEquals(1, first.get("selectPage"));
		assertEquals(8, first.get("itemCount"));
		assertEquals(2, ((List) notice.getGjggxx(r.hostname, r.key, r.url_notice, "3", 2, 6).get("gjggxxList")).size());
		assertEquals(3, notice.getGjggxx(r.hostname, r.key, r.url_notice, "2", 1, 6).get("itemCount"));
		HashMap listed = row(first.get("gjggxxList"), 0);
		HashMap detail = row(notice.getGjggxxById(r.hostname, r.key, r.url_notice, listed.get("ID").toString()).get("ggList"), 0);
		assertEquals(listed.get("TITLE"), detail.get("TITLE"));
		assertTrue(detail.get("CONTENT").toString().length() > 0);
		assertTrue(detail.get("CREATE_DATE").toString().length() >= 10);
	}

	@Test
	public void feedbackIsStored() throws Exception {
		UserManagerService yjcx = at(UserManagerService.class, r.url_yjcx);
		assertEquals(200, yjcx.addGjmessage(r.hostname, r.key, r.url_yjcx, "1", "站牌字太小", "13800000006", "", "0").get("operastatus"));
	}

	@Test
	public void reviewsAreListedByLine() throws Exception {
		GjMessageService gjpj = at(GjMessageService.class, r.url_gjpj);
		assertEquals(100, gjpj.addGjpjxx(r.hostname, r.key, r.url_gjpj, "车很准时", "rider7", "5", "31", "3路").get("status"));
		gjpj.addGjpjxx(r.hostname, r.key, r.url_gjpj, "空调很足", "rider7", "5", "21", "2路");
		List reviews = (ArrayList) gjpj.getGjpjxxById(r.hostname, r.key, r.url_gjpj, "31", 5, 5).get("gjpjList");
		assertEquals(1, reviews.size());
		assertEquals("rider7", row(reviews, 0).get("PJR"));
		assertEquals("车很准时", row(reviews, 0).get("CONTENT"));
		assertTrue(row(reviews, 0).get("CREAT_DATE").toString().startsWith(LocalDate.now().toString()));
	}
}
