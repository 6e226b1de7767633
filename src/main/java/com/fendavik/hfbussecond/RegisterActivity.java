/*
 * Registers a user in two rounds: the verification button makes a six-digit code on the device and
 * asks the server to text it to the phone, and OK checks the form locally before sending account,
 * password and phone to the server. Both calls go through Request, which runs each callback's
 * doCall on a worker thread and doComplete or doError on the main thread. doCall reads the
 * activity fields un, pw, ph and verification when it runs, so they are set before each request
 * starts.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.util.Constants;

import java.security.SecureRandom;
import java.util.Map;

/**
 * 注册：短信验证码在本机生成并发送到手机，校验后向服务器注册
 */
public class RegisterActivity extends Activity implements OnClickListener
{

	private EditText reg_username, reg_phonenumber, reg_password, reg_repassword, reg_verification;

	private String un, ph, pw;
	private String verification = "";
	/**
	 * Both stay empty until a code is sent, and the OK check rejects an empty code, so a code must
	 * be requested first.
	 */
	private String verificationCode = "";
	private String verificationPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Applied before super.onCreate and setContentView so the views are inflated with it; -1
		// means no theme was saved.
		SharedPreferences pref = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = pref.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_phonenumber = (EditText) findViewById(R.id.reg_phonenumber);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_repassword = (EditText) findViewById(R.id.reg_repassword);
		reg_verification = (EditText) findViewById(R.id.reg_verification);
		findViewById(R.id.register_ok).setOnClickListener(this);
		findViewById(R.id.register_cancel).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		Button getVerification = (Button) findViewById(R.id.get_verification);
		getVerification.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getVerification.setOnClickListener(this);
	}

	private void toast(String text)
	{
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
		case R.id.register_cancel:
			finish();
			break;
		case R.id.get_verification://获取验证码
			ph = reg_phonenumber.getText().toString().trim();
			// Only the length is checked here.
			if (ph.length() != 11)
			{
				toast("请输入正确的手机号");
				return;
			}
			toast("正在获取验证码");
			// Each pass appends one digit from 0 to 9, so the code is always six characters and
			// may start with 0.
			SecureRandom random = new SecureRandom();
			verificationCode = "";
			for (int i = 0; i < 6; i++)
			{
				verificationCode = verificationCode + random.nextInt(10);
			}
			// Remembers the number the code went to, so the code cannot be used after the phone
			// field is changed.
			verificationPhone = ph;
			verification = "尊敬的用户你好，你正在注册合肥公交，验证码为" + verificationCode + "，若不是本人操作请忽略！【合肥掌上公交】";
			// queryFirst shows no progress; doCall sends the text in verification to the number in
			// ph.
			new Request().queryFirst(new SendSms_callback(this));
			break;
		case R.id.register_ok:
			un = reg_username.getText().toString().trim();
			ph = reg_phonenumber.getText().toString().trim();
			pw = reg_password.getText().toString().trim();
			String rp = reg_repassword.getText().toString().trim();
			// Checks run in order and only the first failure is shown, e.g. a three-character
			// account with mismatched passwords reports the mismatch.
			if ("".equals(un) || "".equals(ph) || "".equals(pw) || "".equals(rp))
			{
				toast("帐号、手机号、密码、确认密码不能为空");
			} else if (!pw.equals(rp))
			{
				toast("两次输入密码不一致");
			} else if (Constants.isChinese(un))
			{
				toast("帐号不能包含汉字");
			} else if (!(un.length() >= 4 && un.length() <= 20))
			{
				toast("帐号长度应该在4-20之间");
			} else if (pw.length() < 6)
			{
				toast("密码长度应该在6-20之间");
			} else if (ph.length() != 11)
			{
				toast("手机号必须是11位");
			} else if ("".equals(verificationCode)
					|| !reg_verification.getText().toString().trim().equals(verificationCode)
					|| !ph.equals(verificationPhone))
			{
				// Reached when no code was sent, the typed code differs, or the phone field no
				// longer equals the number the code was sent to.
				toast("验证码错误");
			} else
			{
				new Request().query(new Register_callback(this));
			}
			break;
		default:
			break;
		}
	}

	class Register_callback extends RequestImpl
	{

		public Register_callback(Context context)
		{
			super(context);
		}

		@Override
		public Object doCall()
		{
			try
			{
				// Exceptions are returned rather than thrown, so Request passes them to doTimeout
				// or doError.
				UserManagerService proxy = ((UserManagerService) factory.create(UserManagerService.class, url_yhxx,
						mContext.get().getClassLoader()));
				return proxy.registerUser(hostname, key, url_yhxx, un, pw, ph);
			} catch (Exception ex)
			{
				return ex;
			}
		}

		@Override
		public void doComplete(Object result)
		{
			super.doComplete(result);
			Map<String, Object> status = (Map<String, Object>) result;
			// A status other than 100 is reported as a communication failure; with 100,
			// operaStatus 0 means created and any other value means the account is taken.
			if (Integer.parseInt(status.get("status").toString()) != 100)
			{
				toast("通讯异常！");
			} else if ("0".equals(status.get("operaStatus").toString()))
			{
				toast("注册成功！");
				RegisterActivity.this.finish();
			} else
			{
				toast("该帐号已被注册！");
			}
		}

		@Override
		public void doError(Exception e)
		{
			super.doError(e);
			toast("发送请求失败,请重试!");
		}
	}

	class SendSms_callback extends RequestImpl
	{

		public SendSms_callback(Context context)
		{
			super(context);
		}

		@Override
		public Object doCall()
		{
			try
			{
				UserManagerService userService = ((UserManagerService) factory.create(UserManagerService.class,
						url_verification, mContext.get().getClassLoader()));
				return userService.sendSms(hostname, key, url_verification, ph, verification);
			} catch (Exception ex)
			{
				return ex;
			}
		}

		@Override
		public void doComplete(Object result)
		{
			Map<String, Object> status = (Map<String, Object>) result;
			// Needs status 100 and operastatus 00; String.valueOf turns a missing operastatus into
			// the text null, which fails the check.
			if ("100".equals(status.get("status").toString()) && "00".equals(String.valueOf(status.get("operastatus"))))
			{
				toast("验证码已成功发送！");
			} else
			{
				toast("通讯异常！");
			}
		}

		@Override
		public void doError(Exception e)
		{
			super.doError(e);
			toast("发送请求失败,请重试!");
		}
	}

}
