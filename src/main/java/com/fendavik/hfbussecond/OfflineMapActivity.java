/*
 * Lets the user download, re-download or pause the offline map for the city named in the city text
 * view, and records completion as a preference flag. Button clicks call the offline map manager,
 * which reports back through onDownload. That callback updates the progress bar, decides which of
 * the download, update and cancel buttons is visible, and writes DOWN_FLAG. isupdatecomp keeps
 * state between callbacks so that a later code of 0 can count as completion. If Wi‑Fi is off,
 * starting a download first asks for confirmation in a dialog.
 */
package com.fendavik.hfbussecond;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.offlinemap.OfflineMapManager;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.umeng.analytics.MobclickAgent;

public class OfflineMapActivity extends FragmentActivity implements
		OfflineMapManager.OfflineMapDownloadListener, View.OnClickListener {

	ProgressBar progressHorizontal;
	private OfflineMapManager mOffline = null;
	private Button btn_back, mapdown, update,cancel;
	private TextView city;
	// 声明SharedPreferences对象
	private SharedPreferences settings;
	/**
	 * Set to true once progress above 0 or status 4 arrives, and reset to false whenever a new
	 * download starts.
	 */
	boolean isupdatecomp = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = getSharedPreferences("THEME", MODE_PRIVATE);
		int id = settings.getInt("CURRENT_THEME", -1);
		if(id!=-1)
			setTheme(id);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinemap);
		// settings now points at the download-flag preferences; "yes" marks a finished map, and
		// any other value, including the default "", shows only the download button.
		settings = getSharedPreferences("IS_DOWNLOAD_FINISN",MODE_PRIVATE);
		mOffline = new OfflineMapManager(this, this);
		btn_back = (Button) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(this);
		mapdown = (Button) findViewById(R.id.download);
		mapdown.setOnClickListener(this);
		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		city = (TextView) findViewById(R.id.city);
		progressHorizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		// 判断地图是否下载
		String isFinish = settings.getString("DOWN_FLAG", "");
		if ("yes".equals(isFinish)) {
			Log.i("OfflineMapActivity", "yes");
			mapdown.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			update.setVisibility(View.VISIBLE);
			progressHorizontal.setProgress(100);
		} else {
			Log.i("OfflineMapActivity", "no");
			mapdown.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDownload(int status, int completeCode) {
		switch (status) {
		case 0:
			if(completeCode ==100 || (completeCode ==0 && isupdatecomp)) {
				mapdown.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				update.setVisibility(View.VISIBLE);
				progressHorizontal.setProgress(100);
				Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
				// 记录下载是否结束
				settings.edit().putString("DOWN_FLAG", "yes").commit();
			}else{
				progressHorizontal.setProgress(completeCode);

			}
			// 已有进度后，再收到0视为下载结束
			if (completeCode >0)
				isupdatecomp = true;
						
			break;
		case  4: {
			Toast.makeText(this, "下载完成", Toast.LENGTH_SHORT).show();
			// 记录下载是否结束
			settings.edit().putString("DOWN_FLAG", "yes").commit();
			isupdatecomp = true;
			mapdown.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			update.setVisibility(View.VISIBLE);
			progressHorizontal.setProgress(100);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cancel:
			String cityname = city.getText().toString();
			// Pausing clears the finished flag and shows the download button, so the next tap goes
			// through the download path, which removes the city's map first.
			settings.edit().putString("DOWN_FLAG", "no")
					.commit();
			mOffline.pause();
			cancel.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			mapdown.setVisibility(View.VISIBLE);
			break;
		case R.id.update:
			// isWifiEnabled reports whether the Wi‑Fi radio is on, not whether it is connected.
			// With Wi‑Fi on, update and download do the same thing: remove the city's map, clear
			// the flag, show cancel and call downloadByCityName.
			WifiManager wf1 = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// 获取当前状态
			boolean WIFI_status1 = wf1.isWifiEnabled();
			Log.i("WIFI_status", WIFI_status1+"");
			if(WIFI_status1){
	        Log.i("LocationManager1", "WIFI_status 可用");
			isupdatecomp = false;
			String cityname1 = city.getText().toString();
			mOffline.remove(cityname1);
			settings.edit().putString("DOWN_FLAG", "no")
					.commit();
			mapdown.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			boolean isstart1 = mOffline.downloadByCityName(cityname1);
			// The bar and toast are reset only when the manager reports that the download started.
			if (isstart1) {
				progressHorizontal.setProgress(0);
				Toast.makeText(this, cityname1 + "开启下载！", Toast.LENGTH_SHORT)
						.show();
			}
			}else{
				//显示dialog
				downDialog();
				
			}
	        
			break;
		case R.id.download:
			WifiManager wf = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// 获取当前状态
			boolean WIFI_status = wf.isWifiEnabled();
			if(WIFI_status){
	        Log.i("LocationManager1", "WIFI_status 可用");
			isupdatecomp = false;
			String cityname1 = city.getText().toString();
			mOffline.remove(cityname1);
			settings.edit().putString("DOWN_FLAG", "no")
					.commit();
			mapdown.setVisibility(View.GONE);
			update.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			boolean isstart1 = mOffline.downloadByCityName(cityname1);
			if (isstart1) {
				progressHorizontal.setProgress(0);
				Toast.makeText(this, cityname1 + "开启下载！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
			}else {
				//显示dialog
				downDialog();
			}
		default:
			break;
		}
		
	}
	  /**
	   * The positive button repeats the same start sequence as the Wi‑Fi path; the negative button
	   * only dismisses the dialog.
	   */
	  private void downDialog() {
	        DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
	        customBuilder.setMessage("WLAN未开启，若要继续下载将消耗较大流量，是否继续？").setNegativeButton("取消下载",
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.cancel();
	                             }
	                        }).setPositiveButton("确定下载",
		                        new DialogInterface.OnClickListener() {
		                            public void onClick(DialogInterface dialog, int which) {
		                                dialog.cancel();
		                                isupdatecomp = false;
		                				String cityname1 = city.getText().toString();
		                				mOffline.remove(cityname1);
		                				settings.edit().putString("DOWN_FLAG", "no")
		                						.commit();
		                				mapdown.setVisibility(View.GONE);
		                				update.setVisibility(View.GONE);
		                				cancel.setVisibility(View.VISIBLE);
		                				boolean isstart1 = mOffline.downloadByCityName(cityname1);
		                				if (isstart1) {
		                					progressHorizontal.setProgress(0);
		                					Toast.makeText(OfflineMapActivity.this,"开启下载！", Toast.LENGTH_SHORT)
		                							.show();
		                				}
		                             }
		                        });
	        customBuilder.create().show();
         }

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is started here and paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
