/*
 * Remote user-service contract. Every call except keepConnApp takes the caller's hostname and
 * accessKey plus the service url first, then its own arguments, and returns an untyped Map. The
 * calls cover login, registration, password reset and SMS sending, saved stations, lines and
 * transfer plans, notices and their details, feedback, and scheduled bus-arrival watches. Listing
 * calls page their results with pageNo and pageSize.
 */
package com.fendavik.hfbussecond.hessianserver;

import java.util.Map;

/**
 * One save is split across two methods by type string. saveBusPo takes Long station and line ids,
 * while saveBusTranPo takes start and end coordinates, endpoint ids and the joined lineIds and
 * lineNames strings. Id types differ between methods: delBusPo takes a Long id, but updateGjcgz,
 * updateGjcgzQy and delGjcgz take String ids. saveGjcgz and updateGjcgz take days and times as
 * String arrays, so each argument must match its own signature exactly. The qy and status flags
 * are the strings 0 and 1, not booleans.
 */
public interface UserManagerService {
	//登陆
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName  用户名
	//password  密码
	public Map loginUser(String hostname, String accessKey, String url, 
    		String userName,String password);
	
	//注册
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName  用户名
	//password  密码
	//phone  手机号码
	public Map registerUser(String hostname, String accessKey, String url, 
    		String userName,String password,String phone);
	
	//找回密码
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName  用户名
	//phone  手机号码
	//password  新密码
	public Map resetUserPassword(String hostname, String accessKey, String url, 
    		String userName,String phone,String password);
	
	//发送验证码
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//url  服务地址
	//phone  手机号码
	//message  短信内容(含验证码)
	public Map sendSms(String hostname, String accessKey, String url, 
    		String phone,String message);
	
	//获取防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName  用户名
	public Map getBusPoByUserId(String hostname, String accessKey, String url, String userName, int pageNo, int pageSize);
	
	//保存防丢追踪信息
		//hostname 访问方用户名
		//accessKey 访问者密钥
		//url  服务地址
		//userName  用户名
		//type 收藏类型(1 站点, 2 线路)
		//stationId 站点id
		//lineId 线路id
		//lineName 线路名称
		//jd 站点经度
		//wd 站点纬度
	public Map saveBusPo(String hostname, String accessKey, String url, String userName, 
    		String type,String stationName, Long stationId, Long lineId, 
    		String startDate, String endDate, String name, 
    		String lineName, String jd, String wd);
	
	//保存防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName  用户名
	//type 收藏类型(3 换乘方案)
	//qdjd, qdwd 起点经纬度
	//zdjd, zdwd 终点经纬度
	//startId, startName 起点站id、站名
	//endId, endName 终点站id、站名
	//lineIds, lineNames 方案各线路id、名称
	public Map saveBusTranPo(String hostname, String accessKey, String url, String userName, 
    		String type,String stationName, String qdjd, String qdwd, String zdjd, 
    		String zdwd, String lineId, Long startId, Long endId, String startName, String endName, String lineIds, String lineNames);

	//删除防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//url  服务地址
	//id  防丢追踪ID
	public Map delBusPo(String hostname, String accessKey, String url, Long id);

	//根据公交站点及id获取最新公告、新闻
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//type 类型(公告或线路变更)
	public Map getGjggxx(String hostname, String accessKey, String url, String type, int pageNo, int pageSize) ;
	
	//根据id获取公告、新闻详细信息
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//id 消息ID
	public Map getGjggxxById(String hostname, String accessKey, String url, String id);
	

	//根据站点添加公交评价信息
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//type 反馈类型
	//content 反馈内容
	//phone 联系电话
	//userName 用户名(未登录时为空)
	//loggedIn 是否登录(0 否, 1 是)
	public Map addGjmessage(String hostname, String accessKey, String url,String type, 
    		String content,String phone,String userName,String loggedIn);
	
	//增加公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName 用户名
	//lineName 线路名称
	//direction 方向名称
	//stationId 站点id
	//tqtx 提前提醒站数
	//days 重复的星期
	//times 提醒时间(时、分)
	//lineId 线路id
	//stationName 站点名称
	//qy 状态(停止：0，启动：1)
	public Map saveGjcgz(String hostname, String accessKey, String url,String userName, 
    		String lineName,String direction, String stationId,String tqtx,  String[] days,  String[] times, 
    		String lineId, String stationName, String qy);
	
	//编辑公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//id ID
	//userName 用户名
	//lineName 线路名称
	//direction 方向名称
	//stationId 站点id
	//tqtx 提前提醒站数
	//days 重复的星期
	//times 提醒时间(时、分)
	//lineId 线路id
	//stationName 站点名称
	//qy 状态(停止：0，启动：1)
	public Map updateGjcgz(String hostname, String accessKey, String url,String id, String userName, 
    		String lineName,String direction, String stationId,String tqtx,  String[] days,  String[] times, 
    		String lineId, String stationName, String qy);
	
	//变更查询状态
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//id ID
	//status 状态(停止：0，启动：1)
	public Map updateGjcgzQy(String hostname, String accessKey, String url,String id, 
    		String status);

	//删除公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//id ID
	public Map delGjcgz(String hostname, String accessKey, String url,String id);
	
	//查询公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName 用户名
	public Map getGjcgz(String hostname, String accessKey, String url,String userName, 
    		String direction,String stationName, String startTime,String endTime,String checkType);

	//根据最后一次接受信息获取实时公交数据
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//url  服务地址
	//userName 用户名
	public Map getgetCurrentStationInformation(String hostname, String accessKey, String url, String userName);
	
	/**
	 * The only method with no credentials, no arguments and no return value, so the caller gets
	 * nothing back to show whether it worked.
	 */
	public void keepConnApp();
	
}
