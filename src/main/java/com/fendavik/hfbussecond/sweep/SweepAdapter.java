/*
 * Binds NearlyLineModel rows to the sweep_item layout, showing either a line's up-direction or
 * down-direction fields as chosen by each row's isup flag. The data list and the favorite-name
 * list are the caller's own objects, so the caller's changes show on the next redraw. A row whose
 * line name matches a favorite, while the app reports a non-empty user name, gets themed favorite
 * styling and a visible favorite icon. When the down-direction line name is empty or null, the
 * adapter sends message 1 to the supplied Handler.
 */
package com.fendavik.hfbussecond.sweep;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendavik.hfbussecond.HFBusSecondApp;
import com.fendavik.hfbussecond.R;
import com.fendavik.hfbussecond.model.NearlyLineModel;

import java.util.ArrayList;
import java.util.List;

public class SweepAdapter extends BaseAdapter {
	List<NearlyLineModel> data=new ArrayList<NearlyLineModel>();
	Activity context;
	LayoutInflater inflater;
	SweepCallback sweepcall;
	private int SWEEP_HIDE_POS=-1;
	private Handler mHandler;
	private HFBusSecondApp mApp;
	List<String> favoriteLineNameList=new ArrayList<String>();
	
	/**
	 * The application context must be an HFBusSecondApp, or the cast throws ClassCastException.
	 */
	public SweepAdapter(Activity context,List<NearlyLineModel> data,SweepCallback sweepcall,Handler mHandler,List favoriteLineNameList){
		super();
		this.context=context;
		this.data=data;
		inflater=LayoutInflater.from(context);
		this.sweepcall=sweepcall;
		this.mHandler=mHandler;
		this.favoriteLineNameList=favoriteLineNameList;
		mApp = (HFBusSecondApp) this.context.getApplicationContext();
	}
	public void setSws(int pos)
	{
		this.SWEEP_HIDE_POS=pos;
	}
	/**
	 * Flips which direction the row shows; the list redraws only when the caller notifies the
	 * adapter afterwards.
	 */
	public void update(int pos) {
		if(data.get(pos).isup){
			data.get(pos).isup=false;
		}else{
			data.get(pos).isup=true;
		}
	}
	public class ViewHolder{
		//左右滑动控制独立背景部分
		RelativeLayout background;
		TextView line_num;
		TextView station_name;
		TextView station_end;
		TextView station_num;
		TextView textView2;		
		ImageView favorite_btn;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled: the holder caches the child lookups on the first inflate and is read
		// back from the tag on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.sweep_item, null);
			holder.line_num=(TextView)convertView.findViewById(R.id.line_num);
			holder.station_name=(TextView)convertView.findViewById(R.id.station_name);
			holder.station_end=(TextView)convertView.findViewById(R.id.station_end);
			holder.station_num=(TextView)convertView.findViewById(R.id.station_num);
			holder.textView2=(TextView)convertView.findViewById(R.id.textView2);
			holder.favorite_btn = (ImageView)convertView.findViewById(R.id.favorite_btn);
			holder.background = (RelativeLayout)convertView.findViewById(R.id.sweep_item_background);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Boolean isFavorite = false;
		// A null user name also passes this check, because "".equals(null) is false.
		if(!"".equals(mApp.getUserName())){
			// The scan continues after a match, so duplicate names in the list make no difference.
			for (int i = 0; i < favoriteLineNameList.size(); i++) {
				if(data.get(position).line_name.equals(favoriteLineNameList.get(i))) {
	        		isFavorite = true;
	        	}
			}
		}
		
		// One TypedValue is reused: each resourceId is read right after its own resolveAttribute
		// call, before the next call overwrites it.
		TypedValue typedValue = new TypedValue();
		// Both branches set the background, text colour and icon visibility, so a recycled view
		// never keeps a previous row's favorite styling.
		if(isFavorite){
			context.getTheme().resolveAttribute(R.attr.sweep_item_bg_favir_btn, typedValue , true);
			holder.background.setBackgroundResource(typedValue.resourceId);
			context.getTheme().resolveAttribute(R.attr.sweep_item_station_end_fav, typedValue, true);
			holder.station_end.setTextColor(context.getResources().getColor(typedValue.resourceId));
			holder.favorite_btn.setVisibility(View.VISIBLE);
		}else{
			context.getTheme().resolveAttribute(R.attr.sweep_item_bg_btn, typedValue , true);
			holder.background.setBackgroundResource(typedValue.resourceId);
			context.getTheme().resolveAttribute(R.attr.sweep_item_station_end, typedValue, true);
			holder.station_end.setTextColor(context.getResources().getColor(typedValue.resourceId));
			holder.favorite_btn.setVisibility(View.GONE);
		}
		if(data.get(position).isup){
			holder.line_num.setText(data.get(position).line_name);
			holder.station_name.setText(data.get(position).recent_statione_name);
			holder.station_end.setText(data.get(position).end_statione_name);
			if(data.get(position).havebus){
				holder.station_num.setVisibility(View.VISIBLE);
				holder.station_num.setText(data.get(position).differ_statione);
				holder.textView2.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the count's layout space, so the other texts do not shift when
				// no bus is coming.
				holder.station_num.setVisibility(View.INVISIBLE);
				holder.textView2.setVisibility(View.INVISIBLE);
			}
		} else {
			// The null check comes after equals, which is harmless because "".equals(null) returns
			// false.
			if (!"".equals(data.get(position).line_name_down) && data.get(position).line_name_down!=null) {
				holder.line_num.setText(data.get(position).line_name_down);
				holder.station_name.setText(data.get(position).recent_statione_name_down);
				holder.station_end.setText(data.get(position).end_statione_name_down);
				if(data.get(position).havebus_down){
					holder.station_num.setVisibility(View.VISIBLE);
					holder.station_num.setText(data.get(position).differ_statione_down);
					holder.textView2.setVisibility(View.VISIBLE);
				}else{
					holder.station_num.setVisibility(View.INVISIBLE);
					holder.textView2.setVisibility(View.INVISIBLE);
				}
			} else {
				// On this path no text is set, so a recycled view keeps the texts it last showed.
				mHandler.sendEmptyMessage(1);
			}

		}
		return convertView;
	}

}
