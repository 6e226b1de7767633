/*
 * Declares one remote request: the call itself, plus hooks for loading, completion, error and
 * timeout.
 */
package com.fendavik.hfbussecond.hessianserver;

public interface IRequest {

	/**
	 * Sentinel that RequestImpl's default doCall returns when the call has no real value.
	 */
	public final static String HessianVoid = "RequestImpl_HessianVoid_NotNeedReturn";

	/**
	 * 调用远程接口
	 * 
	 * @return Object远程接口调用返回值
	 */
	public abstract Object doCall();

	/**
	 * 完成返回之后参数void
	 */
	public abstract void doComplete(Object result);

	/**
	 * 发生异常的时候调用参数http异常
	 */
	public abstract void doError(Exception e);

	public abstract void doLoading();

	/**
	 * 
	 * 超时的时候调用
	 */
	public abstract void doTimeout();

}
