package com.fendavik.hfbussecond.hessianserver;

import java.util.Map;

/**
 * GjMessageService.java
 * 
 * @Description 公交评价信息
 */
public interface GjMessageService {

	// 根据站点添加公交评价信息
	// hostname 访问者用户名
	// accessKey 访问者密钥
	// userId 评价用户ID
	// type 评价类型
	// message 评价内容
	public Map addGjpjxx(String hostname, String accessKey, String userId,
			String lineName, String direction, String stationName,
			String type, String message);

	// 根据线路获取公交评价信息
	// hostname 访问者用户名
	// accessKey 访问者密钥
	public Map getGjpjxxById(String hostname, String accessKey, String lineName,
			String direction, int pageNo, int pageSize);
}
