package com.fendavik.hfbussecond.hessianserver;

import java.util.Map;

public interface UserManagerService {
	//登陆
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userName  用户名
	//password  密码
	public Map loginUser(String hostname, String accessKey, String userName, 
    		String password,String phoneid);
	
	//注册
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userName  用户名(可为空)
	//password  密码
	//verifyCode  验证码
	public Map registerUser(String hostname, String accessKey, String userName, 
    		String password,String verifyCode,String phoneid);
	
	//找回密码
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//userName  用户名(可为空)
	//password  密码
	//verifyCode  验证码
	public Map resetUserPassword(String hostname, String accessKey, String userName, 
    		String password,String verifyCode,String url);
	
	//发送验证码
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//userName  用户名(可为空)
	//verifyCode  验证码
	//type 验证码类型(1 注册验证, 2 找回密码)
	public Map sendSms(String hostname, String accessKey, String userName, 
    		String verifyCode,String type);
	
	//获取防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//userId  用户ID
	//name  追踪名称
	public Map getBusPoByUserId(String hostname, String accessKey, String userId, String name, int pageNo, int pageSize);
	
	//保存防丢追踪信息
		//hostname 访问方用户名
		//accessKey 访问者密钥
		//userId  用户ID
		//lineName  线路名称
		//direction 方向
		//stationName 防丢站点名
		//busFrom 公交始发站点id
		//busTo 公交始达站点id
		//startDate 开始时间
		//endDate 结束时间
		//name  追踪名称
		//phone 电话
		//extra1 车牌号
		//extra2 途径站点信息
	public Map saveBusPo(String hostname, String accessKey, String userId, String lineName, 
    		String direction,String stationName, Long busFrom, Long busTo, 
    		String startDate, String endDate, String name, 
    		String phone, String extra1, String extra2);
	
	//保存防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//userId  用户ID
	//lineName  线路名称
	//direction 方向
	//stationName 防丢站点名
	//startDate 开始时间
	//endDate 结束时间
	//name  追踪名称
	//phone 电话
	//extra1 车牌号
	//extra2 途径站点信息
	//extra3 余量
	public Map saveBusTranPo(String hostname, String accessKey, String userId, String lineName, 
    		String direction,String stationName, String startDate, String endDate, String name, 
    		String phone, String lineId, Long busFrom, Long busTo, String extra1, String extra2, String extra3, String remark);

	//删除防丢追踪信息
	//hostname 访问方用户名
	//accessKey 访问者密钥
	//userId  用户ID
	//id  防丢追踪ID
	public Map delBusPo(String hostname, String accessKey, String userId, Long id);

	//根据公交站点及id获取最新公告、新闻
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId  用户Id(可为空)
	//lineName 线路名称(可为空)
	public Map getGjggxx(String hostname, String accessKey, String userId, String lineName, int pageNo, int pageSize) ;
	
	//根据id获取公告、新闻详细信息
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId  用户Id(可为空)
	//id 消息ID
	public Map getGjggxxById(String hostname, String accessKey, String userId, String id);
	

	//根据站点添加公交评价信息
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 评价用户ID
	//type 评价类型
	//message 评价内容
	public Map addGjmessage(String hostname, String accessKey, String userId,String lineName, 
    		String direction,String stationName,String type,String message);
	
	//增加公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 用户Id
	//lineName 线路名称
	//direction 方向名称
	//stationName 站点名称
	//startTime 开始时间
	//endTime 结束时间
	//times 车辆餘量
	//stations 经过车站
	//phone 手机号码
	//checkType 校验方式(0 立即校验, 1 实车校验)
	public Map saveGjcgz(String hostname, String accessKey, String userId,String lineName, 
    		String direction,String stationName, String startTime,String endTime,  String[] times,  String[] stations, 
    		String phone, String checkType, String busNo);
	
	//编辑公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 用户Id
	//id ID
	//lineName 线路名称
	//direction 方向名称
	//stationName 站点名称
	//startTime 开始时间
	//endTime 结束时间
	//times 车辆餘量
	//stations 经过车站
	//phone 手机号码
	//checkType 校验方式(0 立即校验, 1 实车校验)
	public Map updateGjcgz(String hostname, String accessKey, String userId,String id, String lineName, 
    		String direction,String stationName, String startTime,String endTime,  String[] times,  String[] stations, 
    		String phone, String checkType, String busNo);
	
	//变更查询状态
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 用户Id
	//id ID
	//status 状态(停止：0，启动：1)
	public Map updateGjcgzQy(String hostname, String accessKey, String userId,String id, 
    		String status);

	//删除公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 用户Id
	//id ID
	public Map delGjcgz(String hostname, String accessKey, String userId,String id);
	
	//查询公交车查询
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//userId 用户Id
	//lineName 线路名称
	//direction 方向名称
	//stationName 站点名称
	//startTime 开始时间
	//endTime 结束时间
	//checkType 校验方式(0 立即校验, 1 实车校验)
	public Map getGjcgz(String hostname, String accessKey, String userId,String lineName, 
    		String direction,String stationName, String startTime,String endTime,String checkType);

	//根据最后一次接受信息获取实时公交数据
	//hostname 访问者用户名
	//accessKey 访问者密钥
	//message 最后一次发送信息
	//type 反馈内容类型
	public Map getgetCurrentStationInformation(String hostname, String accessKey, String message, String type);
	
	public void keepConnApp();
	
}
