/*
 * Drives the offline data, offline map and fastest-arrive screens under Robolectric. Before each
 * test TestServer starts and serves the published data files from its directory. A data update
 * first reads version.txt, then downloads each file to external storage, installs it into the
 * app's files directory and stores the new version. StartTest's tasksDone and waitFor let the
 * background tasks finish, and the offline map's progress is advanced by idling the main looper
 * for set times. Files changed in the server directory are copied back in finally blocks, because
 * later tests read them.
 */
package com.fendavik.hfbussecond;

import static com.fendavik.hfbussecond.StartTest.started;
import static com.fendavik.hfbussecond.StartTest.tasksDone;
import static com.fendavik.hfbussecond.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.alrenia.busTransferAPI;
import com.fendavik.hfbussecond.sqlite.LineDal;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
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

/** Offline data (job 15), the offline map (job 16) and the fastest-arrive screen (job 18). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowTabHost.class, ShadowTabHost.ShadowTabSpec.class, ShadowLocalActivityManager.class })
public class OfflineTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() throws Exception {
		TestServer.start();
	}

	/** Opens a screen from the settings tab as its user does. */
	private <T extends Activity> T open(int item, Class<T> screen) throws InterruptedException {
		// The root's tab 2 is the settings page; the item's click starts the screen, which is then
		// built from the started intent.
		MainActivity_Root root = Robolectric.buildActivity(MainActivity_Root.class).setup().get();
		((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		root.getLocalActivityManager().getCurrentActivity().findViewById(item).performClick();
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Gives null when no dialog was shown or the latest one has been dismissed, so tests can
		// check that nothing is open.
		return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
	}

	private static void idleTasks() throws InterruptedException {
		for (int download = 0; download < 4; download++) { // each finished download may start the next
			// Four rounds cover the version check and the three data files.
			tasksDone();
		}
	}

	@Test
	public void newerDataIsDownloadedInstalledAndThenReadByTheApp() throws Exception {
		// The files the server publishes; original is the checked-in copy they are restored from.
		Path published = TestServer.dir().resolve("upload/app");
		Path original = Paths.get("stubs/transitserver/data/upload/app");
		Charset gbk = Charset.forName("GBK");
		// Version 2 is newer than the stored default of 0, so an update is offered.
		Files.write(published.resolve("version.txt"), "2".getBytes());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(published.resolve("dmb.db3").toString(), null, SQLiteDatabase.OPEN_READWRITE);
		// The first departure of 1路 becomes 05:30, so reading it later shows whether the new
		// dmb.db3 is in use.
		db.execSQL("update gjcx_bus_line set sbcsj = ? where linename = ?", new Object[] { "05:30", "1路" });
		db.close();
		String transfer = new String(Files.readAllBytes(published.resolve("bustransfer.txt")), gbk);
		// The transfer file is GBK text; renaming L1路 to L9路 makes the engine's answer show which
		// file it loaded.
		Files.write(published.resolve("bustransfer.txt"), transfer.replace("L1路", "L9路").getBytes(gbk));
		try {
			OfflineDataActivity data = open(R.id.outlinedata, OfflineDataActivity.class);
			data.findViewById(R.id.update).performClick();
			waitFor(() -> "更新的数据在软件重启以后生效!".equals(dialogText()));
			// The progress bar ends at 100 once every file is in.
			assertEquals(100, ((ProgressBar) data.findViewById(R.id.progress_horizontal)).getProgress());
			assertEquals(2, app.getSharedPreferences("DATA_VERSION", 0).getInt("VERSION_CODE", 0));
			for (String file : new String[] { "dmb.db3", "buscollection.txt", "bustransfer.txt" }) {
				// Each installed file matches the published bytes, and its download copy on
				// external storage has been removed.
				assertArrayEquals(Files.readAllBytes(published.resolve(file)), Files.readAllBytes(new File(app.getFilesDir(), file).toPath()));
				assertFalse(new File(Environment.getExternalStorageDirectory(), "HFBusSecond/download/" + file).exists());
			}
			// After the restart: the line data and the offline trips come from the new files.
			assertEquals("05:30", ((Map) new LineDal(app).getLine("1路").get("upstream")).get("earlytime"));
			busTransferAPI engine = new busTransferAPI();
			// A fresh engine is initialised from the installed files, as the app does after a
			// restart.
			engine.busTransferInit(200.0, app.getFilesDir() + "/");
			assertTrue(engine.getBusTransfer(117.2200, 31.8300, 117.2600, 31.8300, 0).toString().contains("L9路"));
		} finally {
			for (String file : new String[] { "version.txt", "dmb.db3", "bustransfer.txt" }) {
				// buscollection.txt is not copied back because this test does not change it.
				Files.copy(original.resolve(file), published.resolve(file), StandardCopyOption.REPLACE_EXISTING);
			}
			new busTransferAPI().busTransferInit(200.0, published + "/"); // the server's engine shares this state
		}
	}

	@Test
	public void cancelStopsTheDownloadAndTheSameVersionIsTheNewest() throws Exception {
		OfflineDataActivity data = Robolectric.buildActivity(OfflineDataActivity.class).setup().get();
		View update = data.findViewById(R.id.update), cancel = data.findViewById(R.id.cancel);
		update.performClick();
		// The cancel button shows only while a download runs.
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		idleTasks();
		assertEquals(View.INVISIBLE, cancel.getVisibility());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HFBusSecond/download/dmb.db3").exists());
		// A cancelled update stores no version and shows no dialog.
		assertEquals(0, app.getSharedPreferences("DATA_VERSION", 0).getInt("VERSION_CODE", 0));
		assertNull(dialogText());

		// With the stored version set to 1, the server's version is not newer, so the update stops
		// at the toast and downloads nothing.
		app.getSharedPreferences("DATA_VERSION", 0).edit().putInt("VERSION_CODE", 1).commit();
		update.performClick();
		waitFor(() -> "您当前的数据已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		idleTasks();
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HFBusSecond/download/dmb.db3").exists());
		assertNull(dialogText());
	}

	@Test
	public void aFailedDownloadStopsTheUpdateAndKeepsTheData() throws Exception {
		Path published = TestServer.dir().resolve("upload/app");
		Path dictionary = new File(app.getFilesDir(), "dmb.db3").toPath();
		byte[] before = Files.readAllBytes(dictionary);
		OfflineDataActivity data = Robolectric.buildActivity(OfflineDataActivity.class).setup().get();
		for (String file : new String[] { "version.txt", "dmb.db3" }) { // the server has lost one file
			// Each pass hides one file under a .lost name, first version.txt and then dmb.db3, and
			// the finally block restores it even if the update throws.
			Files.move(published.resolve(file), published.resolve(file + ".lost"));
			try {
				data.findViewById(R.id.update).performClick();
				idleTasks();
			} finally {
				Files.move(published.resolve(file + ".lost"), published.resolve(file));
			}
			assertEquals("无法获取网络数据，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		}
		assertNull(dialogText());
		assertEquals(0, app.getSharedPreferences("DATA_VERSION", 0).getInt("VERSION_CODE", 0));
		// A failed update leaves the installed dmb.db3 byte for byte as it was, and the stored
		// version at 0.
		assertArrayEquals(before, Files.readAllBytes(dictionary));
	}

	@Test
	public void aSecondTapOnUpdateStillInstallsEveryFile() throws Exception {
		OfflineDataActivity data = Robolectric.buildActivity(OfflineDataActivity.class).setup().get();
		data.findViewById(R.id.update).performClick();
		// A second tap during a running update must not leave any file uninstalled; the finished
		// dialog still appears and the last download copy is gone.
		data.findViewById(R.id.update).performClick();
		idleTasks();
		assertEquals("更新的数据在软件重启以后生效!", dialogText());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HFBusSecond/download/bustransfer.txt").exists());
	}

	@Test
	public void offlineDataSwitchIsStored() throws Exception {
		OfflineDataActivity data = Robolectric.buildActivity(OfflineDataActivity.class).setup().get();
		data.findViewById(R.id.is_offlinedata_enable).performClick();
		assertTrue(app.getSharedPreferences("IS_OFFLINEDATA_ENABLE", 0).getBoolean("IS_OFFLINEDATA_ENABLE", false));
		View again = Robolectric.buildActivity(OfflineDataActivity.class).setup().get().findViewById(R.id.is_offlinedata_enable);
		// A new screen reads the stored switch and shows the reservation_start background for on.
		assertEquals(R.drawable.reservation_start, shadowOf(again.getBackground()).getCreatedFromResId());
		again.performClick();
		assertFalse(app.getSharedPreferences("IS_OFFLINEDATA_ENABLE", 0).getBoolean("IS_OFFLINEDATA_ENABLE", true));
		assertEquals(R.drawable.reservation_stop, shadowOf(again.getBackground()).getCreatedFromResId());
	}

	@Test
	public void cityMapDownloadsToTheEndAskingFirstWithoutWifi() throws Exception {
		OfflineMapActivity map = open(R.id.mapdown, OfflineMapActivity.class);
		ProgressBar progress = (ProgressBar) map.findViewById(R.id.progress_horizontal);
		((WifiManager) map.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		map.findViewById(R.id.download).performClick();
		assertEquals("WLAN未开启，若要继续下载将消耗较大流量，是否继续？", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.cancel).getVisibility());
		// Progress moves with main-looper time: 40 after 500 ms and 100 after 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(40, progress.getProgress());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(100, progress.getProgress());
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, map.findViewById(R.id.update).getVisibility());
		// DOWN_FLAG "yes" records the finished download; the download button gives way to update.
		assertEquals("yes", app.getSharedPreferences("IS_DOWNLOAD_FINISN", 0).getString("DOWN_FLAG", ""));

		ShadowDialog.reset();
		((WifiManager) map.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// With WLAN on there is no prompt, and the update restarts progress from 0.
		map.findViewById(R.id.update).performClick();
		assertNull(dialogText());
		assertEquals(0, progress.getProgress());
		map.findViewById(R.id.cancel).performClick();
		// After cancel, two seconds of looper time add no progress, the download button returns
		// and DOWN_FLAG becomes "no".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, progress.getProgress());
		assertEquals(View.VISIBLE, map.findViewById(R.id.download).getVisibility());
		assertEquals("no", app.getSharedPreferences("IS_DOWNLOAD_FINISN", 0).getString("DOWN_FLAG", ""));
	}

	@Test
	public void fastestArriveListsItsRowsAndATapOpensTheSchemeDetail() {
		FastestArriveActivity fastest = Robolectric.buildActivity(FastestArriveActivity.class).setup().get();
		ListView list = (ListView) fastest.findViewById(R.id.lvfastestarrive);
		// The list shows its five rows without any server call; row 1 is the second scheme.
		assertEquals(5, list.getChildCount());
		View row = list.getChildAt(1);
		assertEquals("2", ((TextView) row.findViewById(R.id.tvnum)).getText().toString());
		assertEquals("12路－20路", ((TextView) row.findViewById(R.id.tvlinename)).getText().toString());
		// The click is at position 1, and the detail screen receives that row's num "2".
		list.performItemClick(row, 1, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ChangeLineSchemeDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("2", intent.getStringExtra("num"));
	}
}
