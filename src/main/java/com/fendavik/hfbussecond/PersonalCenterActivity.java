/*
 * Shows the personal center: a login row that either starts login or offers logout, entries for
 * arrival reminders, favorites and reservations, and a share action. Login state comes from the
 * application object's user name, and an empty trimmed name means logged out. Favorites and
 * reservations ask for a login first. onResume, the logout dialog and onTabActivityResult keep the
 * login label in step with that name. Back must be pressed twice within three seconds to end the
 * process.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.util.DialogPrompt;
import com.fendavik.hfbussecond.util.OnTabActivityResultListener;

import java.util.Timer;
import java.util.TimerTask;

public class PersonalCenterActivity extends Activity implements
		OnClickListener, OnTabActivityResultListener {
	/**
	 * This is static, so it is shared by every instance. isExit marks a first back press that
	 * is still waiting for a second one.
	 */
	private static Boolean isExit = false;
	/**
	 * Runs the tasks that reset isExit. It is cancelled in onDestroy, and a cancelled Timer
	 * accepts no further tasks.
	 */
	Timer tExit = new Timer();
	RelativeLayout loginBtn;
	private RelativeLayout arrivalremindBtn;
	private RelativeLayout reservationBtn;
	private RelativeLayout favoriteBtn;
	private RelativeLayout shareBtn;

	TextView logintTextView;
	TextView logoutTextView;
	private HFBusSecondApp mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences sharedata = getSharedPreferences("THEME", MODE_PRIVATE);
		int theme_id = sharedata.getInt("CURRENT_THEME", -1);
		if (theme_id != -1) {
			setTheme(theme_id);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);

		mApp = (HFBusSecondApp) getApplicationContext();

		logintTextView = (TextView) findViewById(R.id.logintextview);
		logoutTextView = (TextView) findViewById(R.id.logouttextview);

		loginBtn = (RelativeLayout) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		favoriteBtn = (RelativeLayout) findViewById(R.id.favoriteBtn);
		favoriteBtn.setOnClickListener(this);

		arrivalremindBtn = (RelativeLayout) findViewById(R.id.arrivalremind_btn);
		arrivalremindBtn.setOnClickListener(this);

		reservationBtn = (RelativeLayout) findViewById(R.id.reservation_btn);
		reservationBtn.setOnClickListener(this);
		
		shareBtn = (RelativeLayout) findViewById(R.id.share);
		shareBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The name is trimmed only for this test; the label shows it untrimmed.
		if (!"".equals(mApp.getUserName().trim())) {
			logintTextView.setText(mApp.getUserName());
			// INVISIBLE keeps the view's space, unlike the
			// GONE used on logout.
			logoutTextView.setVisibility(View.VISIBLE);
		} else {
			logoutTextView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			if ("".equals(mApp.getUserName().trim())) {
				Intent intent = new Intent(this, LoginActivity.class);
				// Started through the parent activity, so the result goes to the parent and not to
				// this activity's onActivityResult. onTabActivityResult is the method that handles
				// a login result here.
				getParent().startActivityForResult(intent, LoginActivity.LOGIN);
			} else {
				logoutDialog();
			}
			break;

		case R.id.arrivalremind_btn:
			Intent it = new Intent(this, ArrivalRemindingActivity.class);
			startActivity(it);
			break;
			
		case R.id.favoriteBtn:
			// Favorites and reservations need a logged-in user. Without one, loginDialog offers to
			// start login instead of opening the screen.
			if ("".equals(mApp.getUserName().trim())) {
				loginDialog();
			} else {
				Intent intent2 = new Intent(this, FavoriteActivity.class);
				startActivity(intent2);
			}
			break;

		case R.id.reservation_btn:
			if ("".equals(mApp.getUserName().trim())) {
				loginDialog();
			} else {
				Intent intent3 = new Intent(this, ReservationActivity.class);
				startActivity(intent3);
			}
			break;
			
		case R.id.share:
			// A plain-text send intent wrapped in a chooser titled with this activity's title, so
			// the user picks the app that shares the message.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "发现一款很实用的合肥公交软件“合肥公交”，这里有合肥所有的公交数据，可查看实时的公交车位置，到站信息，简单易用。http://www.transit-info.example");
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(sendIntent, getTitle()));
			break;
			
		default:
			break;
		}
	}

	private void loginDialog() {
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder
				.setMessage("您还没有登录，是否登陆？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定登陆",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Started without asking for a result; onResume refreshes the
								// label when this activity comes back to the front.
								Intent intent = new Intent(
										PersonalCenterActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
		customBuilder.create().show();
	}

	private void logoutDialog() {
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder
				.setMessage("您当前已经登录，是否退出登陆？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定退出登陆",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the user name and the saved login is the logout. The label
								// is reset here because onResume only sets it when a user name exists.
								mApp.setUserName("");
								getSharedPreferences("SAVE_USERNAME_PASSWORD", MODE_PRIVATE).edit().putString("SAVE_PASS_JYBH", "")
										.putString("SAVE_PASS_JYMM", "").commit();
								logintTextView.setText("你可以从这里登录"+"   >");
								logoutTextView.setVisibility(View.GONE);
								dialog.cancel();
							}
						});
		customBuilder.create().show();
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a login request that also returned LOGIN as its result code, and reads the
		// name from the "userName" extra.
		if (requestCode == LoginActivity.LOGIN && resultCode == LoginActivity.LOGIN) {
			String usernameString = data.getStringExtra("userName");
			logintTextView.setText(usernameString);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a back press at 0 s sets isExit and shows the warning. A second press at 2 s
		// finishes the activity and kills the process. A second press at 4 s comes after the reset
		// task has cleared isExit, so it counts as a first press again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true; // 准备退出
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
				android.os.Process.killProcess(android.os.Process.myPid()); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
			}

		}
		// Reached for keys other than back and after the exit branch; returning false leaves the
		// event to default handling.
		return false;

	}

	@Override
	protected void onDestroy() {
		// A warning cancelled with the timer no longer clears isExit, so it is cleared here.
		tExit.cancel();
		isExit = false;
		super.onDestroy();
	}
}
