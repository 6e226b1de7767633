/*
 * Raises an arrival alarm when the device comes within a stored distance of a chosen bus stop.
 * Location fixes arrive through onLocationChanged, are posted to mHandler, and there the latest
 * latitude and longitude are saved, the reminder rows are reloaded from the database and
 * calculateDistance compares each active row with the current position. A row in range starts a
 * sound, a vibration and a system-level dialog, and that dialog's button writes the row back with
 * isreminde "0" so later passes skip it. GPS updates start first, and a one-shot timer task
 * switches to network positioning if no fix has arrived within 20 seconds.
 */
package com.fendavik.hfbussecond.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.R;
import com.fendavik.hfbussecond.commonclass.Arrivalreminding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
* 到站提醒
* 后台不停的计算当前距离停车站的距离，如果小于用户设定的提醒距离值，就开始提醒。
* 核心在更新站点的状态和计算线路到达站点的距离
*/
public class ArrivalremindService extends Service implements
		AMapLocationListener {
	/**
	 * Application object that gives access to the database layer used both to load rows and to
	 * switch a row off.
	 */
	private HFBusSecondApp mApp;
	private View dialogView;
	/**
	 * Single reusable record, overwritten by each matching row and saved by the dialog button.
	 */
	private Arrivalreminding aremind;
	private AlertDialog dialog;
	// 地图相关
	private AMapLocation location;
	private LocationListener locationListener;
	private LocationManagerProxy locationManagerNET;
	private LocationManagerProxy locationManagerGPS;

	private Context mContext;
	/**
	 * One-shot fallback task that gpsToNet schedules on timer.
	 */
	TimerTask task;

	private Vibrator vibrator = null;
	
	/**
	 * Replaced wholesale on every fix, so rows switched off by the dialog button are already
	 * skipped on the next pass.
	 */
	private List<Map<String, Object>> ARlist;//数据库获取的数据
	private MediaPlayer mplayer;

	LatLng latlnglocal;
	LatLng latlngop;
	/**
	 * Stay 0.0 until the first fix reaches mHandler.
	 */
	double locallon=0.00;//操作时当前经度
	double locallat=0.00;//操作时当前纬度
	double lat=0.00;
	double lon=0.00;
	double dis=0.00;//设置的距离
	String stationname="";
	Timer timer = new Timer();


	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mContext = this;
		this.mApp = (HFBusSecondApp) this.getApplicationContext();
		ARlist = new ArrayList<Map<String, Object>>();//数据库获取的数据
		this.aremind =new Arrivalreminding();
	
		// 手机震动
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// The array alternates off and on times in milliseconds, starting with a 100 ms wait, and
		// a repeat index of -1 plays it once.
		long[] pattern = { 100, 50, 50, 100, 50 }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
		initGPSLocation();
	}

	/**
	 * GPS定位，设置位置监听
	 */
	private void initGPSLocation() {
		locationManagerGPS = LocationManagerProxy.getInstance(ArrivalremindService.this);
		// gps定位
		locationManagerGPS.requestLocationUpdates("gps", 15000,10, this);
        
        // Must run after the GPS request so the 20 second check can see whether any fix came in.
        gpsToNet();
	}
	

	private void initNetLocation(){

		//gps卸载定位
		locationManagerGPS.removeUpdates(this);
		
		// network定位
		locationManagerNET = LocationManagerProxy.getInstance(ArrivalremindService.this);
		// Uses the same 15 second and 10 metre limits as the GPS request, reported to the same
		// listener.
		locationManagerNET.requestLocationUpdates("lbs",15000, 10, this);

	}
	
	
	private void gpsToNet(){
		// 启用一个获取NET位置的任务
        task = new TimerTask() {
			
			@Override
			public void run() {
				//如果位置处于失败状态则开启NETWORK定位
				if(null == location){
					initNetLocation();
				}
			}
		};
		// Fires once, 20000 ms after scheduling, and never repeats.
		timer.schedule(task,20000);

	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);


	}
	
	private void calculateDistance() {
       
		for(int i=0;i<ARlist.size();i++){
			//只查看需要提醒的
			if("1".endsWith(ARlist.get(i).get("isreminde").toString())){
				
				stationname = ARlist.get(i).get("stationname").toString();
				dis =Double.parseDouble(ARlist.get(i).get("distance").toString());
				lat =Double.parseDouble(ARlist.get(i).get("stationlat").toString());
				lon =Double.parseDouble(ARlist.get(i).get("stationlon").toString());
				latlnglocal = new LatLng(locallat, locallon);
				latlngop = new LatLng(lat, lon);
				
				// The straight-line distance is in metres, so distance is read in metres: with
				// distance "500" and the stop 320 m away, the alarm fires. When several rows match
				// in one pass, each fires again and aremind ends up holding the last of them.
				if (AMapUtils.calculateLineDistance(latlnglocal, latlngop) < dis) {
					// aremind holds the row that fired; the dialog button switches that one off.
					aremind.setCreatetime(ARlist.get(i).get("createtime").toString());
					aremind.setDistance(ARlist.get(i).get("distance").toString());
					aremind.setIsreminde(ARlist.get(i).get("isreminde").toString());
					aremind.setLinedirection(ARlist.get(i).get("linedirection").toString());
					aremind.setLinename(ARlist.get(i).get("linename").toString());
					aremind.setStationlat(ARlist.get(i).get("stationlat").toString());
					aremind.setStationlon(ARlist.get(i).get("stationlon").toString());
					aremind.setStationname(ARlist.get(i).get("stationname").toString());
					// 触发报警
					if (mplayer != null) {
						mplayer.release();
					}
					mplayer = MediaPlayer.create(mContext,R.raw.arrivalreminding);
					mplayer.setLooping(false);
					if (!mplayer.isPlaying()) {
						mplayer.start();
					}
					vibrator.vibrate(7000);
					showSystemDialog(stationname);
				}
			
			}
		}

	}

	
	@Override
	public void onDestroy() {
		// Network updates exist only if the fallback ran, hence the null check below but not here.
		locationManagerGPS.removeUpdates(this);
		if (locationManagerNET != null) {
			locationManagerNET.removeUpdates(this);
		}
		timer.cancel();
		// The dialog's button stops the player, so the dialog goes with it.
		if (dialog != null) {
			dialog.dismiss();
		}
		if (mplayer != null) {
			mplayer.release();
		}
		super.onDestroy();
	}

	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * 屏幕弹出框
	 * 
	 */
	private void showSystemDialog(String name) {
		// The dialog and its view are built once and reused; later calls only refresh the text and
		// the button listener.
		if (dialog == null) {
			dialogView = View.inflate(mContext, R.layout.dialog_arrivalremind, null);
			dialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //设置弹出框在所有界面的显示

		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_alert);
		tv_message.setText("["+name+"]马上到了，请做好下车准备！");
		Button btn_ok = (Button) dialogView.findViewById(R.id.btn_iknow);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//已经收到到达提醒，更新后台数据，使后台停止提醒
				aremind.setIsreminde("0");//设置为不需要提醒
				mApp.getBusDal().updateArrivalreminding(aremind);
				// 关闭振动
				vibrator.cancel();
				// 关闭声音
				mplayer.stop();
				// 关闭对话框
				dialog.cancel();
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Portrait screens get the full width and landscape half: 1080x1920 gives 1080, 1920x1080
		// gives 960.
		if (display.getHeight() > display.getWidth()) {
			lp.width = (int) (display.getWidth() * 1.0); // 设置宽度
		} else {
			lp.width = (int) (display.getWidth() * 0.5); // 设置宽度
		}
		dialog.getWindow().setAttributes(lp);
	}


	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		
		// Fixes are handed to mHandler as a Message rather than processed in the callback.
		if (location != null) {
			Message msg = new Message();
			msg.obj = location;
			if(mHandler!=null){
				mHandler.sendMessage(msg);
			}
		}

	}
	
	/**
	 * 处理 捕获的位置信息
	 */
	public Handler mHandler = new Handler(){

	    @Override
	    public void handleMessage(Message msg) {
	        
	    	location = (AMapLocation)msg.obj;
	    	// Saved for calculateDistance, which reads these fields rather than taking parameters.
	    	locallon = location.getLongitude(); 
			locallat = location.getLatitude(); 
			// 数据库数据获取
	    	ARlist = mApp.getBusDal().getallArrivalreminding();
			
			//处理距离计算工作
	    	calculateDistance();
	    }
	};

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

}
