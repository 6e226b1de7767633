/*
 * Shows bus lines, one per page, on an AMap map, with each line's stops, route polyline, live bus
 * positions and rider reviews. From the map the user can switch direction, save lines or stops as
 * favorites, set arrival reminders and post reviews. onCreate builds one header page per line name
 * from the intent, attaches the map listeners and loads the line for page 0; other pages load when
 * the ViewPager selects them. Every load ends in drawMap, which clears the map and rebuilds
 * list_station, the markers and the header for the direction held in isup. Network work goes
 * through Request with RequestImpl subclasses: doCall builds a service proxy via factory.create,
 * and doComplete updates the UI.
 */
package com.fendavik.hfbussecond;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.selrario.cn.apis.util.AMapUtil;
import com.selrario.cn.apis.util.ToastUtil;
import com.selrario.cn.apis.util.Utils;
import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.hessianserver.GjMessageService;
import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.Constant;
import com.fendavik.hfbussecond.util.Constants;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.fendavik.hfbussecond.widget.HorizontialListView;
import com.fendavik.hfbussecond.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for map, marker, info window, camera, button and list item
 * events, so every callback below works on the same shared fields.
 */
public class LineMapActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, View.OnClickListener,AdapterView.OnItemClickListener ,
		AMap.OnMapClickListener,AMap.OnCameraChangeListener{
	/*自定义信息窗口*/
	private View mWindow;
	/**
	 * Adapter for the horizontal stop strip. Its rows come from list_station, which drawMap
	 * refills on every redraw.
	 */
	private BaseAdapter stationAdapter;
	private ViewPager viewPager;
	private HorizontialListView vp_stations;
	private SharedPreferences settings;
	// 当前激活的item
	private int currentItem;
	
	/**
	 * Obtained once in onCreate from the map fragment. All markers and polylines go onto it, and
	 * aMap.clear() in drawMap removes all of them at once.
	 */
	private AMap aMap;

	// 总站点
	private List<Map<String, Object>> list_station;
	/**
	 * Scratch builder that is reassigned to a fresh MarkerOptions before each marker is added.
	 */
	private MarkerOptions markerOptions;
	/**
	 * True once name-label markers have been built for the current drawing. drawMap resets it to
	 * false, so the labels are rebuilt for a new line or direction.
	 */
	private boolean isStationNameDrawed;
	/**
	 * True while stop and bus markers are hidden because the zoom fell below 14. It makes the hide
	 * and show loops in onCameraChangeFinish run once per transition instead of on every camera
	 * move.
	 */
	private boolean isStationDis;
	/**
	 * Name-label markers created in onCameraChangeFinish. They are shown only above zoom 15.
	 */
	private ArrayList<Marker> markers;
	/**
	 * Circle markers for the stops, added by drawMap. onMapClick and the zoom handler walk this
	 * list.
	 */
	List<Marker> markerStations = new ArrayList<Marker>();
	
	/**
	 * Bus position markers added by drawMap and by the offline-data callback. They are hidden and
	 * shown together with the stop markers.
	 */
	private ArrayList<Marker> busMarkers;
	
	// 当前线路名字
	private String currentLine;
	/**
	 * Name of the last stop in the direction being drawn. It is shown in the header and stored as
	 * the direction of an arrival reminder.
	 */
	private String endStation;
	/**
	 * Stop name, stop id snippet and displayed position of the marker whose info window was
	 * rendered last. The buttons in the info window act on these values.
	 */
	private String stationString;
	private String stationIdString;
	private String jdString;
	private String wdString;
	/**
	 * Bus records for the direction being drawn. StationAdapter compares their STATIONNAME values
	 * with stop names to mark the stops that have a bus.
	 */
	List busList;
	/**
	 * Line data that drawMap drew last. The zoom handler reads it again when it builds the name
	 * labels.
	 */
	private Map busLineDetail;

	/**
	 * One inflated line_info header per line name, in stationLineList order. GuidePageAdapter
	 * pages over these views, and drawMap writes into the one at currentItem.
	 */
	private ArrayList<View> pageViews;

	/**
	 * Last full line data, holding both upstream and downstream, so that a direction switch can
	 * redraw without a new request.
	 */
	private Object lineDetail;
	private String earlyTime;
	private String lateTime;
	/**
	 * Comma-separated route points, with longitude and latitude alternating.
	 */
	private String linePoint;
	/**
	 * These view fields point at whichever page was inflated or drawn last, not necessarily the
	 * visible one.
	 */
	private TextView TVearlyTime; // 公交车首班时间
	private TextView TVlateTime; // 公交车末班时间
	private TextView TVlinear; // 公交车线路
	private TextView TVendStation; // 公交车终点站
	private Button TVqiehuanBtn; // 切换线路上下行
	private Button TVfavoriteBtn; // 收藏该公交线路
	private HFBusSecondApp mApp;
	
	/**
	 * Line names, one per page. A page index is also an index into this list.
	 */
	List<String> stationLineList;
	
	/**
	 * Direction shown: true for upstream, false for downstream. Every load and the switch button
	 * read it.
	 */
	private boolean isup = true;
	/**
	 * The 'alldata' extra, used only when isNearlyBus is set. Element 0 holds an 'uplist' of line
	 * entries, each with line_name and recent_statione_name.
	 */
	List nearlyBusAlldataList;
	/**
	 * Index into that uplist for the line being shown. onPageSelected keeps it equal to the
	 * selected page.
	 */
	int nearlyBusposition;
	int position;
	/**
	 * True when the activity is opened together with the user's position. This mode adds a person
	 * marker, walking dashes and a highlight on the nearest stop.
	 */
	boolean isNearlyBus;
	/**
	 * The user's longitude and latitude from the intent. Unlike the server coordinates, they are
	 * used without any offset.
	 */
	private double jdsrc;
	private double wdsrc;
	
	/**
	 * The theme has to be applied before super.onCreate and setContentView; otherwise the views
	 * inflated here would not pick it up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The THEME preferences store the chosen theme resource under CURRENT_THEME. A value of -1
		// means no theme was saved, and the manifest theme stays in effect.
		settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = settings.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.line_map);
		mApp = (HFBusSecondApp) getApplicationContext();
		//制定评价适配器
		listGJPJ = new ArrayList<HashMap<String,Object>>();
		// The review list starts empty. getGJPJXX replaces listGJPJ once its reply arrives.
		laAdapter = new LineAssessAdapter();
		
		//实例化一次
		LayoutInflater inflater=(LayoutInflater) LineMapActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//---------产生评价模块------------------
		btnBack = (Button) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		//评价按钮
		btnPJ = (Button)findViewById(R.id.btn_pj);
		btnPJ.setOnClickListener(this);
		//刷新按钮
		btnRefresh = (Button)findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.VISIBLE);
		lvPJ = (MyListView)findViewById(R.id.lv_PJ);
		lvPJ.setAdapter(laAdapter);
		//评价编辑框
		etPJ = (EditText)findViewById(R.id.et_PJ);
		//评价星级
		rbPJ = (RatingBar)findViewById(R.id.rbPJ);
		//线路名称
		activityName = (TextView)findViewById(R.id.activity_name);
		
		// The pages must all exist before the ViewPager adapter is set at the end of onCreate.
		pageViews = new ArrayList<View>();
		
		Intent it = getIntent();
		
		stationLineList = new ArrayList<String>();
		// In nearby-bus mode the line names come from the 'alldata' extra. Otherwise they come
		// from the 'stationLineList' extra.
		nearlyBusAlldataList=(List) it.getSerializableExtra("alldata");
		isNearlyBus=it.getBooleanExtra("isNearlyBus", false);
		nearlyBusposition=it.getIntExtra("nearlyBusposition", 0);
		if(isNearlyBus)
		{
			// Element 0's uplist provides the page list, one page per line_name, and
			// nearlyBusposition selects the starting page.
			List uplist=(List) ((Map)nearlyBusAlldataList.get(0)).get("uplist");
			for (int i = 0; i < uplist.size(); i++) {
				Map uplistmap=(Map) uplist.get(i);
				
				stationLineList.add((String) uplistmap.get("line_name"));
			}
			position=nearlyBusposition;
			// When these extras are missing, the user's position defaults to 0.0, 0.0.
			jdsrc=it.getDoubleExtra("jdsrc", 0.0);
			wdsrc=it.getDoubleExtra("wdsrc", 0.0);
		}
		else
		{
			// This extra can be missing, which leaves stationLineList null and creates no pages.
			stationLineList = it.getStringArrayListExtra("stationLineList");
			position = it.getIntExtra("position", 0);
		}
		if (stationLineList != null) {
			for (int i = 0; i < stationLineList.size(); ++i) {
				// Each page gets its own header view. After this loop the TV fields point at the
				// last page's views, which is why later code looks views up again through
				// pageViews.get(currentItem).
				View tempView = inflater.inflate(R.layout.line_info, null);

				TVearlyTime = (TextView) tempView.findViewById(R.id.TVearlyTime);
				TVlateTime = (TextView) tempView.findViewById(R.id.TVlateTime);
				TVlinear = (TextView) tempView.findViewById(R.id.TVlinear);
				TVendStation = (TextView) tempView.findViewById(R.id.TVendStation);
				TVqiehuanBtn = (Button) tempView.findViewById(R.id.qiehuanfangxiang);
				TVqiehuanBtn.setOnClickListener(LineMapActivity.this);
				// The tag lets the switch handler find this button inside the current page with
				// findViewWithTag.
				TVqiehuanBtn.setTag("qiehuan");
				TVfavoriteBtn = (Button) tempView.findViewById(R.id.favoriteBtn);
				TVfavoriteBtn.setOnClickListener(LineMapActivity.this);
				
				pageViews.add(tempView);
			}

			// 设置当前的线路
			currentLine = stationLineList.get(0);
		}

		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				// The camera starts over Constants.HEFEI at zoom 12 and stays there until drawMap
				// moves it to the line.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.HEFEI, 12));
			}
		}

		// Listeners are attached before any drawing, so camera moves made by drawMap already reach
		// onCameraChangeFinish.
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(LineMapActivity.this);
		aMap.setOnInfoWindowClickListener(LineMapActivity.this);
		aMap.setInfoWindowAdapter(LineMapActivity.this);
		aMap.setOnMarkerDragListener(LineMapActivity.this);
		aMap.setOnMapLoadedListener(LineMapActivity.this);

		// 添加所有的停靠站点
		list_station = new ArrayList<Map<String, Object>>();

		// The strip adapter must exist before setUI or a request callback calls
		// notifyDataSetChanged on it.
		stationAdapter = new StationAdapter();
		vp_stations = (HorizontialListView) this .findViewById(R.id.lineshowinpic);
		vp_stations.setAdapter(stationAdapter);
		vp_stations.setOnItemClickListener(this);

		// A single info window view is reused for every marker, and render refills it each time a
		// window opens.
		mWindow = getLayoutInflater().inflate(R.layout.marker_station, null);
		isStationNameDrawed = false;
		isStationDis = false;
		markers = new ArrayList<Marker>();
		
		busMarkers = new ArrayList<Marker>();
		
		// The same settings field is reused to read the IS_OFFLINEDATA_ENABLE preferences.
		settings = this.getSharedPreferences("IS_OFFLINEDATA_ENABLE", Context.MODE_PRIVATE);
		isOffLineDataEnable = settings.getBoolean(
				"IS_OFFLINEDATA_ENABLE",false);
		
		// Only page 0 is loaded here. For any other starting position, setCurrentItem below
		// changes the page and fires onPageSelected, which loads it; selecting page 0 again would
		// fire nothing.
		if(position==0)
		{
			// There are three load paths. Without a connection, the line is drawn from the local
			// store only. With offline data enabled, it is drawn locally and the server is asked
			// only for buses. Otherwise, the whole line comes from the server.
			if (!Constants.isConnect(LineMapActivity.this)) {
				isOffLineDataEnable=false;
				localData = mApp.getLineDal().getLine(currentLine);
				setUI();
			} else {
				if (isOffLineDataEnable) {
					localData = mApp.getLineDal().getLine(currentLine);
					setUI();
					Request request = new Request();
					request.query(new RequestGetLineDtatilOffLine(this));
				} else {
					Request request = new Request();
					request.query(new RequestGetLinerDtatil(this));
				}
			}	
		}
		
		viewPager = (ViewPager) this.findViewById(R.id.guidePages);// 绑定布局
		viewPager.setAdapter(new GuidePageAdapter());// 设置适配器
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		viewPager.setCurrentItem(position);
	}
	/**
	 * When true, stops and route come from the local line store and only live bus data is
	 * requested from the server. The value is read from preferences in onCreate.
	 */
	private boolean isOffLineDataEnable;
	/**
	 * Line map from mApp.getLineDal() for currentLine, with the same upstream/downstream shape as
	 * a full server reply.
	 */
	Map localData;
	// 设置界面
	private void setUI() {
		// The LINEID of the first upstream stop becomes the id used when saving the line as a
		// favorite. Without an upstream list, the previous id stays.
		Map m2 = (Map) localData.get("upstream");// 上行
		List linelist = m2 == null ? null : (List) m2.get("list");// 站点列表
		// 拿到第一个站点的LINEID作为线路id
		if (m2 != null && (linelist != null) && !linelist.isEmpty()) {
			String lineidString = (((HashMap) linelist.get(0)).get("LINEID")).toString();
			lineidForfavorite = Long.parseLong(lineidString);
		}

		// Stored so that a direction switch redraws from this local data.
		lineDetail = localData;// 全局使用，切换上下行

		if (isup) {
			drawMap(lineDetail, true);
		} else {
			drawMap(lineDetail, false);
		}

		stationAdapter.notifyDataSetChanged();
	}

	/**
	 * Offset position of the stop whose name matches recent_statione_name, where the walking
	 * dashes start. If no stop matches, the previous values stay (0.0 at first).
	 */
	private double recentStationLongtitude;
	private double recentStationLatitude;
	/**
	 * 画地图函数<br/>
	 * o 为线路数据，封装在一个map中<br/>
	 * isup为true 表示上行，为false表示下行
	 */
	private void drawMap(Object o, boolean isup) {
		double stationWdForCenter = 0;
		double stationJdForCenter = 0;
		double isnearlystationWdForCenter = 0;
		double isnearlystationJdForCenter = 0;
		// The stop list and the whole map are wiped before redrawing, which removes markers of the
		// other direction or line. The labels then have to be rebuilt, hence the flag reset.
		list_station.clear();
		aMap.clear();
		isStationNameDrawed = false;

		busLineDetail = (Map) o;
		Map m = null;

			if (busLineDetail != null) {
				if (isup) {
					m = (Map) busLineDetail.get("upstream");
				} else {
					m = (Map) busLineDetail.get("downstream");
				}
			}
			

		// With no data for this direction nothing is drawn, and the header keeps its previous
		// text.
		if (m != null) {

			earlyTime = (String) m.get("earlytime");
			lateTime = (String) m.get("latetime");
			
			linePoint = (String) m.get("linepoint");
			
			ArrayList<HashMap<String, Object>> listlines=(ArrayList<HashMap<String, Object>>)m.get("list");
			// An empty stop list skips all drawing.
			if(!listlines.isEmpty()){
				// The first stop's LINEID is the line id for reviews, so reviews are fetched again
				// on every redraw.
				lineId = Integer.valueOf(listlines.get(0).get("LINEID").toString());
				//通过线路ID得到评价信息
				getGJPJXX(lineId);
				
				// 线路轨迹点，经度、纬度交替排列
				String[] linePointArray = linePoint.split(",");
				List<LatLng> locationList = new ArrayList<LatLng>();
				// Points are read in pairs. A string with two parts or fewer draws no route.
				// Example: '117.2,31.8,117.3,31.9' gives LatLng(31.7981, 117.20541) and
				// LatLng(31.8981, 117.30541), because LatLng takes latitude first.
				if (linePointArray != null && (linePointArray.length > 2)) {
					for (int i = 0; i < linePointArray.length; i += 2) {
						// Every coordinate read from line data gets +0.00541 on longitude and
						// -0.0019 on latitude, the same for stops, buses and labels, so all layers
						// line up with each other.
						double jd1 = Double.valueOf(linePointArray[i])  +  0.00541;
						double wd1 = Double.valueOf(linePointArray[i + 1])  - 0.0019;
						locationList.add(new LatLng(wd1, jd1));
					}
				}
	
				/*
				 * 拿到站点列表
				 */
				List list = (List) m.get("list");// 站点列表
				String endStationName = "";
				if (list != null  ) {
					for (int i = 0; i < list.size(); i++) {
						
						double wd = Double.valueOf(
								((HashMap) list.get(i)).get("WD").toString()) - 0.0019;
						double jd = Double.valueOf(
								((HashMap) list.get(i)).get("JD").toString()) + 0.00541;
						String stationName = (String) ((HashMap) list.get(i)).get("STATIONNAME");
						int stationId = Integer.parseInt(String.valueOf(
								((HashMap) list.get(i)).get("STATIONID")));
						LatLng latLng = new LatLng(wd, jd);
						markerOptions = new MarkerOptions();// 实例化markOption
						
						markerOptions.position(latLng);
						// The snippet carries the stop id as text, and render copies it into
						// stationIdString for favoriting. The anchor places the circle icon near
						// its centre.
						markerOptions.title(stationName).anchor(0.4f, 0.53f).snippet(stationId + "");
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.station_circle));
						Marker markerStation = aMap.addMarker(markerOptions);// 在地图上添加marker
						markerStations.add(markerStation);
						// num is 1-based, so the third stop gets '3'.
						Map<String, Object> root = new HashMap<String, Object>();
						root.put("num", String.valueOf(i + 1));
						root.put("name", stationName);
						list_station.add(root);
						
						
						// In nearby-bus mode, the stop named by the entry's recent_statione_name
						// sets the start of the walking dashes. If several stops share that name,
						// the last one wins.
						if(isNearlyBus)
						{
							Map m2 = (Map) nearlyBusAlldataList.get(0);
							List uplist=(List) m2.get("uplist");
							Map uplistmap=(Map) uplist.get(nearlyBusposition);
							String recent_statione_name=uplistmap.get("recent_statione_name").toString();
							if(stationName.equals(recent_statione_name))
							{
								recentStationLongtitude=jd;
								recentStationLatitude=wd;
							}
						}
						
					}
	
					// 画出第一个站点marker
					double wd1 = Double.valueOf(
							((HashMap) list.get(0)).get("WD").toString()) - 0.0019;
					double jd1 = Double.valueOf(
							((HashMap) list.get(0)).get("JD").toString()) + 0.00541;
					// The first stop is the camera centre whenever the nearby-bus mode is off.
					stationWdForCenter=wd1;
					stationJdForCenter=jd1;
					markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(wd1, jd1));
	
					markerOptions.icon( BitmapDescriptorFactory.fromResource(R.drawable.start_station));
					aMap.addMarker(markerOptions);
					
					LatLng center;
					// In nearby-bus mode the camera centres on the user instead of on the first
					// stop.
					if(isNearlyBus)
					{
						center = new LatLng(wdsrc, jdsrc);
						isnearlystationWdForCenter=wdsrc;
						isnearlystationJdForCenter=jdsrc;
					}
					else
					{
						center = new LatLng(wd1, jd1);
					}
					
					aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 14));
					
					
					if(isNearlyBus)
					{
						markerOptions = new MarkerOptions();
						// The person marker is placed at the user's raw position, without the
						// offset.
						markerOptions.position(new LatLng(wdsrc, jdsrc));
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.person));
						aMap.addMarker(markerOptions);
					}
					
					// 画出最后一个站点marker
					double wd2 = Double.valueOf(
							((HashMap) list.get(list.size()-1)).get("WD").toString()) - 0.0019;
					double jd2 = Double.valueOf(
							((HashMap) list.get(list.size()-1)).get("JD").toString()) + 0.00541;
					endStationName = (String) ((HashMap) list.get(list.size()-1)).get("STATIONNAME");
	
					markerOptions = new MarkerOptions();
					markerOptions.position(new LatLng(wd2, jd2));
					markerOptions.icon( BitmapDescriptorFactory.fromResource(R.drawable.end_station));
					aMap.addMarker(markerOptions);
				}

				stationAdapter.notifyDataSetChanged();
				endStation = endStationName;

				
					// The current page's header is looked up again, because the TV fields may hold
					// another page's views.
					View view = pageViews.get(currentItem);
					TVearlyTime = (TextView) view.findViewById(R.id.TVearlyTime);
					TVlateTime = (TextView) view.findViewById(R.id.TVlateTime);
					TVlinear = (TextView) view.findViewById(R.id.TVlinear);
					TVendStation = (TextView) view.findViewById(R.id.TVendStation);
					
					TVearlyTime.setText(earlyTime);
					TVlateTime.setText(lateTime);
					TVlinear.setText(currentLine);
					TVendStation.setText(endStation);
				
				if(isNearlyBus)
				{
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(isnearlystationWdForCenter, isnearlystationJdForCenter),14));
				}
				else
				{
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stationWdForCenter, stationJdForCenter),14));
				}
				
	
				// Route polyline built from the parsed points. The list is empty when linePoint
				// had too few parts.
				aMap.addPolyline(new PolylineOptions().addAll(locationList)
						.color(Color.parseColor("#008AFF")).width(20));
				// havebus must be present in the direction map as a Boolean. When there are no
				// buses, the toast appears only offline or when offline data is disabled; in the
				// offline-data path, RequestGetLineDtatilOffLine reports bus availability instead.
				if ((Boolean) m.get("havebus")) {// 判断是否有车
					// 获得所有车的经纬度数据
					busList = (List) m.get("buslist");
					if (busList != null && busList.size() > 0) {
						for (int i = 0; i < busList.size(); i++) {
							double wd = Double.valueOf(
									((HashMap) busList.get(i)).get("WD").toString()) - 0.0019;
							double jd = Double.valueOf(
									((HashMap) busList.get(i)).get("JD").toString()) + 0.00541;
							LatLng latLng = new LatLng(wd, jd);
							markerOptions = new MarkerOptions();
							markerOptions.position(latLng);
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));
							Marker busMarker = aMap.addMarker(markerOptions);
							busMarkers.add(busMarker);
						}
					} 
				}else if (!Constants.isConnect(LineMapActivity.this) || !isOffLineDataEnable) {
					ToastUtil.show(LineMapActivity.this, "无车辆GPS数据!");
				}
				if(isNearlyBus)
				{
					// 从最近站点到当前位置画虚线形式的步行路线
					for(int i=0;i<16;i=i+2){
						List<LatLng> walkLineList = new ArrayList<LatLng>();
						walkLineList.add(new LatLng(recentStationLatitude+i*(wdsrc-recentStationLatitude)/16, recentStationLongtitude+i*(jdsrc-recentStationLongtitude)/16));
						walkLineList.add(new LatLng(recentStationLatitude+(i+1)*(wdsrc-recentStationLatitude)/16,recentStationLongtitude+(i+1)*(jdsrc-recentStationLongtitude)/16));
						aMap.addPolyline(new PolylineOptions().addAll(walkLineList)
								.color(Color.parseColor("#158700")).width(12));
					}

				}
			}
		}

	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}

	/**
	 * Returning false lets the map's default handling run, which includes opening the marker's
	 * info window through getInfoWindow.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	/**
	 * Builds the view for a name label. The title is hidden and the snippet text is shown; the
	 * zoom handler passes the stop name as the snippet.
	 */
	public View getView(String title, String snippet) {
		View v = getLayoutInflater().inflate(R.layout.marker, null);
		TextView tvTitle = ((TextView) v.findViewById(R.id.marker_title));
		tvTitle.setVisibility(View.GONE);
		TextView tvSnippet = ((TextView) v.findViewById(R.id.marker_text));

		tvTitle.setText(title);
		tvSnippet.setText(snippet);
		return v;
	}

	// 将一个View转为Bitmap
	public static Bitmap getViewBitmap(View addViewContent) {

		// A view that is not attached has no size yet. Measuring it with UNSPECIFIED specs gives
		// its natural size, and laying it out at that size lets the drawing cache hold its pixels.
		addViewContent.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));

		addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
				addViewContent.getMeasuredHeight());

		addViewContent.buildDrawingCache();
		return addViewContent.getDrawingCache();
	}


	/**
	 * getInfoWindow always returns the shared view, so no separate content view is supplied here.
	 */
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * 自定义infowindow
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// Rendering fills the shared window and records this marker's stop for the buttons inside
		// it.
		render(marker, mWindow);
		return mWindow;
	}

	private void render(Marker marker, View view) {
		TextView title = ((TextView) view.findViewById(R.id.marker_title));
		Button detailButton = ((Button) view.findViewById(R.id.detail_button));
		Button alarmButton = ((Button) view.findViewById(R.id.alarm_button));
		Button favoriteButton = ((Button) view.findViewById(R.id.station_favorite_button));
		detailButton.setOnClickListener(this);
		alarmButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		title.setText(marker.getTitle());
		// These fields always describe the marker whose window was drawn last. The positions are
		// the displayed, already offset coordinates, and they are also what an arrival reminder
		// stores.
		stationString = marker.getTitle();
		stationIdString = marker.getSnippet();
		jdString = Double.toString((marker.getPosition().longitude));
		wdString = Double.toString((marker.getPosition().latitude));
	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	/**
	 * Pages are the prebuilt views in pageViews. instantiateItem adds the view at its index and
	 * destroyItem removes it, so the same view objects are reused while swiping.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity check is enough.
			return (view == object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No pager state is saved; the pages are rebuilt from the intent in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * The page index selects the line name and the nearby uplist entry, then the line is
		 * loaded through the same three paths as in onCreate.
		 */
		@Override
		public void onPageSelected(int position) {

			// 更换当前激活的item
			currentItem = position;
			// 更换当前激活的线路
			currentLine = stationLineList.get(currentItem);
			
			nearlyBusposition=position;

			if (!Constants.isConnect(LineMapActivity.this)) {
				isOffLineDataEnable=false;
				localData = mApp.getLineDal().getLine(currentLine);
				setUI();
			} else {
				if (isOffLineDataEnable) {
					localData = mApp.getLineDal().getLine(currentLine);
					setUI();
					Request request = new Request();
					request.query(new RequestGetLineDtatilOffLine(LineMapActivity.this));
				} else {
					Request request = new Request();
					request.query(new RequestGetLinerDtatil(
							LineMapActivity.this));
				}
			}	

		}

	}

	/**
	 * Fetches the full line, both directions with stops, route and buses, for the value of
	 * currentLine at the time doCall runs; doComplete then draws it.
	 */
	class RequestGetLinerDtatil extends RequestImpl {

		public RequestGetLinerDtatil(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			// A failure is returned as the result object instead of being thrown.
			Object result = null;
			try {
				GjcxService mGjcxService = (GjcxService) factory.create(
						GjcxService.class, url_gjcx, mContext.get()
								.getClassLoader());
				result = mGjcxService.findlBuslineDetailMapFun(mApp.getMeid(),
						hostname, key, url_gjcx, currentLine);

			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object o) {
			super.doComplete(o);
			// lineDetail is stored before the checks, so a later direction switch redraws this
			// reply.
			lineDetail = o;// 全局使用，切换上下行
			Map m = (Map) o;
			// A reply without upstream, or with an upstream that has no list, is treated as a line
			// without data and shows a toast instead of drawing.
			if(!m.containsKey("upstream")){
				Toast.makeText(LineMapActivity.this, "该线路正在维护，暂无数据!", Toast.LENGTH_SHORT).show();
			}else{
				Map m2 = (Map) m.get("upstream");
				if(!m2.containsKey("list")){
					Toast.makeText(LineMapActivity.this, "该线路正在维护，暂无数据!", Toast.LENGTH_SHORT).show();
				}else{
					List linelist = (List) m2.get("list");
					if (m2 != null && !linelist.isEmpty()) {
						// The first stop's LINEID is kept as the id for saving the line as a
						// favorite.
						String lineidString = (((HashMap) linelist.get(0)).get("LINEID")).toString();
						lineidForfavorite = Long.parseLong(lineidString);
					}
					if (isup) {
						drawMap(o, true);
					} else {
						drawMap(o, false);
					}
					stationAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
		}

	}
	/**
	 * Used when offline data is enabled. Stops and route are already drawn from the local store,
	 * so this asks only for live buses and adds bus markers on top without clearing the map.
	 */
	class RequestGetLineDtatilOffLine extends RequestImpl {

		public RequestGetLineDtatilOffLine(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			Object result = null;
			try {
				GjcxService mGjcxService = (GjcxService) factory.create(
						GjcxService.class, url_gjcx, mContext.get()
								.getClassLoader());
				result = mGjcxService.findBusInfoMap(hostname, key, url_gjcx,currentLine);

			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object o) {
			super.doComplete(o);
			Map m1=(Map) o;
			// Status '100' means success, and 101 to 104 each show their own message; any other
			// code shows nothing. Directions in this reply are keyed 'up' and 'down'.
			String status =m1.get("status").toString();
			if(status!=null){
				if("100".equals(status)){
					Map m2;
					if (isup) {
						 m2 = (Map) m1.get("up"); 
					} else {
						 m2 = (Map) m1.get("down"); 
					}
					// busList is replaced before notifying, so the strip marks stops whose name
					// matches a bus's STATIONNAME.
					busList = (List) m2.get("buslist");
					stationAdapter.notifyDataSetChanged();
					System.out.println("haveBushaveBushaveBushaveBus:"+m2.get("havebus"));
					boolean havebus=(Boolean) m2.get("havebus");
					if(havebus){
								if (busList != null && busList.size() > 0) {
									for (int i = 0; i < busList.size(); i++) {
										double wd = Double.valueOf(
												((HashMap) busList.get(i)).get("WD").toString()) - 0.0019;
										double jd = Double.valueOf(
												((HashMap) busList.get(i)).get("JD").toString()) + 0.00541;
										LatLng latLng = new LatLng(wd, jd);
										markerOptions = new MarkerOptions();
										markerOptions.position(latLng);
										markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.bus));
										Marker busMarker = aMap.addMarker(markerOptions);
										busMarkers.add(busMarker);
									}
								} 
					}else{
						ToastUtil.show(LineMapActivity.this, "无车辆GPS数据!");
					}
				}else{
					if("101".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}else if("102".equals(status)) {
						Toast.makeText(LineMapActivity.this, "没有接口权限或接口不存在", Toast.LENGTH_SHORT).show();
					}else if("103".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户对该接口的当日访问量用完", Toast.LENGTH_SHORT).show();
					}else if("104".equals(status)) {
						Toast.makeText(LineMapActivity.this, "验证程序异常 稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
		}

	}
	Button btnBack;
	Button btnPJ;
	/*评价相关*/
	ArrayList<HashMap<String, Object>> listGJPJ;
	TextView etPJ;
	ListView lvPJ;
	LineAssessAdapter laAdapter;
	RatingBar rbPJ;
	Button btnRefresh;
	TextView activityName;
	
	/**
	 * Line id taken from the first stop's LINEID in drawMap. Reviews are fetched and posted for
	 * it, and it stays 0 until a line is drawn.
	 */
	private int lineId = 0;

	/**
	 * A single handler serves all buttons, including those in the page headers and in the shared
	 * info window, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		//发表评价
		case R.id.btn_pj:
			// An empty user name means nobody is logged in, so a login prompt is shown first.
			if("".equals(mApp.getUserName().trim())){//首先要登录
				loginDialog();
			}else if("".equals(etPJ.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "请输入评价内容！", Toast.LENGTH_SHORT).show();
			}else{
				Request request = new Request();
				request.query(new addGJPJXX(this));
			}
			break;
		case R.id.qiehuanfangxiang:
			// Switching direction redraws from lineDetail, the last loaded data, so no full
			// request is made. With offline data and a connection, buses are fetched again, since
			// in that mode live buses come only from RequestGetLineDtatilOffLine.
			aMap.clear();
			// 从当前页重新取切换按钮
			TVqiehuanBtn = (Button) pageViews.get(currentItem).findViewWithTag("qiehuan");
			// The icon is resolved from a theme attribute, so it follows the current theme.
			TypedValue typedValue = new TypedValue();
			if (isup) {
				isup = false;
				this.getTheme().resolveAttribute(R.attr.downfangxiang, typedValue,true);
				TVqiehuanBtn.setBackgroundResource(typedValue.resourceId);

				// 刷新屏幕
				drawMap(lineDetail, false);
				if (isOffLineDataEnable && Constants.isConnect(LineMapActivity.this)) {//开启离线专用数据功能
					Request request = new Request();
					request.query(new RequestGetLineDtatilOffLine(this));
				}
			} else {
				isup = true;
				this.getTheme().resolveAttribute(R.attr.upfangxiang,typedValue, true);
				TVqiehuanBtn.setBackgroundResource(typedValue.resourceId);
				// 刷新屏幕
				drawMap(lineDetail, true);
				if (isOffLineDataEnable && Constants.isConnect(LineMapActivity.this)) {//开启离线专用数据功能
					Request request = new Request();
					request.query(new RequestGetLineDtatilOffLine(this));
				}
			}

			stationAdapter.notifyDataSetChanged();
			
			break;
		case R.id.favoriteBtn:
			if("".equals(mApp.getUserName().trim())){//首先要登录
				loginDialog();
			}else{
				Request request = new Request();
				request.query(new saveBusPoForLine_callback(this));
			}
			break;
			
		case R.id.alarm_button:
			saveArrivalReminding();
			break;
		case R.id.station_favorite_button:
			if("".equals(mApp.getUserName().trim())){//首先要登录
				loginDialog();
			}else{
				Request request = new Request();
				request.query(new saveBusPo_callback(this));
			}
			break;
		// Opens the detail screen for the stop whose info window was shown last.
		case R.id.detail_button:
			Intent intent = new Intent(LineMapActivity.this,
					StationDetailActivity.class);
			intent.putExtra("stationName", stationString);
			startActivity(intent);
			break;
		// Refresh always fetches the full line from the server, even when offline data is enabled.
		case R.id.btn_refresh:
			Request request = new Request();
			request.query(new RequestGetLinerDtatil(this));
			break;
		}
	}
	
	/**
	 * Asks whether to log in. Confirming opens LoginActivity, and the action that triggered the
	 * prompt is not run afterwards.
	 */
	private void loginDialog(){
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(
				LineMapActivity.this);
		customBuilder
				.setMessage("您还没有登录，是否登陆？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定登陆",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Intent intent = new Intent(
										LineMapActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						});

		customBuilder.create().show();
	}
	
	
	/**
	 * 公交车横向站点的adapter
	 * 
	 */
	public class StationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra item after the stops is the end circle, so an empty stop list still shows
			// one item.
			return list_station.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list_station.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		// 0: 末尾圆点，1: 最近站点(显示小人)，2: 有车站点，3: 普通站点
		@Override
		public int getItemViewType(int position) {
			// The nearest-stop check takes priority over the bus check, and both compare stop
			// names. Example: with stops A, B, C and one bus whose STATIONNAME is 'B', positions 0
			// to 3 get types 3, 2, 3 and 0.
			int typeInt;
			if (position == list_station.size()) {
				typeInt = 0;
			} else {
				
				if(isNearlyBus)
				{
					List uplist=(List) ((Map)nearlyBusAlldataList.get(0)).get("uplist");
					Map uplistmap=(Map) uplist.get(nearlyBusposition);
					if(uplistmap!=null)
					{
						String recent_statione_name=(String) uplistmap.get("recent_statione_name");
						if (recent_statione_name.equals(list_station.get(position).get("name").toString())) {
							typeInt = 1;
						} else {
							if(busList!=null)
							{
								List<String> busNameList = new ArrayList<String>();
								for (int i = 0; i < busList.size(); i++) {
									busNameList.add((String) ((HashMap) busList.get(i)).get("STATIONNAME"));
								}
								if (busNameList.contains(list_station.get(position).get("name").toString())) {
									typeInt = 2;
								} else {
									typeInt = 3;
								}
							}
							else
							{
								typeInt = 3;
							}
						}
					}
					else
					{
						typeInt = 3;
					}
					
				}
				else
				{
					if(busList!=null)
					{
						List<String> busNameList = new ArrayList<String>();
						for (int i = 0; i < busList.size(); i++) {
							busNameList.add((String) ((HashMap) busList.get(i)).get("STATIONNAME"));
						}
						if (busNameList.contains(list_station.get(position).get("name").toString())) {
							typeInt = 2;
						} else {
							typeInt = 3;
						}
					}
					else
					{
						typeInt = 3;
					}
				}
			}

			return typeInt;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is replaced rather than reused, so each call inflates the layout that
			// matches the row's type.
			int type = getItemViewType(position);
			switch (type) {
			case 0:
				convertView = ((LayoutInflater) LineMapActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.line_station_end_circle, null);
				
				break;
			case 1:
				convertView = ((LayoutInflater) LineMapActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.line_station_person, null);
				ViewHolder viewHolder1 = new ViewHolder();
				viewHolder1.num = (TextView) convertView.findViewById(R.id.stationnum);
				viewHolder1.name = (TextView) convertView.findViewById(R.id.stationname);
				viewHolder1.num.setText(list_station.get(position).get("num").toString());
				viewHolder1.name.setText(list_station.get(position).get("name").toString());
				break;
			case 2:
				convertView = ((LayoutInflater) LineMapActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.line_station_bus, null);
				ViewHolder viewHolder2 = new ViewHolder();
				viewHolder2.num = (TextView) convertView.findViewById(R.id.stationnum);
				viewHolder2.name = (TextView) convertView.findViewById(R.id.stationname);
				viewHolder2.num.setText(list_station.get(position).get("num").toString());
				viewHolder2.name.setText(list_station.get(position).get("name").toString());
				break;
			case 3:
				convertView = ((LayoutInflater) LineMapActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.line_station, null);
				ViewHolder viewHolder3 = new ViewHolder();
				viewHolder3.num = (TextView) convertView.findViewById(R.id.stationnum);
				viewHolder3.name = (TextView) convertView.findViewById(R.id.stationname);
				viewHolder3.num.setText(list_station.get(position).get("num").toString());
				viewHolder3.name.setText(list_station.get(position).get("name").toString());
				break;
			}

			return convertView;
		}
		class ViewHolder {
			TextView num ; //序号
			TextView name ; //站点名称

		}
	}

	/**
	 * The trailing end circle has no stop behind it, so taps on it are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position != list_station.size()){
			Intent intent = new Intent(this, StationDetailActivity.class);
			intent.putExtra("stationName", (String)list_station.get(position).get("name"));
			startActivity(intent);
		}
	}
	

	/**
	 * 公交评价列表适配器
	 *
	 */
	public class LineAssessAdapter extends BaseAdapter{
		
		/**
		 * listGJPJ is read on every call, so getGJPJXX can swap in a new list.
		 */
		public int getCount() {
			return listGJPJ.size();
		}
		
		/**
		 * 获取某一位置的数据
		 */
		public Object getItem(int position) {
			return listGJPJ.get(position);
		}
		
		/**
		 * 获取唯一标识
		 */
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each recycled row is inflated once and keeps its child views in the tag.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) LineMapActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView=mInflater.inflate(R.layout.lineassess, null);
				holder = new ViewHolder();
				holder.ivTX = (ImageView)convertView.findViewById(R.id.iv_tx);
				holder.tvPJR = (TextView)convertView.findViewById(R.id.tv_pjr);
				holder.tvPJNR = (TextView)convertView.findViewById(R.id.tv_pjnr);
				holder.tvPJSJ = (TextView)convertView.findViewById(R.id.tv_pjsj);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//绑定数据
			holder.ivTX.setImageBitmap(null);
			// Each review map must contain PJR, CONTENT and CREAT_DATE. The avatar image is always
			// cleared.
			holder.tvPJR.setText(listGJPJ.get(position).get("PJR").toString());
			holder.tvPJNR.setText(listGJPJ.get(position).get("CONTENT").toString());
			holder.tvPJSJ.setText(listGJPJ.get(position).get("CREAT_DATE").toString());
			return convertView;
		}
		
		/**
		 * 视图缓存
		 *
		 */
		class ViewHolder {
			ImageView ivTX;
			TextView tvPJR;
			TextView tvPJNR;
			TextView tvPJSJ;

		}
	}
	
	/**
	 * Line id parsed from the first upstream stop's LINEID by setUI and RequestGetLinerDtatil. It
	 * is 0 until one of them runs.
	 */
	long lineidForfavorite;
	/**
	 * Saves the current line as a favorite for the logged-in user. It passes '2' where the stop
	 * version passes '1', and fills in the line id and name instead of the stop id and position.
	 */
	class saveBusPoForLine_callback extends RequestImpl {

		public saveBusPoForLine_callback(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			Object result = null;
			try {
				UserManagerService userManagerService = (UserManagerService) factory.create(
						UserManagerService.class, url_favorite, mContext.get().getClassLoader());
				
				result = userManagerService.saveBusPo(hostname, key,
						url_favorite, mApp.getUserName(), "2", "1", null,
						lineidForfavorite,	"", "", "", currentLine, "", "");
			} catch (Exception e) {
				System.out.println(e.toString());
				result = e;
			}
			return result;
		}

		@Override
		@SuppressWarnings("rawtypes")
		public void doComplete(Object o) {
			Map map = (Map) o;
			System.out.println("map" + map);
			// Status 100 with operaStatus '0' means newly saved and '2' means already saved. Every
			// other outcome reports failure.
			int status=Integer.parseInt(map.get("status").toString());
			if (status==100) {
				String operaStatus = map.get("operaStatus").toString();
				if ("0".equals(operaStatus)) {
					Utils.toastAlert(LineMapActivity.this, "线路收藏成功！");
				} else if("2".equals(operaStatus)) {
					Utils.toastAlert(LineMapActivity.this, "已收藏！");
				} else {
					Utils.toastAlert(LineMapActivity.this, "收藏失败，请稍后重试！");
				}
			} else {
				Utils.toastAlert(LineMapActivity.this, "收藏失败，请稍后重试！");
			}
			super.doComplete(o);
		}

		@Override
		public void doTimeout() {
			super.doTimeout();
		}

		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stop id parsed in doCall from the snippet of the last rendered marker.
	 */
	long stationidForfavorite;
	/**
	 * Saves the stop whose info window was shown last, sending its id and its displayed
	 * coordinates.
	 */
	class saveBusPo_callback extends RequestImpl {
	
		public saveBusPo_callback(Context context) {
			super(context);
		}
	
		@Override
		public Object doCall() {
			Object result = null;
			try {
				UserManagerService userManagerService = (UserManagerService) factory.create(
						UserManagerService.class, url_favorite, mContext.get().getClassLoader());
				//解析公交站点id
				stationidForfavorite = Long.parseLong(stationIdString);
				result = userManagerService.saveBusPo(hostname, key,
						url_favorite, mApp.getUserName(), "1", "1", stationidForfavorite,
						null,	"", "", "", "", jdString, wdString);
			} catch (Exception e) {
				System.out.println(e.toString());
				result = e;
			}
			return result;
		}
	
		@Override
		@SuppressWarnings("rawtypes")
		public void doComplete(Object o) {
			Map map = (Map) o;
			System.out.println("map" + map);
			int status=Integer.parseInt(map.get("status").toString());
			if (status==100) {
				String operaStatus = map.get("operaStatus").toString();
				if ("0".equals(operaStatus)) {
					Utils.toastAlert(LineMapActivity.this, "站点收藏成功！");
				} else if("2".equals(operaStatus)) {
					Utils.toastAlert(LineMapActivity.this, "已收藏！");
				} else {
					Utils.toastAlert(LineMapActivity.this, "收藏失败，请稍后重试！");
				}
			} else {
				Utils.toastAlert(LineMapActivity.this, "收藏失败，请稍后重试！");
			}
			super.doComplete(o);
		}
	
		@Override
		public void doTimeout() {
			super.doTimeout();
		}
	
		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}
	
	//提交评价
	public class addGJPJXX extends RequestImpl{
		public addGJPJXX(Context context) {
			super(context);
		}
		@Override
		public Object doCall() {
			Object result = null;
			try {
				GjMessageService mGjmessageService = (GjMessageService) factory.create(GjMessageService.class, url_gjpj,
						mContext.get().getClassLoader());

				// The rating is truncated to an int, so 3.5 stars sends '3'. The review is filed
				// under lineId and currentLine.
				result = mGjmessageService.addGjpjxx(hostname, key, url_gjpj, etPJ.getText().toString(), mApp.getUserName(), String.valueOf((int) rbPJ.getRating()), String.valueOf(lineId), currentLine);

			} catch (Exception e) {
				System.out.println(e.toString());
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object o) {
			super.doComplete(o);
			Map map=(Map) o;
			String status =map.get("status").toString();
			if(status!=null){
				// On success the input box is cleared and the reviews are fetched again, so the
				// new review appears.
				if("100".equals(status)){
					Toast.makeText(LineMapActivity.this, "评价成功！", Toast.LENGTH_SHORT).show();
					//清空评价输入框
					etPJ.setText("");
					//刷新数据
					getGJPJXX(lineId);
				}else{
					if("101".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}else if("102".equals(status)) {
						Toast.makeText(LineMapActivity.this, "没有接口权限或接口不存在", Toast.LENGTH_SHORT).show();
					}else if("103".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户对该接口的当日访问量用完", Toast.LENGTH_SHORT).show();
					}else if("104".equals(status)) {
						Toast.makeText(LineMapActivity.this, "验证程序异常 稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	//获取公交评价信息
	private void getGJPJXX(int lineid) {
		if (!"".equals(lineid)) {
			// The queued request reads the lineId field when it runs, not this argument.
			Request request = new Request();
			request.query(new getGJPJXX(this));
		}
	}
	
	//获取公交评价信息
	class getGJPJXX extends RequestImpl {
		public getGJPJXX(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			Object result = null;
			try {
				GjMessageService mGjmessageService = (GjMessageService) factory.create(GjMessageService.class, url_gjpj,
						mContext.get().getClassLoader());

				result = mGjmessageService.getGjpjxxById(hostname, key, url_gjpj, String.valueOf(lineId), 5, 5);

			} catch (Exception e) {
				System.out.println(e.toString());
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object o) {
			super.doComplete(o);
			Map m=(Map) o;
			String status =m.get("status").toString();
			if(status!=null){
				if("100".equals(status)){
					// The adapter reads listGJPJ on each call, so replacing the list and notifying
					// is enough. A reply without a list shows no reviews.
					listGJPJ = (ArrayList<HashMap<String, Object>>) m.get("gjpjList");
					if(listGJPJ==null ){
						listGJPJ = new ArrayList<HashMap<String,Object>>();
					}
					//驱动适配器加载
					laAdapter.notifyDataSetChanged();
				}else{
					if("101".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
					}else if("102".equals(status)) {
						Toast.makeText(LineMapActivity.this, "没有接口权限或接口不存在", Toast.LENGTH_SHORT).show();
					}else if("103".equals(status)) {
						Toast.makeText(LineMapActivity.this, "用户对该接口的当日访问量用完", Toast.LENGTH_SHORT).show();
					}else if("104".equals(status)) {
						Toast.makeText(LineMapActivity.this, "验证程序异常 稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	/**
	 * Tapping an empty spot on the map closes any open info windows on stop and label markers.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		for (int i = 0; i < markerStations.size(); i++) {
			markerStations.get(i).hideInfoWindow();
		}
		
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).hideInfoWindow();
		}

	}
	
	private void saveArrivalReminding() {
		// Uses the stop from the last rendered info window, the current line and endStation as the
		// direction. If a reminder already exists for the same three, no new one is added.
		try {
			List datalist = mApp.getBusDal().getArrivalreminding(currentLine,stationString,endStation);
			if (datalist.size() > 0) {
				Toast.makeText(getApplicationContext(),
						"该站点已设置过到站提醒了！", Toast.LENGTH_SHORT).show();
			} else {

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				// A fresh reminder, so the entries already in arrivalremindlist keep their stations.
				Constant.arrivalremind = new Arrivalreminding();
				Constant.arrivalremind.setCreatetime(sdf.format(new Date()));
				Constant.arrivalremind.setLinedirection(endStation);
				Constant.arrivalremind.setLinename(currentLine);
				Constant.arrivalremind.setStationlat(wdString);
				Constant.arrivalremind.setStationlon(jdString);
				Constant.arrivalremind.setStationname(stationString);
				// Every reminder created here starts with distance '1000' and the reminder flag
				// '1'.
				Constant.arrivalremind.setDistance("1000");
				Constant.arrivalremind.setIsreminde("1");

				// 存到数据库
				if (mApp.getBusDal().insertArrivalreminding(
						Constant.arrivalremind) != -1) {
					Toast.makeText(getApplicationContext(), "设置到站提醒成功！", Toast.LENGTH_SHORT)
							.show();
					// The in-memory list is updated only after the database insert succeeds, that
					// is, when it does not return -1.
					Constant.arrivalremindlist.add(Constant.arrivalremind);

					
					// The reminder service is started only when reminders are turned on in the
					// app.
					if(mApp.isRemind()){
						Intent iservice = new Intent(this,ArrivalremindService.class);
						startService(iservice);
					}
				} 
			}

		} catch (Exception e) {
			// Any failure is printed, and the user sees no message.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onCameraChange(CameraPosition arg0) {
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// isStationDis makes each transition run only once. Zooming from 15 to 13 hides the
		// markers, staying at 12 does nothing, and returning to 14 shows them again.
		if(cameraPosition.zoom<14 && !isStationDis){
			for(Marker mk : markerStations){
				mk.setVisible(false);
			}
			
			for(Marker mk : busMarkers){
				mk.setVisible(false);
			}
			
			isStationDis = true;
		}
		if(isStationDis && cameraPosition.zoom>=14){
			for(Marker mk : markerStations){
				mk.setVisible(true);
			}
			for(Marker mk : busMarkers){
				mk.setVisible(true);
			}
			isStationDis = false;
		}
		
		// Name labels are built the first time the zoom goes past 15 after each drawMap, using the
		// direction shown at that moment. After that they are only shown or hidden.
		if (!isStationNameDrawed && cameraPosition.zoom>15) {
			// Without data for the shown direction no labels are built, and because the method
			// returns here, the label visibility steps below are skipped too.
			if (busLineDetail==null || busLineDetail.get(isup ? "upstream" : "downstream")==null) {
				return ;
			}
			List list;
			Map m;
			if (isup) {
				m = (Map) busLineDetail.get("upstream");
				list = (List) m.get("list");
				
			} else {
				m = (Map) busLineDetail.get("downstream");
				list = (List) m.get("list");
				
			
			}
			BitmapDescriptorFactory.fromResource(R.drawable.custom_info_bubble).getBitmap();
			/*
			 * 为每个站点添加名称标注
			 */
			for (int i = 0; i < list.size(); i++) {
				Double wd = Double.valueOf(
						((HashMap) list.get(i)).get("WD").toString()) - 0.0019;
				Double jd = Double.valueOf(
						((HashMap) list.get(i)).get("JD").toString()) + 0.00541;
				String stationName = (String) ((HashMap) list.get(i)).get("STATIONNAME");
				int stationId = Integer.parseInt(String.valueOf(
						((HashMap) list.get(i)).get("STATIONID")));
				LatLng latLng = new LatLng(wd, jd);

				// Each label is a marker at its stop's offset position, with the rendered label
				// view as its icon.
				Marker marker = aMap
						.addMarker(new MarkerOptions()
								.position(latLng)
								.title(stationName)
								.snippet(stationId + "")
								.icon(BitmapDescriptorFactory
										.fromBitmap(getViewBitmap(getView(
												"", stationName)))));
				markers.add(marker);
				
			}
			isStationNameDrawed =true;
		}
		// Labels are hidden at zoom 15 or below and shown above it.
		if (isStationNameDrawed && cameraPosition.zoom<=15) {
			for(Marker mk : markers){
				mk.setVisible(false);
			}
		
		}
		if(isStationNameDrawed && cameraPosition.zoom>15){
			for(Marker mk : markers){
				mk.setVisible(true);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the default key handling still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
