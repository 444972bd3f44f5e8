/*
 * Collects the key names used in a gateway message, with nested classes mirroring its layout:
 * top-level keys, the header with its exts block and certificate info, and the body with its exts
 * and attachment entries. Code reaches a key by its path; for example,
 * MESSAGE_DEF.HEADER.HEADER_EXTS.TOKEN gives "token".
 */
package com.pelraro.gateway.sdk.constants;

public class MESSAGE_DEF 
{
	
    public static final  String MESSAGE = "message";
    public static final  String SIGNED = "signed";
    /**
     * The string "encrypted" is also used by HEADER_EXTS.ENCRYTED and ATTACHMENT.ENCRYPTED, so the
     * key alone does not tell which level a value belongs to.
     */
    public static final  String ENCRYTED = "encrypted";
    public static final  String SIGN_INFO = "sign_info";

	/**
	 * These are inner (non-static) classes, but their constants are compile-time constants, so
	 * they are read through the class path without any instance.
	 */
	public class HEADER
	{
	    public static final  String HEADER = "header";
	    public static final  String SEND_SYSTEM = "send_sysname";
	    public static final  String RECV_SYSNAME = "recv_sysname";
	    public static final  String SENDER = "sender";
	    public static final  String RECEIVER = "receiver";
	    public static final  String CHANNEL = "channel";
	    public static final  String MSG_TYPE = "msg_type";
	    public static final  String MSG_ID = "msg_id";
	    public static final  String METHOD_NAME = "method_name";
	    public static final  String SEND_TIME = "send_time";
	    /**
	     * Shares its value "exts" with BODY.BODY_EXTS.EXTS, one key for the header and one for the
	     * body.
	     */
	    public static final  String EXTS = "exts";
	    
	    public class HEADER_EXTS
	    {
	        public static final  String ACCESS_TYPE = "access_type";
	        public static final  String SENDER_LANG = "sender_lang";
	        public static final  String APP_ID = "app_id";
	        public static final  String APP_SECRET = "app_secret";
	        public static final  String TOKEN = "token";
	        /**
	         * SIGNED and SIGN_INFO repeat the top-level names and values, here inside the header
	         * exts block.
	         */
	        public static final  String SIGNED = "signed";
	        public static final  String ENCRYTED = "encrypted";
	        public static final  String REQUEST_SERIAL_NO = "request_serial_no";
	        public static final  String CERT_INFO = "cert_info";
	        public static final  String SDK_VERSION = "sdk_version";
	        public static final  String SIGN_INFO = "sign_info";
	        public static final  String CIPHER_INFO = "cipher_info";
	        

	        public class CERTINFO
	        {
	            public static final  String CERT_DN = "cert_dn";
	            public static final  String CERT_SN = "cert_sn";
	        }
	    }
	}

	public class BODY
	{
	    public static final  String BODYS = "bodys";
	    public static final  String VERSION = "version";
	    public static final  String TRNS_ID = "trns_id";
	    public static final  String TRNS_TYPE = "trns_type";
	    public static final  String RTN_CODE = "rtn_code";
	    public static final  String RTN_MESG = "rtn_mesg";
	    public static final  String RTN_TIME = "rtn_time";
	    
	    public class BODY_EXTS
	    {
	        public static final  String EXTS = "exts";
	        /**
	         * Body ext and attachment keys are camelCase, while the header and body keys above are
	         * snake_case, so a new key should follow the style of its level.
	         */
	        public static final  String HAS_ATTACHMENTS = "hasAttachments";
	        public static final  String ATTACHMENTS = "attachments";
	        public static final  String EXCHANGEINFO = "exchangeInfo";
	        
	        
	        public class ATTACHMENT
	        {
	            public static final  String FILE_NAME = "fileName";
	            public static final  String FILE_ID = "fileId";
	            public static final  String FILE_EXTS_INFO = "fileExtsInfo";
	            public static final  String ENCRYPTED = "encrypted";
	            public static final  String ENCRYPTED_KEY = "encryptedKey";
	        }
	    }
	}
}
