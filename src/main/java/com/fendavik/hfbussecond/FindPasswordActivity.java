/*
 * Resets a user's password after an SMS check. Tapping get_verification makes a six-digit code,
 * remembers it with the phone number and sends it through SendSms_callback; tapping register_ok
 * validates the form, compares the typed code and phone with those remembered, then sends the
 * reset through Findpassword_callback. Both callbacks read the activity's un, ph, pw and
 * verification fields when they run, so those fields are set before the request is made. A code
 * must be requested first, because verificationCode starts empty and an empty code is refused.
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

public class FindPasswordActivity extends Activity implements OnClickListener
{

	private EditText reg_username, reg_phonenumber, reg_password, reg_repassword, reg_verification;

	private Button register_ok, register_cancel, backButton, getVerification;

	/**
	 * Form values copied on click for the callbacks to send; ph is rewritten by both the code
	 * button and the confirm button.
	 */
	private String un, ph;
	private String pw;
	/**
	 * verification holds the full SMS text; verificationCode and verificationPhone record the last
	 * code issued and the number it went to.
	 */
	private String verification = "";
	private String verificationCode = "";
	private String verificationPhone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Saved theme applied before super.onCreate so the layout inflates with it; -1 means none
		// was saved.
		SharedPreferences pref = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = pref.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpassword_activity);
		register_ok = (Button) findViewById(R.id.register_ok);
		register_cancel = (Button) findViewById(R.id.register_cancel);
		register_ok.setOnClickListener(this);
		register_cancel.setOnClickListener(this);
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_phonenumber = (EditText) findViewById(R.id.reg_phonenumber);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_repassword = (EditText) findViewById(R.id.reg_repassword);
		reg_verification = (EditText) findViewById(R.id.reg_verification);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		getVerification = (Button) findViewById(R.id.get_verification);
		getVerification.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getVerification.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.get_verification://获取验证码
			ph = reg_phonenumber.getText().toString().trim();
			// Only the length is checked here: 11 characters after trimming.
			if (ph.length() != 11)
			{
				Toast.makeText(FindPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(FindPasswordActivity.this, "正在获取验证码", Toast.LENGTH_SHORT).show();
			// Each of six draws picks one of ten digits, so leading zeros stay, e.g. indexes
			// 0,4,1,9,9,2 give "041992".
			String src = "0123456789";
			String result = "";
			SecureRandom random = new SecureRandom();
			for (int i = 0; i < 6; i++)
			{
				int index = random.nextInt(src.length());
				result = result + src.charAt(index);
			}
			verificationCode = result;
			// Recording the phone ties the code to this number; changing the number before
			// confirming makes the check fail.
			verificationPhone = ph;
			verification = "尊敬的用户你好，你正在操作的是合肥公交短信服务，验证码为" + result + "，若不是本人操作请忽略！【合肥掌上公交】";
			//发送验证码短信
			Request request = new Request();
			request.queryFirst(new SendSms_callback(this));	
			break;
		case R.id.register_cancel:
			finish();
			break;
		case R.id.register_ok:
			un = reg_username.getText().toString().trim();
			ph = reg_phonenumber.getText().toString().trim();
			pw = reg_password.getText().toString().trim();
			String verification_input = reg_verification.getText().toString().trim();
			String rp = reg_repassword.getText().toString().trim();
			// Checks run in a fixed order and stop at the first failure with a toast: empty
			// fields, password mismatch, Chinese in the account, account length 4 to 20, password
			// at least 6, phone of 11 characters, then the code.
			if ("".equals(un) || "".equals(ph) || "".equals(pw) || "".equals(rp))
			{// 用户名、手机号、密码、确认密码不能为空
				Toast.makeText(FindPasswordActivity.this, "帐号、手机号、密码、确认密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!pw.equals(rp))
			{// 两次输入的密码不一致
				Toast.makeText(FindPasswordActivity.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			if (Constants.isChinese(un))
			{
				Toast.makeText(FindPasswordActivity.this, "帐号不能包含汉字", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!(un.length() >= 4 && un.length() <= 20))
			{
				Toast.makeText(FindPasswordActivity.this, "帐号长度应该在4-20之间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (pw.length() < 6)
			{
				Toast.makeText(FindPasswordActivity.this, "密码长度应该在6-20之间", Toast.LENGTH_SHORT).show();
				return;
			}
			if (ph.length() != 11)
			{
				Toast.makeText(FindPasswordActivity.this, "手机号必须是11位", Toast.LENGTH_SHORT).show();
				return;
			}
			// Passes only when a code was issued, the typed code equals it, and the phone is the
			// one the code was sent to.
			if ("".equals(verificationCode) || !verification_input.equals(verificationCode) || !ph.equals(verificationPhone))
			{
				Toast.makeText(FindPasswordActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
				return;
			}
			Request request_findpassword = new Request();
			request_findpassword.query(new Findpassword_callback(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the reset request; doCall makes the remote call and doComplete reads the reply map.
	 */
	class Findpassword_callback extends RequestImpl
	{

		public Findpassword_callback(Context context)
		{
			super(context);
		}

		@Override
		public Object doCall()
		{
			try
			{
				// This proxy is built against url_yhxx, while the SMS callback uses
				// url_verification; both use the shared factory and the context's class loader.
				UserManagerService proxy = ((UserManagerService) factory.create(UserManagerService.class, url_yhxx,
						mContext.get().getClassLoader()));
				return proxy.resetUserPassword(hostname, key, url_verification, un, ph, pw);
			} catch (Exception ex)
			{
				return ex;
			}
		}

		@Override
		public void doComplete(Object result)
		{
			Map<String, Object> status = (Map<String, Object>) result;
			System.out.println("修改密码返回状态:" + status);
			// status 100 means the call itself went through; only then is operaStatus read, where
			// "0" shows success and closes the screen and "1" reports that account and phone don't
			// match.
			if (Integer.parseInt(status.get("status").toString()) != 100)
			{
				Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
				System.out.println("验证程序异常 稍后重试");
			} else
			{
				String operaStatus = status.get("operaStatus").toString();
				if ("0".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "修改密码成功！", 500).show();
					FindPasswordActivity.this.finish();
				} else if ("1".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "用户名和手机号不符！", 500).show();
				}
				super.doComplete(result);
			}
		}

		@Override
		public void doTimeout()
		{
			super.doTimeout();
		}

		@Override
		public void doError(Exception e)
		{
			super.doError(e);
			System.out.println(e.toString());
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the SMS text built in onClick to the number in ph.
	 */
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
			// status is checked first: only 100 goes on to operastatus, where "00" means the code
			// was sent. Every other operastatus, and statuses 101, 103 and the rest, log their own
			// reason but show the same generic toast.
			int statusCode = Integer.parseInt(status.get("status").toString());
			if (statusCode == 100)
			{
				// "200" is the fallback when the reply has no operastatus, so a missing key ends
				// in the generic error branch.
				String operaStatus = "200";
				if (status.get("operastatus") != null)
				{
					operaStatus = status.get("operastatus").toString();
				}
				if ("00".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "验证码已成功发送！", 500).show();
				} else if ("02".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("密码错误");
				} else if ("07".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("企业id无效");
				} else if ("10".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("余额不足");
				} else if ("11".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("未知错误");
				} else if ("99".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("服务器接受失败");
				} else if ("200".equals(operaStatus))
				{
					Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
					System.out.println("程序异常 ");
				}
				super.doComplete(result);
			} else if (statusCode == 101)
			{
				Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
				System.out.println("用户名或密码错误");
			} else if (statusCode == 102)
			{
				Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
				System.out.println("没有接口权限或接口不存在");
			} else if (statusCode == 103)
			{
				Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
				System.out.println("用户对该接口的当日访问量用完");
			} else
			{
				Toast.makeText(getApplicationContext(), "通讯异常！", 500).show();
				System.out.println("验证程序异常 稍后重试");
			}
		}

		@Override
		public void doTimeout()
		{
			super.doTimeout();
		}

		@Override
		public void doError(Exception e)
		{
			super.doError(e);
			System.out.println(e.toString());
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}

}
