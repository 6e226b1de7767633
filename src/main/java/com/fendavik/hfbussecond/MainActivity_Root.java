/*
 * Hosts three tab screens (bus search, personal center and settings) and runs start-up work around
 * them. onCreate applies the saved theme, checks for app updates, builds the tabs and starts a
 * timer that every 20 seconds posts to mHandler, which sends a keep-connection call to the user
 * service through Request. It then shows an introduction screen on first launch, restores or
 * expires a saved login, and starts the arrival reminder service when the app asks for it. Last, a
 * background task fetches a remote data version; when that is above the stored VERSION_CODE, a
 * dialog offers to open the offline data screen.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.CustomTabHost;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.fendavik.hfbussecond.util.OnTabActivityResultListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity_Root extends TabActivity implements
		TabHost.OnTabChangeListener {
	private CustomTabHost tabHost;
	private TabWidget tabWidget;
	private HFBusSecondApp mApp;
	private List<Map<String, Object>> ARlist;
	private Button refreshButton;
	/**
	 * Points at whichever preference file onCreate is reading at the moment: THEME, then
	 * IS_FIRST_LOGIN, then SAVE_USERNAME_PASSWORD.
	 */
	private SharedPreferences settings;
	private SharedPreferences spVersion;
	/**
	 * One timer per activity; onDestroy cancels it, and a cancelled Timer rejects new tasks, so
	 * connect() must only run from onCreate.
	 */
	Timer timer = new Timer();
	/** version */
	private int dataVersion = 0;
	TimerTask task;
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView, or the inflated
		// views keep the default theme; -1 means no theme was saved.
		this.settings = getSharedPreferences("THEME", MODE_PRIVATE);
		int theme = this.settings.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		// Lets the update check run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		this.settings = getSharedPreferences("IS_FIRST_LOGIN", MODE_PRIVATE);
		this.tabHost = ((CustomTabHost) findViewById(android.R.id.tabhost));
		this.tabWidget = ((TabWidget) findViewById(android.R.id.tabs));
		this.tabHost.setOnTabChangedListener(this);
		this.refreshButton = ((Button) findViewById(R.id.refresh_btn));
		// Tab ids "0", "1" and "2" must stay numeric strings, because onTabChanged parses them
		// with Integer.parseInt.
		createTab1();
		createTab2();
		createTab3();
		connect();
		String isFirstLogin = this.settings.getString("FIRST_LOGIN", "");
		// Any other stored value, including the empty default of a first run, marks the flag and
		// opens the introduction; the flag is written first, so later launches skip it.
		if (!"notfirstLogin".equals(isFirstLogin)) {
			this.settings.edit().putString("FIRST_LOGIN", "notfirstLogin")
					.commit();
			startWhatNewActivity();
		}
		mApp = (HFBusSecondApp) getApplicationContext();
		this.ARlist = mApp.getBusDal().getallArrivalreminding();
		if (mApp.isRemind()) {
			Intent iservice = new Intent(this, ArrivalremindService.class);
			startService(iservice);
		}
		this.settings = getSharedPreferences("SAVE_USERNAME_PASSWORD", MODE_PRIVATE);
		String jybh = this.settings.getString("SAVE_PASS_JYBH", "");
		String jymm = this.settings.getString("SAVE_PASS_JYMM", "");
		long time = this.settings.getLong("SAVE_PASS_TIME", 0L);
		// A login is kept only when both number and password are non-empty. 1000*60*60*24*7 is
		// 604,800,000 ms, seven days, still inside int range; an older save time clears both
		// values, otherwise the number becomes the app's user name. A missing time reads as 0 and
		// is always too old.
		if ((!"".equals(jybh)) && (!"".equals(jymm))) {
			if (System.currentTimeMillis() - time > 1000 * 60 * 60 * 24 * 7) {
				this.settings.edit().putString("SAVE_PASS_JYBH", "")
						.putString("SAVE_PASS_JYMM", "")
						.commit();
			} else {
				mApp.setUserName(jybh);
			}
		}
		// Must be set before the task starts, since onPostExecute reads it.
		spVersion = getSharedPreferences("DATA_VERSION", MODE_PRIVATE);
		// The URL array is empty; doInBackground ignores its arguments and builds its own URL.
		new DownloadFileAsync().execute(new URL[0]);
	}
	private void startWhatNewActivity() {
		Intent intent = new Intent(this, IntroduceActivity.class);
		startActivity(intent);
	}
	public void createTab1() {
		TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("0");
		View indicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_root, null);
		((ImageView) indicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.homepage);
		Intent intent = new Intent(this, BusSearchMainActivity.class);
		tabSpec.setIndicator(indicator).setContent(intent);
		this.tabHost.addTab(tabSpec);
	}
	private void createTab2() {
		TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("1");
		View indicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_root, null);
		((ImageView) indicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.personal_center);
		Intent intent = new Intent(this, PersonalCenterActivity.class);
		tabSpec.setIndicator(indicator).setContent(intent);
		this.tabHost.addTab(tabSpec);
	}
	private void createTab3() {
		TabHost.TabSpec tabSpec = this.tabHost.newTabSpec("2");
		View indicator = getLayoutInflater().inflate(
				R.layout.tab_indicator_root, null);
		((ImageView) indicator.findViewById(R.id.icon))
				.setImageResource(R.drawable.more);
		Intent intent = new Intent(this, SettingActivity.class);
		tabSpec.setIndicator(indicator).setContent(intent);
		this.tabHost.addTab(tabSpec);
	}
	public void onTabChanged(String tabId) {
		int i = Integer.parseInt(tabId);
		// The refresh button shows only on the search tab and keeps its layout space on the other
		// tabs.
		if (i == 0)
			this.refreshButton.setVisibility(View.VISIBLE);
		else {
			this.refreshButton.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Results of activities started from a tab's screen arrive at this host, so they are passed on
	 * to the current tab activity when it implements OnTabActivityResultListener.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		if ((subActivity instanceof OnTabActivityResultListener)) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void connect() {
		task = new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};
		timer.schedule(task, 10L, 20000); // 延时10ms后执行，每20000ms执行一次
	}
	/**
	 * Created on the main thread, so the timer thread's empty message makes the keep-connection
	 * request start from the UI thread; the message content is ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Request request = new Request();
			request.queryFirst(new keepConnApp(MainActivity_Root.this));
		}
	};

	/**
	 * Returns null after a successful keepConnApp call and returns any exception instead of
	 * throwing it; factory, url_yhxx and mContext come from RequestImpl.
	 */
	class keepConnApp extends RequestImpl {
		public keepConnApp(Context context) {
			super(context);
		}
		@Override
		public Object doCall() {
			Exception exception = null;
			try {
				UserManagerService userManagerService = (UserManagerService) factory
						.create(UserManagerService.class, url_yhxx,
								mContext.get().getClassLoader());
				userManagerService.keepConnApp();
			} catch (Exception e) {
				exception = e;
			}
			return exception;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Stops the keep-alive pings that connect() started.
		timer.cancel();
		super.onDestroy();
	}
	/**
	 * Fetches a single version number in the background and compares it on the main thread through
	 * the dataVersion field.
	 */
	class DownloadFileAsync extends AsyncTask<URL, Integer, String> {
		@Override
		protected String doInBackground(URL... aurl) {
			try {
				URL url = new URL("http://bus-data.example/upload/app/version.txt");
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setDoOutput(true);
				// 连接
				httpURLConnection.connect();
				// 得到数据流输出
				InputStream mInputStream = httpURLConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(mInputStream));
				// Only the first line is read. A null or non-numeric line makes Integer.valueOf
				// throw, which, like any network error, is caught and leaves dataVersion at 0.
				String line = bufferedReader.readLine();
				bufferedReader.close();
				httpURLConnection.disconnect();
				dataVersion = Integer.valueOf(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Example: fetched 5 and stored 3 shows the dialog; stored 5, or a failed fetch
			// leaving 0, shows nothing. Nothing here writes VERSION_CODE, so the prompt returns on
			// each creation of this screen while the fetched number stays higher.
			if (dataVersion > spVersion.getInt("VERSION_CODE", 0)) {
				UpdateDataDialog();
			}
			super.onPostExecute(result);
		}
	}
	private void UpdateDataDialog() {
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(
				MainActivity_Root.this);
		customBuilder
				.setMessage("离线数据有更新，是否立即更新？")
				.setNegativeButton("下次再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("马上更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(
										MainActivity_Root.this,
										OfflineDataActivity.class);
								// Reuses an existing OfflineDataActivity in the task and closes
								// any activities above it.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});
		customBuilder.create().show();
	}
}
