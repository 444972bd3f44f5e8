/*
 * Declares String-coded BaseEnum constants for signing, with YES coded "1" and NO coded "0".
 */
package com.pelraro.gateway.sdk.main.model;

import com.pelraro.gateway.sdk.constants.BaseEnum;

public class Signed extends BaseEnum<String> {
	private Signed(String code, String desc) {
		super(code, desc);
	}
	
	public Signed() {}
	
	/**
	 * Built through the no-argument constructor, so no code or description is passed.
	 */
	public static Signed THIS = new Signed();
	public static Signed YES = new Signed("1", "签名");
	public static Signed NO = new Signed("0", "不签名");
}
