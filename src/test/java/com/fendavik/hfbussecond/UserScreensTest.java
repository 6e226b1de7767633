/*
 * Drives the account, favourites, feedback and notice screens of the app end to end under
 * Robolectric, with TestServer started before each test so every request gets a real reply.
 * Screens are reached either through a fresh MainActivity_Root tab or by building the activity
 * from the intent that the previous click started, so extras pass along as in the app.
 * Asynchronous replies are awaited with StartTest.waitFor, mostly on the latest toast text. SMS
 * verification codes are read back from TestServer.output(), and saved logins are checked in the
 * SAVE_USERNAME_PASSWORD preferences that each fresh root reads at start.
 */
package com.fendavik.hfbussecond;

import static com.fendavik.hfbussecond.StartTest.backWarnsAfterEachWaitAndExitsOnAQuickSecondPress;
import static com.fendavik.hfbussecond.StartTest.started;
import static com.fendavik.hfbussecond.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;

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

/** Account, favourites, feedback and notices through the screens against the stand-in server (jobs 10, 11, 14). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
public class UserScreensTest {

	// Shared with every screen, so the logged-in user name and the saved-login preferences set
	// here are what the activities read.
	private final HFBusSecondApp app = (HFBusSecondApp) RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		// Runs before every test; the register and reset helpers depend on its printed output to
		// obtain SMS codes.
		TestServer.start();
	}

	// Holds the root built by the latest tab call, so a test can pull from it the activities its
	// tabs started and feed results back to it.
	private MainActivity_Root root;

	/** The activity of root tab i (1 personal centre, 2 settings) of a fresh start. */
	private Activity tab(int i) {
		// Each call builds a new root, which reruns the start-up that restores or drops a saved
		// login; tests call tab(1) again just to observe that.
		root = Robolectric.buildActivity(MainActivity_Root.class).setup().get();
		((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		// The tab content is the current activity of the root's LocalActivityManager, not the root
		// itself.
		return root.getLocalActivityManager().getCurrentActivity();
	}

	// Builds the screen from the intent that StartTest.started reports for class c, so the
	// activity sees the extras the previous click put in.
	private <T extends Activity> T opened(Class<T> c) throws InterruptedException {
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toast() {
		// Gives null if no toast has been shown in this test.
		return ShadowToast.getTextOfLatestToast();
	}

	private static void toastWaited(String text) throws InterruptedException {
		// Polls rather than reads once, because server replies land after the click returns.
		waitFor(() -> text.equals(toast()));
	}

	/** Fills the register or reset form, gets the code that the SMS gateway prints and sends it. */
	private static void fill(Activity form, String name, String phone, String password) throws InterruptedException {
		type(form, R.id.reg_username, name);
		type(form, R.id.reg_phonenumber, phone);
		type(form, R.id.reg_password, password);
		type(form, R.id.reg_repassword, password);
		form.findViewById(R.id.get_verification).performClick();
		toastWaited("验证码已成功发送！");
		// The output accumulates over the run, so lastIndexOf takes the newest SMS for this phone;
		// if none was printed, at is -1 and substring throws.
		String out = TestServer.output();
		int at = out.lastIndexOf("SMS to " + phone);
		// With (?s) the lazy .*? skips to the first six-digit code after that SMS header, and the
		// whole text is replaced by that code alone.
		type(form, R.id.reg_verification, out.substring(at).replaceAll("(?s).*?验证码为(\\d{6}).*", "$1"));
		form.findViewById(R.id.register_ok).performClick();
	}

	// Only fills and clicks; callers wait for the toast or for the login screen finishing.
	private static void logIn(LoginActivity login, String name, String password) {
		type(login, R.id.edit_username, name);
		type(login, R.id.edit_password, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void backOnThePersonalCentreAndTheSettingsWarnsBeforeItExits() throws Exception {
		// Both root tabs must show the same back-press behaviour, each from its own fresh root.
		backWarnsAfterEachWaitAndExitsOnAQuickSecondPress(tab(1));
		backWarnsAfterEachWaitAndExitsOnAQuickSecondPress(tab(2));
	}

	@Test
	public void registerAndLogInFromThePersonalCentre() throws Exception {
		Activity centre = tab(1);
		centre.findViewById(R.id.login_btn).performClick();
		// The tab activity's start is recorded on the root, so the login intent is taken from
		// shadowOf(root) and reused later to deliver the result.
		Intent loginIntent = shadowOf(root).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		RegisterActivity register = opened(RegisterActivity.class);
		fill(register, "rider10", "13900000010", "secret10");
		toastWaited("注册成功！");
		assertTrue(register.isFinishing());
		// A second registration with the same name but another phone must be refused by the
		// server.
		login.findViewById(R.id.register_btn).performClick();
		fill(opened(RegisterActivity.class), "rider10", "13900000011", "other10");
		toastWaited("该帐号已被注册！");

		// Cleared so the null check below proves the blank-password attempt opened no dialog.
		ShadowDialog.reset();
		// A password of one space is treated as empty and refused locally.
		logIn(login, "rider10", " ");
		assertEquals("用户名或密码不能为空！", toast());
		assertNull(ShadowDialog.getLatestDialog());
		logIn(login, "rider10", "wrong10");
		toastWaited("帐号或密码错误！");
		assertFalse(login.isFinishing());
		logIn(login, "rider10", "secret10");
		waitFor(login::isFinishing);
		assertEquals("rider10", app.getUserName());
		// Robolectric does not pass the login result back by itself, so it is handed to the root
		// by hand before the label is checked.
		shadowOf(root).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals("rider10", ((TextView) centre.findViewById(R.id.logintextview)).getText().toString());
		SharedPreferences saved = app.getSharedPreferences("SAVE_USERNAME_PASSWORD", 0);
		// The saved preferences must not hold the plain password, and SAVE_PASS_TIME must have
		// been written within the last minute.
		assertFalse(saved.getAll().containsValue("secret10"));
		assertTrue(System.currentTimeMillis() - saved.getLong("SAVE_PASS_TIME", 0) < 60000);
		// Clearing the name and starting a fresh root shows the saved login being restored.
		app.setUserName("");
		tab(1);
		assertEquals("rider10", app.getUserName());
	}

	private void savedDaysAgo(int days) {
		// Writes a saved login as if stored days ago; with 86400000L the product is long, so 8
		// days gives 691,200,000 ms and larger counts cannot overflow int.
		app.getSharedPreferences("SAVE_USERNAME_PASSWORD", 0).edit().putString("SAVE_PASS_JYBH", "rider11")
				.putString("SAVE_PASS_JYMM", "secret11").putLong("SAVE_PASS_TIME", System.currentTimeMillis() - days * 86400000L).commit();
	}

	@Test
	public void aSavedLoginLastsSevenDaysUntilLogOut() {
		// Eight days old is past the seven-day limit, so start-up leaves the user logged out.
		savedDaysAgo(8);
		tab(1);
		assertEquals("", app.getUserName());
		// Six days old is still inside the limit, so the name is restored and the logout label
		// shows.
		savedDaysAgo(6);
		Activity centre = tab(1);
		TextView label = (TextView) centre.findViewById(R.id.logintextview);
		assertEquals("rider11", label.getText().toString());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.logouttextview).getVisibility());
		// When logged in, the login button asks for confirmation; pressing OK logs out and resets
		// the label.
		centre.findViewById(R.id.login_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("", app.getUserName());
		assertEquals("你可以从这里登录   >", label.getText().toString());
		// After logout a fresh root restores nothing, so the saved login must have been cleared as
		// well.
		tab(1);
		assertEquals("", app.getUserName());
	}

	@Test
	public void aForgottenPasswordIsResetWithAnSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register_btn).performClick();
		fill(opened(RegisterActivity.class), "rider12", "13900000012", "secret12");
		toastWaited("注册成功！");
		login.findViewById(R.id.forget_password).performClick();
		FindPasswordActivity reset = opened(FindPasswordActivity.class);
		// Same form is refilled after the mismatch; fill asks for a new code each time.
		fill(reset, "rider12", "13900000099", "newpass12");
		toastWaited("用户名和手机号不符！");
		fill(reset, "rider12", "13900000012", "newpass12");
		toastWaited("修改密码成功！");
		assertTrue(reset.isFinishing());
		logIn(login, "rider12", "newpass12");
		waitFor(login::isFinishing);
	}

	@Test
	public void aResetWithNoCodeSentIsRefused() {
		// No code was ever requested, so the reset is refused locally with the wrong-code toast.
		FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(reset, R.id.reg_username, "rider14");
		type(reset, R.id.reg_phonenumber, "13900000014");
		type(reset, R.id.reg_password, "newpass14");
		type(reset, R.id.reg_repassword, "newpass14");
		reset.findViewById(R.id.register_ok).performClick();
		assertEquals("验证码错误", toast());
	}

	@Test
	public void aResetCodeHoldsOnlyForThePhoneItWasSentTo() throws Exception {
		fill(Robolectric.buildActivity(RegisterActivity.class).setup().get(), "rider15", "13900000015", "secret15");
		toastWaited("注册成功！");
		FindPasswordActivity reset = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		// This requests a code for phone ...16, which the server refuses as not matching the user.
		fill(reset, "rider15", "13900000016", "newpass15");
		toastWaited("用户名和手机号不符！");
		// The code for ...16 is still in the field, so switching to the right phone must not make
		// it valid.
		type(reset, R.id.reg_phonenumber, "13900000015");
		reset.findViewById(R.id.register_ok).performClick();
		assertEquals("验证码错误", toast());
	}

	@Test
	public void aRegisterCodeHoldsOnlyForThePhoneItWasSentTo() throws Exception {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(form, R.id.reg_phonenumber, "13900000017");
		form.findViewById(R.id.get_verification).performClick();
		toastWaited("验证码已成功发送！");
		// The greedy leading .* lands on the last SMS to ...17 before taking its six-digit code.
		String code = TestServer.output().replaceAll("(?s).*SMS to 13900000017.*?验证码为(\\d{6}).*", "$1");
		type(form, R.id.reg_username, "rider17");
		// The code was sent to ...17 but the form now names ...18, so registration must be
		// refused.
		type(form, R.id.reg_phonenumber, "13900000018");
		type(form, R.id.reg_password, "secret17");
		type(form, R.id.reg_repassword, "secret17");
		type(form, R.id.reg_verification, code);
		form.findViewById(R.id.register_ok).performClick();
		assertEquals("验证码错误", toast());
	}

	@Test
	public void registeringChecksTheFormBeforeAnyCall() {
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row holds name, phone, password, confirmation and the expected toast; the
		// verification field is never filled, so a form that is otherwise valid hits the
		// wrong-code check.
		String[][] refused = { { "rider13", "13900000013", "secret13", "secret14", "两次输入密码不一致" },
				{ "乘客13", "13900000013", "secret13", "secret13", "帐号不能包含汉字" },
				{ "r13", "13900000013", "secret13", "secret13", "帐号长度应该在4-20之间" },
				{ "rider13", "13900000013", "sec13", "sec13", "密码长度应该在6-20之间" },
				{ "rider13", "1390000001", "secret13", "secret13", "手机号必须是11位" },
				{ "rider13", "13900000013", "secret13", "secret13", "验证码错误" },
				{ "rider13", "", "secret13", "secret13", "帐号、手机号、密码、确认密码不能为空" } };
		for (String[] f : refused) {
			type(form, R.id.reg_username, f[0]);
			type(form, R.id.reg_phonenumber, f[1]);
			type(form, R.id.reg_password, f[2]);
			type(form, R.id.reg_repassword, f[3]);
			form.findViewById(R.id.register_ok).performClick();
			assertEquals(f[4], toast());
		}
		// No dialog at all shows that none of these attempts reached the server.
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Saves favourites as the line map, station and plan screens save them. */
	private void save(String user) {
		// Runs doCall directly on the test thread, using the factory, url_favorite, hostname and
		// key that RequestImpl provides.
		new RequestImpl(app) {
			@Override
			public Object doCall() {
				try {
					UserManagerService u = (UserManagerService) factory.create(UserManagerService.class, url_favorite, app.getClassLoader());
					// Kinds "2", "1" and "3" fill the line, station and plan lists that
					// FavoriteActivity shows on separate buttons.
					u.saveBusPo(hostname, key, url_favorite, user, "2", "1", null, 11L, "", "", "", "1路", "", "");
					u.saveBusPo(hostname, key, url_favorite, user, "1", "1", 5L, null, "", "", "", "", "", "");
					// About 700 m west of 西门 to 600 m north of 文化宫: one stop of 1路 and 1.3 km on foot.
					return u.saveBusTranPo(hostname, key, url_favorite, user, "3", "1", "117.2126", "31.83", "117.228", "31.8354",
							"0", 1L, 2L, "西门", "文化宫", "11,", "1路,");
				} catch (Exception e) {
					// Wrapped so any remote failure fails the test at once.
					throw new RuntimeException(e);
				}
			}
		}.doCall();
	}

	private static View row(Activity screen, int list) {
		ListView view = (ListView) screen.findViewById(list);
		// A ListView creates no child rows until measured and laid out; 480 by 800 gives room for
		// the first row.
		view.measure(0, 0);
		view.layout(0, 0, 480, 800);
		// Null if the adapter is empty.
		return view.getChildAt(0);
	}

	private static void tap(Activity screen, int list) {
		((ListView) screen.findViewById(list)).performItemClick(row(screen, list), 0, 0);
	}

	@Test
	public void favouritesAreListedByKindOpenedAndDeleted() throws Exception {
		// Favourites are saved before login so the list loads them on opening.
		save("fan10");
		app.setUserName("fan10");
		tab(1).findViewById(R.id.favoriteBtn).performClick();
		FavoriteActivity favourites = opened(FavoriteActivity.class);
		// Only the line list shows first; the station list stays gone until its button is pressed.
		assertEquals(View.GONE, favourites.findViewById(R.id.favorite_station_List).getVisibility());
		waitFor(() -> ((ListView) favourites.findViewById(R.id.favorite_line_list)).getCount() == 1);
		tap(favourites, R.id.favorite_line_list);
		assertEquals(List.of("1路"), started(LineMapActivity.class).getStringArrayListExtra("stationLineList"));

		favourites.findViewById(R.id.station_btn).performClick();
		assertEquals("科技馆", ((TextView) row(favourites, R.id.favorite_station_List).findViewById(R.id.favorite_name)).getText().toString());
		tap(favourites, R.id.favorite_station_List);
		assertEquals("科技馆", started(StationDetailActivity.class).getStringExtra("stationName"));

		favourites.findViewById(R.id.change_btn).performClick();
		View plan = row(favourites, R.id.favorite_changeline_List);
		assertEquals("西门-文化宫", ((TextView) plan.findViewById(R.id.favorite_name)).getText().toString());
		tap(favourites, R.id.favorite_changeline_List);
		Intent detail = started(ChangeLineSchemeDetailActivity.class);
		// The first entry of the first list in arrlist1 is the plan summary, rebuilt from the
		// saved coordinates and lines.
		Map summary = (Map) ((List) detail.getParcelableArrayListExtra("arrlist1").get(0)).get(0);
		assertEquals("步行1公里300米", summary.get("walkdistance"));
		assertEquals("756米", summary.get("busdistance"));
		// qdjd carries the saved start longitude unchanged.
		assertEquals(117.2126, detail.getDoubleExtra("qdjd", 0), 1e-9);

		plan.findViewById(R.id.favorite_del_btn).performClick();
		// Cancel must leave the plan in place, so the delete is asked for a second time before
		// confirming.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		plan.findViewById(R.id.favorite_del_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		toastWaited("取消收藏成功");
		waitFor(() -> ((ListView) favourites.findViewById(R.id.favorite_changeline_List)).getCount() == 0);
		// Deleting the plan leaves the saved station untouched.
		assertEquals(1, ((ListView) favourites.findViewById(R.id.favorite_station_List)).getCount());
	}

	@Test
	public void feedbackNeedsContentAndAPhoneNumber() throws Exception {
		tab(2).findViewById(R.id.opinion_btn).performClick();
		OpinionActivity opinion = opened(OpinionActivity.class);
		// Each missing field is refused locally before any request; the screen stays open after a
		// successful save.
		opinion.findViewById(R.id.opinion_confirm).performClick();
		assertEquals("请输入您的意见！", toast());
		type(opinion, R.id.edit_content, "站牌字太小");
		opinion.findViewById(R.id.opinion_confirm).performClick();
		assertEquals("请输入您的手机号码！", toast());
		type(opinion, R.id.phonenum_edit, "13900000013");
		opinion.findViewById(R.id.opinion_confirm).performClick();
		toastWaited("保存成功");
		assertFalse(opinion.isFinishing());
	}

	@Test
	public void noticesArePagedBySixAndOpen() throws Exception {
		Activity settings = tab(2);
		settings.findViewById(R.id.bus_notice_btn).performClick();
		BusNoticeAndLineChangeActivity notices = opened(BusNoticeAndLineChangeActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_listView);
		assertEquals("公 交 公 告", ((TextView) notices.findViewById(R.id.activity_name)).getText().toString());
		// Seven rows are six notices plus the footer that loads the next page.
		waitFor(() -> list.getCount() == 7);
		assertEquals(1, list.getFooterViewsCount());
		// Position 6 is that footer; after the next page loads the count is eight and the footer
		// is gone, so nothing more is left to load.
		list.performItemClick(null, 6, 6);
		waitFor(() -> list.getCount() == 8);
		assertEquals(0, list.getFooterViewsCount());
		// Position 7 is the last row, which opens the detail screen filled from the server reply.
		list.performItemClick(null, 7, 7);
		BusNoticeAndLineChangeDetailActivity detail = opened(BusNoticeAndLineChangeDetailActivity.class);
		waitFor(() -> "2026-10-15".equals(((TextView) detail.findViewById(R.id.date)).getText().toString()));
		assertEquals("票价说明", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("1路分段计价，其余线路单一票价1元。", ((TextView) detail.findViewById(R.id.content)).getText().toString());

		// The same activity class shows route changes when started from this button, with its own
		// title and list.
		settings.findViewById(R.id.route_change_btn).performClick();
		BusNoticeAndLineChangeActivity changes = opened(BusNoticeAndLineChangeActivity.class);
		ListView changeList = (ListView) changes.findViewById(R.id.notice_listView);
		waitFor(() -> changeList.getCount() == 3);
		assertEquals("线 路 变 更", ((TextView) changes.findViewById(R.id.activity_name)).getText().toString());
	}

	@Test
	public void aNoticePageThatFailedIsAskedForAgain() throws Exception {
		Intent intent = new Intent(app, BusNoticeAndLineChangeActivity.class).putExtra("lx", "3");
		ListView list = (ListView) Robolectric.buildActivity(BusNoticeAndLineChangeActivity.class, intent).setup().get().findViewById(R.id.notice_listView);
		waitFor(() -> list.getCount() == 7);
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at 1 makes the next-page request fail; finally restores it so
		// later requests reach TestServer again.
		System.setProperty("http.proxyPort", "1");
		try {
			list.performItemClick(null, 6, 6);
			toastWaited("发送请求失败,请重试!");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// The same footer click after the failure must ask for that page again and succeed.
		list.performItemClick(null, 6, 6);
		waitFor(() -> list.getCount() == 8);
	}

	@Test
	public void noticeRepliesOf103And104ShowTheirOwnMessages() {
		Intent intent = new Intent(app, BusNoticeAndLineChangeActivity.class).putExtra("lx", "3").putExtra("ggid", "1");
		BusNoticeAndLineChangeActivity notices = Robolectric.buildActivity(BusNoticeAndLineChangeActivity.class, intent).setup().get();
		BusNoticeAndLineChangeDetailActivity detail = Robolectric.buildActivity(BusNoticeAndLineChangeDetailActivity.class, intent).setup().get();
		// Both callbacks are driven directly with handmade replies, without any request being
		// sent.
		RequestImpl[] callbacks = { notices.new Notice_callback(notices), detail.new NoticeDetail_callback(detail) };
		for (RequestImpl callback : callbacks) {
			HashMap<String, Object> reply = new HashMap<>();
			reply.put("status", 103);
			// Status 103 and then 104 must each give its own toast; the same map is reused, with
			// put replacing the status.
			callback.doComplete(reply);
			assertEquals("用户对该接口的当日访问量用完", toast());
			reply.put("status", 104);
			callback.doComplete(reply);
			assertEquals("验证程序异常 稍后重试", toast());
		}
	}
}
