/*
 * Shows one transfer scheme from a list passed in the intent, as a pager of scheme summaries, a
 * map of the route and a list of steps. onCreate reads the scheme data and coordinates from the
 * intent, builds one summary page per scheme, and draws the selected scheme with drawBUSLine. It
 * fills the step list through drawPic, at once when offline or after QueryNearestline returns a
 * nearest-bus count. Turning a page runs drawBUSLine and drawPic again for the new index and
 * repeats the query, while camera stops toggle route markers and lazily built name labels by zoom.
 * Opening a station's info window stores the fields that its alarm, detail and favorite buttons
 * use, and the scheme strings are cut apart by character positions, so their exact layout is a
 * precondition for every parser here.
 */
package com.fendavik.hfbussecond;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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
import com.selrario.cn.apis.util.Utils;
import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.hessianserver.GjcxService;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.Constant;
import com.fendavik.hfbussecond.util.Constants;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.fendavik.hfbussecond.util.itemType;
import com.fendavik.hfbussecond.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeLineSchemeDetailActivity extends FragmentActivity implements AMap.OnMarkerClickListener,
 AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, 
 AdapterView.OnItemClickListener,View.OnClickListener,AMap.OnMapClickListener, LinenameView.transdelegate,AMap.OnCameraChangeListener{
	
	/**
	 * Taken from the map fragment once in onCreate; every drawing and listener call in this
	 * activity goes through it.
	 */
	AMap aMap; 
	/**
	 * Rows of the step list, shared by snAdapter and LinenameView. drawPic replaces it with a new
	 * list for each scheme, and onItemClick splices rows into it in place when a fold row is
	 * opened.
	 */
	List<Map<String,Object>> stationlist = new ArrayList<Map<String,Object>>();
	ViewPager vpScheme;
	LinearLayout viewContainer;
	/**
	 * One summary view per schemesimpleinfo entry, built in onCreate; schemeAdapter adds and
	 * removes these same objects, so a pager index equals a scheme index.
	 */
	ArrayList<View> schemeView;
	LinenameView lnv = null;
	ListView lvstationname;
	stationnameAdapter snAdapter;
	List<Map<String,Object>> schemesimpleinfo;
	/**
	 * Every route marker of the drawn scheme, start and destination included; zoom changes toggle
	 * their visibility and map clicks hide their info windows.
	 */
	List<Marker> markerStations = new ArrayList<Marker>();
	/**
	 * One map per scheme, indexed like the pager pages. Keys read here include throughLines,
	 * linesPoints, exchangeTimes, midStations, midWalkStations, endStation, startStation and
	 * walkDistances.
	 */
	ArrayList<HashMap<String,Object>> listlines = new ArrayList<HashMap<String,Object>>();
	
	/**
	 * Indexed by scheme like listlines; lineids and linenames hold the entries for the page now
	 * shown and are sent with the transfer favorite.
	 */
	ArrayList<String> lineidsList;
    ArrayList<String> linenamesList;
    String lineids;
    String linenames;
    /**
     * The jd values go into LatLng as longitude and the wd values as latitude, as in new
     * LatLng(wdsrc, jdsrc).
     */
    double jdsrc;
    double wdsrc;
    double jddest;
    double wddest;
	String qdmc;
    String zdmc;
    /**
     * Intermediate stops of the leg drawPic is parsing; a new list is made per leg, so each fold
     * row keeps its own stops.
     */
    List<Map<String,Object>> foldstationlist;
    
    /**
     * Scratch row map, reassigned before each row is built and added.
     */
    HashMap<String, Object> root;
    /**
     * Reassigned for every page in onCreate, so after that loop these refer to the last page's
     * views.
     */
    TextView tvnum;
    TextView tvlinename;
    TextView tvbusdistance;
    TextView tvtime;
    TextView tvwalkdistance;
    TextView tvtype;
    Button btnback;
    
    /**
     * Scheme index of the page now shown; the transfer favorite reads startStation and endStation
     * from listlines at this index.
     */
    int position;
    /**
     * Holds maps with latLng, stationName, stationId, currentline and eachendname for each
     * circle-icon station of the drawn scheme, which onCameraChangeFinish turns into name labels.
     * drawBUSLine clears it.
     */
    ArrayList stationInfo;
    /**
     * True once name labels exist for the drawn scheme; drawBUSLine sets it back to false.
     */
    private boolean isStationNameDrawed;
	/**
	 * Name label markers of the drawn scheme, built in onCameraChangeFinish; drawBUSLine starts a
	 * new list.
	 */
	private ArrayList<Marker> markers ;
	int endindex;
	/**
	 * Snippet of the marker last rendered in an info window; the station favorite parses it as a
	 * long.
	 */
	private String stationIdString;
	Request request;
	private String jdString;
	private String wdString;
	/**
	 * Line name and direction cut from the last rendered marker title; the arrival reminder looks
	 * up and stores by them.
	 */
	String selectline = "";
    String linedirection = "";
    /**
     * One info window view shared by all markers; render rewires it for the tapped marker each
     * time.
     */
    View mWindow;
    /**
     * Title of the marker whose info window was last requested, with indx the position of its
     * first '|'. The detail button and the reminder take the station name as the text before that
     * position.
     */
    private String stationString;
    int indx;
    Button btnShare;
    /**
     * Plain text summary of the scheme, written by drawPic and sent by the share button.
     */
    private String shareString = "";
    
    HFBusSecondApp mApp;
    Button btnFav;
    long stationidForfavorite;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The stored theme is applied before super.onCreate and setContentView, so the theme
		// attributes later resolved in the list adapter come from it. A value of -1 means none is
		// stored, and the manifest theme stays.
		int currentTheme = getSharedPreferences("THEME", Context.MODE_PRIVATE).getInt("CURRENT_THEME", -1);
		if(currentTheme != -1){
			setTheme(currentTheme);
		}
		// Created before any drawing, since drawBUSLine clears and fills it.
		stationInfo = new ArrayList();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changelineschemedetail);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Each coordinate defaults to 0 when its extra is absent.
		jdsrc = getIntent().getDoubleExtra("qdjd", 0);
        wdsrc = getIntent().getDoubleExtra("qdwd", 0);
        jddest = getIntent().getDoubleExtra("zdjd", 0);
        wddest = getIntent().getDoubleExtra("zdwd", 0);
        System.out.println("scheme"+jdsrc +" "+ wdsrc+" "+jddest+" "+wddest);
        qdmc = getIntent().getStringExtra("qdmc");
        zdmc = getIntent().getStringExtra("zdmc");
        // This local selects the scheme and the starting page; the field named indx is left for
        // the info window code.
        int indx = getIntent().getIntExtra("indx",0);
        position = indx;
        // Each of these extras wraps the real list as its first element, and only that element is
        // read.
        ArrayList arr1 = getIntent().getParcelableArrayListExtra("arrlist1");
        if (arr1.size() > 0) {
			schemesimpleinfo = (List<Map<String, Object>>) arr1.get(0);
		}
        ArrayList arr2 = getIntent().getParcelableArrayListExtra("schemelist");
        if (arr2.size() > 0) {
			listlines = ((ArrayList<HashMap<String,Object>>)arr2.get(0));
		}
        lineidsList = getIntent().getStringArrayListExtra("lineidsList");
        linenamesList = getIntent().getStringArrayListExtra("linenamesList");
        // indx must be a valid index into both the id list and the name list.
        lineids = lineidsList.get(indx);
        linenames = linenamesList.get(indx);
        ((TextView)findViewById(R.id.activity_name)).setText("方案");
        btnback = ((Button)findViewById(R.id.btn_back));
    	btnback.setOnClickListener(this);
    	viewContainer = (LinearLayout)findViewById(R.id.viewContainer);
    	lvstationname = (MyListView)findViewById(R.id.lvstationname);
    	lvstationname.setOnItemClickListener(this);
    	snAdapter = new stationnameAdapter();
        btnShare = ((Button)findViewById(R.id.btn_share));
        btnShare.setOnClickListener(this);
    	vpScheme = (ViewPager)findViewById(R.id.schemePages);
    	vpScheme.setAdapter(new schemeAdapter());
    	vpScheme.setOnPageChangeListener(new schemePageChangeListener());
    	schemeView = new ArrayList<View>();
    	// Each page shows num, linename, busdistance, time, walkdistance and type of its scheme;
    	// busdistance and time get a trailing comma as separators.
    	if (schemesimpleinfo.size() > 0) {
			for (int i = 0; i < schemesimpleinfo.size(); i++) {
				View view = inflater.inflate(R.layout.arrivedetail, null);
				tvnum =  (TextView)(view.findViewById(R.id.tvnum));
				tvlinename =  (TextView)(view.findViewById(R.id.tvlinename));
				tvbusdistance =  (TextView)(view.findViewById(R.id.tvbusdistance));
				tvtime =  (TextView)(view.findViewById(R.id.tvtime));
				tvwalkdistance =  (TextView)(view.findViewById(R.id.tvwalkdistance));
				tvtype =  (TextView)(view.findViewById(R.id.tvarrivetype));
				btnFav =  (Button)(view.findViewById(R.id.favorite_change_line_detail));
				btnFav.setVisibility(View.VISIBLE);
				// Every page's favorite button goes to the same onClick branch, which saves the
				// scheme at position, the page now selected.
				btnFav.setOnClickListener(this);
				tvnum.setText((CharSequence) schemesimpleinfo.get(i).get("num"));
				tvlinename.setText((CharSequence) schemesimpleinfo.get(i).get("linename"));
				tvbusdistance.setText((CharSequence) schemesimpleinfo.get(i).get("busdistance")+",");
				tvtime.setText((CharSequence) schemesimpleinfo.get(i).get("time")+",");
				tvwalkdistance.setText((CharSequence) schemesimpleinfo.get(i).get("walkdistance"));
				tvtype.setText((CharSequence) schemesimpleinfo.get(i).get("type"));
				schemeView.add(view);
			}
		}
    	// The camera moves to the start point at zoom 14 only when AMapUtil.checkReady accepts the
    	// map.
    	if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapcontain)).getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(wdsrc, jdsrc), 14));
			}
		}
    	aMap.setOnCameraChangeListener(this);
    	aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerDragListener(this);
		aMap.setOnMapLoadedListener(this);
		vpScheme.setCurrentItem(indx);
		// Offline, the step list is built at once with a no-network row. Online, it is built only
		// when the nearest-bus reply returns status 100, and until then the list stays empty.
		if (!Constants.isConnect(this)) {
			drawPic(listlines, indx);    
		}else {
			request = new Request();
			request.query(new QueryNearestline(this, listlines,indx));
		}
		// The map is drawn from listlines whatever the network state.
		drawBUSLine(listlines,indx);
		lvstationname.setAdapter(snAdapter);
		
		mApp = (HFBusSecondApp) getApplicationContext();
		mWindow = getLayoutInflater().inflate(R.layout.marker_station,null);
		// Labels for the scheme just drawn are built later, on the first camera stop above zoom
		// 15.
		isStationNameDrawed = false;
		markers = new ArrayList<Marker>();
	}
	
	MarkerOptions markerOptions ;
	Marker markerStation;
	
	/**
	 * Builds the name label view; the title TextView is hidden, so only s2 shows in the label.
	 */
	public View getView(String s1,String s2) {
		View convertView = getLayoutInflater().inflate(R.layout.marker,null);
		TextView text_title = ((TextView) convertView.findViewById(R.id.marker_title));
		text_title.setVisibility(View.GONE);
		TextView text_text = ((TextView) convertView.findViewById(R.id.marker_text));
		text_title.setText(s1);
		text_text.setText(s2);
		return convertView;
	}

	/**
	 * The view is never attached to a window, so it is measured with UNSPECIFIED specs to take its
	 * natural size and laid out at the origin before its drawing cache is read as the bitmap.
	 */
	public static Bitmap getViewBitmap(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));

		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		v.buildDrawingCache();
		return v.getDrawingCache();
	}
	
	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Only titles with a '|' after the first character, as the bus station markers carry, get the
	 * custom window. Other titles return null and fall to getInfoContents, which also returns
	 * null, leaving the library's own handling.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		stationString = marker.getTitle();
  	  	indx = stationString.indexOf("|");
		if (indx>0) {
			render(marker, mWindow);
			return mWindow;
		}
		return null;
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

	@Override
	public void onInfoWindowClick(Marker arg0) {
		
	}

	/**
	 * Returning false keeps the library's default marker click handling, which shows the info
	 * window.
	 */
	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}
	
	/**
	 * Titles have the form name|line:direction. For "A|12:B", indx is 1 and endindex 4, giving
	 * title "A", selectline "12" and linedirection "B". The snippet and the marker position are
	 * kept as strings for the favorite and reminder actions, so these fields describe the marker
	 * whose window was last rendered.
	 */
	private void render(Marker marker, View view) {
		 		
		TextView title = ((TextView) view.findViewById(R.id.marker_title));
		Button detailButton = ((Button)view.findViewById(R.id.detail_button));
		Button alarmButton = ((Button)view.findViewById(R.id.alarm_button));
		Button favoriteButton = ((Button)view.findViewById(R.id.station_favorite_button));
		detailButton.setOnClickListener(this);
		alarmButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		stationString = marker.getTitle();
  	  	indx = stationString.indexOf("|");
  	  	endindex = stationString.indexOf(":");
		title.setText(stationString.substring(0, indx));
		selectline = stationString.substring(indx+1,endindex);
		linedirection = stationString.substring(endindex+1,stationString.length());
		stationIdString = marker.getSnippet();
		jdString = Double.toString(marker.getPosition().longitude);
		wdString = Double.toString(marker.getPosition().latitude);
	}
	
    /**
     * Draws the walking segments, bus legs and station markers of scheme selectedinex. Station
     * strings end in "(jd,wd)": the number between '(' and the first ',' is the longitude, and the
     * rest up to the closing character is the latitude. Every coordinate read from the scheme data
     * is shifted by the same fixed offsets before use.
     */
    private void drawBUSLine(ArrayList<HashMap<String,Object>> arrlis, int selectedinex){
    	if (arrlis == null || arrlis.size() <= 0){
    		return;
    	}
    	HashMap<String, Object> lis = arrlis.get(selectedinex);
    	// Removes every polyline and marker of the previously shown scheme before this one is
    	// drawn, and forgets its markers, stations and name labels, so the labels are built again
    	// for this scheme.
    	aMap.clear();
    	markerStations.clear();
    	stationInfo.clear();
    	markers = new ArrayList<Marker>();
    	isStationNameDrawed = false;
    	// Carries the line name from a leg's first element to the later stations of that leg.
    	String currentline = "";
    	List<String> lispotion = (List<String>) lis.get("linesPoints");
    	int exchangetimes = (Integer)lis.get("exchangeTimes");
    	String sczs = (String)lis.get("midWalkStations");
    	String xczs = (String)lis.get("midStations");
    	String endstation = (String)lis.get("endStation");
    	// midStations and midWalkStations are split on ';' and read by matching index, so both
    	// need at least exchangeTimes + 1 parts.
    	String[] scz = sczs.split(";");
    	String[] xcz = xczs.split(";");
    	
    	//绘制起点与上车站点之间的线路
    	int nameindex = xcz[0].indexOf("(");
		int posindex = xcz[0].indexOf(",");
		double stationJd = Double.valueOf(xcz[0].substring(nameindex + 1, posindex)) + 0.00541;
		double stationWd = Double.valueOf(xcz[0].substring(posindex + 1, xcz[0].length() - 1)) - 0.0019;
    	// Walks are drawn dashed: of sixteen equal steps along the straight line, only the even
    	// ones get a polyline. With i = 0, 2, ..., 14 the dashes cover 0 to 1/16, 2/16 to 3/16, up
    	// to 14/16 to 15/16, which makes eight dashes with gaps between.
    	for (int i = 0; i < 16; i+=2) {
    		List<LatLng> locationList = new ArrayList<LatLng>();
    		LatLng latLngP = new LatLng(wdsrc+(stationWd - wdsrc)*i/16, jdsrc+(stationJd - jdsrc)*i/16);
    		locationList.add(latLngP);
    		LatLng latLngF = new LatLng(wdsrc+(stationWd - wdsrc)*(i+1)/16, jdsrc+(stationJd - jdsrc)*(i+1)/16);
    		locationList.add(latLngF);
        	aMap.addPolyline(new PolylineOptions()
    		.addAll(locationList).
    		color(Color.parseColor("#158700")).
    		width(12));
		}
    	//绘制换乘站点到上车点的线路
    	for (int i = 1; i <= exchangetimes; i++) {
    		// A walk between legs is drawn only when the two station strings at that index differ;
    		// equal strings mean the transfer happens at one stop.
    		if (!xcz[i].equals(scz[i])) {
    			List<LatLng> locationList = new ArrayList<LatLng>();
    			nameindex = xcz[i].indexOf("(");
    			posindex = xcz[i].indexOf(",");
    			stationJd = Double.valueOf(xcz[i].substring(nameindex + 1, posindex)) + 0.00541;
    			stationWd = Double.valueOf(xcz[i].substring(posindex + 1, xcz[i].length() - 1)) - 0.0019;
    			int endnameindex = scz[i].indexOf("(");
    			int endposindex = scz[i].indexOf(",");
    			double endstationJd = Double.valueOf(scz[i].substring(endnameindex + 1, endposindex)) + 0.00541;
    			double endstationWd = Double.valueOf(scz[i].substring(endposindex + 1, scz[i].length() - 1)) - 0.0019;
    			for (int j = 0; j < 16; j+=2) {
    				List<LatLng> locationLists = new ArrayList<LatLng>();
    	    		LatLng latLngP = new LatLng(stationWd+(endstationWd - stationWd)*j/16, stationJd+(endstationJd - stationJd)*j/16);
    	    		locationLists.add(latLngP);
    	    		LatLng latLngF = new LatLng(stationWd+(endstationWd - stationWd)*(j+1)/16, stationJd+(endstationJd - stationJd)*(j+1)/16);
    	    		locationLists.add(latLngF);
    	    		aMap.addPolyline(new PolylineOptions()
    	    		.addAll(locationLists).
    	    		color(Color.parseColor("#158700")).
    	    		width(12));
				}
			}
		}
		//绘制换乘之后的步行线路
		nameindex = endstation.indexOf("(");
		// This walk is laid out from the destination toward the end station, with the same dash
		// pattern.
		posindex = endstation.indexOf(",");
		stationJd = Double.valueOf(endstation.substring(nameindex + 1, posindex)) + 0.00541;
		stationWd = Double.valueOf(endstation.substring(posindex + 1, endstation.length() - 1)) - 0.0019;
		for (int i = 0; i < 16; i+=2) {
			List<LatLng> locationList = new ArrayList<LatLng>();
    		LatLng latLngP = new LatLng(wddest+(stationWd - wddest)*i/16, jddest+(stationJd - jddest)*i/16);
    		locationList.add(latLngP);
    		LatLng latLngF = new LatLng(wddest+(stationWd - wddest)*(i+1)/16, jddest+(stationJd - jddest)*(i+1)/16);
    		locationList.add(latLngF);
    		aMap.addPolyline(new PolylineOptions()
    		.addAll(locationList).
    		color(Color.parseColor("#158700")).
    		width(12));
		}
		//绘制公交线路和站点
    	for (int i = 0; i < lispotion.size(); i++) {
    		List<LatLng> locationList = new ArrayList<LatLng>();
			// Each entry is a flat comma list jd,wd,jd,wd for one leg, and entries with two or
			// fewer values are skipped. Legs 0, 1 and 2 get their own colors, and legs from index
			// 3 on get no polyline.
			String[] linePointArray = lispotion.get(i).split(",");
			if (linePointArray != null && linePointArray.length > 2) {
    			for (int j = 0; j < linePointArray.length; j = j + 2) {
    				stationJd = Double.valueOf(linePointArray[j]) + 0.00541;
    				stationWd = Double.valueOf(linePointArray[j + 1]) - 0.0019;
    				LatLng latLng = new LatLng(stationWd, stationJd);
    				locationList.add(latLng);
				}
    			switch (i) {
				case 0:
					aMap.addPolyline(new PolylineOptions()
		    		.addAll(locationList).
		    		color(Color.parseColor("#008AFF")).
		    		width(12));
					break;
				case 1:
					aMap.addPolyline(new PolylineOptions()
		    		.addAll(locationList).
		    		color(Color.parseColor("#FF8A00")).
		    		width(12));
					break;
				case 2:
					aMap.addPolyline(new PolylineOptions()
		    		.addAll(locationList).
		    		color(Color.parseColor("#C539DA")).
		    		width(12));
					break;
				default:
					break;
				}
			}
		}
    	// Each leg string splits on ';'. Its last element only supplies eachendname, the text
    	// between its first '|' and the '(' found from index 16, and stations come from elements 0
    	// to length-2. Element 0 holds the line name after the first 'L' up to the first ',', the
    	// station id between ':' and the '|' found from index 8, the name up to '(', and the
    	// coordinates after it, with their ',' searched from index 16. Later elements read as
    	// id|name(jd,wd).
    	List<String> listthrouline = (List<String>)lis.get("throughLines");
    	for (int i = 0; i < listthrouline.size(); i++) {
    		String stationname = listthrouline.get(i);
			String[] stationPointArray = stationname.split(";");
			if (stationPointArray != null && stationPointArray.length > 0) {
				int idindex = stationPointArray[stationPointArray.length-1].indexOf("|");
        		int nameindex4 = stationPointArray[stationPointArray.length-1].indexOf("(",16);
        		String eachendname = stationPointArray[stationPointArray.length-1].substring(idindex+1, nameindex4);
    			for (int j = 0; j < stationPointArray.length-1; j++) {
    				// The first station of the first leg gets the start icon and is not added to
    				// stationInfo, so it gets no name label.
    				if (i == 0 && j == 0) {
    					int indax = stationPointArray[j].indexOf(":");
    					int idindex3 = stationPointArray[j].indexOf("|",8);
    					int linenameindx = stationPointArray[j].indexOf("L");
    					int lineindex = stationPointArray[j].indexOf(",");
    					int nameindex1 = stationPointArray[j].indexOf("(");
    					int posindex1 = stationPointArray[j].indexOf(",",16);
    					currentline = stationPointArray[j].substring(linenameindx+1, lineindex);
    					String stationId = stationPointArray[j].substring(indax+1, idindex3);
    					String stationName = stationPointArray[j].substring(idindex3+1, nameindex1);
    					stationJd = Double.valueOf(stationPointArray[j].substring(nameindex1 + 1, posindex1)) + 0.00541;
    					stationWd = Double.valueOf(stationPointArray[j].substring(posindex1 + 1, stationPointArray[j].length() - 1)) - 0.0019;
    					LatLng latLng = new LatLng(stationWd, stationJd);
    					markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.title(stationName+"|"+currentline+":"+eachendname).snippet(stationId).anchor(0.5f,0.5f);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_station));
						markerStation = aMap.addMarker(markerOptions);
						markerStations.add(markerStation);
					}else if(listthrouline.size()-1 == i && stationPointArray.length - 2 == j){
						// The alighting station of the last leg gets the end icon, with the line
						// name taken from the leg's element 0; it too is left out of stationInfo.
						int idindex1 = stationPointArray[j].indexOf("|");
						int nameindex1 = stationPointArray[j].indexOf("(");
						int posindex1 = stationPointArray[j].indexOf(",");
						int linenameindx = stationPointArray[0].indexOf("L");
						int lineindex = stationPointArray[0].indexOf(",");
						currentline = stationPointArray[0].substring(linenameindx+1, lineindex);
						String stationId = stationPointArray[j].substring(0, idindex1);
						String stationName = stationPointArray[j].substring(idindex1+1, nameindex1);
						stationJd = Double.valueOf(stationPointArray[j].substring(nameindex1 + 1, posindex1)) + 0.00541;
						stationWd = Double.valueOf(stationPointArray[j].substring(posindex1 + 1, stationPointArray[j].length() - 1)) - 0.0019;
						LatLng latLng = new LatLng(stationWd, stationJd);
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.title(stationName+"|"+currentline+":"+eachendname).snippet(stationId).anchor(0.5f,0.5f);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_station));
						markerStation = aMap.addMarker(markerOptions);
						markerStations.add(markerStation);
					}else {
						// Every other station, including the boarding station at the head of each
						// later leg, gets the circle icon and a stationInfo entry for its name
						// label.
						String stationId;
						String stationName;
						if (j == 0) {
							int indax = stationPointArray[j].indexOf(":");
        					int idindex3 = stationPointArray[j].indexOf("|",8);
        					int linenameindx = stationPointArray[j].indexOf("L");
        					int lineindex = stationPointArray[j].indexOf(",");
        					int nameindex1 = stationPointArray[j].indexOf("(");
        					int posindex1 = stationPointArray[j].indexOf(",",16);
        					currentline = stationPointArray[j].substring(linenameindx+1, lineindex);
        					stationId = stationPointArray[j].substring(indax+1, idindex3);
        					stationName = stationPointArray[j].substring(idindex3+1, nameindex1);
        					stationJd = Double.valueOf(stationPointArray[j].substring(nameindex1 + 1, posindex1)) + 0.00541;
        					stationWd = Double.valueOf(stationPointArray[j].substring(posindex1 + 1, stationPointArray[j].length() - 1)) - 0.0019;
						}else {
							int idindex2 = stationPointArray[j].indexOf("|");
        					int nameindex2 = stationPointArray[j].indexOf("(");
        					int posindex2 = stationPointArray[j].indexOf(",");
        					stationId = stationPointArray[j].substring(0, idindex2);
        					stationName = stationPointArray[j].substring(idindex2+1, nameindex2);
        					stationJd = Double.valueOf(stationPointArray[j].substring(nameindex2 + 1, posindex2)) + 0.00541;
        					stationWd = Double.valueOf(stationPointArray[j].substring(posindex2 + 1, stationPointArray[j].length() - 1)) - 0.0019;
						}
						LatLng latLng = new LatLng(stationWd, stationJd);
						markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.title(stationName+"|"+currentline+":"+eachendname).snippet(stationId).anchor(0.5f,0.5f);
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.station_circle));
						markerStation = aMap.addMarker(markerOptions);
						markerStations.add(markerStation);
						Map<String,Object> tempMap = new HashMap<String,Object>();
						tempMap.put("latLng", latLng);
						tempMap.put("stationName", stationName);
						tempMap.put("stationId", stationId);
						tempMap.put("currentline", currentline);
						tempMap.put("eachendname", eachendname);
						stationInfo.add(tempMap);
					}
				}
			}
		}
    	//乘客当前位置的点标记
    	LatLng latLng = new LatLng(wdsrc, jdsrc);
		// The start and destination markers, titled with the bare names qdmc and zdmc, join
		// markerStations, so a zoom below 14 hides them along with the station markers.
		markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.title(qdmc).snippet("");
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.person));
		markerStation = aMap.addMarker(markerOptions);
		markerStations.add(markerStation);
		
		LatLng latLng1 = new LatLng(wddest, jddest);
		markerOptions = new MarkerOptions();
		markerOptions.position(latLng1);
		markerOptions.title(zdmc).snippet("").anchor(0.5f,0.5f);
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mdd));
		markerStation = aMap.addMarker(markerOptions);
		markerStations.add(markerStation);
   }
    
    /**
     * Rebuilds stationlist and shareString for scheme selectedinex. Each row carries name, status
     * and linename, and some also carry type and length. status picks the background in
     * stationnameAdapter: "0" nearest bus, "1" start, "2" station, "3" end, "4" walk and "5" fold
     * row. shareString is reset before the empty check, so an empty scheme list leaves only its
     * first sentence.
     */
    private void drawPic(ArrayList<HashMap<String,Object>> arrlis, int selectedinex){
    	this.shareString ="查询路线："+ qdmc+"——"+zdmc+"。\n";
    	if (arrlis == null || arrlis.size() <= 0){
    		return;
    	}
    	HashMap<String, Object> lis = arrlis.get(selectedinex);
    	int exchangetimes = (Integer)lis.get("exchangeTimes");
    	List<Double> walkdistance = (List<Double>)lis.get("walkDistances");
    	List<String> listthrouline = (List<String>)lis.get("throughLines");
    	stationlist = new ArrayList<Map<String,Object>>();
    	root = new HashMap<String, Object>();
    	// blen is whatever the last nearest-bus reply set, 0 before any reply.
    	if (!Constants.isConnect(this)) {
    		root.put("name", "无网络获取最近车辆");
		}else {
			root.put("name", "最近车辆距离"+String.valueOf(blen)+"站");
	    	this.shareString += "最近车辆距离"+String.valueOf(blen)+"站，";
		}
    	root.put("type", itemType.nearestcar);
		root.put("status", "0");
		root.put("linename", "");
		root.put("length", "1");
    	stationlist.add(root);
    	
    	root = new HashMap<String, Object>();
    	root.put("name", qdmc);
    	root.put("type", itemType.currentpositon);
		root.put("status", "1");
		root.put("linename", "");
		root.put("length", "1");
    	stationlist.add(root);
    	
    	// Distances are rounded before the test, so 0.4 gives no walk row and 12.6 gives a row
    	// reading 13. walkDistances index 0 is the walk before the first leg and index i + 1 the
    	// walk after leg i, so it needs one more entry than there are legs.
    	if (Math.round(walkdistance.get(0)) > 0) {
    		root = new HashMap<String, Object>();
        	root.put("name", "步行约"+String.valueOf(Math.round(walkdistance.get(0)))+"米");
	    	this.shareString += "从当前位置步行约"+String.valueOf(Math.round(walkdistance.get(0)))+"米，";
        	root.put("type", itemType.walk);
    		root.put("status", "4");
    		root.put("linename", "");
    		root.put("length", "1");
        	stationlist.add(root);
		}
    	
    	for (int i = 0; i < listthrouline.size(); i++) {
    		String stationname = listthrouline.get(i);
			String[] stationPointArray = stationname.split(";");
			if (stationPointArray != null && stationPointArray.length > 0) {
				// linename is element 0 from its second character up to the first ','; the share
				// text uses the part of it after its first 'L'.
				int lineindx = stationPointArray[0].indexOf(",");
    			int Fnameindex = stationPointArray[0].indexOf("(");
    			String linename = stationPointArray[0].substring(1, lineindx);
    			foldstationlist = new ArrayList<Map<String,Object>>();
    			// Elements 1 to length-3 are the stops between boarding at element 0 and alighting
    			// at element length-2. For a leg of 6 elements, elements 1, 2 and 3 are folded and
    			// the count row reads 3.
    			for (int j = 1; j < stationPointArray.length-2; j++) {
    				int idindex = stationPointArray[j].indexOf("|");
    				int Mnameindex = stationPointArray[j].indexOf("(");
    				root = new HashMap<String, Object>();
    				root.put("name", stationPointArray[j].substring(idindex+1, Mnameindex));
    				root.put("type", itemType.startstation);
    				root.put("status", "2");
    				root.put("linename", linename);
    				foldstationlist.add(root);
				}
    			int findex = stationPointArray[0].indexOf("|", 6);
    			root = new HashMap<String, Object>();
        		root.put("name", stationPointArray[0].substring(findex+1, Fnameindex));
        		int indexOfLinename = linename.indexOf("L")+1;
		    	this.shareString += "在"+stationPointArray[0].substring(findex+1, Fnameindex)+"乘坐"+linename.substring(indexOfLinename)+"，";
        		root.put("type", itemType.startstation);
        		root.put("status", "2");
        		root.put("linename", linename);
        		stationlist.add(root);
        		
        		// A fold row is added only when at least one stop lies between boarding and
        		// alighting, that is when the leg has more than 3 elements.
        		if (stationPointArray.length > 3) {
					root = new HashMap<String, Object>();
					root.put("name", String.valueOf(stationPointArray.length-3)+"站");
			    	this.shareString += "经过"+String.valueOf(stationPointArray.length-3)+"站，";
					root.put("isunfold",itemType.canunfold);
					root.put("status", "5");
					root.put("stationlist",foldstationlist);
					root.put("linename", linename);
					stationlist.add(root);
				}
        		
        		root = new HashMap<String, Object>();
        		int idindex = stationPointArray[stationPointArray.length-2].indexOf("|");
        		int Enameindex = stationPointArray[stationPointArray.length-2].indexOf("(");
        		root.put("name", stationPointArray[stationPointArray.length-2].substring(idindex+1, Enameindex));
		    	this.shareString += "到达"+stationPointArray[stationPointArray.length-2].substring(idindex+1, Enameindex)+"，";
        		root.put("status", "2");
        		root.put("linename", linename);
        		stationlist.add(root);
        		
        		// Reads walkDistances at i + 1 for the walk after this leg.
        		if (Math.round(walkdistance.get(i+1)) > 0) {
        			root = new HashMap<String, Object>();
                	root.put("name", "步行约"+String.valueOf(Math.round(walkdistance.get(i+1)))+"米");
			    	this.shareString += "然后步行约"+String.valueOf(Math.round(walkdistance.get(i+1)))+"米，";
                	root.put("type", itemType.walk);
            		root.put("status", "4");
            		root.put("linename", "");
            		root.put("length", "1");
                	stationlist.add(root);
    			}
			}
		}
    	
    	root = new HashMap<String, Object>();
    	root.put("name", zdmc);
    	this.shareString += "到达"+zdmc+"。";
    	root.put("type", itemType.currentpositon);
		root.put("status", "3");
		root.put("linename", "");
		root.put("length", "1");
    	stationlist.add(root);
    	// The list adapter is notified, and LinenameView is rebuilt from the same rows;
    	// removeAllViews keeps a single LinenameView in the container.
    	snAdapter.notifyDataSetChanged();
    	lnv = new LinenameView(this, stationlist);
		viewContainer.removeAllViews();
		viewContainer.addView(lnv);
    }
    
    /**
     * Stop count from the last nearest-bus reply with status 100; it stays across page changes
     * until another such reply.
     */
    int blen;
    //请求最近车辆数据
 	public class QueryNearestline extends RequestImpl{
 		String lineid;
 		String stationid;
 		int postion;
 		/**
 		 * Asks for the nearest bus to the boarding station of the first leg. lineid is element 0
 		 * up to its first '|', and stationid lies between the first ':' and the '|' found from
 		 * index 8. index is kept so that the reply draws this scheme.
 		 */
 		public QueryNearestline(Context context,ArrayList<HashMap<String,Object>> arrlis, int index){
 			super(context);
 			List<String> listthrouline = (List<String>)arrlis.get(index).get("throughLines");
 			String[] stationPointArray = listthrouline.get(0).split(";");
 			int indx = stationPointArray[0].indexOf(":");
 			int lineidindex = stationPointArray[0].indexOf("|");
 			int stationinindex = stationPointArray[0].indexOf("|", 8);
 			lineid = stationPointArray[0].substring(0, lineidindex);
 			stationid = stationPointArray[0].substring(indx+1, stationinindex);
 			postion = index;
 		}
 		
 		/**
 		 * Any exception from the remote call is returned as the result instead of being thrown.
 		 */
 		@Override
 		public Object doCall() {
 			Object result = null;
 			try {
 				GjcxService mGjcxService = (GjcxService)factory.create(GjcxService.class, url_gjcx, mContext.get().getClassLoader());
 				result = mGjcxService.findNearestBusMap(hostname, key, url_gjcx, lineid, stationid);
 			} catch (Exception e) {
 				System.out.println(e.toString());
 				result = e;
 			}
 			return result;
 		}
 		
 		@Override
 		public void doComplete(Object result) {
 			// A returned exception fails the Map cast, which the catch below only prints, so no
 			// step list is drawn. Status "100" stores betlength when the list is present and
 			// redraws, "101" to "104" show toasts, and any other status does nothing.
 			try {
 				super.doComplete(result);
 				Map m = (Map) result;
 				String status = m.get("status").toString();
 				if ("100".equals(status)) {
 					HashMap<String, Object> list = (HashMap<String,Object>)m.get("list");
 					if (list != null) {
 						blen = (Integer)list.get("betlength");
					}
 					drawPic(listlines, postion);
				}else if ("101".equals(status)) {
					Toast.makeText(ChangeLineSchemeDetailActivity.this, "用户名或密码错误",Toast.LENGTH_SHORT).show();
				}else if ("102".equals(status)) {
					Toast.makeText(ChangeLineSchemeDetailActivity.this, "没有接口权限或接口不存在",Toast.LENGTH_SHORT).show();
				}else if ("103".equals(status)) {
					Toast.makeText(ChangeLineSchemeDetailActivity.this, "用户对该接口的当日访问量用完",Toast.LENGTH_SHORT).show();
				}else if ("104".equals(status)) {
					Toast.makeText(ChangeLineSchemeDetailActivity.this, "验证程序异常 稍后重试",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
 				e.printStackTrace();
 			}
 		}
 		
 		@Override
 		public void doTimeout() {
 			super.doTimeout();
 			
 		}

 		@Override
 		public void doError(Exception e) {
 			super.doError(e);
 			Toast.makeText(mContext.get(), "发送请求失败,请重试!",Toast.LENGTH_SHORT).show();
 		}
 	}
	
	public class schemePageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		/**
		 * Switching pages redraws the map and step list for the new scheme and updates the position
		 * and ids sent by the transfer favorite. Online, the nearest bus of the new scheme is asked
		 * for, and its reply draws the step list again with it.
		 */
		@Override
		public void onPageSelected(int page) {
			position = page;
			drawBUSLine(listlines, page);
			// This draw uses the count from the previous reply; online, it is replaced once the
			// new query answers with status 100.
			drawPic(listlines,page);
			if (Constants.isConnect(ChangeLineSchemeDetailActivity.this)) {
				new Request().query(new QueryNearestline(ChangeLineSchemeDetailActivity.this, listlines, page));
			}
    		lineids = lineidsList.get(page);
    		linenames = linenamesList.get(page);
			System.out.println(lineids+" "+linenames);
		}
	}
	
	/**
	 * Pages are the prebuilt schemeView objects. instantiateItem adds one and returns it as the
	 * key, and destroyItem only removes it from the pager, so a page keeps its views after being
	 * scrolled away. saveState returns null, so no pager state is kept.
	 */
	public class schemeAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return schemeView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(schemeView.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(schemeView.get(position));
            return schemeView.get(position);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lvstationname:
			// A fold row is replaced by its stops at the same position. With the fold row at 4 and
			// three stops, the stops land at 4, 5 and 6 and every later row moves down by two. An
			// empty stop list leaves the row in place, but the list is still notified.
			if (stationlist.get(position).get("isunfold") != null) {
				if (stationlist.get(position).get("isunfold") == itemType.canunfold) {
					List<Map<String,Object>> list = (List<Map<String, Object>>)stationlist.get(position).get("stationlist");
					if (list != null && list.size()>0) {
						stationlist.remove(position);
						for (int i = 0; i < list.size(); i++) {
							stationlist.add(position+i, list.get(i));
						}
					}
					snAdapter.notifyDataSetChanged();
				}
			}else {
				// Rows without a line name (nearest bus, start, walks and end) open nothing.
				// Station rows, including stops from an opened fold, open the station detail by
				// name.
				if (!"".equals(stationlist.get(position).get("linename"))) {
					Intent it = new Intent();
					it.putExtra("stationName", stationlist.get(position).get("name").toString());
					it.setClass(this, StationDetailActivity.class);
					startActivity(it);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Rows are drawn from stationlist, and convertView is reused through ViewHolder.
	 */
	public class stationnameAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return stationlist.size();
		}

		@Override
		public Object getItem(int position) {
			return stationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {  
	        	convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
		    			R.layout.schemedetail_stationlist, null);
	        	viewHolder = new ViewHolder();
	        	viewHolder.tvItem = (TextView)convertView.findViewById(R.id.tvItem);  
	        	convertView.setTag(viewHolder);  
	        }else{
	        	viewHolder = (ViewHolder)convertView.getTag();
	        }  
	        viewHolder.tvItem.setText(stationlist.get(position).get("name").toString());
	        TypedValue typedValue = new TypedValue();
	        // Statuses "0" to "2" take their background from attributes of the current theme, and
	        // "3" to "5" use fixed drawables. Any other status keeps whatever background the
	        // reused view had.
	        if ("0".equals(stationlist.get(position).get("status").toString())) {
	        	getTheme().resolveAttribute(R.attr.rectangle, typedValue,true);
	        	viewHolder.tvItem.setBackgroundResource(typedValue.resourceId);
			}else if ("1".equals(stationlist.get(position).get("status").toString())) {
				getTheme().resolveAttribute(R.attr.rectangleforcurrentpostion, typedValue,true);
	        	viewHolder.tvItem.setBackgroundResource(typedValue.resourceId);
			}else if ("2".equals(stationlist.get(position).get("status").toString())) {
				getTheme().resolveAttribute(R.attr.rectangleforstation, typedValue,true);
	        	viewHolder.tvItem.setBackgroundResource(typedValue.resourceId);
			}else if ("3".equals(stationlist.get(position).get("status").toString())) {
				viewHolder.tvItem.setBackgroundResource(R.drawable.rectangleforend);
			}else if ("4".equals(stationlist.get(position).get("status").toString())) {
				viewHolder.tvItem.setBackgroundResource(R.drawable.walkdistance);
			}else if ("5".equals(stationlist.get(position).get("status").toString())) {
				viewHolder.tvItem.setBackgroundResource(R.drawable.stationnum);
			}
	        return convertView;  
		}
		
		class ViewHolder{
			TextView tvItem;
		}
	}
	
	/**
	 * Buttons from the info window, the summary pages and the title bar all land here, dispatched
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The alarm, station favorite and detail actions use the fields render set for the marker
		// whose window was last shown.
		case R.id.alarm_button:
			saveArrivalReminding();
			break;
		case R.id.favorite_change_line_detail:
			// A user name that is blank after trim counts as not logged in.
			if ("".equals(mApp.getUserName().trim())) {
				loginDialog();
			}else {
				Request request = new Request();
				request.query(new saveBusTranPo_callback(this));
			}
			break;
		case R.id.station_favorite_button:
			if ("".equals(mApp.getUserName().trim())) {
				loginDialog();
			}else {
				Request request = new Request();
				request.query(new saveBusPo_callback(this));
			}
			break;
		case R.id.detail_button:
			Intent intent = new Intent(this,StationDetailActivity.class);
			intent.putExtra("stationName", stationString.substring(0, indx));
			startActivity(intent);
			break;
		case R.id.btn_share:
			// The chooser lets the user pick the app that receives shareString as plain text.
			Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
			mIntent.setType("text/plain");
			mIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share");
			mIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
			System.out.println(shareString);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(mIntent, "合肥公交"));
			break;
		case R.id.btn_back:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}

	/**
	 * Called back from LinenameView; the single line name goes to LineMapActivity in a one-element
	 * list.
	 */
	@Override
	public void OpenLineActivity(String strname) {
		List<String> stationLineList = new ArrayList<String>();
		stationLineList.add(strname);
		Intent it = new Intent();
		it.putStringArrayListExtra("stationLineList", (ArrayList<String>)stationLineList);
		it.setClass(this,LineMapActivity.class);
		startActivity(it);
	}
	
	/**
	 * The positive button opens LoginActivity and does not wait for a result, so the favorite must
	 * be tapped again after login.
	 */
	private void loginDialog(){
		DialogPrompt.Builder customBuilder = new  DialogPrompt.Builder(this);
		customBuilder.setMessage("您还没有登录，是否登陆？").setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 dialog.cancel();
                 }
             }).setPositiveButton("确定登陆", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                	 dialog.cancel();
                	 Intent intent = new Intent(ChangeLineSchemeDetailActivity.this,LoginActivity.class);
                     startActivity(intent);
                 }
             });
		customBuilder.create().show();
	}
	
	/**
	 * Saves the scheme at position as a transfer favorite for the logged-in user.
	 */
	class saveBusTranPo_callback extends RequestImpl{
    	
        public saveBusTranPo_callback(Context context) {
            super(context);
        }
        
        @Override
        public Object doCall() {
            
            try {
            	// startStation and endStation read as id|name(...). The id before '|' must parse
            	// as a long; otherwise the exception becomes the returned result.
            	String temp = listlines.get(position).get("startStation").toString();
            	Long favTransferbeginid = Long.parseLong(temp.substring(0, temp.indexOf("|"))); 
            	String favTransferbegin = temp.substring(temp.indexOf("|")+1, temp.indexOf("("));
            	temp = listlines.get(position).get("endStation").toString();
            	Long favTransferendid = Long.parseLong(temp.substring(0, temp.indexOf("|")));
            	String favTransferend = temp.substring(temp.indexOf("|")+1, temp.indexOf("("));
                UserManagerService userManagerService = (UserManagerService)factory.create(UserManagerService.class, url_favorite,mContext.get().getClassLoader());
                // The start and destination coordinates are sent as strings after being shifted by
                // fixed amounts, together with lineids and linenames of the page now shown.
                return userManagerService.saveBusTranPo(hostname,key,url_favorite,mApp.getUserName(),"3"
                		,"1",(jdsrc-0.00556)+"",(wdsrc+0.00198)+"",(jddest-0.00556)+"",(wddest+0.00198)+"","0",
                		favTransferbeginid,favTransferendid,favTransferbegin,favTransferend,lineids,linenames);
            } catch (Exception e) {
                System.out.println(e.toString());
                return e;
            }
        }

        @Override
        public void doError(Exception e) {
            super.doError(e);
            
            Toast.makeText(mContext.get(),"发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doComplete(Object result) {
            // Success needs status 100 and operaStatus "0"; every other answer shows the same
            // failure toast.
            Map map = (Map) result;
            int status = Integer.parseInt(map.get("status").toString());
            if (status == 100) {
            	String operaStatus = map.get("operaStatus").toString();
            	if ("0".equals(operaStatus)) {
            		Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "线路收藏成功！");
				}else {
					Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "收藏失败，请稍后重试！");
				}
			}else {
				Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "收藏失败，请稍后重试！");
			}
            super.doComplete(result);
        }

        @Override
        public void doTimeout() {
            super.doTimeout();
        }
    }
	
	class saveBusPo_callback extends RequestImpl{
    	
        public saveBusPo_callback(Context context) {
            super(context);
        }
        
        @Override
        public Object doCall() {
            
            try {
                UserManagerService userManagerService = (UserManagerService)factory.create(UserManagerService.class, url_favorite,mContext.get().getClassLoader());
                // stationIdString comes from the snippet of the last rendered marker. A snippet
                // that is not a whole number throws, and the exception is returned as the result.
                stationidForfavorite = Long.parseLong(stationIdString);
                return userManagerService.saveBusPo(hostname,key,url_favorite,mApp.getUserName(),"1", 
                		"1", stationidForfavorite, null, "","","","",jdString,wdString);
            } catch (Exception e) {
                System.out.println(e.toString());
                return e;
            }
        }

        @Override
        public void doError(Exception e) {
            super.doError(e);
            
            Toast.makeText(mContext.get(),"发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doComplete(Object result) {
            Map map = (Map) result;
            int status = Integer.parseInt(map.get("status").toString());
            if (status == 100) {
            	String operaStatus = map.get("operaStatus").toString();
            	// operaStatus "2" means the station is already a favorite, and it gets its own
            	// toast.
            	if ("0".equals(operaStatus)) {
            		Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "站点收藏成功！");
				}else if ("2".equals(operaStatus)) {
					Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "已收藏！");
				}else {
					Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "收藏失败，请稍后重试！");
				}
			}else {
				Utils.toastAlert(ChangeLineSchemeDetailActivity.this, "收藏失败，请稍后重试！");
			}
            super.doComplete(result);
        }

        @Override
        public void doTimeout() {
            super.doTimeout();
        }
    }
	
	/**
	 * A reminder is matched by line, station name and direction. An existing match only shows a
	 * toast, and nothing is stored.
	 */
	private void saveArrivalReminding() {
		try {
			//根据保存的数据查询,如果没有重复数据再保存
			List<?> reminders = mApp.getBusDal().getArrivalreminding(selectline,
					stationString.substring(0, indx),linedirection);
			if (reminders.size() > 0) {
				Toast.makeText(getApplicationContext(),
						"该站点已设置过到站提醒了！",
						Toast.LENGTH_SHORT).show();
			} else {
				// 往数据库中添加一条新数据
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// A fresh Constant.arrivalremind is filled here and then added to
				// arrivalremindlist, so earlier entries keep their own stations.
				Constant.arrivalremind = new Arrivalreminding();
				Constant.arrivalremind.setCreatetime(sdf.format(new Date()));
				Constant.arrivalremind.setLinedirection(linedirection);
				Constant.arrivalremind.setLinename(selectline);
				Constant.arrivalremind.setStationlat(wdString);
				Constant.arrivalremind.setStationlon(jdString);
				Constant.arrivalremind.setStationname(stationString.substring(0,
						indx));
				// The distance and the reminder flag are stored as fixed strings.
				Constant.arrivalremind.setDistance("1000");
				Constant.arrivalremind.setIsreminde("1");
				// A return of -1 means the insert failed, so there is no toast, nothing is added
				// to the in-memory list and the service is not started.
				if (mApp.getBusDal().insertArrivalreminding(Constant.arrivalremind) != -1) {
					Toast.makeText(getApplicationContext(), "设置到站提醒成功！",
							Toast.LENGTH_SHORT).show();
					Constant.arrivalremindlist.add(Constant.arrivalremind);
					// The service is started only when the app-level reminder setting is on, and
					// by then the new entry is already in Constant.arrivalremindlist.
					if (mApp.isRemind()) {//是否开启到站提醒
						Intent iservice = new Intent(this,
								ArrivalremindService.class);
						startService(iservice);
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and dropped; the user sees no message.
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping the map hides the info windows of both the route markers and the name labels.
		for (int i = 0; i < markerStations.size(); i++) {
			markerStations.get(i).hideInfoWindow();
		}
		for (int i = 0; i < markers.size(); i++) {
			markers.get(i).hideInfoWindow();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Session resume and pause are reported to MobclickAgent in step with the activity
		// lifecycle.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	/**
	 * Route markers show from zoom 14 up. Name labels are built once per drawn scheme, the first
	 * time zoom goes above 15, and are afterwards only toggled. For example, zoom 14.5 shows markers without
	 * labels, 16 shows both, and 13 shows neither.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (cameraPosition.zoom < 14) {
    		for (Marker marker : markerStations) {
    			marker.setVisible(false);
			}
    	}
    	if (cameraPosition.zoom >= 14) {
    		for (Marker marker : markerStations) {
    			marker.setVisible(true);
			}
    	}
    	if (!isStationNameDrawed && cameraPosition.zoom > 15) {
    		BitmapDescriptorFactory.fromResource(R.drawable.custom_info_bubble).getBitmap();
    		String stationName = "";
    		String currentline = "";
    		String eachendname = "";
    		for (int i = 0; i < stationInfo.size(); i++) {
    			HashMap stationInfoMap = (HashMap) stationInfo.get(i);
    			// The three strings are declared outside the loop, so an entry missing any of
    			// those keys reuses the previous entry's values.
    			if (stationInfoMap.get("stationName")!=null&&stationInfoMap.get("currentline")!=null
    					&&stationInfoMap.get("eachendname")!=null) {
    				stationName = stationInfoMap.get("stationName").toString();
    				currentline = stationInfoMap.get("currentline").toString();
    				eachendname = stationInfoMap.get("eachendname").toString();
				}
    			// stationId must parse as an int. Labels carry the same title form as station
    			// markers, so tapping one opens the same custom window.
    			int stationId = Integer.valueOf(stationInfoMap.get("stationId").toString());
    			LatLng latLng = (LatLng) stationInfoMap.get("latLng");
    			Marker marker = aMap.addMarker(new MarkerOptions()
      			.position(latLng)
      			.title(stationName+"|"+currentline+":"+eachendname)
      			.snippet(stationId+"")
      			.icon(BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView("",stationName)))));
    			markers.add(marker);
			}
    		isStationNameDrawed = true;
    	}
    	if (isStationNameDrawed && cameraPosition.zoom <= 15) {
    		for (Marker marker:markers) {
    			marker.setVisible(false);
    		}
    	}
    	if (isStationNameDrawed && cameraPosition.zoom > 15) {
    		for (Marker marker:markers) {
    			marker.setVisible(true);
    		}
    	}
	}
}
