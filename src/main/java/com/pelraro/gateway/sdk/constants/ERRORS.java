/*
 * Defines the SDK's error codes as shared static instances, each pairing a code of the form
 * GW-SDK-ERR-nnn with an English description. GatewaySdkException reads these back through value()
 * and description() to build its code and message, so each constant here maps to one kind of SDK
 * failure.
 */
package com.pelraro.gateway.sdk.constants;

public class ERRORS extends BaseEnum<String> {

	private ERRORS(String code, String desc) {
		super(code, desc);
	}

	/**
	 * Leaves code and description unset, unlike the private constructor used by every error
	 * constant below.
	 */
	public ERRORS() {
	}

	/**
	 * Built with the no-argument constructor, so it carries no code or description, unlike the
	 * error constants.
	 */
	public static ERRORS THIS = new ERRORS();

	/**
	 * Codes run 001 through 022 in declaration order, one per constant, with no number shared.
	 */
	public static ERRORS REQUEST_VALIDATE_EXCEPTION = new ERRORS("GW-SDK-ERR-001", "request validate exception");

	public static ERRORS LOCAL_FILE_NOT_EXISTS = new ERRORS("GW-SDK-ERR-002", "local file not exists");
	
	public static ERRORS BASE64_ENCODE_ERROR = new ERRORS("GW-SDK-ERR-003", "base64 encode error");
	
	public static ERRORS BASE64_DECODE_ERROR = new ERRORS("GW-SDK-ERR-004", "base64 decode error");
	
	public static ERRORS HTTP_DOPOST_ERROR = new ERRORS("GW-SDK-ERR-005", "http dopost error");
	
	public static ERRORS TOKEN_CREATETOKEN_ERROR = new ERRORS("GW-SDK-ERR-006", "token createtoken error");
	
	public static ERRORS CREATE_CERTDN_ERROR = new ERRORS("GW-SDK-ERR-007", "create certdn error");
	
	public static ERRORS ENCRYPT_FILE_ERROR = new ERRORS("GW-SDK-ERR-008", "encrypt file error");
	
	public static ERRORS SERVICE_FILE_ERROR = new ERRORS("GW-SDK-ERR-009", "service file error");
	
	public static ERRORS TOKEN_VERFICATION_ERROR = new ERRORS("GW-SDK-ERR-010", "token verfication error");
	
	public static ERRORS APPID_VERFICATION_ERROR = new ERRORS("GW-SDK-ERR-011", "appid verfication error");
	
	public static ERRORS CONF_VALIDATION_ERROR = new ERRORS("GW-SDK-ERR-012", "SDKConfiguration validatiton error");
	
	public static ERRORS DECRYPT_FILE_ERROR = new ERRORS("GW-SDK-ERR-013", "decrypt file error");
	
	public static ERRORS RECEIVE_SERVICE_ERROR = new ERRORS("GW-SDK-ERR-014", "onReceive Service error");
	
	public static ERRORS URI_CHECK_FAILED = new ERRORS("GW-SDK-ERR-015", "uri check failed");
	
	public static ERRORS SIGN_OR_ENCRYPTED_ERROR = new ERRORS("GW-SDK-ERR-016", "Sign Or Encrypted error");
	
	public static ERRORS VERIFYSIGN_OR_DNCRYPTED_ERROR = new ERRORS("GW-SDK-ERR-017", "VerifySign Or Dncrypted error");
	
	public static ERRORS READ_CERT_ERROR = new ERRORS("GW-SDK-ERR-018", "read local key/cert error");
	
	public static ERRORS ATTACHMENT_SIZE_EXCEEDS_LIMIT__ERROR = new ERRORS("GW-SDK-ERR-019", "file size exceeds limit");

	public static ERRORS LIMIT_ERROR = new ERRORS("GW-SDK-ERR-020", "limited access");

	/**
	 * Not the same as HTTP_DOPOST_ERROR (005): this code marks a post that was rejected by current
	 * limiting rather than one that failed.
	 */
	public static ERRORS DOPOST_ERROR = new ERRORS("GW-SDK-ERR-021", "http dopost current limiting");
	
	public static ERRORS ATTACHMENT_TYPE_ERROR = new ERRORS("GW-SDK-ERR-022", "wrong attachment type");
	
}
