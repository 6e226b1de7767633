/*
 * Abstract base for remote requests. Subclasses override doCall to reach a service through the
 * shared Hessian factory, using the endpoint URLs and hostname/key fields below. doLoading shows a
 * progress dialog. doComplete, doError and doTimeout each dismiss it, and doTimeout also shows a
 * toast.
 */
package com.fendavik.hfbussecond.hessianserver;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.fendavik.hfbussecond.HFBusSecondApp;

import java.lang.ref.WeakReference;

/**
 * RequestImpl.java
 */
public abstract class RequestImpl implements IRequest {
	protected HessianProxyFactory factory;
	/**
	 * Held weakly so a pending request does not keep the context alive. Once it is collected,
	 * get() returns null, and that null goes straight into the dialog and the toast.
	 */
	protected WeakReference<Context> mContext;
	protected ProgressDialog pb;
	
	String serviceUrl = "http://transit-info.example/Kljtxxfww_1_0_v/hessian/";
	String serviceUrl_old = "http://transit-info.example/hessian/";
	
	/**
	 * Built once, when the object is created, by joining the base address with a service name.
	 * Only url_verification uses the serviceUrl_old base.
	 */
	protected String url_gjcx = serviceUrl + "gjcxServiceOpenAPI";
	protected String url_yhxx = serviceUrl + "userManagerService";
	protected String url_yjcx = serviceUrl + "gjmessageServiceOpenAPI";
	protected String url_gjpj = serviceUrl + "gjpjServiceOpenAPI";
	protected String url_favorite = serviceUrl + "busTUserFavoriteOpenAPI";
	protected String url_notice = serviceUrl + "gjnoticeServiceOpenAPI";
	protected String url_verification=serviceUrl_old + "smsServiceOpenAPI";

	protected String url_gjcx2 = "http://transit-info.example/Kljtxxfww_1_0_v/hessian/gjcxService";
	protected String hostname = "YOUR_HOSTNAME";
	protected String key = "YOUR_ACCESS_KEY";
	
	
private boolean isQuery = false;
	/***
	 * 禁止线程进行查询初始化为false，在线查询中初始化为true，同步查询结束后应置为false
	 * 
	 * @return
	 */
	public boolean IsQuery() {
		return isQuery;
	}

	public void IsQuery(boolean isQuery) {
		this.isQuery = isQuery;
	}
	
	protected String loadingMessage="正在通讯获取数据，请稍候...";
	
	
	public RequestImpl(Context context) {
		mContext = new WeakReference<Context>(context);
		factory = HFBusSecondApp.mApp.getHessianFactory();
	}
	public RequestImpl(Context context,String loading_message) {
		mContext = new WeakReference<Context>(context);
		factory = HFBusSecondApp.mApp.getHessianFactory();
		// An empty message keeps the default text. A null message throws NullPointerException on
		// equals.
		if(!loading_message.equals(""))
		loadingMessage=loading_message;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object doCall() {
		return HessianVoid;
	}

	@Override
	public void doLoading() {
		pb = new ProgressDialog(mContext.get());
		pb.setMessage(loadingMessage);
		pb.show();
	}

	@Override
	public void doComplete(Object result) {
		try	{
			// Setting pb to null after dismissing it makes a second completion, error or timeout
			// call do nothing. Any exception from dismiss, such as a dialog whose window is gone,
			// is swallowed.
			if (pb != null) {
				pb.dismiss();
				pb = null;
			}
		} catch(Exception ex) {
			
		}
	}

	@Override
	public void doTimeout() {
		try	{
			if (pb != null) {
				pb.dismiss();
				pb = null;
			}
			// The toast sits inside the same try, so a failure here, for example from a collected
			// context, is silently dropped.
			Toast.makeText(mContext.get(), "连接服务器超时,请重试!",
					Toast.LENGTH_LONG).show();
		} catch(Exception ex) {
			
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doError(Exception e) {
		try	{
			if (pb != null) {
				pb.dismiss();
				pb = null;
			}
		} catch(Exception ex) {
			
		}
	}

}
