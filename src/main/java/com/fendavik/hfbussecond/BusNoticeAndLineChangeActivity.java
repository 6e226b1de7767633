/*
 * Lists notice titles one page at a time from a Hessian remote service, for the notice type given
 * in the "lx" extra; "3" and "2" also choose the page title. onCreate sends the first query.
 * Notice_callback's doCall asks for page selectPage of pageSize items, and its doComplete appends
 * the returned rows to noticeData, advances selectPage and redraws through NoticeAdapter. A footer
 * row under the list requests the next page and is removed once the last page has come back.
 * Tapping a data row opens the detail screen with lx and that row's ggid.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrario.cn.apis.util.Utils;
import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusNoticeAndLineChangeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/** ArrayList<HashMap<String, Object>>:存放通知公告的数据队列 **/
	ArrayList<HashMap<String, Object>> noticeData;
	
	/** TextView: 页面标题显示**/
	private TextView titleTextView;
	
	/** 按钮: 返回 **/
	private Button backButton;
	
	/** ListView: 显示通知公告标题 **/
	private ListView notice_listView;
	
	/** LinearLayout: 查看更多 **/
	LinearLayout footView;
	
	/**适配器**/
	private NoticeAdapter mAdapter;
	
	/**
	 * The notice type. It is sent to the service and passed on to the detail screen; values other
	 * than "3" and "2" keep the layout's own title text.
	 */
	private String lx;
	
	/**页码**/
	private int selectPage = 1;
	
	/**页大小**/
	private int pageSize = 6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 means no theme is stored. The theme must be set before setContentView inflates the
		// views.
		int theme = getSharedPreferences("THEME", MODE_PRIVATE).getInt("CURRENT_THEME",  -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_activity);
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		noticeData = new ArrayList<HashMap<String, Object>>() ;
		notice_listView = (ListView)findViewById(R.id.notice_listView);
		notice_listView.setOnItemClickListener(this);
		mAdapter = new NoticeAdapter();
		
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView after an adapter is set.
		footView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_notice_footer, null);
		notice_listView.addFooterView(footView);
		notice_listView.setAdapter(mAdapter);
		
		titleTextView = (TextView) findViewById(R.id.activity_name);
		// This is null if the extra is missing; the title then stays as laid out and null is sent
		// to the service.
		lx = getIntent().getStringExtra("lx");
		if("3".equals(lx)){
			titleTextView.setText("公 交 公 告");
		}else if("2".equals(lx)){
			titleTextView.setText("线 路 变 更");
		}
		Request request = new Request();
		request.query(new Notice_callback(this));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row follows the data rows, so its position equals noticeData.size(). Clicking
		// it asks for selectPage, which moves on only once a page has arrived, so a failed page is
		// asked for again.
		if(position == noticeData.size()){
			Request request = new Request();
			request.query(new Notice_callback(this));
		}else{
			// No header view is added, so a data row's position indexes noticeData directly.
			Intent intent = new Intent(this,BusNoticeAndLineChangeDetailActivity.class);
        	intent.putExtra("lx",lx);
	    	intent.putExtra("ggid",noticeData.get(position).get("ggid").toString());
	    	startActivity(intent);
		}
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
	
		//适配器
		public class NoticeAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				// Counts only the data rows; ListView adds the footer itself, which is why the
				// footer's position equals this count.
				return noticeData.size();
			}
	
			@Override
			public Object getItem(int position) {
				// Returns the position rather than the row's map; nothing shown reads items
				// through this method.
				return position;
			}
	
			@Override
			public long getItemId(int position) {
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {  
			    ViewHolder viewHolder;  
			    if (convertView == null) {  
			        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        convertView = inflater.inflate(R.layout.notice_listview_item, null);  
			        viewHolder = new ViewHolder();  
			        viewHolder.titleTextView = (TextView)convertView.findViewById(R.id.title);
			        viewHolder.linearLayout = (LinearLayout)convertView.findViewById(R.id.change_color);
			        convertView.setTag(viewHolder);  
			    } else {  
			        viewHolder = (ViewHolder) convertView.getTag();  
			    }  
				String noticetitleString = noticeData.get(position).get("title").toString();
				// Titles of 25 characters or more are cut to their first 25 characters plus "...".
				// A 30-character title shows 25 characters followed by "...", and a title of
				// exactly 25 characters also gets "..." appended.
				if(noticetitleString.length() < 25){
					viewHolder.titleTextView.setText(noticetitleString);
				}else{
					noticetitleString = noticetitleString.subSequence(0, 25) + "...";
					viewHolder.titleTextView.setText(noticetitleString);
				}
				
				//设置背景皮肤白天黑夜
				TypedValue typedValue = new TypedValue();
				// getItemId returns the position, so even rows use list_bg2 and odd rows use
				// list_bg1. Both are resolved from the current theme, so the stripes follow the
				// chosen skin.
				if(this.getItemId(position)%2 == 0){
					getTheme().resolveAttribute(R.attr.list_bg2, typedValue, true);
					viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
				}else{
					getTheme().resolveAttribute(R.attr.list_bg1, typedValue, true);
					viewHolder.linearLayout.setBackgroundResource(typedValue.resourceId);
				}
				
				return convertView;
			}  
			
			/**
			 * Holds the row's looked-up views in the recycled view's tag, so findViewById runs
			 * only when a row is first inflated.
			 */
			class ViewHolder {  
				 TextView titleTextView;
				 LinearLayout linearLayout;
			}
		}
		
			
		/**
		 * factory, url_notice, hostname, key and mContext all come from RequestImpl.
		 */
		class Notice_callback extends RequestImpl{
			public Notice_callback(Context context){
				super(context);
			}
			
			@Override
			public Object doCall(){
				// Any failure is caught, and the exception object becomes the return value instead
				// of being thrown.
				Object result = null;
				try{
					UserManagerService um= (UserManagerService) factory.create(UserManagerService.class,url_notice,mContext.get().getClassLoader());
					// Uses selectPage as it stands when the call runs; only doComplete advances
					// it.
					result = um.getGjggxx(hostname,key,url_notice,lx,selectPage,pageSize);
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
				List list = (List<HashMap<String, String>>) map.get("gjggxxList");
				// The result must be a Map with a numeric "status". Only 100 adds rows; 101 to 104
				// show a message, and other codes do nothing.
				int reply=Integer.parseInt(map.get("status").toString());
				if(reply==100){//成功
					if(list != null){
						// The page counter moves on only when a list came back, so an empty or
						// failed reply leaves the same page to be asked for again.
						selectPage++;
						int pageindex = Integer.parseInt(map.get("selectPage").toString());
						int itemCount = Integer.parseInt(map.get("itemCount").toString());
						// pageindex comes from the reply, not from selectPage. With pageSize 6,
						// page 2 and itemCount 12, 12 >= 12 removes the footer; with an itemCount
						// of 13 the footer stays for page 3.
						if(pageSize*pageindex >= itemCount){
							notice_listView.removeFooterView(footView);
						}
						// Each reply row's TITLE and ID become the title and ggid keys that
						// getView and onItemClick read.
						for(int i = 0; i< list.size(); i++){
							HashMap<String, Object> m = new HashMap<String, Object>();
							m.put("title", ((HashMap<String,String>)list.get(i)).get("TITLE"));
							m.put("ggid", ((HashMap<String,String>)list.get(i)).get("ID"));
							noticeData.add(m);
						}
					}
					// Runs after any status-100 reply, even one with no list.
					mAdapter.notifyDataSetChanged();	//数据集变化后,通知adapter
				}else if(reply == 101){//用户名或密码错误
					Utils.toastAlert(BusNoticeAndLineChangeActivity.this, "用户名或密码错误");
				}else if(reply == 102){//没有接口权限或接口不存在
					Utils.toastAlert(BusNoticeAndLineChangeActivity.this, "没有接口权限或接口不存在");
				}else if(reply == 103){//用户对该接口的当日访问量用完
					Utils.toastAlert(BusNoticeAndLineChangeActivity.this, "用户对该接口的当日访问量用完");
				}else if(reply == 104){//验证程序异常 稍后重试
					Utils.toastAlert(BusNoticeAndLineChangeActivity.this, "验证程序异常 稍后重试");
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
