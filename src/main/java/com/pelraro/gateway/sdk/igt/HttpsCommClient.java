/*
 * Builds an HTTP connection pool for HTTPS calls that trusts certificates from the configured
 * trust store. `createConnectionSocketFactory` loads that trust store from the configured path and
 * password into an SSL context limited to TLS 1.2 and 1.3, with the library's default hostname
 * check. `createHttpClientConnectionManager` registers this factory under "https" and a plain
 * factory under "http".
 */
package com.pelraro.gateway.sdk.igt;

import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.util.CertUtility;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;

import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpsCommClient extends AbstractCommClient {
	private static final Logger log = LoggerFactory.getLogger(HttpsCommClient.class);

	public HttpsCommClient(SdkConfiguration conf) {
		super(conf);
	}

	public ConnectionSocketFactory createConnectionSocketFactory(SdkConfiguration conf) {
		SSLConnectionSocketFactory sslConnectionSocketFactory = null;
		try {
			// Only trust material is loaded and no key material, so no client certificate is
			// offered during the handshake.
			SSLContext sslcontext = SSLContexts.custom()
					.loadTrustMaterial(CertUtility.getFileFromTrustStore(conf.getSendHttpsTrustStorePath()),
							conf.getSendHttpsTrustStorePassword().toCharArray())
					.build();
			// A null cipher list leaves the library's default suites in use.
			sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslcontext, new String[] { "TLSv1.2", "TLSv1.3" }, null,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		} catch (IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException
				| KeyManagementException e) {
			log.error("createConnectionSocketFactory Failed", e);
			// Any of the five checked failures is logged with its cause and rethrown unchecked,
			// carrying only the message.
			throw new RuntimeException("createConnectionSocketFactory Failed"); 
		}
		return sslConnectionSocketFactory;
	}

	
	public PoolingHttpClientConnectionManager createHttpClientConnectionManager(SdkConfiguration conf) {
        return new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.INSTANCE)
						.register("https", this.createConnectionSocketFactory(conf)).build());
	}
	
}
