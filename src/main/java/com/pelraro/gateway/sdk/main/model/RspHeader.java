/*
 * Holds response routing fields such as systems, parties, channel, api and message id, with
 * Lombok-generated accessors.
 */
package com.pelraro.gateway.sdk.main.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

/**
 * 响应头部信息
 */
@Data
@ToString
public class RspHeader{			
	
	String sendSysName;
	String recvSysName;
	
	String sender;
	String receiver;
	/**
	 * 发送时间
	 */
	Date sendTime;
	String channel;
	
	String api;
	
	/**
	 * 消息ID
	 */
	String msgId;
	/**
	 * Starts as an empty map rather than null.
	 */
	Map<String,Object> exts = new HashMap<>();
}
