/*
 * Signs a user in against a remote user service and remembers the account name for later. onCreate
 * applies the saved theme and wires the buttons, and onResume refills the username from
 * preferences. The login button copies both fields into userName and passWord before
 * Login_callback runs the request. On success the name is stored with a timestamp, handed to the
 * application object and returned to the caller with result code LOGIN, and ReservationService is
 * started before the activity finishes.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.service.ReservationService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class LoginActivity extends Activity implements View.OnClickListener {
	private HFBusSecondApp mApp;
	private Button backButton;
	Button btn_forget_password;

	private EditText usernameEditText;
	private EditText passwordEditText;
	private Button loginButton;
	private Button regiterButton;

	private String userName;
	private String passWord;

	private SharedPreferences settings;
	public static final int LOGIN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 如果之前设置过某一个主题，就会应用这个主题
		settings = getSharedPreferences("THEME",MODE_PRIVATE);
		// The theme must be set before super.onCreate and setContentView so the inflated views
		// pick up its attributes; -1 means none was saved and the default theme stays.
		int theme = settings.getInt("CURRENT_THEME", -1);
		if(theme != -1){
			setTheme(theme);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		mApp = (HFBusSecondApp) getApplicationContext();
		/** 存用户名和密码 **/
		settings = getSharedPreferences("SAVE_USERNAME_PASSWORD", MODE_PRIVATE);

		usernameEditText = (EditText) findViewById(R.id.edit_username);
		passwordEditText = (EditText) findViewById(R.id.edit_password);

		loginButton = (Button) findViewById(R.id.login_btn);
		regiterButton = (Button) findViewById(R.id.register_btn);
		loginButton.setOnClickListener(this);
		regiterButton.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		btn_forget_password = (Button) findViewById(R.id.forget_password);
		btn_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btn_forget_password.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String jybh = settings.getString("SAVE_PASS_JYBH", "");
		usernameEditText.setText(jybh);
		// The password is always cleared when the screen returns, and the cursor is placed after
		// the saved name.
		passwordEditText.setText("");
		usernameEditText.setSelection(jybh.length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_password:
			findpassword();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.login_btn:
			// Input that is blank after trimming is rejected here, but login() sends the untrimmed
			// text.
			if ("".equals(usernameEditText.getText().toString().trim())
					|| "".equals(passwordEditText.getText().toString().trim())) {
				Toast.makeText(getApplicationContext(), "用户名或密码不能为空！", 500)
						.show();
			} else {
				login();
			}

			break;
		case R.id.register_btn:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	private void login() {
		// Copied into fields because doCall reads userName and passWord from the outer activity
		// instead of taking them as arguments.
		userName = usernameEditText.getText().toString();
		passWord = passwordEditText.getText().toString();
		Request request = new Request();
		request.query(new Login_callback(this));

	}

	class Login_callback extends RequestImpl {

		public Login_callback(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {

			Object result = null;
			try {
				UserManagerService login = (UserManagerService) factory.create(
						UserManagerService.class, url_yhxx, mContext.get()
								.getClassLoader());
				result = login.loginUser(hostname, key, url_yhxx,
						userName, passWord);

			} catch (Exception e) {
				System.out.println(e.toString());
				// A failure is returned as the result object instead of being thrown.
				return e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result) {

			Map map = (Map) result;
			System.out.println("map" + map);
			// status tells whether the call was served. Only 100 goes on to check operaStatus;
			// every other code shows the same generic toast while logging its own reason.
			int status = Integer.parseInt(map.get("status").toString());

			if (status == 100) {
				String operaStatus = map.get("operaStatus").toString();
				if ("0".equals(operaStatus)) {
					// 记录 一次登陆成功后不需要再登陆；密码不保存，SAVE_PASS_JYMM 只标记已记住登录
					long time = System.currentTimeMillis();
					// Only the name, a "1" marker and the login time are written; commit writes
					// synchronously before the activity finishes.
					settings.edit()
							.putString("SAVE_PASS_JYBH", userName)
							.putString("SAVE_PASS_JYMM", "1")
							.putLong("SAVE_PASS_TIME", time).commit();
					mApp.setUserName(userName);
					Toast.makeText(getApplicationContext(), "登陆成功！", 500)
							.show();
					Intent intent = new Intent();
					intent.putExtra("userName", userName);

					// setResult must come before finish() for the caller to receive LOGIN and the
					// userName extra.
					setResult(LOGIN, intent);
					 // 登陆完自动预订已经定好的闹钟
					 Intent iservice = new Intent(LoginActivity.this,
					      ReservationService.class);
					 LoginActivity.this.startService(iservice);
					finish();

				} else if ("1".equals(operaStatus)) {

					Toast.makeText(getApplicationContext(), "登录出错！",
							500).show();

				} else if ("2".equals(operaStatus)) {
					Toast.makeText(getApplicationContext(), "帐号或密码错误！", 500)
					.show();

				} else if ("3".equals(operaStatus)) {

					Toast.makeText(getApplicationContext(), " 帐号未激活！",
							500).show();

				}
				// super.doComplete runs only on the status 100 path, whatever operaStatus was.
				super.doComplete(result);
			} else if (status == 101) {
				Toast.makeText(getApplicationContext(), "通讯异常,请稍后重试！", 500)
						.show();

				System.out.println("内部，用户名或密码错误");
			} else if (status == 102) {
				Toast.makeText(getApplicationContext(), "通讯异常,请稍后重试！", 500)
						.show();

				System.out.println("没有接口权限或接口不存在");

			} else if (status == 103) {
				Toast.makeText(getApplicationContext(), "通讯异常,请稍后重试！", 500)
						.show();

				System.out.println("用户对该接口的当日访问量用完");

			} else {
				Toast.makeText(getApplicationContext(), "通讯异常,请稍后重试！", 500)
						.show();

				System.out.println("验证程序异常 稍后重试");

			}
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

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void findpassword() {
		Intent it = new Intent();
		it.setClass(this, FindPasswordActivity.class);
		startActivity(it);
	}
}
