/*
 * Shows the signed-in user's saved favorites in three tabbed lists (bus lines, stations and
 * transfer routes) and lets the user open or delete each one. onCreate sets up the tabs and
 * adapters and starts a query through Request with a Favorite_callback. That callback's doComplete
 * sorts the returned records by FAV_TYPE into the three shared lists and refreshes all three
 * adapters. Tapping a row starts a detail activity with that row's data. A delete button goes
 * through delFavorite's confirmation, which stores the id in favId before a DelFavoriteCallback is
 * built, and a successful delete starts a fresh query.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the click listener for the back button and the three tab buttons, and the
 * item-click listener for all three lists; both handlers tell the sources apart by view id.
 */
public class FavoriteActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Only one of the three list views is shown at a time; onClick switches visibility between
	 * them.
	 */
	private ListView favoriteLineListView;
	private ListView favoriteStationListView;
	private ListView favoriteChangeListView;
	private Button backBtn;
	private Button lineBtn;
	private Button stationBtn;
	private Button changeBtn;
	private HFBusSecondApp mApp;
	
	private BaseAdapter lineNameAdapter;
	private BaseAdapter stationNameAdapter;
	private BaseAdapter changeLineAdapter;
	/**
	 * Each row is a map keyed "lineName" and "favId", filled only by Favorite_callback.doComplete
	 * and read by position in the adapter and in onItemClick.
	 */
	private ArrayList<HashMap<String, Object>> lineNameList = new ArrayList<HashMap<String, Object>>();  
    /**
     * Rows are keyed "stationName" and "favId".
     */
    private ArrayList<HashMap<String, Object>> stationNameList = new ArrayList<HashMap<String, Object>>();
    /**
     * Rows hold the keys written for FAV_TYPE 3 in doComplete, which onItemClick reads back when
     * building the intent for ChangeLineSchemeDetailActivity.
     */
    private ArrayList<HashMap<String, Object>> changeLineList = new ArrayList<HashMap<String, Object>>();
    /**
     * Shared between the row delete buttons, delFavorite and DelFavoriteCallback, which copies it
     * into delId when it is constructed.
     */
    Long favId;
    /**
     * Theme attributes resolved once in onCreate; only their resourceId is used, to look up the
     * unselected and selected tab text colours.
     */
    private TypedValue color;
    private TypedValue color_selected;
	protected void onCreate(Bundle savedInstanceState) {
    	// The stored theme id is applied before super.onCreate and setContentView so that the
    	// layout and the attributes resolved below use it; -1 means no theme was saved, and the
    	// manifest theme stays.
    	SharedPreferences sharedPreferences = getSharedPreferences("THEME", Activity.MODE_PRIVATE);
        int currentTheme = sharedPreferences.getInt("CURRENT_THEME", -1);
        // set theme
        if (-1 != currentTheme) {
            setTheme(currentTheme);
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_activity);
		
		//获取全局变量
		mApp = (HFBusSecondApp)getApplicationContext();
		
		favoriteLineListView = (ListView)findViewById(R.id.favorite_line_list);
		favoriteStationListView = (ListView)findViewById(R.id.favorite_station_List);
		favoriteChangeListView = (ListView)findViewById(R.id.favorite_changeline_List);
		backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		lineBtn = (Button)findViewById(R.id.line_btn);
		lineBtn.setOnClickListener(this);
		
		stationBtn = (Button)findViewById(R.id.station_btn);
		stationBtn.setOnClickListener(this);
		
		changeBtn = (Button)findViewById(R.id.change_btn);
		changeBtn.setOnClickListener(this);
		
		// Get the colors of the different states
        color = new TypedValue();
        getTheme().resolveAttribute(R.attr.home_tab_text, color, true);
        color_selected = new TypedValue();
        getTheme().resolveAttribute(R.attr.home_tab_text_selected, color_selected, true);
        // The line tab starts selected. changeTab leaves every tab in the unselected colour, so
        // the selected colour has to be set afterwards.
        changeTab(lineBtn);
        lineBtn.setTextColor(getResources().getColor(color_selected.resourceId));
		
        //设置监听
		favoriteLineListView.setOnItemClickListener(this);
		favoriteStationListView.setOnItemClickListener(this);
		favoriteChangeListView.setOnItemClickListener(this);
		//初始化adapter
		lineNameAdapter = new FavoriteLineAdapter();
		stationNameAdapter = new FavoriteStationAdapter();
		changeLineAdapter = new ChangeLineAdapter();
		favoriteLineListView.setAdapter(lineNameAdapter);
		favoriteStationListView.setAdapter(stationNameAdapter);
		favoriteChangeListView.setAdapter(changeLineAdapter);
		
		//查询收藏
		Request request = new Request();
		request.query(new Favorite_callback(FavoriteActivity.this));
	}
	
	/**
	 * Puts all three tabs back to unselected, unselected colour and enabled, then marks the given
	 * tab selected and disables it so that a second tap on the active tab does nothing. Callers
	 * must set the selected text colour after this call.
	 */
	private void changeTab(View view) {
        lineBtn.setSelected(false);
        lineBtn.setTextColor(getResources().getColor(color.resourceId));
        stationBtn.setSelected(false);
        stationBtn.setTextColor(getResources().getColor(color.resourceId));
        changeBtn.setSelected(false);
        changeBtn.setTextColor(getResources().getColor(color.resourceId));

        lineBtn.setEnabled(true);
        stationBtn.setEnabled(true);
        changeBtn.setEnabled(true);

        view.setSelected(true);
        view.setEnabled(false);
    }

	/**
	 * The position indexes straight into the list behind the clicked view, which stays valid
	 * because each adapter's getCount returns that same list's size.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent();
		List lineNames = new ArrayList();
		switch(parent.getId()){
			case R.id.favorite_line_list:
				// LineMapActivity receives a one-element list holding the tapped line's name under
				// "stationLineList".
				lineNames.clear();
				lineNames.add(lineNameList.get(position).get("lineName"));
				it.putStringArrayListExtra("stationLineList", (ArrayList<String>) lineNames);
				it.setClass(FavoriteActivity.this,LineMapActivity.class);
				startActivity(it);
				break;
			case R.id.favorite_station_List:
				it.putExtra("stationName",stationNameList.get(position).get("stationName").toString());
				it.setClass(FavoriteActivity.this,StationDetailActivity.class);
				startActivity(it);
				break;
			case R.id.favorite_changeline_List:
				// ChangeLineSchemeDetailActivity receives the single saved scheme wrapped so that
				// it sits at index 0 of "schemelist", matching the "indx" of "0" sent with it;
				// "arrlist1" carries the summary list built in doComplete.
				ArrayList arr1=new ArrayList();
				ArrayList<String> lineidsList = new ArrayList<String>();
				ArrayList<String> linenamesList = new ArrayList<String>();			
				arr1.add(changeLineList.get(position).get("list_arrive"));
				it.putExtra("indx", "0");
				ArrayList listschemeTemp = new ArrayList();
				ArrayList listschemeTemp2 = new ArrayList();
				listschemeTemp.add(changeLineList.get(position).get("listscheme"));
				listschemeTemp2.add(listschemeTemp);
				it.putParcelableArrayListExtra("schemelist", listschemeTemp2);
				it.putParcelableArrayListExtra("arrlist1", arr1);
				// The coordinates are stored as objects from the server response and are parsed
				// from their string form, so a missing value would fail here on toString.
				it.putExtra("qdjd", Double.valueOf(changeLineList.get(position).get("jdsrc").toString()));
				it.putExtra("qdwd", Double.valueOf(changeLineList.get(position).get("wdsrc").toString()));
				it.putExtra("zdjd", Double.valueOf(changeLineList.get(position).get("jddest").toString()));
				it.putExtra("zdwd", Double.valueOf(changeLineList.get(position).get("wddest").toString()));
				it.putExtra("qdmc", changeLineList.get(position).get("startStationName").toString());
				it.putExtra("zdmc", changeLineList.get(position).get("endStationName").toString());
				
				// The line ids and line names are each sent as one-element lists.
				lineidsList.add(changeLineList.get(position).get("lineids").toString());
				linenamesList.add(changeLineList.get(position).get("changeLineDetail").toString());
				it.putStringArrayListExtra("lineidsList", lineidsList);
				it.putStringArrayListExtra("linenamesList", linenamesList);
				it.setClass(FavoriteActivity.this,ChangeLineSchemeDetailActivity.class);
				startActivity(it);
				break;
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			case R.id.line_btn:
				changeTab(lineBtn);
				lineBtn.setTextColor(getResources().getColor(color_selected.resourceId));
				// Queries again only while this tab's list is empty. Because the query refills
				// every list, this also refreshes the other tabs.
				if(lineNameList.size() == 0){
					//查询收藏
					Request request = new Request();
					request.query(new Favorite_callback(FavoriteActivity.this));
				}
				favoriteLineListView.setVisibility(View.VISIBLE);
				favoriteStationListView.setVisibility(View.GONE);
				favoriteChangeListView.setVisibility(View.GONE);
				lineNameAdapter.notifyDataSetChanged();
				break;
			case R.id.station_btn:
				changeTab(stationBtn);
				stationBtn.setTextColor(getResources().getColor(color_selected.resourceId));
				if(stationNameList.size() == 0){
					//查询收藏
					Request request = new Request();
					request.query(new Favorite_callback(FavoriteActivity.this));
				}
				favoriteLineListView.setVisibility(View.GONE);
				favoriteStationListView.setVisibility(View.VISIBLE);
				favoriteChangeListView.setVisibility(View.GONE);
				stationNameAdapter.notifyDataSetChanged();
				break;
			// The transfer tab never queries again, even when its list is empty; it only shows
			// what the last query loaded.
			case R.id.change_btn:
				favoriteLineListView.setVisibility(View.GONE);
				favoriteStationListView.setVisibility(View.GONE);
				favoriteChangeListView.setVisibility(View.VISIBLE);
				changeTab(changeBtn);
				changeBtn.setTextColor(getResources().getColor(color_selected.resourceId));
				changeLineAdapter.notifyDataSetChanged();
				break;
		}
	}
	
	/**
	 * getItem and getItemId both return the position; rows are read from lineNameList directly.
	 */
	public class FavoriteLineAdapter extends BaseAdapter {
		@Override
        public int getCount() {
            return lineNameList != null ? lineNameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		/**
		 * Rows are recycled with a ViewHolder stored in the view's tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.favorite_item, null);
                viewHolder = new ViewHolder();
                viewHolder.lineName = (TextView)convertView.findViewById(R.id.favorite_name);
                viewHolder.delButton = (Button)convertView.findViewById(R.id.favorite_del_btn);
                viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.favorite_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
			viewHolder.lineName.setText(lineNameList.get(position).get("lineName")+"");
			// The listener is set again on every bind because a recycled row may previously have
			// shown another position, and the listener captures this position.
			viewHolder.delButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					favId = Long.valueOf(lineNameList.get(position).get("favId").toString());
					delFavorite(favId);
				}
			});
			
			// Rows alternate backgrounds: even positions use the theme's list_bg2 and odd
			// positions use list_bg1, both resolved from the current theme on each bind.
			if (position % 2 == 0) {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg2, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    } else {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg1, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    }
			
			return convertView;
		}

        class ViewHolder {
        	Button delButton;
            TextView lineName;
            RelativeLayout relativeLayout;
        }
    }
	
	/**
	 * Same recycling and alternating-background scheme as FavoriteLineAdapter, backed by
	 * stationNameList.
	 */
	public class FavoriteStationAdapter extends BaseAdapter {
		@Override
        public int getCount() {
            return stationNameList != null ? stationNameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.favorite_item, null);
                viewHolder = new ViewHolder();
                viewHolder.stationName = (TextView)convertView.findViewById(R.id.favorite_name);
                viewHolder.delButton = (Button)convertView.findViewById(R.id.favorite_del_btn);
                viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.favorite_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
			viewHolder.stationName.setText(stationNameList.get(position).get("stationName")+"");
			viewHolder.delButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					favId = Long.valueOf(stationNameList.get(position).get("favId").toString());
					delFavorite(favId);
				}
			});
			
			if (position % 2 == 0) {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg2, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    } else {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg1, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    }
			
			return convertView;
		}

        class ViewHolder {
        	Button delButton;
            TextView stationName;
            RelativeLayout relativeLayout;
        }
    }
	
	/**
	 * Same scheme again, backed by changeLineList, with a second text line for the line names.
	 */
	public class ChangeLineAdapter extends BaseAdapter {
		@Override
        public int getCount() {
            return changeLineList != null ? changeLineList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.favorite_item, null);
                viewHolder = new ViewHolder();
                viewHolder.changeLineName = (TextView)convertView.findViewById(R.id.favorite_name);
                viewHolder.changeLineDetail = (TextView)convertView.findViewById(R.id.favorite_change_line_detail);
                // The detail line is made visible only when the row is inflated; recycled rows
                // from this adapter keep that visibility.
                viewHolder.changeLineDetail.setVisibility(View.VISIBLE);
                viewHolder.delButton = (Button)convertView.findViewById(R.id.favorite_del_btn);
                viewHolder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.favorite_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
			// The title joins the start and end names with "-", for example "A-B"; a missing name
			// shows as "null" because of string concatenation.
			viewHolder.changeLineName.setText(changeLineList.get(position).get("startStationName")+"-"+changeLineList.get(position).get("endStationName"));
			// Unlike the title, this toString call needs "changeLineDetail" to be non-null.
			viewHolder.changeLineDetail.setText(changeLineList.get(position).get("changeLineDetail").toString());
			viewHolder.delButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View v) {
					favId = Long.valueOf(changeLineList.get(position).get("favId").toString());
					delFavorite(favId);
				}
			});
			
			if (position % 2 == 0) {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg2, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    } else {
		        TypedValue value = new TypedValue();
		        getTheme().resolveAttribute(R.attr.list_bg1, value, true);
		        viewHolder.relativeLayout.setBackgroundResource(value.resourceId);
		    }
			
			return convertView;
		}

        class ViewHolder {
        	Button delButton;
            TextView changeLineName;
            TextView changeLineDetail;
            RelativeLayout relativeLayout;
        }
    }
	
	/**
	 * Loads every favorite for the current user; doCall makes the remote call, and doComplete
	 * rebuilds the three lists from the result.
	 */
	class Favorite_callback extends RequestImpl {

		public Favorite_callback(Context mContext) {
			super(mContext);
		}

		@Override
		public Object doCall() {
			Object response = null;
			try {
				// factory, url_favorite, hostname and key are inherited from RequestImpl; the
				// proxy is created with the activity's class loader, reached through mContext.
				UserManagerService userManagerService =
						(UserManagerService) factory.create(UserManagerService.class,
							url_favorite,mContext.get().getClassLoader());
				response = userManagerService.getBusPoByUserId(hostname, key, url_favorite, mApp.getUserName(),
						-1,0);
			} catch (Exception e) {
				System.out.println(e.toString());
				// The exception is returned as the result instead of being thrown.
				return e;
			}
			return response;
		}

		@Override
		public void doComplete(Object response) {
			Map result = (Map)response;
			// Status 100 means success; any other value leaves the current lists untouched and
			// shows a failure toast.
			int status = Integer.parseInt(result.get("status").toString());
			if(status==100) {
				List linelist = (List)result.get("busList");
				// All three lists are cleared before rebuilding, so a delete that succeeded
				// disappears when the following query completes.
				lineNameList.clear();
				stationNameList.clear();
				changeLineList.clear();
				for (int i = 0; linelist!=null&&linelist.size()>0 && i < linelist.size(); i++) {
					Map tmpMap = (Map)linelist.get(i);
					// A fresh map per record, so rows never share state; FAV_TYPE values other
					// than 1, 2 and 3 are skipped.
					HashMap<String, Object> mapTemp = new HashMap<String, Object>();
					switch(Integer.valueOf(tmpMap.get("FAV_TYPE").toString())){
						case 1:
							// Station records without a name are dropped.
							if(tmpMap.get("FAV_STATIONNAME")!=null){
								String stationName = tmpMap.get("FAV_STATIONNAME").toString();
								Object favId = tmpMap.get("FAV_ID");
								mapTemp.clear();
								mapTemp.put("stationName", stationName);
								mapTemp.put("favId",favId);
								stationNameList.add(mapTemp);
							}
							break;
						case 2:
							// Line records without a name are dropped.
							if(tmpMap.get("FAV_LINENAME")!=null){
								String lineName = tmpMap.get("FAV_LINENAME").toString();
								Object favId = tmpMap.get("FAV_ID");
								mapTemp.clear();
								mapTemp.put("lineName", lineName);
								mapTemp.put("favId", favId);
								lineNameList.add(mapTemp);
							}
							break;
						case 3:
							if(tmpMap.get("FAV_ID")!=null){
								Object favId = tmpMap.get("FAV_ID");
								mapTemp.clear();
								// A transfer favorite is kept only when its gjcxMap status is "1",
								// and only the first scheme in its list is used.
								List listTemp = (List)((Map)tmpMap.get("gjcxMap")).get("list");
								if("1".equals(((Map)tmpMap.get("gjcxMap")).get("status").toString())){
									Map mapTemp2 = (Map) listTemp.get(0);
									Map<String,Object> root = new HashMap<String,Object>();
									List<Map<String,Object>> list_arrive = new ArrayList<Map<String,Object>>();
									String linename = "";
									String expensetime = "";
									String exchangetimes = "";
									String walkdistance = "";
									String linedistance = "";
									double walkdist = 0;
									double linedist = 0;
									// The walking legs are added together before formatting.
									Iterator walkdistances = ((List<Double>)mapTemp2.get("walkDistances")).iterator();
									while (walkdistances.hasNext()) {
										Double walkdis = (Double) walkdistances.next();
										walkdist += walkdis;
									}
									// Walking distances are summed in metres and rounded, so 820.6
									// gives "步行821米" and 1530.4 gives "步行1公里530米".
									if(walkdist/1000 < 1){
										walkdistance = "步行"+String.valueOf(Math.round(walkdist))+"米";
									}else{
										walkdistance = "步行"+String.valueOf((int)walkdist/1000)+"公里"+String.valueOf(Math.round(walkdist%1000))+"米";
									}
									
		                			// The bus legs are summed the same way.
		                			Iterator linesdistances = ((List<Double>)mapTemp2.get("linesDistances")).iterator();
									while (linesdistances.hasNext()) {
										Double linedis = (Double) linesdistances.next();
										linedist += linedis;
									}
									// The bus distance is rounded, so 850.0 gives "850米" and
									// 2345.6 gives "2公里346米".
									if(linedist/1000 < 1){
										linedistance = String.valueOf(Math.round(linedist))+"米";
									}else{
										int km = (int)linedist / 1000;
										int m = (int)Math.round(linedist%1000);
										linedistance = String.valueOf(km)+"公里"+String.valueOf(m)+"米";
									}
									
									// h is expenseTime divided by 3600 and m is the remainder of
									// that division; when h is below 1, only the rounded remainder
									// is shown.
									Double h = Double.valueOf(mapTemp2.get("expenseTime").toString()) / 3600;
									Double m = Double.valueOf(mapTemp2.get("expenseTime").toString()) % 3600;
									if(h < 1){
										expensetime = String.valueOf(Math.round(m))+"分钟";
									}else{
										expensetime = String.valueOf(h.intValue())+"小时"+String.valueOf(Math.round(m))+"分钟";
									}
			                		// Zero exchanges are labelled as a direct route; otherwise the
			                		// count is shown, for example "换乘2次".
			                		if (Integer.valueOf(mapTemp2.get("exchangeTimes").toString()) == 0) {
			                			exchangetimes = "直达";
									} else {
										exchangetimes = "换乘"+mapTemp2.get("exchangeTimes").toString()+"次";
									}
			                		
									String singline = "";
									// Each through-line entry has an id before "|" and a type
									// letter after it. For an "L" entry, the name runs from after
									// the letter to one character before the first ",". For
									// example, "7|L15路,x" gives "15".
									Iterator throughlines = ((List<String>)mapTemp2.get("throughLines")).iterator();
									while (throughlines.hasNext()) {
										String str=(String)throughlines.next();
										int idindex = str.indexOf("|");
										if("L".equals(str.trim().substring(idindex+1,idindex+2))) {
											int indx = str.indexOf(",");
											singline = str.trim().substring(idindex + 2,indx - 1);
											String idstring = str.trim().substring(0,idindex);
											// express lines are shown as "快" followed by their number
											if (singline.contains("快速")) {
												String regEx = "[^0-9]";
												Pattern p = Pattern.compile(regEx);
												Matcher match = p.matcher(singline);
												// For example, "快速3号" keeps only its digits and
												// becomes "快3".
												singline = "快"+match.replaceAll("").trim();
											}
											// Names are joined with "－" and "路" is added once at
											// the end, so lines "15" and "快3" become "15－快3路".
											if("".equals(linename)){
												linename = singline;
											}else {
												linename = linename + "－" + singline;
											}
										}
									}
									// This summary map is the single entry of list_arrive, which
									// onItemClick passes on as "arrlist1".
									root.put("num", "1");
									root.put("linename", linename+"路");
									root.put("busdistance", linedistance);
									root.put("time", expensetime);
									root.put("walkdistance", walkdistance);
									root.put("type", exchangetimes);
									list_arrive.add(root);
									
									mapTemp.put("list_arrive", list_arrive);
									mapTemp.put("startStationName", tmpMap.get("FAV_TRANSFERBEGIN"));
									mapTemp.put("endStationName", tmpMap.get("FAV_TRANSFEREND"));
									mapTemp.put("changeLineDetail", tmpMap.get("LINENAMES"));
									
									mapTemp.put("jdsrc", tmpMap.get("QD_JD"));
									mapTemp.put("wdsrc", tmpMap.get("QD_WD"));
									mapTemp.put("jddest", tmpMap.get("ZD_JD"));
									mapTemp.put("wddest", tmpMap.get("ZD_WD"));
									mapTemp.put("lineids", tmpMap.get("LINEIDS"));
									// The raw first scheme is kept so that onItemClick can send it
									// as "schemelist".
									mapTemp.put("listscheme", mapTemp2);
									mapTemp.put("favId", favId);
									changeLineList.add(mapTemp);
								}
					        }
							break;
							
					}
				}
				// All three adapters are refreshed, including those of the hidden tabs, so
				// switching tabs shows current data.
				lineNameAdapter.notifyDataSetChanged();
				stationNameAdapter.notifyDataSetChanged();
				changeLineAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(FavoriteActivity.this, "查询收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// The base doComplete is still called on failure, after the toast.
			super.doComplete(response);
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		/**
		 * Runs the base handling first, then shows a retry toast through the context held by
		 * mContext.
		 */
		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Deletes a single favorite on the server. On success it starts a fresh Favorite_callback
	 * query, which rebuilds the lists.
	 */
	class DelFavoriteCallback extends RequestImpl {

		public DelFavoriteCallback(Context mContext) {
			super(mContext);
		}

		// The id confirmed when this request was made; a later tap on another row's delete button
		// changes the shared favId field but not this one.
		private final Long delId = favId;

		@Override
		public Object doCall() {
			Object response = null;
			try {
				UserManagerService userManagerService =
						(UserManagerService) factory.create(UserManagerService.class,
							url_favorite,mContext.get().getClassLoader());
				// The id sent is delId, captured when this object was built, not the current value
				// of favId.
				response = userManagerService.delBusPo(hostname, key, url_favorite,delId);
			} catch (Exception e) {
				System.out.println(e.toString());
				return e;
			}
			return response;
		}

		@Override
		public void doComplete(Object response) {
			Map result = (Map)response;
			// As with the query, status 100 means success.
			int status = Integer.parseInt(result.get("status").toString());
			if(status==100) {
				Toast.makeText(FavoriteActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
				// The lists are rebuilt only when this new query completes; the notify calls below
				// only redraw the rows that are loaded now.
				Request request = new Request();
				request.query(new Favorite_callback(FavoriteActivity.this));
				lineNameAdapter.notifyDataSetChanged();
				stationNameAdapter.notifyDataSetChanged();
				changeLineAdapter.notifyDataSetChanged();
			}else{
				Toast.makeText(FavoriteActivity.this, "取消收藏失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			// The base completion handling runs for both success and failure.
			super.doComplete(response);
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
	 * Asks for confirmation before anything is sent. Cancelling only closes the dialog and leaves
	 * favId and the lists unchanged.
	 */
	public void delFavorite(Long favID){
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder.setMessage("确认取消收藏吗？").setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// favId must be assigned before DelFavoriteCallback is constructed, because its
				// delId field initializer reads favId at that moment.
				favId = favID;
				Request request = new Request();
				request.query(new DelFavoriteCallback(FavoriteActivity.this));
			}
		});
		customBuilder.create().show();
	}
	
	/**
	 * The Umeng MobclickAgent onResume call is paired with onPause below so that the analytics
	 * library can time this screen's sessions.
	 */
	public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
