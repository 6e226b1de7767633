/*
 * Looks up bus lines by name and keeps a history of chosen lines. Each text change runs a database
 * query and shows the matches in lineList. Tapping a match or a history row opens LineMapActivity,
 * passing the line name in a one-element list. History lives in historyData and is mirrored to the
 * database and to a '#'-joined string in shared preferences. It is reloaded in onStart and saved
 * after a selection, after clearing and in onDestroy. The activity runs inside host activities:
 * the refresh button is looked up two levels up, and the clear dialog is built on the parent.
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
import android.widget.RelativeLayout;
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

public class LineSearchActivity extends Activity implements
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
		AdapterView.OnItemLongClickListener {
	BusDal dataBase;
	ListView historyQuery;
	ArrayList<HashMap<String, Object>> historyData;
	EditText editLine;
	private HistoryAdapter historyAdapter;
	private ListLineAdapter lineAdapter;
	ListView lineList;
	/**
	 * Cleared at the start of each click, so the extra passed on holds only the chosen line.
	 */
	List stationLineList;
	/**
	 * Set by the text watcher before lineAdapter is attached, because the adapter's count reads
	 * it.
	 */
	List<Map<String, ?>> lines;
	int index;
	private Button refreshButton;
	private RelativeLayout topRelativeLayout;
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy resets it.
	 */
	private static Boolean isExit = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sp = this.getSharedPreferences("THEME",
				Context.MODE_PRIVATE);
		int theme = sp.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			this.setTheme(theme);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.liner_query);
		
		// Assumes this activity is nested two levels deep in host activities. The refresh button
		// belongs to the outer host's layout.
		refreshButton = (Button) this.getParent().getParent()
				.findViewById(R.id.refresh_btn);

		editLine = (EditText) findViewById(R.id.editLine);
		editLine.addTextChangedListener(new startTextWatcher());

		historyData = new ArrayList<HashMap<String, Object>>();

		dataBase = new BusDal(this);

		historyQuery = (ListView) findViewById(R.id.listView_InLineQuery);
		
		lineAdapter = new ListLineAdapter();
		historyAdapter = new HistoryAdapter();
		LinearLayout footView = (LinearLayout) LayoutInflater.from(
				LineSearchActivity.this).inflate(R.layout.list_footer, null);
		// The footer is added before the adapter is set. It becomes the row just after the last
		// history entry, and tapping it asks whether to clear the history.
		historyQuery.addFooterView(footView);
		historyQuery.setAdapter(historyAdapter);

		historyQuery.setOnItemClickListener(this);
		historyQuery.setOnItemLongClickListener(this);

		stationLineList = new ArrayList();
		lineList = (ListView) findViewById(R.id.lineList);
		lineList.setOnItemClickListener(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// This screen has nothing to refresh, so the shared button is hidden and disabled while it
		// is shown.
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setEnabled(false);
		
		
	}
	

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		stationLineList.clear();
		Intent it = new Intent();
		switch (parent.getId()) {
		case R.id.lineList:
			// The adapter pads names with two spaces, and trim removes them again.
			LinearLayout row = (LinearLayout) view;
			TextView text = (TextView) row.findViewById(R.id.stationName);
			String lineName = text.getText().toString().trim();
			
			// Setting the text fires the watcher, which re-queries and reattaches the result list.
			// The following setAdapter(null) must come after it, or the results would stay
			// visible.
			editLine.setText(lineName);
			editLine.setSelection(lineName.length());
			lineList.setAdapter(null);
			
			dataBase.insertBuslineHistory(lineName);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("lineName", lineName);
			// Newest entries go first. A repeated line appears twice until getHistory drops the
			// later copy on reload.
			historyData.add(0, map);
			historyAdapter.notifyDataSetChanged();
			
			saveHistory(this);
			
				stationLineList.add(lineName);
				it.putStringArrayListExtra("stationLineList",
						(ArrayList<String>) stationLineList);
				it.setClass(this, LineMapActivity.class);

				startActivity(it);
			break;
		case R.id.listView_InLineQuery:
			// the footer row sits right after the last history entry
			if (position == historyData.size()) {
				clearHistoryDialog();
			} else {
				lineName = historyData.get(position).get("lineName")
						.toString();
				
				stationLineList.add(lineName);
				it.putStringArrayListExtra("stationLineList",
						(ArrayList<String>) stationLineList);
				it.setClass(this, LineMapActivity.class);

				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Clearing the text makes the watcher hide the result list before the history is reloaded
		// from preferences.
		editLine.setText("");
		System.out.println("线路查询的onDestroy()");
		System.out.println(historyData);
		if (historyData != null) {			
			getHistory(this);
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		if (dataBase != null)
			dataBase.close();
		System.out.println("线路查询的onDestroy()");
		saveHistory(this);
		// A warning cancelled with the timer no longer clears isExit, so it is cleared here.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}

	Timer tExit = new Timer();

	// back must be pressed twice to quit the application
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a warning and returns true to consume it. A second press
		// within 3000 ms finishes the activity and kills the process. Any other key returns false,
		// so it is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				// A TimerTask runs only once, so each warning schedules a new one that
				// clears isExit after the wait.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
				return true;
			} else {
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		return false;
	}

	private void clearHistoryDialog() {
		// The dialog is built on the hosting parent activity, not on this nested one.
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(
				getParent());
		customBuilder
				.setMessage("确认清除历史吗？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定清除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								clearHistory();
							}
						});

		customBuilder.create().show();
	}

	/**
	 * Wipes the database table, the in-memory list and, by saving the empty list, the preference
	 * string.
	 */
	private void clearHistory() {
		dataBase.deleteAllBusLineHistory();
		historyData.clear();
		historyAdapter.notifyDataSetChanged();
		saveHistory(this);
	}

	/**
	 * Shows the query results held in lines, one row per map, using its "lineName" value.
	 */
	public class ListLineAdapter extends BaseAdapter {

		public int getCount() {
			return lines.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = ((LayoutInflater) LineSearchActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.station_name_list, null);

				viewHolder = new ViewHolder();
				viewHolder.stationnameTextView = (TextView) convertView
						.findViewById(R.id.stationName);
				viewHolder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.change_color);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// search results are shown in reverse order
			viewHolder.stationnameTextView.setText("  "
					+ lines.get(lines.size() - position - 1).get(
							"lineName"));
			TypedValue typedValue = new TypedValue();
			// Row colours alternate and come from the current theme's attributes: even rows use
			// list_bg2 and odd rows use list_bg1.
			if (position % 2 == 0) {
				getTheme().resolveAttribute(R.attr.list_bg2, typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			} else {
				getTheme().resolveAttribute(R.attr.list_bg1, typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}
			return convertView;
		}

		class ViewHolder {

			TextView stationnameTextView;


			LinearLayout linearLayout;

		}
	}

	class startTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A blank or all-space query hides the list instead of querying the database.
			String key = editLine.getText().toString().trim();
			if (key != null && !"".equals(key.trim())) {
				lines = dataBase.selectLine(key);
				lineList.setAdapter(lineAdapter);
				lineAdapter.notifyDataSetChanged();
			}else {			
				lineList.setAdapter(null);
				
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Renders historyData in stored order, with the same row layout and alternating theme colours
	 * as the result list.
	 */
	public class HistoryAdapter extends BaseAdapter {
		public HistoryAdapter() {
		}

		public int getCount() {
			return historyData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.station_name_list, null);

				viewHolder = new ViewHolder();
				viewHolder.stationnameTextView = (TextView) convertView
						.findViewById(R.id.stationName);
				viewHolder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.change_color);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.stationnameTextView.setText("  "
					+ historyData.get(position).get("lineName"));
			TypedValue typedValue = new TypedValue();
			if (position % 2 == 0) {
				LineSearchActivity.this.getTheme().resolveAttribute(R.attr.list_bg2,
						typedValue, true);
				viewHolder.linearLayout
						.setBackgroundResource(typedValue.resourceId);
			} else {
				LineSearchActivity.this.getTheme().resolveAttribute(R.attr.list_bg1,
						typedValue, true);
				viewHolder.linearLayout
						.setBackgroundResource(typedValue.resourceId);
			}

			return convertView;
		}

		class ViewHolder {

			TextView stationnameTextView;


			LinearLayout linearLayout;

		}
	}

	// loads the '#'-separated history, skipping empty and duplicate entries
	public void getHistory(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SEARCH_HISTORY",
				Context.MODE_PRIVATE);
		String splitSign = "#";

		String values = sp.getString("line_history", "");

		String[] history = values.split(splitSign);

		historyData.clear();
		for (int i = 0; i < history.length; i++) {
			if (history[i].length() != 0) {
				boolean isContain = true;
				for (int j = 0; j < i; j++) {
					if (history[j].equals(history[i])) {
						isContain = false;
						break;
					}
				}
				if (isContain) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("lineName", history[i]);
					historyData.add(map);
				}
			}
		}
		historyAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes each name followed by '#'. For example, the list [12, 5] becomes "12#5#", and an
	 * empty list becomes "". commit writes synchronously.
	 */
	public void saveHistory(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SEARCH_HISTORY",
				Context.MODE_PRIVATE);

		String splitSign = "#";

		String history = "";

		int size = historyData.size();

		for (int i = 0; i < size; i++) {
			history += historyData.get(i).get("lineName") + splitSign;
		}

		sp.edit().putString("line_history", history).commit();

	}

}
