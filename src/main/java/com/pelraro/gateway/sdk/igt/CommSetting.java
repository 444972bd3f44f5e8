/*
 * Per-request connection settings read by AbstractCommClient.send. Lombok's @Data does not
 * generate accessors that are already written out, so the explicit ones below are used.
 */
package com.pelraro.gateway.sdk.igt;

import lombok.Data;

@Data
public class CommSetting {
	/**
	 * In seconds, and doPost multiplies it by 1000. A value of 0 gives a zero timeout, which
	 * Apache HttpClient treats as no limit.
	 */
	int connectionTimeout;

	int readTimeout;

	/**
	 * Used both to encode the form body and to decode the response. It is UTF-8 unless set.
	 */
	String encoding = "UTF-8";

	String gatewayUrl;

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getGatewayUrl() {
		return gatewayUrl;
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setGatewayUrl(String gatewayUrl) {
		this.gatewayUrl = gatewayUrl;
	}
}
