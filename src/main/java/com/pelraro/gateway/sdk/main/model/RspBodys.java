/*
 * Holds a response's transaction fields, return code, message and time; Lombok generates the
 * accessors, equals and toString.
 */
package com.pelraro.gateway.sdk.main.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

/**
 * 接收响应类：包含基础字段及实际的响应体内容
 */
@Data
@ToString
public class RspBodys {
	String trnsId;
	String trnsType;
	String rtnCode;
	String rtnMsg;
	String version;
	Date rtnTime;

	/**
	 * 是否带附件
	 */
	String hasAttachments;

	/**
	 * Starts empty rather than null, as bodyInExts does.
	 */
	List<Attachment> attachments = new ArrayList<>();
	
	Map<String,Object> bodyInExts = new HashMap<>();
}
