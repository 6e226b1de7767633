/*
 * Lets the user pick a station for one of two route endpoints and hands it back to the calling
 * screen. The station can come from a live place search, a locally stored history, a favorites
 * list loaded from a server, or a separate map screen. Each keystroke starts a background search
 * on its own thread, and a main-thread Handler shows only the result of the newest query. Picking
 * a row returns the station name, "lat" and "lon" extras with result code 101 for "stationone" or
 * 102 for "stationtwo". A pick from the search list is also saved to the history table first.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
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

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;
import com.amap.api.search.poisearch.PoiSearch;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.sqlite.BusDal;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditTextActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	ListView stationList,historyListView,favoriteListView;
	private Button okBtn,backBtn,historyBtn,favoriteBtn,mapBtn;
	private EditText stationEditText;
	private HistoryStationAdapter historyAdapter;
	private FavoriteStationAdapter favoriteStationAdapter ;
	private ListStationAdapter mAdapter;
	private LinearLayout toplinearLayout;
	private String stationString;
	/**
	 * Coordinates of the search item picked last; they are written to history and to the result
	 * intent.
	 */
	private Double latitude,Longitud;
	private String stationname,stationdetail;
	private HFBusSecondApp mApp;
	private TypedValue color,color_selected;
	BusDal dataBase;
	ArrayList<HashMap<String, Object>> historyData;
	ArrayList<HashMap<String, Object>> favoriteStationData;
	public static final int ROUTE_END_SEARCH = 2001;
	/**
	 * Read from the starting intent. "stationone" or "stationtwo" selects result code 101 or 102
	 * and the map request code. With any other value, picks finish without setting a result and
	 * the map button does nothing.
	 */
	String iswhichEdit;
	private PoiPagedResult searchResult;
	/**
	 * Starts as an empty list so the search adapter shows zero rows before any search. The handler
	 * later replaces the whole list, not its contents.
	 */
	List<PoiItem> poiItems = new ArrayList<PoiItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved theme is applied before super.onCreate and setContentView so views inflate
		// with it. A value of -1 means no theme was saved, and the manifest theme stays.
		SharedPreferences share=getSharedPreferences("THEME",Context.MODE_PRIVATE);
		int theme = share.getInt("CURRENT_THEME",-1);
		if(theme!=-1){
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext_activity);
		
		mApp = (HFBusSecondApp) getApplicationContext();
		iswhichEdit = getIntent().getStringExtra("iswhichEdit");
		historyBtn = (Button)findViewById(R.id.history_btn);
		historyBtn.setOnClickListener(this);
		favoriteBtn = (Button)findViewById(R.id.favorite_btn);
		favoriteBtn.setOnClickListener(this);
		mapBtn=  (Button)findViewById(R.id.map_btn);
		mapBtn.setOnClickListener(this);
		
		// Resolves the theme's tab text colour attributes to resource ids once. changeTab and the
		// tab handlers use them for normal and selected text.
		color=new TypedValue();
		getTheme().resolveAttribute(R.attr.home_tab_text, color, true);
		color_selected=new TypedValue();
		getTheme().resolveAttribute(R.attr.home_tab_text_selected, color_selected, true);
		// changeTab resets every tab to the normal colour, so the selected colour must be set
		// after it, as the next line does.
		changeTab(historyBtn);
	
		historyBtn.setTextColor(getResources().getColor(color_selected.resourceId));
		backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		stationEditText = (EditText)findViewById(R.id.station);
		stationEditText.addTextChangedListener(new startTextWatcher());
		historyData = new ArrayList<HashMap<String,Object>>();
		favoriteStationData = new ArrayList<HashMap<String,Object>>();
		dataBase = new BusDal(this);
		toplinearLayout = (LinearLayout)findViewById(R.id.top_linearLayout);
		
		// historyData was just created, so this check always passes. Each stored row is copied,
		// and latitude and Longitud are parsed from their stored strings into Doubles. A null
		// column would throw on toString.
		if(historyData!=null){
			List<Map<String, Object>> historyRows = dataBase.getChangeLineHistoryList();
			for (int i=0;i<historyRows.size();i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("stationname", historyRows.get(i).get("stationname").toString());
				map.put("stationdetail", historyRows.get(i).get("stationdetail").toString());
				map.put("latitude", Double.valueOf(historyRows.get(i).get("latitude").toString()));
				map.put("Longitud", Double.valueOf(historyRows.get(i).get("Longitud").toString()));
				historyData.add(map);
				}
		}

		stationList = (ListView)findViewById(R.id.stationList);
		stationList.setOnItemClickListener(this);
		mAdapter = new ListStationAdapter();
		historyListView = (ListView)findViewById(R.id.historyList);
		historyListView.setOnItemClickListener(this);
		historyAdapter = new HistoryStationAdapter();
		// The footer occupies the position right after the last history row. onItemClick treats a
		// tap there as a request to clear history. It is added before setAdapter, which older
		// Android versions require for footers.
		LinearLayout item=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		historyListView.addFooterView(item);
		historyListView.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		
		favoriteListView = (ListView)findViewById(R.id.favoriteList);
		favoriteListView.setOnItemClickListener(this);
		favoriteStationAdapter = new FavoriteStationAdapter();
		favoriteListView.setAdapter(favoriteStationAdapter);
		favoriteStationAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets all three tabs to unselected, normal colour and enabled. It then marks the given tab
	 * selected and disabled, so tapping the current tab again fires no click. Callers apply the
	 * selected text colour themselves.
	 */
	private void changeTab(View view) {
		historyBtn.setSelected(false);
		historyBtn.setTextColor(getResources().getColor(color.resourceId));

		favoriteBtn.setSelected(false);
		favoriteBtn.setTextColor(getResources().getColor(color.resourceId));
		mapBtn.setSelected(false);
		mapBtn.setTextColor(getResources().getColor(color.resourceId));
		historyBtn.setEnabled(true);
		favoriteBtn.setEnabled(true);
		mapBtn.setEnabled(true);
		view.setSelected(true);
		view.setEnabled(false);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.history_btn:
			favoriteListView.setVisibility(View.GONE);
			historyListView.setVisibility(View.VISIBLE);
			changeTab(historyBtn);
			historyBtn.setTextColor(getResources().getColor(color_selected.resourceId));
			historyAdapter.notifyDataSetChanged();
			break;
		case R.id.favorite_btn:
			// Favorites are fetched only when the stored user name is non-blank; otherwise a login
			// prompt appears and the tab does not switch. The request completes later, so the list
			// first shows whatever favoriteStationData already holds until the callback refreshes
			// it.
			if("".equals(mApp.getUserName().trim())){
				//弹出登录框
				loginDialog();
			}else{
				//联网获取收藏列表
				Request request = new Request();
				request.query(new Favorite_callback(this));
			
			historyListView.setVisibility(View.GONE);
			favoriteListView.setVisibility(View.VISIBLE);
			changeTab(favoriteBtn);
			favoriteBtn.setTextColor(getResources().getColor(color_selected.resourceId));
			favoriteStationAdapter.notifyDataSetChanged();
			}
			break;
		// The request code matches the result code that onActivityResult expects back from the map
		// screen.
		case R.id.map_btn:
			Intent i = new Intent(EditTextActivity.this, MapActivity.class);
			if ("stationone".equals(iswhichEdit)) {
				i.putExtra("iswhichEdit", "stationone");
				startActivityForResult(i, 101);
			} else if ("stationtwo".equals(iswhichEdit)) {
				i.putExtra("iswhichEdit", "stationtwo");
				startActivityForResult(i, 102);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The positive button only opens the login screen. Nothing here reloads favorites after login,
	 * so the user has to tap the favorites tab again.
	 */
	private void loginDialog(){
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder.setMessage("您还没有登录，是否登陆？")
	           .setNegativeButton("稍后再说",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog,
	                                                      int id) {
	                                	  dialog.cancel();
	                                  }
	                              })
	           .setPositiveButton("确定登陆",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog,
	                                                      int id) {
	                                	  dialog.cancel();
	                                	  //跳转到登录页面
	                                	  Intent intent=new Intent(EditTextActivity.this,LoginActivity.class);
	                                	  startActivity(intent);
	                                  }
	                              });
		customBuilder.create().show();
	}
	
	//感知startActivityForResult 回调的返回值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A map result is forwarded unchanged to this screen's caller only when the request code
		// and result code agree. This screen then closes, so the map's pick is returned as if
		// chosen here.
		if (requestCode == 101 && resultCode == 101) {
			setResult(101, data);
			finish();
		}
		if (requestCode == 102 && resultCode == 102) {
			setResult(102, data);
			finish();
		}
	}		

	class startTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
			
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * The full trimmed text is read from the field, not from s. trim never returns null, so
		 * only the empty check matters. Non-blank text hides the tab bar and history and shows the
		 * search list. Blank text brings the tab bar and history back.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			stationString = stationEditText.getText().toString().trim();

			// 判断字符串为空
			if (stationString != null && !"".equals(stationString)) {
				toplinearLayout.setVisibility(View.GONE);
				historyListView.setVisibility(View.GONE);
				stationList.setVisibility(View.VISIBLE);
				
				// The search runs in the background, so the adapter set below shows the previous
				// poiItems until the handler delivers new ones.
				startSearchResult();

				stationList.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				toplinearLayout.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.VISIBLE);
				stationList.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The newest query. It is written in startSearchResult and read in the handler, both on the
	 * main thread, so they need no locking.
	 */
	private PoiSearch.Query startQuery;
	/**
	 * Built with the default constructor on the main thread, so handleMessage runs on the UI
	 * thread, where touching the adapter is allowed.
	 */
	private Handler routeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A finished search comes with its query and is shown only while that query is the
			// latest, so an older search that ends last does not replace newer results. 2004 is
			// sent on failure with the error text.
			case ROUTE_END_SEARCH:
				Pair<PoiSearch.Query, PoiPagedResult> found = (Pair<PoiSearch.Query, PoiPagedResult>) msg.obj;
				// The check compares references, so two searches for the same text still count as
				// different queries. For example, typing "a" then "ab" creates queries A and B; if
				// A finishes after B, A is dropped here.
				if (found.first != startQuery) {
					break;
				}
				searchResult = found.second;
				// If getPage throws, the error is only printed and poiItems keeps the rows of the
				// earlier search.
				try {
					
					if (searchResult != null) {
						// Takes only the first page of results. The list is refreshed even when
						// that page is empty, so no rows of an earlier search stay on screen.
						poiItems = searchResult.getPage(1);
						mAdapter.notifyDataSetChanged();
					}
				} catch (AMapException e) {
					e.printStackTrace();
				}
				break;
			// Error messages carry no query, so a failure is shown even when it belongs to an
			// older search.
			case 2004:
				Toast.makeText(EditTextActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Every call starts a new thread and none is cancelled, so several searches can run at once;
	 * the handler discards all but the newest. The query uses the typed text, an empty second
	 * argument and a fixed third argument.
	 */
	private void startSearchResult() {
		
		 // startQuery is built on the main thread before the worker starts. The worker searches
		 // this query and hands it back with its result.
		 startQuery = new PoiSearch.Query(stationString, "","0551");
		 // The final local copy is what the worker searches and sends back. A later keystroke can
		 // reassign startQuery without changing which query this thread reports.
		 final PoiSearch.Query query = startQuery;
	
		Thread t = new Thread(new Runnable() {

			public void run() {
				
				PoiSearch poiSearch = new PoiSearch(EditTextActivity.this,
						query);

				try {
					
					// The result goes to the main thread in the message, where routeHandler
					// stores it in searchResult.
					routeHandler.sendMessage(Message.obtain(routeHandler,
							ROUTE_END_SEARCH, Pair.create(query, poiSearch.searchPOI())));
				} catch (AMapException e) {
					 // On failure no result is sent, only the error text under message code 2004.
					 Message msg = new Message();
					 msg.what = 2004;
					 msg.obj = e.getErrorMessage();
					 routeHandler.sendMessage(msg);
				}

			}
		});
		t.start();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
		switch (parent.getId()) {
		case R.id.stationList:
			// position indexes the poiItems list current at click time. An empty snippet falls
			// back to the title, matching what the search adapter displays.
			stationname = poiItems.get(position).getTitle();
			if("".equals(poiItems.get(position).getSnippet())){
				stationdetail = poiItems.get(position).getTitle(); 
			}else{
				stationdetail = poiItems.get(position).getSnippet();
			}
			LatLonPoint mLatLonPoint =  poiItems.get(position).getPoint();
			latitude = mLatLonPoint.getLatitude();
			Longitud = mLatLonPoint.getLongitude();
			
			// The pick is written to history before returning, so it appears there next time.
			// Coordinates are stored as strings and parsed back in onCreate.
			dataBase.insertChangeLineHistory(stationname, stationdetail,
					String.valueOf(latitude), String.valueOf(Longitud));
			
			Intent intent = new Intent();
			intent.putExtra("station", stationname);
			intent.putExtra("lat", latitude);
			intent.putExtra("lon",Longitud);

			// If iswhichEdit matches neither value, no result is set and the caller gets the
			// default RESULT_CANCELED.
			if ("stationone".equals(iswhichEdit)) {
				setResult(101, intent);
			} else if ("stationtwo".equals(iswhichEdit)) {
				setResult(102, intent);
			}
			finish();
			break;
		case R.id.historyList:
			// The footer sits at index historyData.size(). For example, with three rows, positions
			// 0 to 2 are stations and position 3 is the footer that opens the clear dialog.
			if(position ==historyData.size()){
				clearHistoryDialog();
			}else{
			
			Intent histoty = new Intent();
			histoty.putExtra("station",historyData.get(position).get("stationname").toString());
			histoty.putExtra("lat", Double.valueOf(historyData.get(position).get("latitude").toString()));
			histoty.putExtra("lon",Double.valueOf(historyData.get(position).get("Longitud").toString()));
			if ("stationone".equals(iswhichEdit)) {
				setResult(101, histoty);
			} else if ("stationtwo".equals(iswhichEdit)) {
				setResult(102, histoty);
			}
			finish();
			}
			break;
		case R.id.favoriteList:
			
			Intent it = new Intent();
			// Favorites use the keys "stationName", "latitude" and "longitude", unlike the history
			// keys. The values come from the server map and are parsed from their string form.
			it.putExtra("station", favoriteStationData.get(position).get("stationName").toString());
			it.putExtra("lat", Double.valueOf(favoriteStationData.get(position).get("latitude").toString()));
			it.putExtra("lon", Double.valueOf(favoriteStationData.get(position).get("longitude").toString()));
			if ("stationone".equals(iswhichEdit)) {
				setResult(101, it);
			} else if ("stationtwo".equals(iswhichEdit)) {
				setResult(102, it);
			}
			finish();
			
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for confirmation; only the positive button clears anything.
	 */
	private void clearHistoryDialog(){
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder.setMessage("确认清除历史吗？")
	           .setNegativeButton("稍后再说",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog,
	                                                      int id) {
	                                	  dialog.cancel();
	                                  }
	                              })
	           .setPositiveButton("确定清除",
	                              new DialogInterface.OnClickListener() {
	                                  public void onClick(DialogInterface dialog,
	                                                      int id) {
	                                	  dialog.cancel();
	                                	  clearHistory();
	                                  }
	                              });
		customBuilder.create().show();
	}
	/**
	 * The database rows are removed first, then the in-memory list, then the list is refreshed.
	 * The footer stays, now at position 0.
	 */
	private void clearHistory(){
		dataBase.deleteAllChangeLineHistory();
		historyData.clear();
		historyAdapter.notifyDataSetChanged();
	}
	/**
	 * getCount excludes the footer, because ListView adds footer rows itself. getItem returns the
	 * position, not the row data; clicks read historyData directly.
	 */
	public class HistoryStationAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				convertView = inflater.inflate(R.layout.station_name_list_changeline, null);
				viewHolder = new ViewHolder();
				viewHolder.stationname = (TextView)convertView.findViewById(R.id.stationName);
				viewHolder.stationnameDetail = (TextView)convertView.findViewById(R.id.stationNameDetail);
				viewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.change_color);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.stationname.setText((String)historyData.get(position).get("stationname"));
			viewHolder.stationnameDetail.setText((String)historyData.get(position).get("stationdetail"));
			TypedValue typedValue=new TypedValue();
			// Rows alternate backgrounds: even positions use list_bg2 and odd positions use
			// list_bg1. The attribute is resolved from the theme on every bind, because recycled
			// views may have held the other parity.
			if(position%2==0){
				getTheme().resolveAttribute(R.attr.list_bg2,typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}else{
				getTheme().resolveAttribute(R.attr.list_bg1,typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}
			return convertView;
		}
		class ViewHolder {
			TextView stationname;
			TextView stationnameDetail;
			LinearLayout linearLayout;
		}
	}

	public class FavoriteStationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Guards against a null list, so the count is zero.
			return favoriteStationData != null ? favoriteStationData.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.favorite_item, null);
				viewHolder = new ViewHolder();
				viewHolder.stationName = (TextView) convertView
						.findViewById(R.id.favorite_name);
				viewHolder.favButton = (Button) convertView
						.findViewById(R.id.favorite_del_btn);
				viewHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.favorite_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.stationName.setText(""
					+ favoriteStationData.get(position).get("stationName"));
			// The delete button in the shared favorite row layout is hidden, because this screen
			// only picks a station.
			viewHolder.favButton.setVisibility(View.GONE);
			TypedValue typedValue=new TypedValue();
			if(position%2==0){
				getTheme().resolveAttribute(R.attr.list_bg2,typedValue, true);
				viewHolder.relativeLayout.setBackgroundResource(typedValue.resourceId);
			}else{
				getTheme().resolveAttribute(R.attr.list_bg1,typedValue, true);
				viewHolder.relativeLayout.setBackgroundResource(typedValue.resourceId);
			}
			return convertView;
		}

		class ViewHolder {
			TextView stationName;
			Button favButton;
			RelativeLayout relativeLayout;
		}
	}

	/**
	 * Every call reads the poiItems field afresh, so after the handler replaces the list,
	 * notifyDataSetChanged shows the new page.
	 */
	public class ListStationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return poiItems != null ? poiItems.size() : 0;
			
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.station_name_list_changeline, null);
				viewHolder = new ViewHolder();
				viewHolder.stationname = (TextView)convertView.findViewById(R.id.stationName);
				viewHolder.stationnameDetail = (TextView)convertView.findViewById(R.id.stationNameDetail);
				viewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.change_color);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.stationname.setText(poiItems.get(position).getTitle());
			// An empty snippet shows the title in the detail line too.
			if(!poiItems.get(position).getSnippet().equals("")){
				viewHolder.stationnameDetail.setText(poiItems.get(position).getSnippet());
			}else{
				viewHolder.stationnameDetail.setText(poiItems.get(position).getTitle());
			}
			TypedValue typedValue=new TypedValue();
			
			if(position%2==0){
				getTheme().resolveAttribute(R.attr.list_bg2,typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}else{
				getTheme().resolveAttribute(R.attr.list_bg1,typedValue, true);
				viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
			}
			return convertView;

		}

		class ViewHolder {
			TextView stationname;
			TextView stationnameDetail;
			LinearLayout linearLayout;
		}
	}
	@Override
	protected void onDestroy() {
		// The database helper opened in onCreate is released here, after its last possible use by
		// clicks or dialogs.
		if (dataBase != null) {
			dataBase.close();
		}
		super.onDestroy();
	}
	/**
	 * doCall performs the remote favorites lookup and returns either its result or the exception
	 * it caught. doComplete rebuilds favoriteStationData from a map result, and doError reports a
	 * failed send.
	 */
	class Favorite_callback extends RequestImpl{

		public Favorite_callback(Context context) {
			super(context);
		}
		@SuppressWarnings("unchecked")
		@Override
		public void doComplete(Object o) {
			Map<String, Object> map = (Map<String, Object>) o;
			// Only status 100 rebuilds the list. Any other status keeps the old entries and shows
			// a failure toast.
			if(Integer.parseInt(map.get("status").toString()) == 100){
				favoriteStationData.clear();
				List<Object> linelist = null;
				linelist = (List<Object>)map.get("busList");
				
				// A missing busList leaves the list empty. Entries without FAV_STATIONNAME are
				// skipped. JD is stored as longitude and WD as latitude, the keys onItemClick
				// reads.
				for(int i = 0;linelist!= null && i<linelist.size();i++){
					Map<String,Object> dists=(Map<String, Object>) linelist.get(i);
					HashMap<String ,Object > stationInfo = new HashMap<String, Object>();
					if(dists.get("FAV_STATIONNAME")!= null ){
						stationInfo.put("stationName",dists.get("FAV_STATIONNAME"));
						stationInfo.put("longitude",dists.get("JD"));
						stationInfo.put("latitude",dists.get("WD"));
						favoriteStationData.add(stationInfo);
					}
				}
				favoriteStationAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(EditTextActivity.this,"查询收藏失败，请稍后重试",Toast.LENGTH_SHORT).show();
			}
		
			// The base handling runs after the list has been updated.
			super.doComplete(o);
		}
		@Override
		public void doTimeout() {
			super.doTimeout();
		}
		
		@Override
		public Object doCall() {
			Object result;
			try {
				// factory, url_favorite, hostname and key come from RequestImpl. The user name is
				// read at call time, and the values -1 and 0 are passed through as given.
				UserManagerService service = (UserManagerService) factory.create(
						UserManagerService.class, url_favorite, mContext.get()
								.getClassLoader());
				// 使用代理对象,像本地方法一样调用代理的方法
				result = service.getBusPoByUserId(hostname, key, url_favorite,
						mApp.getUserName(), -1, 0);

			} catch (Exception e) {
				System.out.println(e.toString());
				// The exception is returned as the result instead of being thrown.
				result = e;
			}
			return result;
		}
		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}
	//统计
	public void onResume() {
		// Paired with onPause so the analytics library records this screen's visible time.
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
