/*
 * Shows one notice's title, content and date, fetched by ggid from the same remote service; lx
 * only chooses the page title. onCreate reads both extras and sends a single query.
 * NoticeDetail_callback's doCall calls getGjggxxById, and its doComplete fills the three text
 * views from the first entry in "ggList".
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrario.cn.apis.util.Utils;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusNoticeAndLineChangeDetailActivity extends Activity implements View.OnClickListener{
	
	/** TextView: 通告标题**/
	private TextView titleTextView;
	
	/** 按钮: 返回 **/
	private Button backButton;
	
	/**TextView：页面标题显示**/
	private TextView pageTitleTextView;
	
	/**TextView：通告内容**/
	private TextView contentTextView;
	
	/**TextView：通告日期**/
	private TextView dateTextView;
	
	private String ggid;
	
	private String lx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getSharedPreferences("THEME", MODE_PRIVATE).getInt("CURRENT_THEME",  -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_detail_activity);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		titleTextView = (TextView)findViewById(R.id.title);
		contentTextView = (TextView)findViewById(R.id.content);
		dateTextView = (TextView)findViewById(R.id.date);

		pageTitleTextView = (TextView) findViewById(R.id.activity_name);
		
		// The notice id is passed to the service unchanged, or as null if the extra is missing.
		ggid = getIntent().getStringExtra("ggid");
		lx = getIntent().getStringExtra("lx");
		
		if("3".equals(lx)){
			pageTitleTextView.setText("公 交 公 告");
		}else if("2".equals(lx)){
			pageTitleTextView.setText("线 路 变 更");
		}
		Request request = new Request();
		request.query(new NoticeDetail_callback(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			default:
				break;
			}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	class NoticeDetail_callback extends RequestImpl{
		public NoticeDetail_callback(Context context){
			super(context);
		}
		
		@Override
		public Object doCall(){
			Object result = null;
			try{
				UserManagerService um= (UserManagerService) factory.create(UserManagerService.class,url_notice,mContext.get().getClassLoader());
				result = um.getGjggxxById(hostname,key,url_notice,ggid);
			}catch(Exception e) {
				System.out.println(e.toString());
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result){
			super.doComplete(result);
	
			Map map = (Map) result;
			List list = (List<HashMap<String, String>>) map.get("ggList");
			// Needs a Map with a numeric "status". Only 100 fills the fields; 101 to 104 show a
			// message.
			int reply=Integer.parseInt(map.get("status").toString());
			if(reply==100){//成功
				// Only the first entry is read, so a reply that has a list must hold at least one
				// entry.
				if(list != null){
					// Each field is set only when present, so a missing one keeps the layout's
					// text.
					if(((HashMap<String,String>)list.get(0)).get("TITLE")!=null){
						titleTextView.setText(((HashMap<String,String>)list.get(0)).get("TITLE").toString());
					}
					if(((HashMap<String,String>)list.get(0)).get("CONTENT")!=null){
						contentTextView.setText(((HashMap<String,String>)list.get(0)).get("CONTENT").toString());
					}
					if(((HashMap<String,String>)list.get(0)).get("CREATE_DATE")!=null){
						// Keeps the first 10 characters, so a value shaped like yyyy-MM-dd
						// HH:mm:ss shows only yyyy-MM-dd. A value shorter than 10 characters
						// throws StringIndexOutOfBoundsException.
						String dateString = ((HashMap<String,String>)list.get(0)).get("CREATE_DATE").toString().substring(0, 10);
						dateTextView.setText(dateString);
					}
				}
			}else if(reply == 101){//用户名或密码错误
				Utils.toastAlert(BusNoticeAndLineChangeDetailActivity.this, "用户名或密码错误");
			}else if(reply == 102){//没有接口权限或接口不存在
				Utils.toastAlert(BusNoticeAndLineChangeDetailActivity.this, "没有接口权限或接口不存在");
			}else if(reply == 103){//用户对该接口的当日访问量用完
				Utils.toastAlert(BusNoticeAndLineChangeDetailActivity.this, "用户对该接口的当日访问量用完");
			}else if(reply == 104){//验证程序异常 稍后重试
				Utils.toastAlert(BusNoticeAndLineChangeDetailActivity.this, "验证程序异常 稍后重试");
			}	
	}
		
		@Override
		public void doTimeout(){
		super.doTimeout();
		}
		
		@Override
		public void doError(Exception e){
			super.doError(e);
			// Shows a retry message through the callback's own context.
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}
	}
}
