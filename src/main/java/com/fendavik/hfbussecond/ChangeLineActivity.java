/*
 * Runs a bus-transfer search screen inside a host activity: it finds the user's position, lists
 * nearby bus lines, and computes transfer plans between a start and a destination. A location fix
 * flows from onLocationChanged through handler, which reverse-geocodes it on a thread and queries
 * nearby lines through RequestGetLiner. That result fills uplist and listAllData and then calls
 * onResume, so Favorite_callback can move favourite lines to the front of both lists before
 * setList shows them. The search button sends the endpoints either to the remote service through
 * changeLineRequest or, once DownloadDataAsync has set flagEnd, to the local busTransferAPI engine
 * through CalculateAsync. Endpoint names and coordinates live in shared fields that editor
 * results, the swap button and the location handler all overwrite.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.alrenia.busTransferAPI;
import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.model.NearlyLineModel;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.sweep.ListViewFlipper;
import com.fendavik.hfbussecond.sweep.SweepAdapter;
import com.fendavik.hfbussecond.sweep.SweepCallback;
import com.fendavik.hfbussecond.util.Constants;
import com.fendavik.hfbussecond.util.OnTabActivityResultListener;
import com.fendavik.hfbussecond.util.WaittingDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 公交换乘查询
 */
public class ChangeLineActivity extends Activity implements View.OnClickListener,
		OnTabActivityResultListener, AMapLocationListener,
		AdapterView.OnItemClickListener {

	/**
	 * Read from the IS_OFFLINEDATA_ENABLE preference on each search; when true, a connected device
	 * still uses the local engine.
	 */
	private boolean isOffLineDataEnable;
	private Button refreshButton;
	/**
	 * Kept so handler can stop updates after the first fix.
	 */
	private LocationManagerProxy locationManager;
	private ProgressBar myProgressBar;
	private Button search, qiehuanBtn;
	/**
	 * Latitude and longitude that RequestGetLiner sends; set from a fix, from a chosen start
	 * station, or by the swap button.
	 */
	private Double geoLat;
	private Double geoLng;
	private ImageView handleImageView;
	private TextView station_one, station_two;
	/**
	 * Raw list from the nearby-lines reply; element 0 is a map whose uplist and downlist
	 * RequestGetLiner reads and Favorite_callback reorders, and the whole list goes to
	 * LineMapActivity.
	 */
	List listAllData;
	/**
	 * Records which field the editor was opened for; sent to EditTextActivity as an extra.
	 */
	private String iswhichEdit = "";
	ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Shown by both local-search branches in onClick and dismissed by
	 * CalculateAsync.onPostExecute.
	 */
	private WaittingDialog mWaittingDialog = new WaittingDialog();

	private Button mylocationBtn;
	private TextView waitingTextView;
	/**
	 * Favourite line names; Favorite_callback clears and refills this same list object, which
	 * setList hands to each SweepAdapter.
	 */
	List<String> favoriteLineNameList = new ArrayList<String>();

	/**
	 * False means a nearby-lines result arrived and favourites still need fetching; onResume
	 * fetches only when it is false and a user name is set, then sets it true. onCreate starts it
	 * true so the first resume does not fetch.
	 */
	private Boolean isRequestFav;

	private SharedPreferences settingsOffline;

	private HFBusSecondApp mApp;

	/**
	 * Handles each fix passed by onLocationChanged(AMapLocation), so msg.obj must be an
	 * AMapLocation. It publishes the coordinates to Constants, starts reverse geocoding, makes the
	 * fix the search start, stops updates so one fix produces one nearby query, and then starts
	 * that query.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			myProgressBar.setVisibility(View.INVISIBLE);
			waitingTextView.setVisibility(View.INVISIBLE);
			// 定位结果
			AMapLocation location = (AMapLocation) msg.obj;
			geoLat = location.getLatitude();
			geoLng = location.getLongitude();
			Constants.latitude = geoLat;
			Constants.Longitud = geoLng;
			getAddress(Constants.latitude, Constants.Longitud);
			// Longitude goes to jdsrc and latitude to wdsrc; every later request and intent keeps
			// this pairing.
			jdsrc = geoLng;// 经度
			wdsrc = geoLat;// 纬度
			myProgressBar.setVisibility(View.VISIBLE);
			waitingTextView.setVisibility(View.VISIBLE);
			waitingTextView.setText("正在通讯获取数据..");
			// Removing updates makes each location request one-shot; the refresh and my-location
			// buttons call initLoacation again for a new fix.
			locationManager.removeUpdates(ChangeLineActivity.this);
			// 发送请求

			Request request = new Request();
			request.queryFirst(new RequestGetLiner(getParent()));
		};
	};

	// 地址解析
	String addressName = "";
	/**
	 * Created in onCreate; used only from the thread started in getAddress.
	 */
	private Geocoder coder;

	/**
	 * Reverse-geocodes on a new thread so the lookup stays off the main thread, then reports to
	 * handler3: what 3000 puts the address label into station_one, 1001 shows a network toast.
	 * addressName is written before the message is sent, so handler3 reads the new text.
	 */
	public void getAddress(final double mlat, final double mLon) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					
					// Only the first element of the returned list is read, and below only its
					// first Address is used.
					List<Address> address = coder.getFromLocation(mlat, mLon, 3, 3, 3,500).get(0);

					if (address != null && address.size() > 0) {
						Address addres = address.get(0);
						// Sub-locality and feature name are joined with no separator; the search
						// button later sends this text as an endpoint name.
						addressName = addres.getSubLocality()
								+ addres.getFeatureName();
						handler3.sendMessage(Message.obtain(handler, 3000));
					}
				} catch (AMapException er) {
					handler3.sendMessage(Message.obtain(handler, 1001));
				}

				
			};

		});
		t.start();
	}

	// 换乘

	busTransferAPI busTransferAPI = new busTransferAPI();
	/**
	 * Set by DownloadDataAsync once the data files are in place and busTransferAPI is initialized;
	 * both local-search branches in onClick refuse to run while it is false.
	 */
	boolean flagEnd = false;
	/**
	 * Plans from the last local calculation, written by CalculateAsync in the background and read
	 * in its onPostExecute.
	 */
	List huanchengLacalDatalist = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView to take effect; -1
		// means none was saved, so the default theme stays.
		SharedPreferences settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = settings.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_line_activity);
		mApp = (HFBusSecondApp) getApplicationContext();
		// The refresh button is looked up in the grandparent activity's views, so this activity
		// must run nested two levels under other activities.
		refreshButton = (Button) (getParent().getParent()
				.findViewById(R.id.refresh_btn));
		refreshButton.setOnClickListener(this);
		// uplist and stationLineList must exist before any location result reaches
		// RequestGetLiner.doComplete.
		uplist = new ArrayList<NearlyLineModel>();
		stationLineList = new ArrayList<String>();
		myProgressBar = (ProgressBar) findViewById(R.id.waiting_locating);
		waitingTextView = (TextView) findViewById(R.id.waiting_text);
		search = (Button) findViewById(R.id.search);
		myProgressBar.setOnClickListener(this);
		search.setOnClickListener(this);
		station_one = (TextView) findViewById(R.id.station_one);
		station_one.setOnClickListener(this);
		station_two = (TextView) findViewById(R.id.station_two);
		station_two.setOnClickListener(this);
		station_two.setEllipsize(TextUtils.TruncateAt.END);
		qiehuanBtn = (Button) findViewById(R.id.qiehuan);
		qiehuanBtn.setOnClickListener(this);
		mylocationBtn = (Button) findViewById(R.id.mylocation);
		mylocationBtn.setOnClickListener(this);

		coder = new Geocoder(this);

		lv = (ListView) findViewById(R.id.list_lines);
		lv.setOnItemClickListener(this);
		// 定位
		initLoacation();
		//是否发送请求
		isRequestFav=true;
		// Copies the data files and initializes the local engine in the background; flagEnd stays
		// false until this finishes.
		new DownloadDataAsync().execute();
	}

	/**
	 * Also called directly by RequestGetLiner.doComplete after it clears isRequestFav, which turns
	 * each nearby-lines result into a favourites fetch when a user name is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setEnabled(true);
		//如果是未登录状态不发送请求，不是第一次进入页面 才发送请求
		if(!"".equals(mApp.getUserName())&&!isRequestFav){
			Request request = new Request();
			request.queryFirst(new Favorite_callback(getParent()));
			isRequestFav=true;
		}
	}

	List<NearlyLineModel> uplist;
	ListView lv;
	List<String> stationLineList;

	/**
	 * Builds a new SweepAdapter from the current uplist on every call, so it must run again
	 * whenever uplist is rebuilt or replaced; Favorite_callback assigns a new list object. The
	 * adapter gets handler2 for its messages, sweepcall for swipes and the favourites list.
	 */
	void setList() {
		lv.setVisibility(View.VISIBLE);
		sweepdapter = new SweepAdapter(this.getParent(), uplist, sweepcall,
				handler2, favoriteLineNameList);
		lv.setAdapter(sweepdapter);
		// ListViewFlipper reports swipes to sweepcall, which updates the adapter.
		lv.setOnTouchListener(new ListViewFlipper(sweepcall));
		sweepdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Every click first hides the progress indicator; the branches that start locating show it
		// again through initLoacation.
		myProgressBar.setVisibility(View.INVISIBLE);
		waitingTextView.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		// Hides the list and starts a new fix; handler then requeries nearby lines around it.
		case R.id.refresh_btn:
			lv.setVisibility(View.GONE);
			initLoacation();
			break;
		case R.id.qiehuan:

			// A destination name is required before swapping.
			if ("".equals(station_two.getText())) {
				Toast.makeText(getApplicationContext(), "请输入终点",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 起点与终点
			String textForChangeString = station_one.getText().toString();
			station_one.setText(station_two.getText().toString());
			station_two.setText(textForChangeString);

			// Names and both coordinates swap together so each name keeps its own point; e.g.
			// start (117.2, 31.8) and destination (117.3, 31.9) become start (117.3, 31.9) and
			// destination (117.2, 31.8).
			Double jdForChange = jdsrc;
			jdsrc = jddest;
			jddest = jdForChange;

			Double wdForChange = wdsrc;
			wdsrc = wddest;
			wddest = wdForChange;

			// RequestGetLiner reads geoLat and geoLng, so they are set to the new start before the
			// nearby-lines query.
			geoLat = wdsrc;
			geoLng = jdsrc;
			Request request1 = new Request();
			request1.queryFirst(new RequestGetLiner(getParent()));
			break;
		case R.id.station_one:
			// startEdit
			iswhichEdit = "stationone";
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("iswhichEdit", iswhichEdit);
			getParent().startActivityForResult(intent, 101);
			break;
		case R.id.mylocation:
			// Same as refresh: the list is hidden until the new fix brings fresh nearby lines.
			lv.setVisibility(View.GONE);
			initLoacation();
			break;
		case R.id.station_two:
			iswhichEdit = "stationtwo";
			Intent intent2 = new Intent(this, EditTextActivity.class);
			intent2.putExtra("iswhichEdit", iswhichEdit);
			getParent().startActivityForResult(intent2, 102);
			break;
		case R.id.search:
			if ("".equals(station_one.getText())) {
				Toast.makeText(getApplicationContext(), "请输入起点",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(station_two.getText())) {
				Toast.makeText(getApplicationContext(), "请输入终点",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// When an endpoint shows the location label that handler3 writes, the geocoded
			// addressName is sent instead of the label. The start is checked first, so if both
			// endpoints show the label only the start is replaced.
			if (station_one.getText().length() > 4
					&& station_one.getText().subSequence(0, 4)
							.equals("我的位置")) {
				qdmc = addressName;
				zdmc = (String) station_two.getText();
			} else if (station_two.getText().length() > 4
					&& station_two.getText().subSequence(0, 4)
							.equals("我的位置")) {
				qdmc = (String) station_one.getText();
				zdmc = addressName;
			} else {
				qdmc = (String) station_one.getText();
				zdmc = (String) station_two.getText();
			}
			// With a connection the preference picks local or remote; without one only the local
			// engine can be used, and only after flagEnd is set.
			if (Constants.isConnect(getParent())) {

				// Read on every search, so a changed preference applies without restarting the
				// screen.
				settingsOffline = getSharedPreferences(
						"IS_OFFLINEDATA_ENABLE", Context.MODE_PRIVATE);
				isOffLineDataEnable = settingsOffline.getBoolean(
						"IS_OFFLINEDATA_ENABLE", false);
				if (isOffLineDataEnable) {
					// 离线换乘方案计算
					if (flagEnd) {
						mWaittingDialog.show(getParent(), "正在计算换乘方案，请稍等...");
						searchFromLocal();
					} else {
						Toast.makeText(this, "静态数据未加载完成，请稍后重试",
								500).show();
					}
				} else {
					// The remote path needs no loaded data, so it does not check flagEnd.
					Request request = new Request();
					request.query(new changeLineRequest(getParent()));
				}
			} else {
				if (flagEnd) {
					mWaittingDialog.show(getParent(), "正在计算换乘方案，请稍等...");
					searchFromLocal();
				} else {
					Toast.makeText(this, "静态数据未加载完成，请稍后重试",
							500).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Callers show mWaittingDialog first; CalculateAsync dismisses it when the plans are ready.
	 */
	private void searchFromLocal() {

		new CalculateAsync().execute();
	}

	/**
	 * Start and destination names sent with each plan request and passed on to
	 * ChangeLineDetailActivity.
	 */
	String qdmc, zdmc;
	/**
	 * jdsrc and jddest hold longitudes, wdsrc and wddest latitudes, for start and destination; 0
	 * until a fix or a chosen station sets them.
	 */
	double jdsrc, wdsrc, jddest, wddest;



	/**
	 * Receives editor results from the host. Code 101 sets the start and requeries nearby lines
	 * around it; 102 sets the destination only, without a query. A missing lon or lat extra
	 * becomes 0.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode + " resultCode:"
				+ resultCode + " data" + data);
		if (requestCode == 101 && resultCode == 101) {
			String stationnameString = data.getStringExtra("station");
			qdmc = stationnameString;
			jdsrc = data.getDoubleExtra("lon", 0);
			wdsrc = data.getDoubleExtra("lat", 0);
			station_one.setText(stationnameString);

			geoLat = wdsrc;
			geoLng = jdsrc;
			Request request = new Request();
			request.queryFirst(new RequestGetLiner(getParent()));
		}
		if (requestCode == 102 && resultCode == 102) {
			String stationnameString = data.getStringExtra("station");
			zdmc = stationnameString;
			jddest = data.getDoubleExtra("lon", 0);
			wddest = data.getDoubleExtra("lat", 0);
			station_two.setText(stationnameString);

		}

	}

	// 请求的数据
	class RequestGetLiner extends RequestImpl {

		public RequestGetLiner(Context context) {
			super(context);
		}

		/**
		 * Queries nearby lines around geoLng and geoLat, longitude first, with "500" as the last
		 * argument. Any exception is returned as the result instead of being thrown.
		 */
		@Override
		public Object doCall() {

			Object o = null;
			try {
				GjcxService mGjcxService = (GjcxService) factory.create(
						GjcxService.class, url_gjcx, mContext.get()
								.getClassLoader());
				o = mGjcxService.findNearbyLineMap(hostname, key, url_gjcx,
						geoLng + "", geoLat + "", "500");
			} catch (Exception e) {
				o = e;
			}
			return o;
		}

		@Override
		public void doComplete(Object o) {
			// Rebuilds uplist from reply element 0: one NearlyLineModel per up-direction entry,
			// then the down-direction fields of the model at the same index from downlist. Status
			// 100 with data shows the list; 101 to 104 show toasts. It ends by clearing
			// isRequestFav and calling onResume so favourites are fetched and sorted in.
			super.doComplete(o);

			myProgressBar.setVisibility(View.INVISIBLE);
			waitingTextView.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
			data.clear();
			Map m = (Map) o;
			String status = m.get("status").toString();
			uplist.clear();
			if ("100".equals(status)) {

				listAllData = (List) m.get("list");
				if (listAllData != null && listAllData.size() > 0) {
					Map m2 = (Map) listAllData.get(0);

					// uplist1 is the same list object stored in listAllData, so removing from it
					// also changes what LineMapActivity later receives.
					List uplist1 = (List) m2.get("uplist");
					for (int i = 0; i < uplist1.size(); i++) {
						NearlyLineModel nearlyline = new NearlyLineModel();
						Map uplistmap = (Map) uplist1.get(i);
						if (null != uplistmap) {
							// An entry carrying the no-line text is removed from the raw list and
							// answered in uplist by a model whose names are all "keli".
							// Decrementing i revisits the index the next entry moved into, while
							// uplist keeps one model per original position so downlist index j
							// still meets its up line.
							if (null != uplistmap.get("value")
									&& "没有对应站点的线路".equals(uplistmap.get(
											"value").toString())) {
								((List) ((Map) listAllData.get(0))
										.get("uplist")).remove(i);
								nearlyline.recent_statione_name = "keli";
								nearlyline.line_name = "keli";
								nearlyline.differ_statione = "keli";
								nearlyline.end_statione_name = "keli";
								nearlyline.havebus = false;
								uplist.add(nearlyline);
								i--;
								continue;
							}
							nearlyline.recent_statione_name = (String) uplistmap
									.get("recent_statione_name");
							nearlyline.line_name = (String) uplistmap
									.get("line_name");
							nearlyline.differ_statione = (String) uplistmap
									.get("differ_statione");
							nearlyline.end_statione_name = (String) uplistmap
									.get("end_statione_name");
							// Boolean.valueOf gives true only for the text "true" in any case; any
							// other value gives false.
							nearlyline.havebus = Boolean.valueOf(uplistmap.get(
									"havebus").toString());

						}
						stationLineList.add((String) uplistmap.get("line_name"));
						uplist.add(nearlyline);
					}
					// 下行
					List downlist1 = (List) m2.get("downlist");
					// Down entries are matched to up entries by index, not by line name.
					for (int j = 0; j < downlist1.size(); j++) {
						Map downlistmap = (Map) downlist1.get(j);
						if (null != downlistmap) {
							uplist.get(j).recent_statione_name_down = (String) downlistmap
									.get("recent_statione_name");
							uplist.get(j).line_name_down = (String) downlistmap
									.get("line_name");
							uplist.get(j).differ_statione_down = (String) downlistmap
									.get("differ_statione");
							uplist.get(j).end_statione_name_down = (String) downlistmap
									.get("end_statione_name");
							uplist.get(j).havebus_down = Boolean.valueOf(downlistmap.get(
									"havebus").toString());
						}

					}
					// Removes the "keli" models so uplist matches the shrunken raw list; e.g. raw
					// [A, X, B] with X carrying the no-line text gives uplist [A, keli, B],
					// downlist index 1 writes into keli, and both end as [A, B].
					for (int i = 0; i < uplist.size(); i++) {
						if ("keli".equals(uplist.get(i).recent_statione_name)) {
							uplist.remove(i);
							i--;
						}
					}
					// uplist was rebuilt, so a new adapter is needed.
					setList();
				} else {
					Toast.makeText(ChangeLineActivity.this, "没有查到附近公交数据...",
							Toast.LENGTH_SHORT).show();
				}

			} else if ("101".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "用户名密码错误...",
						Toast.LENGTH_SHORT).show();
			} else if ("102".equals(status) || "103".equals(status)
					|| "104".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "查询附近线路失败,请稍后重试.",
						Toast.LENGTH_SHORT).show();
			}
			//是否需要刷新收藏界面
			isRequestFav=false;
			// A direct call runs the favourites fetch at once and also shows the refresh button
			// again.
			ChangeLineActivity.this.onResume();
		}

		@Override
		public void doTimeout() {
			// Also hides the progress indicator, which doComplete would otherwise hide.
			super.doTimeout();
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT)
					.show();
			myProgressBar.setVisibility(View.INVISIBLE);
			waitingTextView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
			myProgressBar.setVisibility(View.INVISIBLE);
			waitingTextView.setVisibility(View.INVISIBLE);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Passed to SweepAdapter; any message it receives shows the no-down-line toast, whatever its
	 * what value.
	 */
	private Handler handler2 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Toast.makeText(ChangeLineActivity.this, "该线路和站点附近没有找到下行线路。",
					Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Main-thread target for geocoding and locating-timeout messages: 3000 shows the address
	 * label, 1001 a network toast, 100 hides the progress indicator.
	 */
	private Handler handler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3000) {
				station_one.setText("我的位置(" + addressName + ")");
			} else if (msg.what == 1001) {
				Toast.makeText(
						getApplicationContext(), "请检查网络连接是否正确?",
						Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==100)
			{
				// Hides only while the text is still the locating text; after a fix, handler
				// switches it to the data-fetching text, so a late timeout leaves a running
				// query's indicator visible.
				if("定位中……".equals(waitingTextView.getText())){
				myProgressBar.setVisibility(View.INVISIBLE);
				waitingTextView.setVisibility(View.INVISIBLE);
				}
			}
		};

	};

	SweepAdapter sweepdapter;

	/**
	 * Asks the AMap proxy for "lbs" updates with 5000 and 10 as time and distance limits; handler
	 * stops them after the first fix. A one-shot timer posts 100 to handler3 after 10 s to clear
	 * the indicator if no fix came.
	 */
	private void initLoacation() {
		waitingTextView.setText("定位中……");
		myProgressBar.setVisibility(View.VISIBLE);
		waitingTextView.setVisibility(View.VISIBLE);
		// 定位
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationUpdates("lbs",
				5000, 10, this);
		// Each call creates its own Timer, so a second call within 10 s leaves two timeouts
		// pending.
		Timer locationTimer = new Timer();
		final TimerTask locationTask = new TimerTask() {
			@Override
			public void run() {
				handler3.sendEmptyMessage(100);
			}
		};
		locationTimer.schedule(locationTask, 1000*10);
	}

	/**
	 * True for 3 seconds after the first Back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Only Back is handled here; any other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK)

		{
			// The first Back press only arms isExit and shows a toast; a press while isExit is set
			// leaves the app. The flag is static, so it is shared by all instances.
			if (!isExit) {
				isExit = true;

				Toast.makeText(ChangeLineActivity.this, "再按一次退出程序",
						Toast.LENGTH_LONG).show();

				// A TimerTask runs only once, so each warning schedules a new one that
				// clears isExit after the wait.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 3 * 1000); // 延迟时间3秒
				return true;
			} else {
				// Finishing, stopping ArrivalremindService and killing the process end the app at
				// once.
				finish();
				// 关闭后台 到站提醒定位
				Intent iservice = new Intent(this, ArrivalremindService.class);
				stopService(iservice);
				System.out.println("到站提醒服务关闭");
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		}
		return false;

	}

	/**
	 * One Timer for all exit warnings; once onDestroy cancels it, it takes no further tasks.
	 */
	Timer tExit = new Timer();

	@Override
	protected void onDestroy() {
		// A warning cancelled with the timer no longer clears isExit, so it is cleared here.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}

	// 换乘查询请求类
	public class changeLineRequest extends RequestImpl {

		public changeLineRequest(Context context) {
			super(context);
		}

		/**
		 * Sends both endpoints with fixed offsets, longitude minus 0.00556 and latitude plus
		 * 0.00198; e.g. start (117.2, 31.8) goes out as (117.19444, 31.80198). CalculateAsync
		 * applies the same offsets, so both engines get the same points.
		 */
		@Override
		public Object doCall() {
			Object o = null;
			try {
				System.out.println("公交换乘查询");
				GjcxService mGjcxService = (GjcxService) factory.create(
						GjcxService.class, url_gjcx, mContext.get()
								.getClassLoader());
				o = mGjcxService.findBusTransferFun(mApp.getMeid(), hostname,
						key, url_gjcx, jdsrc - 0.00556, wdsrc
								+ 0.00198, jddest
								- 0.00556, wddest
								+ 0.00198, 0);
				// 打印请求数据
				System.out.println("起点："+qdmc+(jdsrc - 0.00556)+","+(wdsrc + 0.00198)+"终点："+zdmc+(jddest - 0.00556)+","+(wddest + 0.00198));
				

			} catch (Exception e) {
				System.out.println(e.toString());
				o = e;
			}
			return o;
		}

		@Override
		public void doComplete(Object o) {
			// Status 100 decides by list size: no list gives a toast, exactly one entry is shown
			// as its text in a toast, and more than one opens ChangeLineDetailActivity. Other
			// known statuses each get their own toast.
			super.doComplete(o);
			// 请求结果返回
			Map m = (Map) o;
			String status = m.get("status").toString();
			if ("100".equals(status)) {
				ArrayList<HashMap<String, Object>> listSUM = (ArrayList<HashMap<String, Object>>) m
						.get("list");
				if (listSUM == null) {
					Toast.makeText(getApplicationContext(), "没有查询到换乘方案！",
							Toast.LENGTH_SHORT).show();
				} else if (1 == listSUM.size()) {
					Toast.makeText(getApplicationContext(),
							listSUM.toString(), Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent();
					// The plan list is wrapped as the single element of another list for the
					// schemelists extra; the endpoints go along without the offsets used in the
					// request.
					ArrayList arr = new ArrayList();
					arr.add(listSUM);
					it.putParcelableArrayListExtra("schemelists", arr);// 换乘方案
					it.putExtra("qdjd", jdsrc);
					it.putExtra("qdwd", wdsrc);
					it.putExtra("zdjd", jddest);
					it.putExtra("zdwd", wddest);
					it.putExtra("qdmc", qdmc);
					it.putExtra("zdmc", zdmc);
					it.setClass(ChangeLineActivity.this,
							ChangeLineDetailActivity.class);
					startActivity(it);
				}

			} else if ("101".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "用户名或密码错误",
						Toast.LENGTH_SHORT).show();
			} else if ("102".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "没有接口权限或接口不存在",
						Toast.LENGTH_SHORT).show();
			} else if ("103".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "用户对该接口的当日访问量用完",
						Toast.LENGTH_SHORT).show();
			} else if ("104".equals(status)) {
				Toast.makeText(ChangeLineActivity.this, "验证程序异常 稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Left empty; fixes are handled by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Null fixes are dropped; each fix is posted to handler so its UI work runs on the main
	 * thread.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Message msg = new Message();
			msg.obj = location;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Copies bustransfer.txt and buscollection.txt from res/raw into the app's private files
	 * directory when absent, then initializes busTransferAPI from that directory with 200.0 as its
	 * first argument. It returns null on success or the exception, which onPostExecute turns into
	 * flagEnd.
	 */
	class DownloadDataAsync extends AsyncTask {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Log.e("begin====", "begin====");
			WeakReference<Context> context;
			// Copy buffer of 7168 bytes.
			int BUFFER = 7 * 1024;// set the buffer size
			String fileName = "bustransfer.txt";
			try {
				context = new WeakReference<Context>(ChangeLineActivity.this);
				// A file already present by exact name is never copied again, so a changed raw
				// resource does not replace an earlier copy.
				String[] files = context.get().fileList();
				boolean isexsit = false;
				for (int i = 0; i < files.length; i++) {
					if (files[i].trim().equals(fileName.trim())) {
						isexsit = true;
						break;
					}
				}

				if (!isexsit) {
					// find the data file in res/raw.
					int id = context
							.get()
							.getResources()
							.getIdentifier(fileName.replace(".txt", ""), "raw",
									context.get().getPackageName());
					// transform it to inputStream.
					// new a FileOutputStream to copy the file from
					// inputSteam; both are closed however the copy ends.
					try (InputStream is = context.get().getResources()
							.openRawResource(id);
							FileOutputStream fos = context.get().openFileOutput(
									fileName, Context.MODE_PRIVATE)) {

						byte[] buffer = new byte[BUFFER];
						int count = 0;
						// write the file.
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					}
				}

				// Same check and copy for the second file; fileName now names it, so a failure
				// deletes this file instead.
				fileName = "buscollection.txt";
				context = new WeakReference<Context>(ChangeLineActivity.this);
				String[] files2 = context.get().fileList();
				boolean isexsit2 = false;
				for (int i = 0; i < files2.length; i++) {
					if (files2[i].trim().equals(fileName.trim())) {
						isexsit2 = true;
						break;
					}
				}

				if (!isexsit2) {
					// find the data file in res/raw.
					int id = context
							.get()
							.getResources()
							.getIdentifier(fileName.replace(".txt", ""), "raw",
									context.get().getPackageName());
					// transform it to inputStream.
					// new a FileOutputStream to copy the file from
					// inputSteam; both are closed however the copy ends.
					try (InputStream is = context.get().getResources()
							.openRawResource(id);
							FileOutputStream fos = context.get().openFileOutput(
									fileName, Context.MODE_PRIVATE)) {

						byte[] buffer = new byte[BUFFER];
						int count = 0;
						// write the file.
						while ((count = is.read(buffer)) > 0) {
							fos.write(buffer, 0, count);
						}
					}
				}
			} catch (Exception e) {
				// A failed copy leaves no partial file for the next start to keep, and the engine
				// is not loaded from it.
				deleteFile(fileName);
				return e;
			}
			Log.e("begin====22", "复制完成");
			// 换乘方案
			busTransferAPI.busTransferInit(200.0, getFilesDir().getPath() + "/");
			Log.e("begin====333", "加载数据完成");
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.e("begin====4444", "修改标志位");
			// Set on the main thread once initialization is done; it gates both local-search
			// branches in onClick. A failed copy leaves it false.
			flagEnd = result == null;
		}

	}

	// 收藏片段
	class Favorite_callback extends RequestImpl {

		public Favorite_callback(Context context) {
			super(context);
		}

		/**
		 * Fetches the favourites of the user named by mApp; any exception is returned as the
		 * result.
		 */
		@Override
		public Object doCall() {

			Object o = null;
			try {

				UserManagerService userManagerService = (UserManagerService) factory
						.create(UserManagerService.class, url_favorite, mContext
								.get().getClassLoader());
				o = userManagerService.getBusPoByUserId(hostname, key,
						url_favorite, mApp
								.getUserName(), -1, 0);
			} catch (Exception e) {
				System.out.println(e.toString());
				o = e;
			}

			return o;
		}

		@Override
		public void doComplete(Object o) {
			// On status 100 refills favoriteLineNameList from the FAV_LINENAME of each busList
			// entry; otherwise the old names stay and a toast is shown. Then uplist and the raw
			// uplist in listAllData get the same reorder and setList redraws.
			Map m = (Map) o;
			int status = Integer.parseInt(m.get("status").toString());
			if (status == 100) {
				List linelist = (List) m.get("busList");
				favoriteLineNameList.clear();
				for (int i = 0; (linelist != null) && (i < linelist.size()); i++) {
					Map map = (Map) linelist.get(i);
					String lineName = null;
					if (null != map.get("FAV_LINENAME")) {
						lineName = map.get("FAV_LINENAME").toString();
						favoriteLineNameList.add(lineName);
					}
				}
			} else {
				Toast.makeText(mContext.get(), "刷新失败，请稍后重试",
						Toast.LENGTH_SHORT).show();

			}
			List<NearlyLineModel> uplistSort = new ArrayList<NearlyLineModel>();
			if (null != uplist) {
				for (int i = 0; i < uplist.size(); i++) {
					// Favourite lines move to the front in uplist order; e.g. uplist [A, B, C]
					// with favourites [C, A] becomes [A, C, B].
					for (int j = 0; j < favoriteLineNameList.size(); j++) {
						if (uplist.get(i).line_name
								.equals(favoriteLineNameList.get(j))) {
							uplistSort.add(uplist.get(i));
						}
					}
				}
				// 去掉已排在前面的收藏的记录集合
				for (int i = 0; i < uplist.size(); i++) {
					for (int j = 0; j < favoriteLineNameList.size(); j++) {
						if (uplist.get(i).line_name
								.equals(favoriteLineNameList.get(j))) {
							// After a removal, i-- and break make the loop check the element that
							// moved into index i.
							uplist.remove(i);
							i--;
							break;
						}
					}
				}
				uplistSort.addAll(uplistSort.size(), uplist);
				uplist = uplistSort;
			}
			// The raw list gets the same reorder so position p in uplist and in listAllData's
			// uplist name the same line for onItemClick.
			if (null != listAllData) {
				List tempUplist = (List) ((Map) listAllData.get(0)).get("uplist");
				List tempUplistSort = new ArrayList();
				for (int i = 0; i < tempUplist.size(); i++) {
					for (int j = 0; j < favoriteLineNameList.size(); j++) {
						if (((Map) tempUplist.get(i)).get("line_name").equals(
								favoriteLineNameList.get(j))) {
							tempUplistSort.add(tempUplist.get(i));
						}
					}
				}
				// 去掉已排在前面的收藏的记录集合
				for (int i = 0; i < tempUplist.size(); i++) {
					for (int j = 0; j < favoriteLineNameList.size(); j++) {
						if (((Map) tempUplist.get(i)).get("line_name").equals(
								favoriteLineNameList.get(j))) {
							tempUplist.remove(i);
							i--;
							break;
						}
					}
				}
				tempUplistSort.addAll(tempUplistSort.size(), tempUplist);
				((Map) listAllData.get(0)).put("uplist", tempUplistSort);
			}

			// uplist now refers to a new list, so the adapter must be rebuilt.
			setList();
			super.doComplete(o);

		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Sends the whole raw reply with the clicked position; that position matches listAllData's
	 * uplist only because RequestGetLiner and Favorite_callback keep it in uplist's order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent();
		String line_name = uplist.get(position).line_name;
		it.putExtra("alldata", (Serializable) listAllData);
		it.putExtra("nearlyBusposition", position);
		it.putExtra("isNearlyBus", true);
		it.putExtra("jdsrc", jdsrc);
		it.putExtra("wdsrc", wdsrc);
		it.setClass(ChangeLineActivity.this, LineMapActivity.class);
		startActivity(it);

	}

	/**
	 * Code 1000 updates the row at posindex before redrawing, 1002 only redraws, and other codes
	 * are ignored.
	 */
	SweepCallback sweepcall = new SweepCallback() {

		@Override
		public void responseSweep(int sweepcode, final int posindex) {
			switch (sweepcode) {
			case 1000:
				sweepdapter.update(posindex);
				sweepdapter.notifyDataSetChanged();
				break;
			case 1002:
				sweepdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 换乘本地数据计算
	class CalculateAsync extends AsyncTask {

		/**
		 * Runs the local engine with the same offset endpoints as changeLineRequest and leaves the
		 * plans in huanchengLacalDatalist for onPostExecute.
		 */
		@Override
		protected Object doInBackground(Object... arg0) {

			huanchengLacalDatalist = busTransferAPI.getBusTransfer(
					jdsrc - 0.00556, wdsrc
							+ 0.00198, jddest
							- 0.00556, wddest
							+ 0.00198, 0);
			Log.e("====>", huanchengLacalDatalist + "");

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismisses the dialog the search branch showed, then follows
			// changeLineRequest.doComplete: a null or empty result gives a toast, one plan is
			// shown as text, and more than one opens ChangeLineDetailActivity with the same
			// extras.
			if (null != mWaittingDialog) {
				mWaittingDialog.dismiss();
				Map m = new HashMap();
				if (null != huanchengLacalDatalist
						&& huanchengLacalDatalist.size() > 0) {
					m.put("list", huanchengLacalDatalist);
					// 请求结果返回
					ArrayList<HashMap<String, Object>> listSUM = (ArrayList<HashMap<String, Object>>) m
							.get("list");
					if (listSUM == null) {
						Toast.makeText(getApplicationContext(), "没有查询到换乘方案！",
								Toast.LENGTH_SHORT).show();
					} else if (1 == listSUM.size()) {
						Toast.makeText(getApplicationContext(),
								listSUM.toString(), Toast.LENGTH_SHORT).show();
					} else {
						Intent it = new Intent();
						ArrayList arr = new ArrayList();
						arr.add(listSUM);
						it.putParcelableArrayListExtra("schemelists", arr);// 换乘方案
						it.putExtra("qdjd", jdsrc);
						it.putExtra("qdwd", wdsrc);
						it.putExtra("zdjd", jddest);
						it.putExtra("zdwd", wddest);
						it.putExtra("qdmc", qdmc);
						it.putExtra("zdmc", zdmc);
						it.setClass(ChangeLineActivity.this,
								ChangeLineDetailActivity.class);
						startActivity(it);
					}

				} else {
					Toast.makeText(getApplicationContext(), "没有查询到换乘方案",
							Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
}
