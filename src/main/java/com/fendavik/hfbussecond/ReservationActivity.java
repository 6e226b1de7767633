/*
 * Shows the user's saved reminders from a remote service in a list and lets the user add, edit,
 * toggle or delete them. onCreate and onActivityResult both start from an empty reservationData
 * and queue getOrder, whose doComplete appends one ReservationModel per returned map and refreshes
 * ReservationAdapter. Tapping a row or the add button opens ReservationDetailActivity, and a
 * RESULT_OK from it reloads the list. The row button and the long-press dialog pass no arguments
 * to their requests: they first store updateIndex, orderId and QY, or deleteIndex, in fields that
 * updateOrder and deleteOrder then read.
 */
package com.fendavik.hfbussecond;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavik.hfbussecond.hessianserver.Request;
import com.fendavik.hfbussecond.hessianserver.RequestImpl;
import com.fendavik.hfbussecond.hessianserver.UserManagerService;
import com.fendavik.hfbussecond.model.ReservationModel;
import com.fendavik.hfbussecond.util.DialogPrompt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	private RelativeLayout addReservationBtn;

	private Button backBtn;

	/**
	 * Reads reservationData directly, so every change to that list must be followed by
	 * notifyDataSetChanged to show up.
	 */
	private ReservationAdapter reservationAdapter;

	/**
	 * Filled only by getOrder.doComplete, which appends, so callers clear it before reloading or
	 * rows would be doubled; updateIndex and deleteIndex are positions in this list.
	 */
	List<ReservationModel> reservationData;

	ListView reservationListView;

	private HFBusSecondApp mApp;

	/**
	 * QY, orderId and updateIndex are written by a row's button just before updateOrder is queued;
	 * updateOrder sends orderId and QY and writes QY back to the row at updateIndex.
	 */
	String QY = "";

	String orderId = "";

	int updateIndex;

	/**
	 * Request code used for both adding and editing; onActivityResult does not check it, so any
	 * RESULT_OK return reloads the list.
	 */
	public static int CHANGE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme SettingActivity saves under THEME/CURRENT_THEME has to be set before
		// setContentView builds the views; -1 means no theme has been saved, and the default theme
		// is kept.
		SharedPreferences settings = getSharedPreferences("THEME", Context.MODE_PRIVATE);
		int theme = settings.getInt("CURRENT_THEME", -1);
		if (theme != -1)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_activity);

		mApp = (HFBusSecondApp) getApplicationContext();

		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		addReservationBtn = (RelativeLayout) findViewById(R.id.add_reservation);
		addReservationBtn.setOnClickListener(this);

		reservationData = new ArrayList<ReservationModel>();

		reservationListView = (ListView) findViewById(R.id.reservation_list);
		reservationListView.setOnItemClickListener(this);
		reservationListView.setOnItemLongClickListener(this);
		reservationAdapter = new ReservationAdapter();
		reservationListView.setAdapter(reservationAdapter);
		reservationAdapter.notifyDataSetChanged();
		// Starts the first load; the list stays empty until getOrder.doComplete appends the
		// returned rows.
		Request request = new Request();
		request.query(new getOrder(this));
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.add_reservation:
			Intent intent = new Intent(this, ReservationDetailActivity.class);
			startActivityForResult(intent, CHANGE);
			break;
		default:
			break;
		}
	}

	/**
	 * Position of the row last long-pressed; deleteOrder reads it both when sending the ID and
	 * when removing the row on success.
	 */
	private int  deleteIndex;
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		deleteIndex = position;
		deleteDialog();
		// consume the long press so the item click does not fire as well
		return true;
	}

	/**
	 * Builds a two-button confirmation in which only the positive button sends the delete; the
	 * negative one just closes the dialog.
	 */
	private void deleteDialog(){
		DialogPrompt.Builder customBuilder = new DialogPrompt.Builder(this);
		customBuilder
				.setMessage("是否删除该预约提醒？")
				.setNegativeButton("稍后再说",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setPositiveButton("确定删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								Request request = new Request();
								// The request carries no arguments; deleteOrder picks the row
								// through deleteIndex.
								request.query(new deleteOrder(ReservationActivity.this));
							}
						});

		customBuilder.create().show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes every field the edit screen needs under fixed extra keys, which
		// ReservationDetailActivity has to read with the same spelling, such as staionname;
		// isupdate is only put here, not on the add path in onClick.
		Intent intent = new Intent(this, ReservationDetailActivity.class);
		intent.putExtra("isupdate", true);
		intent.putExtra("distance", reservationData.get(position).TQTX);
		intent.putExtra("staionname", reservationData.get(position).CZMC);
		intent.putExtra("time", reservationData.get(position).SJ);
		intent.putExtra("fangxiang", reservationData.get(position).XXFX);
		intent.putExtra("fx", reservationData.get(position).FX);
		intent.putExtra("xingqi", reservationData.get(position).XQ);
		intent.putExtra("linename", reservationData.get(position).XLMC);
		intent.putExtra("id", reservationData.get(position).ID);
		// isopen is true only when the row's QY is exactly "1"; any other value, such as "0",
		// gives false.
		boolean isopen = false;
		if (reservationData.get(position).QY.equals("1")) {
			isopen = true;
		} else {
			isopen = false;
		}

		intent.putExtra("isopen", isopen);

		startActivityForResult(intent, CHANGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Clearing first matters because getOrder appends to reservationData; the notify right
			// after it shows an empty list until the reply refills it.
			reservationData.clear();
			Request request = new Request();
			request.query(new getOrder(this));
			reservationAdapter.notifyDataSetChanged();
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

	/**
	 * Adapter over reservationData; getItem and getItemId both return the position, so callers
	 * work with positions and read rows from reservationData themselves.
	 */
	public class ReservationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return reservationData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups
			// happen only when a row is first inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.reservation_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tixing = (TextView) convertView
						.findViewById(R.id.tixing);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.fangxiang = (TextView) convertView
						.findViewById(R.id.fangxiang);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.line = (TextView) convertView.findViewById(R.id.line_name);
				viewHolder.startOrStopBtn = (Button) convertView.findViewById(R.id.reservation_listitem_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tixing.setText(reservationData.get(position).CZMC + reservationData.get(position).TQTX + "站提醒");
			viewHolder.time.setText(reservationData.get(position).SJ);
			// XXFX is split on any of '-', ',' or '>' and the first and fourth pieces are shown;
			// for example "A,x-y>B" gives A, x, y, B and shows A到B. A value that splits into fewer
			// than four pieces throws here.
			String[] XXFX = reservationData.get(position).XXFX.split("[-,>]");
			viewHolder.fangxiang.setText(XXFX[0] + "到" + XXFX[3]);
			// Drops the last character of XLMC, so "12路" becomes "12"; an empty XLMC throws
			// because the end index would be -1.
			String linenameString = reservationData.get(position).XLMC.substring(0, reservationData.get(position).XLMC.length() - 1);
			viewHolder.line.setText(linenameString);
			// XQ is a ;-separated list of days: "1;3;5" is shown as 周1,周3,周5, while exactly seven
			// entries are shown as 每天. An empty XQ yields one empty entry and shows just 周.
			String[] XQ = reservationData.get(position).XQ.split(";");
			if (XQ.length != 7) {
				String dateString = "";
				for (int n = 0; n < XQ.length; n ++) {
					if (n + 1 < XQ.length) {
						dateString = dateString + "周" + XQ[n] + ",";
					} else {
						dateString = dateString + "周" + XQ[n];
					}
				}
				viewHolder.date.setText(dateString);
			} else {
				viewHolder.date.setText("每天");
			}
			
			// The button's look and label follow QY: "1" shows the stop button, and any other
			// value shows the start button.
			if ("1".equals(reservationData.get(position).QY)) {
				viewHolder.startOrStopBtn.setBackgroundResource(R.drawable.reservation_listitem_stop_btn);
				viewHolder.startOrStopBtn.setText("停用");
			} else {
				viewHolder.startOrStopBtn.setBackgroundResource(R.drawable.reservation_listitem_start_btn);
				viewHolder.startOrStopBtn.setText("启用");
			}
			// The listener is set again on every bind so that a recycled button acts on the row
			// now at this position, not the one it first showed.
			viewHolder.startOrStopBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateIndex = position;
							orderId = reservationData.get(position).ID;
							// Sends the opposite of the current QY: "1" becomes "0", and anything
							// else becomes "1".
							if ("1".equals(reservationData.get(position).QY)) {
								QY = "0";
							} else {
								QY = "1";
							}
							Request request = new Request();
							request.query(new updateOrder(ReservationActivity.this));
						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView tixing;
			TextView time;
			TextView fangxiang;
			TextView date;
			TextView line;
			Button startOrStopBtn;
		}
	}

	/**
	 * Loads the reminders for mApp's user name; doCall returns any exception as the result object
	 * instead of throwing it.
	 */
	class getOrder extends RequestImpl {

		public getOrder(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			super.doCall();
			Object result = null;
			try {
				// 创建远程方法代理对象
				UserManagerService userManagerService = (UserManagerService) factory.create(
						UserManagerService.class, url_yhxx, mContext.get()
								.getClassLoader());
				result = userManagerService.getGjcgz(hostname, key, url_yhxx,
						mApp.getUserName(), null, null, null, null, null);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result) {
			super.doComplete(result);
			Map map = (Map) result;
			// Only status 100 is handled as a list; any other status shows a toast and leaves
			// reservationData as it is.
			int status = Integer.parseInt(map.get("status").toString());
			if (status == 100) {
				// Each entry is a map in which every listed key must be present, since each value
				// is read with toString and a missing key throws.
				List lst = (List) map.get("gjcList");
				for (int i = 0; i < lst.size(); i++) {
					ReservationModel reservation = new ReservationModel();
					reservation.CZ = ((HashMap) lst.get(i)).get("CZ")
							.toString();
					reservation.BDSJ = ((HashMap) lst.get(i)).get("BDSJ")
							.toString();
					reservation.XLMC = ((HashMap) lst.get(i)).get("XLMC")
							.toString();
					reservation.XQ = ((HashMap) lst.get(i)).get("XQ")
							.toString();
					reservation.USER_ID = ((HashMap) lst.get(i))
							.get("USER_ID").toString();
					reservation.SJ = ((HashMap) lst.get(i)).get("SJ")
							.toString();
					reservation.CZMC = ((HashMap) lst.get(i)).get("CZMC")
							.toString();
					reservation.FX = ((HashMap) lst.get(i)).get("FX").toString();
					reservation.BDPHONE = ((HashMap) lst.get(i))
							.get("BDPHONE").toString();
					reservation.XXFX = ((HashMap) lst.get(i)).get("XXFX")
							.toString();
					reservation.LINEID = ((HashMap) lst.get(i))
							.get("LINEID").toString();
					reservation.ID = ((HashMap) lst.get(i)).get("ID")
							.toString();
					reservation.TQTX = ((HashMap) lst.get(i)).get("TQTX")
							.toString();
					reservation.QY = ((HashMap) lst.get(i)).get("QY")
							.toString();
					reservationData.add(reservation);
				}
				reservationAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getApplicationContext(), "通讯异常，获取数据失败！",
						Toast.LENGTH_LONG).show();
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
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sends the orderId and QY stored by the row button; both are read when doCall runs, so they
	 * hold whatever the last button tap set by then.
	 */
	class updateOrder extends RequestImpl {

		public updateOrder(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			super.doCall();
			Object result = null;
			try {
				// 创建远程方法代理对象
				UserManagerService userManagerService = (UserManagerService) factory.create(
						UserManagerService.class, url_yhxx, mContext.get()
								.getClassLoader());
				result = userManagerService.updateGjcgzQy(hostname, key,
						url_yhxx, orderId, QY);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result) {
			super.doComplete(result);
			Map map = (Map) result;
			System.out.println("map：" + map);
			int status = Integer.parseInt(map.get("status").toString());
			int operaStatus = Integer.parseInt(map.get("operaStatus")
					.toString());
			// Success needs status 100 and operaStatus 0, while deleteOrder expects operaStatus 1;
			// either kind of failure leaves the row unchanged.
			if (status == 100) {
				if (operaStatus == 0) {
					// The row takes the QY that was sent, so a second tap before the reply
					// leaves the row as the server has it.
					reservationData.get(updateIndex).QY = QY;
					reservationAdapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "更新成功！",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "更新失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "通讯异常，获取数据失败！",
						Toast.LENGTH_SHORT).show();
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
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Deletes the reminder at deleteIndex by its ID, reading reservationData when doCall runs.
	 */
	class deleteOrder extends RequestImpl {

		public deleteOrder(Context context) {
			super(context);
		}

		@Override
		public Object doCall() {
			super.doCall();
			Object result = null;
			try {
				// 创建远程方法代理对象
				UserManagerService userManagerService = (UserManagerService) factory.create(
						UserManagerService.class, url_yhxx, mContext.get()
								.getClassLoader());
				result = userManagerService.delGjcgz(hostname, key,
						url_yhxx, reservationData.get(deleteIndex).ID);
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		public void doComplete(Object result) {
			super.doComplete(result);
			Map map = (Map) result;
			System.out.println("map：" + map);
			int status = Integer.parseInt(map.get("status").toString());
			int operaStatus = Integer.parseInt(map.get("operaStatus")
					.toString());
			if (status == 100) {
				// Delete success is operaStatus 1, and only then is the row removed locally, so a
				// failed delete keeps it in the list.
				if (operaStatus == 1) {
					Toast.makeText(getApplicationContext(), "删除成功！",
							Toast.LENGTH_SHORT).show();
					reservationData.remove(deleteIndex);
					reservationAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getApplicationContext(), "删除失败，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "通讯异常，获取数据失败！",
						Toast.LENGTH_SHORT).show();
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
			Toast.makeText(mContext.get(), "发送请求失败,请重试!", Toast.LENGTH_SHORT).show();
		}

	}
}
