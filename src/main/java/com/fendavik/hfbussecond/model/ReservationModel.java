package com.fendavik.hfbussecond.model;

/**
 * 约车列表
 */
public class ReservationModel {
	/**
	 * All fields are public Strings that start null. Nothing in this class parses or checks them.
	 */
	public String ID;
	public String LINEID;
	public String XQ;
	public String BDSJ;
	public String USER_ID;
	public String BDPHONE;
	
	public String TQTX;//提前提醒
	public String XXFX;//乘车方向
	
	public String XLMC;//线路名称
	public String FX;//上行
	
	public String SJ;//留乘哪天
	public String QY;//哪天开始、值乘拟同理
	public String CZ;//从那站上车
	public String CZMC;//从那站上车站名称
}
