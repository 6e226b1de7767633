/*
 * Lists saved arrival reminders as rows of station, line and direction, each with a checkbox that
 * turns the reminder on or off. Rows come from mApp.getBusDal().getallArrivalreminding() as maps
 * keyed by column name. The adapter reads the ARlist field on every call, so replacing the list
 * and then calling notifyDataSetChanged is how the screen refreshes. A checkbox change rebuilds
 * the row into the shared Constant.arrivalremind, saves it, and starts ArrivalremindService when
 * enabled. Tapping a row opens ArrivalRemindingSettingActivity for a result, and a Setting_Result
 * reply reloads the list.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavik.hfbussecond.commonclass.Arrivalreminding;
import com.fendavik.hfbussecond.service.ArrivalremindService;
import com.fendavik.hfbussecond.util.Constant;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ArrivalRemindingActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
    /**
     * A one-element list, rebuilt on each tap, that carries the chosen row map as an intent extra.
     */
    ArrayList arr;
    private Button btn_back;
    private ListView lv_ar;
    private HFBusSecondApp mApp;
    private List<Map<String,Object>> ARlist;
    private TextView remindTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        //根据ID获取当前保存的默认主题
        int currentTheme = getSharedPreferences("THEME", MODE_PRIVATE).getInt("CURRENT_THEME",-1);
        // -1 means no theme is saved. setTheme runs before super.onCreate and setContentView so
        // the inflated layout uses it.
        if(currentTheme != -1) {
            setTheme(currentTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalcenter_arrivalreminding);

        mApp = (HFBusSecondApp) getApplicationContext();
        ARlist=new ArrayList<Map<String,Object>>();
        // The adapter is attached before the data loads; the empty list above keeps getCount valid
        // until ARlist is replaced from the database below.
        arAdapter = new arrivalremindAdapter();

        btn_back=(Button)findViewById(R.id.btn_arrival_back);
        btn_back.setOnClickListener(this);

        lv_ar = (ListView) findViewById(R.id.lv_arrivelreminding);
        lv_ar.setOnItemClickListener(this);
        lv_ar.setAdapter(arAdapter);

        ARlist = mApp.getBusDal().getallArrivalreminding();
        remindTextView = (TextView) findViewById(R.id.tv_remind);
        // tv_remind is visible only when there are no reminders.
        if(ARlist.isEmpty()){
        	remindTextView.setVisibility(View.VISIBLE);
        }else{
        	remindTextView.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_arrival_back:
                this.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          switch (parent.getId()){
             case R.id.lv_arrivelreminding:        
                 Intent intent = new Intent(this, ArrivalRemindingSettingActivity.class); 
                 arr=new ArrayList();
                 // The row map is wrapped in an ArrayList, which putExtra sends as a Serializable
                 // extra under 'selecteditem'.
                 arr.add(ARlist.get(position));
           
                 intent.putExtra("selecteditem", arr);
   
                 // The answer arrives in onActivityResult, which reloads the rows only for
                 // Setting_Result.
                 startActivityForResult(intent, ArrivalRemindingSettingActivity.Setting_Request);
                 break;
             default:
                break;
         }
    }


    //自定义arrivalremindAdapter类

    arrivalremindAdapter arAdapter;
    public class arrivalremindAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return ARlist.size();
        }

        @Override
        public Object getItem(int position) {
            return ARlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
		public View getView(final int position , View convertView, ViewGroup parent) {
        	ViewHolder viewHolder;             
			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder stored as the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);          
                convertView = inflater.inflate(R.layout.arrivalreminding_listview, null);                 
                viewHolder = new ViewHolder();    
                viewHolder.tvStation=(TextView)convertView.findViewById(R.id.tv_stationname);
                viewHolder.tvLine=(TextView)convertView.findViewById(R.id.tv_linename);
                viewHolder.tvLineDirection=(TextView)convertView.findViewById(R.id.tv_linedirectionname);               	
                viewHolder.cb=(CheckBox)convertView.findViewById(R.id.cb_isremind);
                convertView.setTag(viewHolder);
            } else {
            	viewHolder = (ViewHolder) convertView.getTag();
            }
			
			// Each map needs stationname, linename and linedirection present and non-null, or
			// toString throws.
			viewHolder.tvStation.setText(ARlist.get(position).get("stationname").toString());
			viewHolder.tvLine.setText(ARlist.get(position).get("linename").toString());
			viewHolder.tvLineDirection.setText(ARlist.get(position).get("linedirection").toString());
			
		    // Only the exact string "0" shows unchecked; any other value shows checked. The listener
		    // of the row shown is set after binding, so binding writes nothing.
		    viewHolder.cb.setOnCheckedChangeListener(null);
		    if(ARlist.get(position).get("isreminde").toString().equals("0")){
		    	viewHolder.cb.setChecked(false);
		    }else{
		    	viewHolder.cb.setChecked(true);
		    }
			viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The final parameter captures position, so the listener acts on the row
						// currently bound. convertData replaces Constant.arrivalremind with a new
						// object built from that row's map.
						Constant.arrivalremind = convertData(ARlist.get(position));
						if(isChecked){
				  			Constant.arrivalremind.setIsreminde("1");
				  			
				  			// Enabling a reminder starts ArrivalremindService; disabling only
				  			// saves the flag.
				  			Intent iservice = new Intent(ArrivalRemindingActivity.this, ArrivalremindService.class);
				  			startService(iservice);
				  		}else{
				  			Constant.arrivalremind.setIsreminde("0");
				  		
				  		} 
						// The database is updated first, then the same value is written back into
						// the row map so a later rebind shows the new state without reloading;
						// mApp.isRemind() runs last.
						mApp.getBusDal().updateArrivalreminding(Constant.arrivalremind);
						ARlist.get(position).put("isreminde", Constant.arrivalremind.getIsreminde());
						mApp.isRemind();
					}
					
			});
				
            return convertView;
        }
        

        
        class ViewHolder{
        	TextView tvStation,tvLine,tvLineDirection;
        	CheckBox cb;
        }
     
     
    }
    /**
     * Copies eight string fields from the row map, so every key must be present and non-null or
     * toString throws NullPointerException. The new object is both stored in
     * Constant.arrivalremind and returned.
     */
    private Arrivalreminding convertData(Map<String,Object> maplist){
    	
    	Constant.arrivalremind=new Arrivalreminding();
    	
    	Constant.arrivalremind.setCreatetime(maplist.get("createtime").toString());
    	Constant.arrivalremind.setDistance(maplist.get("distance").toString());
    	Constant.arrivalremind.setIsreminde(maplist.get("isreminde").toString());
    	Constant.arrivalremind.setLinedirection(maplist.get("linedirection").toString());
    	Constant.arrivalremind.setLinename(maplist.get("linename").toString());
    	Constant.arrivalremind.setStationlat(maplist.get("stationlat").toString());
    	Constant.arrivalremind.setStationlon(maplist.get("stationlon").toString());
    	Constant.arrivalremind.setStationname(maplist.get("stationname").toString());
    	
    	return Constant.arrivalremind;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request or result code leaves the list unchanged.
		if ((requestCode == ArrivalRemindingSettingActivity.Setting_Request)
				&& (resultCode == ArrivalRemindingSettingActivity.Setting_Result)) {
			ARlist = mApp.getBusDal().getallArrivalreminding();
		    if(ARlist.isEmpty()){
		    	remindTextView.setVisibility(View.VISIBLE);
		    }else{
		    	remindTextView.setVisibility(View.GONE);
		    }
		    arAdapter.notifyDataSetChanged();
		}
	}
    
    //友盟统计
    @Override
    public void onResume(){    
        super.onResume();
        // Reports this screen to the Umeng analytics agent; it is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
