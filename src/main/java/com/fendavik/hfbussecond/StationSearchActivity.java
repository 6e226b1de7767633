/*
 * Lets the user search stations by name and keeps a history of chosen stations. Each edit of the
 * text box queries BusDal for matches and shows them in stationList. Tapping a match records it in
 * the database, puts it at the top of historyData, writes the history to SharedPreferences and
 * opens StationDetailActivity. The history is reloaded from preferences in onStart and saved again
 * in onDestroy as a "#"-joined string. The history list's footer clears it after a confirm dialog,
 * and the back key needs two presses within three seconds to end the process.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.sqlite.BusDal;
import com.fendavik.hfbussecond.util.DialogPrompt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 站点查询 应将查询出来的站点在sharedPreference中存储
 *
 */
public class StationSearchActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	EditText editStation;
	ListView historyQuery;
	ListView stationList;
	BusDal dataBase;
	/**
	 * Visible history entries, each a map with one "stationName" key; the list's footer sits at
	 * the index just past the last entry.
	 */
	ArrayList<HashMap<String, Object>> historyData;
	/**
	 * Matches for the current search text; set by the text watcher, which is also the only place
	 * ListStationAdapter is attached, so the adapter never reads it before it has a value.
	 */
	List<Map<String, ?>> stations;
	private HistoryAdapter historyAdapter;
	private ListStationAdapter stationAdapter;
	private Button refreshButton;
	/**
	 * Static, so it is shared by all instances; true while the "press again to exit" warning is
	 * pending.
	 */
	private static Boolean isExit = false;
	/**
	 * One timer serves every exit warning; onDestroy cancels it.
	 */
	Timer tExit = new Timer();

	int index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences mySharedPreferences = getSharedPreferences("THEME",
				Activity.MODE_PRIVATE);
		int currentTheme = mySharedPreferences.getInt("CURRENT_THEME", -1);
		if (currentTheme != -1)
			setTheme(currentTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_query);
		
		// The refresh button belongs to the activity two levels up, so this screen must run
		// embedded in a parent whose own parent holds refresh_btn.
		refreshButton = (Button) this.getParent().getParent()
				.findViewById(R.id.refresh_btn);
		editStation = (EditText) findViewById(R.id.editStation);
		editStation.addTextChangedListener(new startTextWatcher());
		historyData = new ArrayList<HashMap<String, Object>>();
		dataBase = new BusDal(this);
		historyQuery = (ListView) findViewById(R.id.listView_InStationQuery);

		historyAdapter = new HistoryAdapter();

		// 给历史列表 加 一个 footView
		LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.list_footer, null);
		// The footer is added before setAdapter; a tap on it arrives at position
		// historyData.size(), which onItemClick treats as clear history.
		historyQuery.addFooterView(footerLayout);
		historyQuery.setAdapter(historyAdapter);

		historyQuery.setOnItemClickListener(this);
		historyQuery.setOnItemLongClickListener(this);

		stationAdapter = new ListStationAdapter();
		stationList = (ListView) findViewById(R.id.stationList);
		// The match adapter is not attached here; the text watcher attaches it once there is
		// search text.
		stationList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each return to this screen so the shared refresh button cannot be seen or used
		// while it shows.
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setEnabled(false);
	}

	@Override
	protected void onStart() {
		// Clearing the text fires the watcher with empty text, which detaches the match list, so
		// each return shows only the history.
		editStation.setText("");
		if (historyData != null)
			getHistory(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (dataBase != null) {
			dataBase.close();
		}

		// saveHistory reads only historyData and preferences, so it still works after the database
		// is closed.
		saveHistory(this);
		// A warning cancelled with the timer no longer clears isExit, so it is cleared here.
		tExit.cancel();
		isExit = false;

		super.onDestroy();
	}

	/**
	 * 本页的adapter
	 */
	public class HistoryAdapter extends BaseAdapter {
		class ViewHolder {
			LinearLayout linearLayout;
			TextView stationnameTextView;
		}

		@Override
		public int getCount() {
			return historyData.size();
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

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.station_name_list,
						null);
				holder = new ViewHolder();
				holder.stationnameTextView = (TextView) convertView
						.findViewById(R.id.stationName);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.change_color);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The two leading spaces are display padding; onItemClick for the match list trims
			// them off again.
			holder.stationnameTextView.setText("  "
					+ historyData.get(position).get("stationName"));

			TypedValue typedValue = new TypedValue();
			// Even positions use list_bg2 and odd ones list_bg1, both resolved from the current
			// theme, e.g. position 0 gets list_bg2 and position 1 list_bg1.
			if (position % 2 == 0) {
				getTheme().resolveAttribute(R.attr.list_bg2, typedValue, true);
				// 设置listView 偶数位置listItem背景
				holder.linearLayout.setBackgroundResource(typedValue.resourceId);
			} else {
				getTheme().resolveAttribute(R.attr.list_bg1, typedValue, true);
				// 设置listView 奇数位置listItem背景
				holder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}

			return convertView;
		}
	}

	public class ListStationAdapter extends BaseAdapter {
		class ViewHolder {
			LinearLayout linearLayout;
			TextView stationnameTextView;
		}

		@Override
		public int getCount() {
			// Only called once the watcher has assigned stations, since the adapter is attached
			// only there.
			return stations.size();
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

			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.station_name_list,
						null);
				holder = new ViewHolder();
				holder.stationnameTextView = (TextView) convertView
						.findViewById(R.id.stationName);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.change_color);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.stationnameTextView.setText("  "
					+ stations.get(position).get("stationName"));

			TypedValue typedValue = new TypedValue();
			// The background is set on every bind, so a recycled row never keeps the stripe of the
			// position it showed before.
			if (position % 2 == 0) {
				getTheme().resolveAttribute(R.attr.list_bg2, typedValue, true);
				// 设置listView 偶数位置listItem背景
				holder.linearLayout.setBackgroundResource(typedValue.resourceId);
			} else {
				getTheme().resolveAttribute(R.attr.list_bg1, typedValue, true);
				// 设置listView 奇数位置listItem背景
				holder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		String station;
		switch (parent.getId()) {
		case R.id.listView_InStationQuery:
			// The footer's position equals the entry count, e.g. with 4 entries the footer is
			// position 4.
			if (position == historyData.size()) {
				clearHistoryDialog();
			} else {
				station = historyData.get(position).get("stationName")
						.toString();
				intent.putExtra("stationName", station);
				intent.setClass(this, StationDetailActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.stationList:

			// The name is read back from the tapped row's TextView and trimmed, dropping the
			// padding the adapter added.
			TextView textView = (TextView) ((LinearLayout) view)
					.findViewById(R.id.stationName);

			station = textView.getText().toString().trim();
			// setText fires the watcher, which queries matches again; the adapter is detached
			// right after so the match list hides.
			editStation.setText(station);// 点击列表项 赋值给编辑框
			editStation.setSelection(station.length());
			stationList.setAdapter(null);

			// The name is stored in the database and added at index 0 of the memory list, so the
			// newest shows first; an older copy of the same name stays until getHistory drops
			// duplicates on the next load.
			dataBase.insertBusstationHistory(station);
			
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("stationName", station);
			historyData.add(0, hashMap);
			historyAdapter.notifyDataSetChanged();
			saveHistory(this);

			// 实现页面跳转 要携带的信息
			intent.putExtra("stationName", station);
			intent.setClass(this, StationDetailActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes long presses so they do not also count as a click.
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先判断标志位变量isExit; 为false时起动定时器计时3秒; 若3秒内再次按返回键,则执行finish()

			if (!isExit) {
				isExit = true; // 参数赋值true
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				// A TimerTask runs only once, so each warning schedules a new one that
				// clears isExit after the wait.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
				return true; // 返回键事件已处理,不再传递
			} else {
				// The process is killed after finish, so a second press within three seconds ends
				// the app, not only this screen.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		} // end of if
		// Keys other than back return false so they are not marked as handled.
		return false;
	}

	/**
	 * 站点名称 EditText文本变化事件
	 */
	class startTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the box rather than s and trims it, so text of only spaces counts as empty and
			// clears the match list.
			String key = editStation.getText().toString().trim();
			if (key != null && !"".equals(key.trim())) {
				// The database query runs on each text change, on the calling thread.
				stations = dataBase.selectStation(key);

				stationList.setAdapter(stationAdapter);
				stationAdapter.notifyDataSetChanged();
			} else {
				stationList.setAdapter(null);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private void clearHistoryDialog() {// 清除记录 Dialog
		// The dialog is built on the parent activity, which hosts this embedded screen.
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(
				this.getParent());
		customBuilder
				.setMessage("确认清除历史吗？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
							}
						})
				.setPositiveButton("确定清除",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.cancel();
								// History is cleared only from the confirm button; the other
								// button just closes the dialog.
								clearHistory();
							}
						});

		customBuilder.create().show();
	}

	private void clearHistory() {

		// Database, memory list and preferences are all cleared so the history does not return on
		// the next onStart.
		dataBase.deleteAllBusStationHistory();

		historyData.clear();
		historyAdapter.notifyDataSetChanged();

		saveHistory(this);
	}

	public void getHistory(Context context) {

		SharedPreferences sp = context.getSharedPreferences("SEARCH_HISTORY",
				Context.MODE_PRIVATE);

		String splitSign = "#";

		String value = sp.getString("station_history", "");

		// E.g. "A#B#A#" splits to ["A", "B", "A"], since split drops trailing empty strings; an
		// empty value splits to [""], which the length check skips.
		String[] histories = value.split(splitSign);

		historyData.clear();

		for (int i = 0; i < histories.length; i++) {
			boolean isContain = true;
			if (0 == histories[i].length())
				continue;
			// Comparing with every earlier entry keeps the first, newest copy of each name, so
			// "A#B#A#" loads as A then B.
			for (int j = 0; j < i; j++) {
				if (histories[j].equals(histories[i])) {
					isContain = false;
					break;
				}
			}
			if (isContain) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("stationName", histories[i]);
				historyData.add(hashMap);
			}
		}
		historyAdapter.notifyDataSetChanged();
	}

	// 用 # 分割
	public void saveHistory(Context context) {

		SharedPreferences sp = context.getSharedPreferences("SEARCH_HISTORY",
				Context.MODE_PRIVATE);

		String value = "";
		int length = historyData.size();
		for (int i = 0; i < length; i++) {
			// Each name is followed by "#", e.g. entries A and B give "A#B#".
			value += historyData.get(i).get("stationName") + "#";
		}

		// commit writes synchronously before returning, so the value is stored before onDestroy
		// continues.
		sp.edit().putString("station_history", value).commit();
	}
}
