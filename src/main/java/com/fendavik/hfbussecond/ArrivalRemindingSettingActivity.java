/*
 * Shows one arrival reminder taken from the "selecteditem" extra and lets the user pick one of
 * four distance options: 500, 1000, 1500 or 2000. The choice is held in the distance field, and
 * checkChange keeps the four option views in step with it. Save and delete each copy the record
 * into a new Arrivalreminding stored in the shared Constant.arrivalremind and pass it to the app's
 * DAL. Both then set Setting_Result and finish, whatever the DAL returned. Umeng analytics is told
 * of each resume and pause.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 途经提醒设置
 * 
 */
public class ArrivalRemindingSettingActivity extends Activity implements
		View.OnClickListener {

	/**
	 * The last four views are the distance options; each is clickable, and checkChange marks the
	 * current one.
	 */
	private TextView tvstation, tvline, tvdirection, tvtime, tv500, tv1k,
			tv1k5, tv2k;
	private Button btnback, btnsave, btndelete;
	/**
	 * The current distance choice. It starts from the record's "distance" value, changes on each
	 * option click and is written only by Save.
	 */
	int distance = 0;
	/**
	 * The record being edited. Every key read here (stationname, linename, linedirection,
	 * createtime, distance, isreminde, stationlat, stationlon) is used through toString(), so a
	 * missing key throws NullPointerException.
	 */
	HashMap<String, Object> info;
	public final static int Setting_Request = 1004;
	/**
	 * Result code set after both save and delete, whether or not the DAL call changed a row.
	 */
	public final static  int Setting_Result = 1005;
	private HFBusSecondApp mApp;

	// 皮肤设置
	private int theme = R.style.AppTheme_Green;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 皮肤设置
		theme = getSharedPreferences("THEME", MODE_PRIVATE).getInt("CURRENT_THEME",  -1);
		// -1 is the lookup default when no theme is stored, and then setTheme is skipped. The
		// theme has to be applied before setContentView inflates the layout for the views to pick
		// it up.
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arrivalremind_detail);
		mApp = (HFBusSecondApp) getApplicationContext();
		info = new HashMap<String, Object>();
		// Only element 0 is used, and it is cast to a HashMap. An absent extra or an empty list
		// fails at the next step.
		ArrayList<Parcelable> arr = getIntent()
				.getParcelableArrayListExtra("selecteditem");
		info = (HashMap<String, Object>) arr.get(0);

		btnback = (Button) findViewById(R.id.btn_arrivaldetail_back);
		btnback.setOnClickListener(this);
		btnsave = (Button) findViewById(R.id.btn_ar_save);
		btnsave.setOnClickListener(this);
		btndelete = (Button) findViewById(R.id.btn_ar_delete);
		btndelete.setOnClickListener(this);

		tvstation = (TextView) findViewById(R.id.tv_station);
		tvline = (TextView) findViewById(R.id.tv_line);
		tvdirection = (TextView) findViewById(R.id.tv_linedirection);
		tvtime = (TextView) findViewById(R.id.tv_setime);
		tv500 = (TextView) findViewById(R.id.tv_500);
		tv500.setOnClickListener(this);
		tv1k = (TextView) findViewById(R.id.tv_1k);
		tv1k.setOnClickListener(this);
		tv1k5 = (TextView) findViewById(R.id.tv_1k5);
		tv1k5.setOnClickListener(this);
		tv2k = (TextView) findViewById(R.id.tv_2k);
		tv2k.setOnClickListener(this);
		// The distance is stored as text, so "1000" parses to 1000. Non-numeric text throws
		// NumberFormatException.
		distance = Integer.parseInt(info.get("distance").toString());
		infoShow(info);
		checkChange(distance);

	}

	private void infoShow(HashMap<String, Object> map) {
		tvstation.setText(map.get("stationname").toString());
		tvline.setText(map.get("linename").toString());
		tvdirection.setText(map.get("linedirection").toString());
		tvtime.setText("设置时间：" + map.get("createtime").toString());
	}

	/**
	 * Resets all four options to unselected and enabled, then selects and disables the one equal
	 * to i, so the current choice can't be clicked again. A value outside the four, such as 800,
	 * leaves all four unselected and clickable.
	 */
	private void checkChange(int i) {

		tv500.setSelected(false);
		tv1k.setSelected(false);
		tv1k5.setSelected(false);
		tv2k.setSelected(false);
		tv500.setEnabled(true);
		tv1k.setEnabled(true);
		tv1k5.setEnabled(true);
		tv2k.setEnabled(true);
		switch (i) {
		case 500:
			tv500.setSelected(true);
			tv500.setEnabled(false);
			break;
		case 1000:
			tv1k.setSelected(true);
			tv1k.setEnabled(false);
			break;
		case 1500:
			tv1k5.setSelected(true);
			tv1k5.setEnabled(false);
			break;
		case 2000:
			tv2k.setSelected(true);
			tv2k.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_arrival_reminding_setting,
				menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_arrivaldetail_back:
			onBackPressed();
			break;
		case R.id.tv_500:
			// Each option updates distance before refreshing the views. Nothing is written until
			// Save is pressed.
			distance = 500;
			checkChange(500);
			break;
		case R.id.tv_1k:
			distance = 1000;
			checkChange(1000);
			break;
		case R.id.tv_1k5:
			distance = 1500;
			checkChange(1500);
			break;
		case R.id.tv_2k:
			distance = 2000;
			checkChange(2000);
			break;
		case R.id.btn_ar_save:
			if (saveinfo(info, distance)) {
				Toast.makeText(getApplicationContext(), "保存成功！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "保存失败！",
						Toast.LENGTH_SHORT).show();
			}
			// The activity finishes with the same result code on success and on failure; only the
			// toast tells them apart.
			setResult(Setting_Result);
			finish();

			break;
		case R.id.btn_ar_delete:
			if (deleteinfo(info)) {
				Toast.makeText(getApplicationContext(), "删除成功！",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "删除失败！",
						Toast.LENGTH_SHORT).show();
			}
			setResult(Setting_Result);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds a fresh record in the shared Constant.arrivalremind. Createtime is reset to now in
	 * "yyyy-MM-dd HH:mm:ss" form, and the distance is stored as text, e.g. 1500 becomes "1500".
	 * It succeeds only when the DAL changed a row.
	 */
	private boolean saveinfo(HashMap<String, Object> map, int distance) {
		int i = 0;
		Constant.arrivalremind = new Arrivalreminding();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Constant.arrivalremind.setCreatetime(sdf.format(new Date()));
		Constant.arrivalremind.setDistance(String.valueOf(distance));
		// isreminde, the line and the station fields are copied unchanged from the loaded record.
		Constant.arrivalremind.setIsreminde(map.get("isreminde").toString());
		Constant.arrivalremind
				.setLinedirection(map.get("linedirection").toString());
		Constant.arrivalremind.setLinename(map.get("linename").toString());
		Constant.arrivalremind.setStationlat(map.get("stationlat").toString());
		Constant.arrivalremind.setStationlon(map.get("stationlon").toString());
		Constant.arrivalremind.setStationname(map.get("stationname").toString());
		i = mApp.getBusDal().updateArrivalreminding(Constant.arrivalremind);
		return i > 0;
	}

	/**
	 * Rebuilds the record exactly as it was loaded, including its original createtime and
	 * distance, not the current selection. An unsaved distance click therefore has no effect on
	 * the delete. It succeeds when the DAL reports more than zero rows.
	 */
	private boolean deleteinfo(HashMap<String, Object> map) {
		int i = 0;
		Constant.arrivalremind = new Arrivalreminding();

		Constant.arrivalremind.setCreatetime(map.get("createtime").toString());
		Constant.arrivalremind.setDistance(map.get("distance").toString());
		Constant.arrivalremind.setIsreminde(map.get("isreminde").toString());
		Constant.arrivalremind
				.setLinedirection(map.get("linedirection").toString());
		Constant.arrivalremind.setLinename(map.get("linename").toString());
		Constant.arrivalremind.setStationlat(map.get("stationlat").toString());
		Constant.arrivalremind.setStationlon(map.get("stationlon").toString());
		Constant.arrivalremind.setStationname(map.get("stationname").toString());
		i = mApp.getBusDal().deleteArrivalreminding(Constant.arrivalremind);
		return i > 0;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Pairs with the onPause call below so Umeng can time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
