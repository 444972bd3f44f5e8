/*
 * Gives the base comm client a connection pool built with Apache HttpClient's default socket
 * registry, for plain endpoints.
 */
package com.pelraro.gateway.sdk.igt;

import com.pelraro.gateway.sdk.main.SdkConfiguration;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpCommClient extends AbstractCommClient{
	private static final Logger log = LoggerFactory.getLogger(HttpCommClient.class);

	public HttpCommClient(SdkConfiguration conf) {
		super(conf);
	}

	@Override
	public PoolingHttpClientConnectionManager createHttpClientConnectionManager(SdkConfiguration conf) {
		// The no-argument pool ignores conf, and its default registry still maps "https" to the
		// system SSL factory.
		return new PoolingHttpClientConnectionManager();
	}
}
