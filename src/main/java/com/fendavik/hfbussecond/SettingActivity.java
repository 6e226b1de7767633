/*
 * Shows the settings screen: most rows open other activities, and the theme row opens a dialog for
 * picking one of three themes. A picked theme is committed to the THEME preferences under
 * CURRENT_THEME, the key ReservationActivity also reads in onCreate. This activity then finishes
 * and starts MainActivity_Root, so the theme is applied when screens are created again. onKeyDown
 * exits the whole process only when back is pressed twice within three seconds, using the static
 * isExit flag and the tExit timer, which onDestroy cancels.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so the exit flag is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;
	private SharedPreferences settings;
	private RelativeLayout opinionBtn;

	private RelativeLayout helpBtn;

	private RelativeLayout noticeBtn;

	private RelativeLayout routeChangeBtn;

	private RelativeLayout mapdownBtn;

	private RelativeLayout outlinedataBtn;

	private RelativeLayout setthemeBtn;

	private TextView currentTheme;

	private CheckBox greenBox;

	private CheckBox blueBox;

	private CheckBox redBox;

	private Dialog dlg;

	private View mydialogview;

	private LinearLayout blue;

	private LinearLayout green;

	private LinearLayout pink;

	private Button cancleButton;

	/**
	 * This default is overwritten in onCreate, with -1 when no theme has been saved.
	 */
	private int theme = R.style.AppTheme_Green;

	/**
	 * Index of the current theme in the dialog: 0 green, 1 blue, 2 pink. It stays 0 when no theme
	 * is saved or the saved one matches no case, so green is then pre-checked.
	 */
	private int checkedItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		settings = getSharedPreferences("THEME", MODE_PRIVATE);
		theme = settings.getInt("CURRENT_THEME", -1);
		if (theme != -1)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		opinionBtn = (RelativeLayout) findViewById(R.id.opinion_btn);
		opinionBtn.setOnClickListener(this);

		helpBtn = (RelativeLayout) findViewById(R.id.help_btn);
		helpBtn.setOnClickListener(this);

		noticeBtn = (RelativeLayout) findViewById(R.id.bus_notice_btn);
		noticeBtn.setOnClickListener(this);

		routeChangeBtn = (RelativeLayout) findViewById(R.id.route_change_btn);
		routeChangeBtn.setOnClickListener(this);

		mapdownBtn = (RelativeLayout) findViewById(R.id.mapdown);
		mapdownBtn.setOnClickListener(this);

		outlinedataBtn = (RelativeLayout) findViewById(R.id.outlinedata);
		outlinedataBtn.setOnClickListener(this);

		setthemeBtn = (RelativeLayout) findViewById(R.id.settheme);
		setthemeBtn.setOnClickListener(this);

		currentTheme = (TextView) findViewById(R.id.current_theme);

		greenBox = (CheckBox) findViewById(R.id.style_green);
		blueBox = (CheckBox) findViewById(R.id.style_blue);
		redBox = (CheckBox) findViewById(R.id.style_red);
		// Maps the saved style to checkedItem and its label; with no saved theme the label is left
		// as the layout has it.
		if (theme != -1) {
			switch (theme) {
			case R.style.AppTheme_Blue:
				checkedItem = 1;
				currentTheme.setText("科技蓝");
				break;
			case R.style.AppTheme_Green:
				checkedItem = 0;
				currentTheme.setText("苹果绿");
				break;
			case R.style.AppTheme_Pink:
				checkedItem = 2;
				currentTheme.setText("樱桃红");
				break;
			default:
				break;
			}
		}

		// The dialog is built once here and reused; its three color rows and its cancel button
		// share this activity's onClick.
		dlg = new Dialog(this, R.style.ThemeDialog);
		mydialogview = LayoutInflater.from(this).inflate(R.layout.layout_dialog,
				null);
		dlg.setContentView(mydialogview);
		dlg.setCanceledOnTouchOutside(true);
		blue = (LinearLayout) mydialogview.findViewById(R.id.blue);
		blue.setOnClickListener(this);
		green = (LinearLayout) mydialogview.findViewById(R.id.green);
		green.setOnClickListener(this);
		pink = (LinearLayout) mydialogview.findViewById(R.id.pink);
		pink.setOnClickListener(this);
		cancleButton = (Button) mydialogview.findViewById(R.id.cancel);
		cancleButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each theme choice stores the style id with commit, which writes synchronously, so the
		// write has finished before the next activity starts.
		case R.id.green:
			checkedItem = 0;
			dlg.dismiss();
			settings.edit().putInt("CURRENT_THEME", R.style.AppTheme_Green).commit();
			finish();
			Intent intent = new Intent(this,MainActivity_Root.class);
			startActivity(intent);
			break;
		case R.id.blue:
			checkedItem = 1;
			dlg.dismiss();
			settings.edit().putInt("CURRENT_THEME", R.style.AppTheme_Blue).commit();
			finish();
			Intent intent1 = new Intent(this,MainActivity_Root.class);
			startActivity(intent1);
			break;
		case R.id.pink:
			checkedItem = 2;
			dlg.dismiss();
			settings.edit().putInt("CURRENT_THEME", R.style.AppTheme_Pink).commit();
			finish();
			Intent intent2 = new Intent(this,MainActivity_Root.class);
			startActivity(intent2);
			break;
		case R.id.cancel:
			dlg.dismiss();
			break;
		case R.id.opinion_btn:
			Intent opinionIntent = new Intent(this, OpinionActivity.class);
			startActivity(opinionIntent);
			break;
		case R.id.bus_notice_btn:
			// The same activity serves notices and route changes, told apart by the lx extra: "3"
			// here and "2" for the route change row.
			Intent noticeIntent = new Intent(this,
					BusNoticeAndLineChangeActivity.class);
			noticeIntent.putExtra("lx", "3");
			startActivity(noticeIntent);
			break;
		case R.id.route_change_btn:
			Intent lineChangeIntent = new Intent(this,
					BusNoticeAndLineChangeActivity.class);
			lineChangeIntent.putExtra("lx", "2");
			startActivity(lineChangeIntent);
			break;
		case R.id.help_btn:
			Intent introduceIntent = new Intent(this, IntroduceActivity.class);
			startActivity(introduceIntent);
			break;

		case R.id.mapdown:
			Intent offlinelineintent = new Intent(this,
					OfflineMapActivity.class);
			startActivity(offlinelineintent);
			break;

		case R.id.outlinedata:
			Intent offlinedataintent = new Intent(this,
					OfflineDataActivity.class);
			startActivity(offlinedataintent);
			break;

		case R.id.settheme:
			// Only the box for the current theme is checked, and the boxes are looked up in the
			// dialog's view rather than the activity layout.
			if (checkedItem == 0) {
				greenBox = (CheckBox) mydialogview.findViewById(R.id.style_green);
				greenBox.setChecked(true);
			}
			if (checkedItem == 1) {
				blueBox = (CheckBox) mydialogview.findViewById(R.id.style_blue);
				blueBox.setChecked(true);
			}
			if (checkedItem == 2) {
				redBox = (CheckBox) mydialogview.findViewById(R.id.style_red);
				redBox.setChecked(true);
			}

			dlg.show();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press only warns and returns true to consume it; a second press before
		// the timer clears isExit finishes the activity and kills the process. Other keys return
		// false.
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

	/**
	 * Its tasks run on the timer's own thread and write the static isExit.
	 */
	Timer tExit = new Timer();

	@Override
	protected void onDestroy() {
		// A warning cancelled with the timer no longer clears isExit, so it is cleared here.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}
}
