/*
 * Lists the two transport schemes a request can use: plain http or https.
 */
package com.pelraro.gateway.sdk.constants;

public enum CommChannelType {

	/**
	 * http明文
	 */
	http,
	
	/**
	 * https 
	 */
	https
	
}
