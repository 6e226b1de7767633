/*
 * Runs a remote call on a new thread and hands its result to the caller on the main thread,
 * sorting returned exceptions into timeout and error.
 */
package com.fendavik.hfbussecond.hessianserver;

import android.os.Handler;
import android.os.Looper;

import java.net.SocketTimeoutException;

/**
 * Request.java
 * 
 * @Description 在工作线程调用远程接口，结果交回主线程
 */
public class Request {

	private final Handler handler = new Handler(Looper.getMainLooper());

	// 显示进度后查询
	public void query(IRequest request) {
		request.doLoading();
		queryFirst(request);
	}

	// 不显示进度直接查询
	public void queryFirst(final IRequest request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An exception thrown out of doCall ends the thread with no callback, so doCall
				// returns exceptions instead.
				final Object result = request.doCall();
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(request, result);
					}
				});
			}
		}).start();
	}

	// doCall 返回的异常：超时交给 doTimeout，其余交给 doError；其他结果交给 doComplete
	private static void deliver(IRequest request, Object result) {
		if (result instanceof Exception) {
			// Walks the cause chain, so a SocketTimeoutException wrapped in another exception
			// still goes to doTimeout.
			for (Throwable t = (Throwable) result; t != null; t = t.getCause()) {
				if (t instanceof SocketTimeoutException) {
					request.doTimeout();
					return;
				}
			}
			request.doError((Exception) result);
		} else {
			request.doComplete(result);
		}
	}
}
