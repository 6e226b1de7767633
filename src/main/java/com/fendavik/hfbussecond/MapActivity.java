/*
 * Lets the user pick a place on a map and hands it back to the screen that started this one. Once
 * the map's location layer is enabled, activate receives a listener and starts location updates;
 * each fix passes through onLocationChanged to handler, which centers the camera, and to that
 * listener for the location dot. A map tap stores its coordinates and draws a loading marker while
 * a thread geocodes the point and posts to handlerAddress, which swaps in a marker showing the
 * address. Tapping that marker returns the name and coordinates with result code STATION1 or
 * STATION2, chosen by the iswhichEdit extra, and finishes.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.geocoder.Geocoder;
import com.selrario.cn.apis.util.AMapUtil;
import com.fendavik.hfbussecond.util.Constants;
import com.fendavik.hfbussecond.util.WaittingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 展示地图的activity
 */

public class MapActivity extends Activity implements View.OnClickListener,
		AMapLocationListener, LocationSource, AMap.OnMapLongClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener
		{
	private MapView aMapView;
	private Button backBtn;
	private AMap aMap;
	private WaittingDialog mWaittingDialog = new WaittingDialog();
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy locationManager;
	/**
	 * Result codes; onMarkerClick picks one by iswhichEdit being "stationone" or "stationtwo".
	 */
	public static final int STATION1 = 101;
	public static final int STATION2 = 102;
	/**
	 * marker1 is the loading placeholder of the latest tap and marker2 the resolved address
	 * marker; drawMarkers removes both before each new tap.
	 */
	Marker marker1;
	Marker marker2;
	private Geocoder coder;// 地址、坐标转换类
	private String addressName;
	private String addressDetail;
	/**
	 * Coordinates of the latest map tap; the resolved marker is placed at them and they are
	 * returned as "lat" and "lon".
	 */
	private Double latitudeforAddress;
	private Double LongitudeforAddress;
	String iswhichEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = settings.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview_demo);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		iswhichEdit = this.getIntent().getStringExtra("iswhichEdit");
		aMapView = (MapView) findViewById(R.id.map);
		aMapView.onCreate(savedInstanceState);// 此方法必须重写
		coder = new Geocoder(this);
		// initLoacation dereferences locationManager, which only activate assigns, so it runs
		// after setUpMapIfNeeded has made this class the location source and enabled the location
		// layer.
		setUpMapIfNeeded();
		initLoacation();
	}
	private void initLoacation() {
		mWaittingDialog.show(this, "定位中...");
		// Requests fixes from the "lbs" provider with a 5000 ms interval and a 10 m distance,
		// delivered to onLocationChanged.
		locationManager.requestLocationUpdates("lbs", 5 * 1000,
				10, this);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first fix centers the camera at zoom 14 and then removes this listener. The map
			// moves once, and mListener receives no further fixes from this manager until
			// onResume requests them again.
			mWaittingDialog.dismiss();
			AMapLocation location = (AMapLocation) msg.obj;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			CameraUpdate u = CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat,
					geoLng), 14);
			aMapView.getMap().animateCamera(u);
			// The manager is gone once the location source is deactivated or the screen destroyed.
			if (locationManager != null) {
				locationManager.removeUpdates(MapActivity.this);
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		aMapView.onResume();
		// onPause stops the updates; without them a fix still awaited never comes.
		if (locationManager != null) {
			locationManager.requestLocationUpdates("lbs", 5 * 1000, 10, this);
		}
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMapIfNeeded() {
		// Setup runs once; a later call finds aMap set and does nothing.
		if (aMap == null) {
			aMap = aMapView.getMap();
			// Starts centered on Constants.HEFEI until the first fix moves the camera.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.HEFEI,
					14));
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle
					.myLocationIcon(BitmapDescriptorFactory
							.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
			// Transparent fill and stroke hide the accuracy circle, leaving only the icon.
			myLocationStyle.radiusFillColor(Color.TRANSPARENT);
			myLocationStyle.strokeColor(Color.TRANSPARENT);
			aMap.setMyLocationStyle(myLocationStyle);
			// With this class as the source, the layer drives location through activate and
			// deactivate.
			aMap.setLocationSource(this);// 设置定位监听
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setOnMapClickListener(this);
			aMap.setOnMarkerClickListener(this);

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		aMapView.onPause();
		// Stops fixes while hidden; onResume requests them again.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		aMapView.onDestroy();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		aMapView.onLowMemory();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		aMapView.onSaveInstanceState(outState);
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 以下是实现AMapLocationListener的方法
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
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix skips the camera move but is still passed to the layer's listener.
		if (location != null) {
			Message msg = new Message();
			msg.obj = location;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The manager is created lazily and reused; deactivate destroys it and the next activate
		// makes a new one.
		mListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		locationManager.requestLocationUpdates("lbs", 5 * 1000,
				10, this);
	}
	@Override
	public void deactivate() {
		mListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}
	@Override
	public void onMapLongClick(LatLng point) {
	}
	/* 绘制选中位置的标记并查询其地址 */
	public void drawMarkers(Double latitude, Double Longitude) {
		// Only one resolved marker is kept. marker1 is a "loading" placeholder that the address
		// handler later removes, or the next tap, whose lookup replaces this one.
		if (marker2 != null) {
			marker2.remove();
		}
		if (marker1 != null) {
			marker1.remove();
		}
		LatLng markerpoint = new LatLng(latitude, Longitude);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(markerpoint);
		markerOptions.icon(
				BitmapDescriptorFactory.fromBitmap(getViewBitmap(getView1("努力加载中.."))));
		markerOptions.draggable(false);
		marker1 = aMap.addMarker(markerOptions);
		getAddress(latitude, Longitude);

	}
	private Handler handlerAddress = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// 3000 means an address was found, 1001 an AMapException, and 1002 no address or any
			// other error. Every branch removes the placeholder marker1. An address comes with
			// the placeholder of its tap and is dropped when a later tap has replaced it.
			if (msg.what == 3000) {
					Pair<Marker, Address> found = (Pair<Marker, Address>) msg.obj;
					if (found.first != marker1) {
						return;
					}
					addressDetail = found.second.getAddressLine(2);
					addressName = (found.second.getSubLocality() + found.second.getFeatureName());
					marker1.remove();
					LatLng markerpoint = new LatLng(latitudeforAddress, LongitudeforAddress);
					marker2 = aMap.addMarker(new MarkerOptions().position(markerpoint)
							.title("Marker1 ")
							.icon(BitmapDescriptorFactory
									.fromBitmap(getViewBitmap(getView2(addressName,addressDetail)))).draggable(false));
			} else if (msg.what == 1001) {
				Toast.makeText(MapActivity.this.getApplicationContext(),
						"加载失败,请检查网络连接是否正确?", Toast.LENGTH_SHORT).show();
				marker1.remove();
			} else if (msg.what == 1002) {
				Toast.makeText(MapActivity.this.getApplicationContext(),
						"无法获取地理信息，请重新选择！", Toast.LENGTH_SHORT).show();
				marker1.remove();
			}
		}
	};
	public void getAddress(final double mlat, final double mLon) {
		// Captures the placeholder of this tap, so handlerAddress can drop the address if a later
		// tap has replaced marker1 by then.
		final Marker loading = marker1;
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					// 最多返回3个地址
					List<Address> addressList = coder.getFromLocation(mlat, mLon, 3, 3, 3, 500).get(1);
					if(addressList != null && addressList.size() > 0)
					{
						Address addres = addressList.get(0);
						// sendMessage sets handlerAddress as the target, so the message is handled
						// there, on the main thread.
						handlerAddress.sendMessage(Message.obtain(handler, 3000, Pair.create(loading, addres)));
					} else {
						handlerAddress.sendMessage(Message.obtain(handler, 1002));
					}
				} catch (AMapException e) {
					handlerAddress.sendMessage(Message.obtain(handler, 1001));
				} catch (Exception e){
					handlerAddress.sendMessage(Message.obtain(handler, 1002));
				}
			}
		});
		t.start();
	}
	/**
	 * Builds the placeholder view with the title only; the detail line is hidden.
	 */
	public View getView1(String addressName) {
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		TextView text_text = (TextView) view.findViewById(R.id.marker_text);
		text_text.setVisibility(View.GONE);
		text_title.setText(addressName);
		return view;
	}
	/**
	 * When getAddressLine(2) gave null the detail line repeats the name, so it is never left
	 * empty.
	 */
	public View getView2(String addressName,String addressDetail) {
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		TextView text_title = (TextView) view.findViewById(R.id.marker_title);
		TextView text_text = (TextView) view.findViewById(R.id.marker_text);
		text_title.setText(addressName);
		if (addressDetail != null) {
			text_text.setText(addressDetail);
		} else {
			text_text.setText(addressName);
		}
		return view;
	}
	/**
	 * The view is never attached to a window, so it is measured with UNSPECIFIED to take its
	 * natural size, laid out at that size and snapshotted from its drawing cache.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only the resolved marker acts; taps on the placeholder do nothing. An iswhichEdit other
		// than the two known values still finishes, but sets no result.
		if(marker.equals(marker2)){
			if (AMapUtil.checkReady(this, aMap)) {
				Intent intent = new Intent();
				intent.putExtra("station", addressName);
				intent.putExtra("lat", latitudeforAddress);
				intent.putExtra("lon", LongitudeforAddress);
				if("stationone".equals(iswhichEdit)){
					setResult(STATION1, intent);
				}else if("stationtwo".equals(iswhichEdit)){
					setResult(STATION2, intent);
				}
				finish();
			}
		}
		return false;
	}
	@Override
	public void onMapClick(LatLng point) {
		// Stores the tap before drawMarkers, since the address handler later places marker2 at
		// these fields.
		latitudeforAddress = point.latitude;
		LongitudeforAddress = point.longitude;
		drawMarkers(latitudeforAddress, LongitudeforAddress);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the screen without setting a result; held-key repeats are
		// ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
}
