/*
 * Defines the two request modes, synchronous with code "1" and asynchronous with code "2". FspFile
 * starts each request as SYNC.
 */
package com.pelraro.gateway.sdk.file;

import com.pelraro.gateway.sdk.constants.BaseEnum;

public class AsynFlag extends BaseEnum<String>{
	
	public static final AsynFlag THIS = new AsynFlag();
	
	private AsynFlag() {
		
	}

	private AsynFlag(String code, String desc) {
		super(code, desc);
	}
	
	/**
	 * 同步
	 */
	public static final AsynFlag SYNC = new AsynFlag("1", "同步");
	
	/**
	 * 异步
	 */
	public static final AsynFlag ASYNC = new AsynFlag("2", "异步");
	
}
