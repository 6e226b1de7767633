/*
 * Collects a feedback message and a phone number, rejects either one if it is blank, and sends
 * both with the current user name to a remote user service through an inner request callback.
 * onClick stores the trimmed text in contentString and phonenum, which the callback's doCall reads
 * later, so these fields must be set before the request is queued. doComplete turns the status
 * codes in the reply map into a toast. The back button only finishes the activity.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 意见反馈，改建议
 * 
 */
public class OpinionActivity extends Activity implements OnClickListener {

	private Button backBtn;
	private EditText opinionContentEditText,phoneNumEditText;
	private Button opinionConfirmBtn;
	/**
	 * Written by onClick just before a request is queued and read by Opinion_callback.doCall, so
	 * they hold the values of the last accepted submission.
	 */
	private String contentString,phonenum;
	private HFBusSecondApp mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A saved theme id is applied before setContentView so the inflated views use it; -1 is
		// the default, meaning no theme was saved.
		SharedPreferences sharedata = getSharedPreferences("THEME", MODE_PRIVATE);
		int theme_id = sharedata.getInt("CURRENT_THEME", -1);
		if(theme_id!=-1){
			setTheme(theme_id);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_activity);
		
		mApp = (HFBusSecondApp) getApplicationContext();
		
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		
		opinionConfirmBtn = (Button) findViewById(R.id.opinion_confirm);
		opinionConfirmBtn.setOnClickListener(this);
		
		opinionContentEditText = (EditText) findViewById(R.id.edit_content);
		phoneNumEditText = (EditText) findViewById(R.id.phonenum_edit);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			
		case R.id.opinion_confirm:
			contentString = opinionContentEditText.getText().toString().trim();
			phonenum = phoneNumEditText.getText().toString().trim();
			// Both inputs are trimmed first, so a field of only spaces counts as empty and shows a
			// prompt instead of sending.
			if("".equals(contentString)){
				Toast.makeText(this, "请输入您的意见！", Toast.LENGTH_SHORT).show();
			}else if("".equals(phonenum)){
				Toast.makeText(this, "请输入您的手机号码！", Toast.LENGTH_SHORT).show();
		    }else{
				Request request = new Request();
			    request.query(new Opinion_callback(this));
			}
			break;
			
        default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class Opinion_callback extends RequestImpl {
		
		public Opinion_callback(Context context){
			super(context);
		}
		
		@Override
		public Object doCall() {
			String useridString = mApp.getUserName();
			String isreString = "";
			// The flag sent with the user id is "0" for an empty user name and "1" for any other
			// name; for example, a logged-out user sends user id "" with flag "0".
			if("".equals(useridString)){
				isreString = "0";
			}else{
				isreString = "1";
			}
			try {
				UserManagerService userservice = (UserManagerService) factory.create(UserManagerService.class,
						url_yjcx, mContext.get().getClassLoader());
				return userservice.addGjmessage(hostname, key, url_yjcx, "1",contentString, phonenum,useridString,isreString);
			} catch (Exception e) {
				System.out.println(e.toString());
				return e;
			}
		}
		
		@Override
		public void doComplete(Object retData) {
			Map map = (Map) retData;
			System.out.println("map"+map);
			int status = Integer.parseInt(map.get("status").toString());
			int operastatus = Integer.parseInt(map.get("operastatus").toString());
			// Status 100 means the request went through. Then operastatus 200 shows the saved
			// toast, 201 shows the failure toast, and any other operastatus shows nothing. Any
			// status other than 100 shows the retry toast.
			if(status==100){
				if(operastatus==200){
					Toast.makeText(OpinionActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}else if(operastatus==201){
					Toast.makeText(OpinionActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(OpinionActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			super.doComplete(retData);
		}
		
		@Override
		public void doTimeout() {
			super.doTimeout();
		}
		
		@Override
		public void doError(Exception e) {
			super.doError(e);
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}

}
