/*
 * Contract for gateway clients: build a pooled connection manager from the configuration, and send
 * a request that returns the decoded response.
 */
package com.pelraro.gateway.sdk.igt;

import com.pelraro.gateway.sdk.main.SdkConfiguration;

import java.util.Map;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public interface CommClient {
	public PoolingHttpClientConnectionManager createHttpClientConnectionManager(SdkConfiguration conf);
	public Map<String, Object> send(Map<String, String> req, Map XLMap, CommSetting setting);

}
