/*
 * Polls a remote service every 10 seconds for reservation reminders and alerts the user when one
 * arrives. A Timer task posts an empty message to mHandler, whose handler starts a
 * ReservationInformation request; its doCall fetches the current station information for the
 * logged-in user and doComplete reads the reply. When the status is 100 and the first list entry
 * has the bus-binding title, remind plays a preloaded sound, vibrates for 3 seconds and shows a
 * system-level dialog whose button stops both and closes it.
 */
package com.fendavik.hfbussecond.service;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.R;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 约车提醒
 */
public class ReservationService extends Service{
	
	private HFBusSecondApp mApp;
	private View dialogView;

	private Context mContext;
	Timer timer = new Timer();
	TimerTask task;
	private Vibrator vibrator = null;
	/**
	 * Holds up to 4 simultaneous streams on the music stream.
	 */
	private SoundPool soundPool; 
	private HashMap<Integer, Integer> soundPoolMap; 
	/**
	 * Sample id returned by load, used by remind to play the reservation sound.
	 */
	private int loadId;
	/**
	 * Stream id of the latest play, kept so the dialog button can stop that stream.
	 */
	private int streamId;

	// 屏幕弹出
	private AlertDialog dialog;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext=this;
		mApp = (HFBusSecondApp)this.getApplicationContext();
		
		//声音
		 soundPool= new SoundPool(4, AudioManager.STREAM_MUSIC, 100); 
		 soundPoolMap = new HashMap<Integer, Integer>();
		 soundPoolMap.put(1, soundPool.load(this, R.raw.arrivalreminding, 1));
		 loadId = soundPool.load(mContext, R.raw.reservationreminding, 1);
		 
		// 手机震动
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 50, 50, 100, 50 }; // OFF/ON/OFF/ON...
		vibrator.vibrate(pattern, -1);
		
		reservationConnect();
	}
	
	private void reservationConnect(){
		task = new TimerTask() {
			
			@Override
			public void run() {
				// 每10秒请求一次网络
				mHandler.sendEmptyMessage(0);
			}
		};
		// First run after 10 ms, then every 10000 ms until onDestroy cancels the timer.
		timer.schedule(task,10,10000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		soundPool.release();
		super.onDestroy();
	}
	
	/**
	 * 请求约车提醒信息
	 */
	private Handler mHandler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {

	    	// Starts a new request on each timer tick; the request object handles the remote call
	    	// and its result callbacks.
	    	new Request().queryFirst(new ReservationInformation(mContext));
	    	
	    }
	};
	
	/**
	 * 提醒
	 * @param displaycontent 
	 */
	private void remind(String displaycontent) {

		// Plays once at normal rate with priority 1, as loop is 0 and rate is 1f.
		streamId = soundPool.play(loadId, 100, 100, 1, 0, 1f);
		vibrator.vibrate(3000);
		showSystemDialog(displaycontent);
	}
	
	/**
	 * 屏幕弹出框
	 * 
	 */
	private void showSystemDialog(String displaycontent) {
		// Built once and reused, so repeated reminders update the same dialog instead of stacking
		// new ones.
		if (dialog == null) {
			dialogView = View.inflate(mContext, R.layout.dialog_reservationlremind, null);
			dialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  //设置弹出框在所有界面的显示

		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_alert);
		tv_message.setText(displaycontent);
		Button btn_ok = (Button) dialogView.findViewById(R.id.btn_iknow);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 关闭振动
				vibrator.cancel();
				// 停止声音播放
				soundPool.stop(streamId);
				// 关闭弹出框
				dialog.cancel();
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Portrait screens get the full width and landscape half, e.g. 720x1280 gives 720 and
		// 1280x720 gives 640.
		if (display.getHeight() > display.getWidth()) {
			lp.width = (int) (display.getWidth() * 1.0); // 设置宽度
		} else {
			lp.width = (int) (display.getWidth() * 0.5); // 设置宽度
		}
		dialog.getWindow().setAttributes(lp);
	}
	
	
	class ReservationInformation extends RequestImpl{

		public ReservationInformation(Context ctx) {
			super(ctx);
		}
		
		@Override
		public Object doCall(){
			// Returns either the server reply or the caught exception itself, so doComplete gets
			// whichever one the call produced.
			Object object=null;

			try {
				// Builds a UserManagerService proxy for url_favorite through the inherited
				// factory, using the context's class loader.
				UserManagerService api =(UserManagerService)factory.create(UserManagerService.class, url_favorite,
						mContext.get().getClassLoader());
				object = api.getgetCurrentStationInformation(hostname, key, url_favorite, mApp.getUserName());
			}catch (Exception e) {
				System.out.println(e.toString());
				object = e;
			}
			return object;
			
		}
		@Override
		public void doComplete(Object object){
			Map map =(Map)object;
			System.out.println("map"+map);
			int status = Integer.parseInt(map.get("status").toString());	
			if(status==100){	
				//获取提醒列表
				List listmap=(List)map.get("stationList");
				// Only the first entry of the list is read, and only an entry whose TITLE is the
				// bus-binding reminder title triggers remind.
				if(listmap!=null&&listmap.size()!=0){
					
					String title =((HashMap<String, String>) listmap.get(0)).get("TITLE").toString();
					String displaycontent =((HashMap<String, String>) listmap.get(0)).get("DISPLAY_CONTENT").toString();
					
					if(title.equals("公交车绑定提醒")){
						remind(displaycontent);
					}
				}
		
			}
			
			super.doComplete(object);
		}
		
		@Override
		public void doTimeout() {
			
			super.doTimeout();
		}
		
		@Override
		public void doError(Exception exception) {
			
			super.doError(exception);
		}
	}
}
