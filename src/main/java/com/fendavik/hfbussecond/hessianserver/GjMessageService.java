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
	// url 服务地址
	// content 评价内容
	// userName 评价用户名
	// stars 评价星级
	// lineId, lineName 线路id、名称
	public Map addGjpjxx(String hostname, String accessKey, String url,
			String content, String userName, String stars,
			String lineId, String lineName);

	// 根据线路获取公交评价信息
	// hostname 访问者用户名
	// accessKey 访问者密钥
	// url 服务地址
	// lineId 线路id
	public Map getGjpjxxById(String hostname, String accessKey, String url,
			String lineId, int pageNo, int pageSize);
}
