/*
 * Chooses the client by channel type. The http channel gets HttpCommClient, and any other value,
 * null included, gets HttpsCommClient.
 */
package com.pelraro.gateway.sdk.igt;

import com.pelraro.gateway.sdk.constants.CommChannelType;
import com.pelraro.gateway.sdk.main.SdkConfiguration;

public class CommClientFactory {
	public static CommClient getClient(SdkConfiguration configuration) {
		if (configuration.sendChannelType == CommChannelType.http) {
			return new HttpCommClient(configuration);
		} else {
			return new HttpsCommClient(configuration);
		}
	}
}
