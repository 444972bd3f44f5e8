/*
 * Defines the status codes a receiving client system reports back: ISCC for success, and 01 when
 * that system fails to save.
 */
package com.pelraro.gateway.sdk.constants;

public class RecvStatus extends BaseEnum<String> {

	private RecvStatus(String code, String desc) {
		super(code, desc);
	}

	public RecvStatus() {
	}

	public static final RecvStatus THIS = new RecvStatus();

	public static final RecvStatus SUCCED = new RecvStatus("ISCC", "成功");
	public static final RecvStatus SAVEERROR = new RecvStatus("01", "客户系统保存失败");

}
