/*
 * Shows a list of transfer-route results and opens a detail screen for the tapped row. onCreate
 * applies the saved theme, builds list_arrive as a list of string maps and binds it to the
 * ListView through FAAdapter, which reads the same list by position. Taps go to onItemClick, which
 * passes the row number and the list to ChangeLineSchemeDetailActivity. MobclickAgent is told of
 * each resume and pause so analytics sessions follow the screen.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastestArriveActivity extends Activity implements AdapterView.OnItemClickListener{
	ListView lvfastestarrive;
	List<Map<String, Object>> list_arrive;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme id saved under CURRENT_THEME is applied before super.onCreate and
		// setContentView so the layout inflates with it; -1 means none was saved and the default
		// theme stays.
		SharedPreferences pref = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = pref.getInt("CURRENT_THEME", -1);
		if (theme != -1) {
			setTheme(theme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fastestarrive);
		
		// Five rows are built with the same route text; only "num" differs, running 1 to 5 from
		// the loop index.
		list_arrive=new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		for (int i = 0; i <5; i++) {
			map = new HashMap<String, Object>();
				map.put("num", String.valueOf(i + 1));
				map.put("linename", "12路－20路");
				map.put("stationname", "桂花园");
				map.put("busdistance", "24公里");
				map.put("time", "1小时24分钟");
				map.put("walkdistance", "步行1000米");
				map.put("type", "换乘2次");
				list_arrive.add(map);
		}
		lvfastestarrive=(ListView)findViewById(R.id.lvfastestarrive);	
		lvfastestarrive.setOnItemClickListener(FastestArriveActivity.this);
		lvfastestarrive.setAdapter(new FAAdapter());
	}

	/**
	 * Adapter over list_arrive; getCount follows the list size, so the list is filled before
	 * setAdapter.
	 */
	public class FAAdapter extends BaseAdapter {

		@Override
		
		public int getCount() {
			return list_arrive.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; the ViewHolder kept in the
			// tag skips the findViewById lookups on reuse.
			if (convertView == null) {
				LayoutInflater infater = (LayoutInflater) FastestArriveActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infater.inflate(R.layout.arrivedetail,null);
				holder = new ViewHolder();
				holder.num = (TextView) convertView.findViewById(R.id.tvnum);
				holder.linename = (TextView) convertView
						.findViewById(R.id.tvlinename);
				holder.busdistance = (TextView) convertView
						.findViewById(R.id.tvbusdistance);
				holder.time=(TextView)convertView.findViewById(R.id.tvtime);
				holder.walkdistance = (TextView) convertView
						.findViewById(R.id.tvwalkdistance);
				holder.type=(TextView)convertView.findViewById(R.id.tvarrivetype);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.num.setText(list_arrive.get(position).get("num")
					.toString());
			holder.linename.setText(list_arrive.get(position).get("linename")
					.toString());
			// Distance and time get a full-width comma appended so the fields read as one phrase
			// in the row.
			holder.busdistance.setText(list_arrive.get(position)
					.get("busdistance").toString()+"，");
			holder.time.setText(list_arrive.get(position)
					.get("time").toString()+"，");
			holder.walkdistance.setText(list_arrive.get(position)
					.get("walkdistance").toString());
			holder.type.setText(list_arrive.get(position)
					.get("type").toString());
			return convertView;
		}

		class ViewHolder {
			TextView num;
			TextView linename;
			TextView busdistance;
			TextView time;
			TextView walkdistance;
			TextView type;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only lvfastestarrive is handled. num is position+1 to match the row's "num" value, so
		// the first row sends "1"; the whole list goes as the single element of the arrlist extra.
		switch (parent.getId()) {
		case R.id.lvfastestarrive:
			Intent it = new Intent(FastestArriveActivity.this,
					ChangeLineSchemeDetailActivity.class);
			it.putExtra("num", String.valueOf(position+1));
			ArrayList arr = new ArrayList();  
			arr.add(list_arrive);  
			it.putParcelableArrayListExtra("arrlist", arr);
			startActivity(it);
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

}
