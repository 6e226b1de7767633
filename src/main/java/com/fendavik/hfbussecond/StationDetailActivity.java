/*
 * Shows the bus lines that stop at a station whose name arrives in the launching intent under
 * "stationName". On create it picks a data source. With no connection, or with the offline-data
 * preference on, it reads rows from the app's station store and fills the list at once. Otherwise
 * it runs a RequestStationQuery whose doCall asks the remote service and whose doComplete fills
 * the same list. Both paths add line names to stationLineList, which the adapter reads and which
 * is handed whole to LineMapActivity, with the tapped position, when a row is tapped.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrario.cn.apis.util.Utils;
import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站点详情 
 *
 */
public class StationDetailActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	TextView TVstationName, TVlineNumber;
	ListView myListView;
	StationDetailAdapter adapter;
	String stationName;
	Button btnBack;

	/**
	 * Rows from the local station store, each read through its "LINENAME" key; only the local-data
	 * path assigns it.
	 */
	List<Map<String, Object>> data;
	/**
	 * Line names shown by the list, in display order; the adapter's count and each row's text come
	 * from here, so it must be changed before notifyDataSetChanged is called.
	 */
	List stationLineList;

	private HFBusSecondApp mApp;

	private boolean isOffLineDataEnable;
	private SharedPreferences settingsOffline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it; -1 means no saved theme and keeps the default.
		SharedPreferences mySharedPreferences = getSharedPreferences("THEME",
				Activity.MODE_PRIVATE);
		int currentTheme = mySharedPreferences.getInt("CURRENT_THEME", -1);
		if (currentTheme != -1)
			setTheme(currentTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liner_in_station);

		TVstationName = (TextView) findViewById(R.id.TVstationName);
		TVlineNumber = (TextView) findViewById(R.id.TVlineNumber);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		data = new ArrayList<Map<String, Object>>();
		stationLineList = new ArrayList();

		myListView = (ListView) findViewById(R.id.listView_InLinerInStation);
		stationName = getIntent().getStringExtra("stationName");

		adapter = new StationDetailAdapter();
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(this);
		TVstationName.setText(stationName);

		mApp = (HFBusSecondApp) getApplicationContext();

		settingsOffline = this.getSharedPreferences("IS_OFFLINEDATA_ENABLE", Context.MODE_PRIVATE);
		isOffLineDataEnable = settingsOffline.getBoolean(
				"IS_OFFLINEDATA_ENABLE", false);

		// Set when local data has been used, so the network request below runs only when the
		// device is connected and offline data is off.
		boolean isJudgeFinished = false;
		if (!Constants.isConnect(this)) {
			isJudgeFinished = true;
			data = mApp.getStationDal().getStation(stationName);
			setUI();
		} else {
			if (isOffLineDataEnable) {
				isJudgeFinished = true;
				data = mApp.getStationDal().getStation(stationName);
				setUI();
			}
		}
		if (!isJudgeFinished) {
			Request request = new Request();
		
			request.query(new RequestStationQuery(this));
			
		}
	}

	private void setUI() {
		// The store may return null, in which case the list stays empty and the count label keeps
		// its layout text.
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("str", data.get(i).get("LINENAME"));
				stationLineList.add(data.get(i).get("LINENAME"));

			}

			adapter.notifyDataSetChanged();
			// The label shows the number of rows read, e.g. 3 rows give "3".
			TVlineNumber.setText("" + data.size());	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes into stationLineList, so LineMapActivity receives every name plus
		// which one was tapped.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("stationLineList",
				(ArrayList<String>) stationLineList);
		intent.setClass(this, LineMapActivity.class);
		startActivity(intent);
	}

	class RequestStationQuery extends RequestImpl {

		public RequestStationQuery(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			Object result;
			try {
				// Builds a GjcxService proxy for url_gjcx with the activity's class loader;
				// factory, url_gjcx, hostname and key come from RequestImpl.
				GjcxService mGjcxService = (GjcxService) factory.create(GjcxService.class,
						url_gjcx, mContext.get().getClassLoader());
                result = mGjcxService.findBuslineByStationMapFun(mApp.getMeid(), hostname, key, url_gjcx, stationName);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result) {
			super.doComplete(result);
			// Old names are cleared first so a reply replaces the list instead of adding to it.
			stationLineList.clear();
			Map resultMap = (Map) result;
			List list = (List) resultMap.get("list");
			String status = resultMap.get("status").toString();
			// Status "100" fills the list; "101" to "104" each show a toast; any other status
			// leaves the list cleared.
			if ("100".equals(status)) {
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("str", ((HashMap) list.get(i))
								.get("LINENAME"));
						stationLineList.add(((HashMap) list.get(i))
								.get("LINENAME"));
					}
					adapter.notifyDataSetChanged();
					// The count comes from the reply's list size, e.g. a list of 5 maps gives "5".
					TVlineNumber.setText("" + list.size());
				}
			} else if ("101".equals(status)) {
				Utils.toastAlert(StationDetailActivity.this, "用户名或密码错误");
			} else if ("102".equals(status)) {
				Utils.toastAlert(StationDetailActivity.this, "没有接口权限或接口不存在");
			} else if ("103".equals(status)) {
				Utils.toastAlert(StationDetailActivity.this, "用户对该接口的当日访问量用完");
			} else if ("104".equals(status)) {
				Utils.toastAlert(StationDetailActivity.this, "验证程序异常 稍后重试");
			}

			System.out.println(resultMap);
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
				// The toast uses the context held by RequestImpl, reached through get().
				Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
		
	}

	/**
	 * Adapter over stationLineList; getItem returns the position, not the name.
	 */
	public class StationDetailAdapter extends BaseAdapter {
		class ViewHolder {
			LinearLayout linearLayout;
			TextView linenameTextView;
		}

		@Override
		public int getCount() {
			return stationLineList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when there is no view to recycle; the ViewHolder kept as the
			// tag spares findViewById calls on reuse.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater
						.inflate(R.layout.line_name_list, null);
				holder = new ViewHolder();
				holder.linenameTextView = (TextView) convertView
						.findViewById(R.id.stationName);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.change_color);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.linenameTextView.setText(stationLineList.get(position)
					.toString());

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
