/*
 * Unchecked exception carrying an SDK error code and message, with its exception message built as
 * code, a hyphen, then message.
 */
package com.pelraro.gateway.sdk.exception;

import com.pelraro.gateway.sdk.constants.ERRORS;

public class GatewaySdkException extends RuntimeException {
	
	private static final long serialVersionUID = 84276816586473418L;

	String errCode;
	
	String errMsg;
	
	public GatewaySdkException(String errCode, String errMsg) {
		super( errCode + "-" + errMsg );
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
	
	public GatewaySdkException(ERRORS error) {
		this(error.value(), error.description());
	}

	
	public GatewaySdkException(ERRORS error, String msg) {
		// For example, new GatewaySdkException(ERRORS.READ_CERT_ERROR, "x") sets errMsg to " x
		// read local key/cert error" and the message to "GW-SDK-ERR-018- x read local key/cert
		// error".
		this(error.value(), " " + msg + " " + error.description());
	}

}
