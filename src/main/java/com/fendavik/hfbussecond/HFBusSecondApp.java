/*
 * Holds process-wide state shared by the screens: the logged-in user name, one Hessian client
 * factory, the data access objects for buses, stations and lines, and the device subscriber id.
 * onCreate publishes the instance in mApp, so other code can reach these through that static field
 * once the application has started.
 */
package com.fendavik.hfbussecond;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.caucho.hessian.client.HessianProxyFactory;
import com.fendavik.hfbussecond.sqlite.BusDal;
import com.fendavik.hfbussecond.sqlite.LineDal;
import com.fendavik.hfbussecond.sqlite.StationDal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application一旦被创建，就会一直运行，直到Process结束或restart，也就是说同时只能存在一个Application实例。
 */


public class HFBusSecondApp extends Application
{

	private String userName = "";
	private HessianProxyFactory factory = null;
	private BusDal busdal;
	private StationDal stationdal;
	private LineDal linedal;

	private String meid;
	private List<Map<String, Object>> ARlist;

	@Override
	public void onCreate() {
		mApp=this;
		super.onCreate();
		
		genMEID();
		busdal = new BusDal(this);	
		ARlist = new ArrayList<Map<String, Object>>();
		stationdal=new StationDal(this);
		linedal=new LineDal(this);
	}

	/**
	 * Created on first use and then reused; replies are read as Hessian 1 and the read timeout is
	 * 50000 ms.
	 */
	public HessianProxyFactory getHessianFactory()
	{
		if (factory == null)
		{
			factory = new HessianProxyFactory();
			factory.setHessian2Reply(false);
			factory.setReadTimeout(50000);
		}
		return factory;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	// 完全的退出
	public void exit()
	{
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onTerminate()
	{
		if (busdal != null)
		{
			busdal.close();
		}
		super.onTerminate();
	}

	public static HFBusSecondApp mApp;

	public BusDal getBusDal()
	{
		return busdal;
	}
	public StationDal getStationDal(){
		return stationdal;
	}
	public LineDal getLineDal(){
		return linedal;
	}
	public String getMeid() {
		return meid;
	}

	private void genMEID() {

		// 获取用户识别码
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Read once at startup from TelephonyManager; getMeid returns this stored value.
		meid = tm.getSubscriberId();

		System.out.println("this serialNumber is " + tm.getSubscriberId()
				+ ",SimSerialNumber is " + tm.getSimSerialNumber());

	}

	public boolean isRemind()
	{

		// Reloads the reminders from BusDal on each call; returns true when at least one row's
		// isreminde value passes the check below, and false for an empty table.
		ARlist=mApp.getBusDal().getallArrivalreminding();
		int n=0;
		for (int i = 0; i < ARlist.size(); i++) {
			if ("1".endsWith(ARlist.get(i).get("isreminde").toString())) {

				n++;

			}
		}
		if (n==0) {
			return false;
		}
		return true;
	}

}
