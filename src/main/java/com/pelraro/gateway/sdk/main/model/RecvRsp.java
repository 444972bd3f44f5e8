/*
 * Holds a receive response: a return code and message defaulting to the success pair, plus a map
 * carrying the actual response body.
 */
package com.pelraro.gateway.sdk.main.model;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 接收响应类：包含基础字段及实际的响应体内容
 */
@Data
@Builder
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class RecvRsp {

	@Builder.Default
	public String rtnCode = "ISCC";
	@Builder.Default
	public String rtnMsg = "成功";
	Map<String,Object> bodyInExt;

	public static RecvRsp rtn(Map<String,Object> rspBody) {
		// The empty builder keeps both defaults, so rtn always reports success and only attaches
		// the given body map.
		RecvRsp rsp = RecvRsp.builder().build();
		rsp.setBodyInExt(rspBody);
		return rsp;
	}

}
