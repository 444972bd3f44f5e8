/*
 * Posts form-encoded requests to a gateway URL through one HTTP client shared by all instances,
 * and turns the response body into a JSON map. send takes the URL, timeouts and encoding from a
 * CommSetting and hands them to doPost. doPost builds the request, gets the shared client through
 * getHttpClient, and reads the body only on status 200. getHttpClient builds the client once, from
 * a connection manager supplied by the subclass, and caps the pool at 300 connections in total and
 * 200 per route.
 */
package com.pelraro.gateway.sdk.igt;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.json.JsonUtil;
import com.pelraro.gateway.sdk.main.SdkConfiguration;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCommClient implements CommClient {
	private static final Logger log = LoggerFactory.getLogger(AbstractCommClient.class);
	
	SdkConfiguration conf;

	/**
	 * Static, so the first instance to call getHttpClient builds the pool, and every later
	 * instance reuses it whatever its own configuration.
	 */
	private static PoolingHttpClientConnectionManager connectionManager = null;

	private static CloseableHttpClient httpClient = null;

	private static final Integer MAX_CONNECTION = 300;

	private static final Integer MAX_CONNECTION_PerRoute = 200;
	
    public AbstractCommClient(SdkConfiguration conf) {
        this.conf = conf;
    }

	/**
	 * XLMap supplies the three header values that doPost reads. Any non-200 status comes out of
	 * doPost as a GatewaySdkException, so the JSON parsing below never runs for it.
	 */
	public Map<String, Object> send(Map<String, String> req, Map XLMap, CommSetting setting) {
		String json = doPost(setting.getGatewayUrl(), req, XLMap, setting.connectionTimeout, setting.readTimeout,
				setting.encoding);
		log.info("===================Http Response={}",json);
		return JsonUtil.fromJSONStringToJSONObject(json);
	}

	public abstract PoolingHttpClientConnectionManager createHttpClientConnectionManager(SdkConfiguration conf);

	public synchronized CloseableHttpClient getHttpClient() {
		// The builder runs only while httpClient is null. A failure while creating the manager or
		// the client is logged and rethrown as HTTP_DOPOST_ERROR, and httpClient stays null so the
		// next call tries again.
		httpClient = Optional.ofNullable(httpClient).orElseGet(() -> {
			try {
				connectionManager = this.createHttpClientConnectionManager(this.conf);
				connectionManager.setMaxTotal(MAX_CONNECTION);
				connectionManager.setDefaultMaxPerRoute(MAX_CONNECTION_PerRoute);
				httpClient = HttpClients.custom().setConnectionManager(connectionManager).build();
			} catch (Exception e) {
				log.error("Https doPost error",e);
				throw new GatewaySdkException(ERRORS.HTTP_DOPOST_ERROR.value(), "httpClient init error");
			}
			return httpClient;
		});
		return httpClient;
	}

	@SuppressWarnings("deprecation")
	public String doPost(String url, Map params, Map XLMap, int connectionTimeout, int readTimeout, String encoding) {
		BufferedReader in = null;
		HttpPost request = new HttpPost();
		try {
			// Settings are in seconds and RequestConfig expects milliseconds, so a
			// connectionTimeout of 30 becomes a 30000 ms connect timeout.
			RequestConfig config = RequestConfig.custom().setConnectTimeout(connectionTimeout * 1000).setSocketTimeout(readTimeout * 1000).build();
			request.setConfig(config);
			request.setURI(new URI(url));
			request.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			// Each header value is cast to String, so a non-String value in XLMap fails the cast
			// and is reported as HTTP_DOPOST_ERROR by the generic catch.
			request.setHeader("method_name", (String) XLMap.get("method_name"));
			request.setHeader("msg_type", (String) XLMap.get("msg_type"));
			request.setHeader("app_id", (String) XLMap.get("app_id"));
			
			log.info("===================HttpsPost参数配置===================");
			log.info("===================HttpsPost-connectionTimeout：{}",connectionTimeout * 1000);
			log.info("===================HttpsPost-readTimeout：{}",readTimeout * 1000);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			@SuppressWarnings("rawtypes")
			Iterator iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String name = (String) iter.next();
				// String.valueOf turns every value into text, numbers included, and a null value
				// is sent as the text null.
				String value = String.valueOf(params.get(name));
				nvps.add(new BasicNameValuePair(name, value));			
			}
			request.setEntity(new UrlEncodedFormEntity(nvps, encoding));
			HttpResponse response = this.getHttpClient().execute(request);
			int code = response.getStatusLine().getStatusCode();
			log.info("===================code：{}", code);
			// Only status 200 yields a body. Each line read gets the platform line separator
			// appended, so a non-empty result always ends with one.
			if (code == 200) { // 正常响应
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), encoding));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				String NL = System.getProperty("line.separator");
				while ((line = in.readLine()) != null) {
					sb.append(line + NL);
				}
				in.close();
				log.info("===================http请求发送成功，并成功接收响应===================");
				return sb.toString();
			} else if (code == 501) {
				log.error("===================访问受限===================");
				throw new GatewaySdkException(ERRORS.LIMIT_ERROR.value(), "访问受限");
			} else {
				log.error("Code is not 200", code);
				throw new GatewaySdkException(ERRORS.HTTP_DOPOST_ERROR.value(), "返回HTTPcode=" + code);
			}
		} catch (GatewaySdkException e) {
			throw e;
		} catch (Exception e) {
			log.error("Https doPost error",e);
			throw new GatewaySdkException(ERRORS.HTTP_DOPOST_ERROR.value(), "Http doPost error");
		} finally {
			// Runs on every path and returns the connection to the shared pool.
			request.releaseConnection();
		}
	}
}
