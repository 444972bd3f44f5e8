/*
 * Validates an SdkConfiguration: when its send channel is HTTPS, both the trust store path and
 * password must be non-blank, and any other channel passes unchecked.
 */
package com.pelraro.gateway.sdk.validate;

import com.pelraro.gateway.sdk.constants.CommChannelType;
import com.pelraro.gateway.sdk.constants.HttpsKey;
import com.pelraro.gateway.sdk.main.SdkConfiguration;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.apache.commons.lang3.StringUtils;

public class HttpsValidator implements ConstraintValidator<HttpsKey, Object> {

    @Override
    public void initialize(HttpsKey httpsKey) {

    }

    @Override
    public boolean isValid(Object o, ConstraintValidatorContext constraintValidatorContext) {
        // The annotated value must be an SdkConfiguration, or the cast throws.
        SdkConfiguration configuration = (SdkConfiguration) o;
        boolean result = true;
        // Calling equals on the constant lets a null channel type count as non-HTTPS, so it
        // passes.
        if (CommChannelType.https.equals(configuration.getSendChannelType())) {
            //证书路径
            String sendHttpsTrustStorePath = configuration.getSendHttpsTrustStorePath();
            //证书密码
            String sendHttpsTrustStorePassword = configuration.getSendHttpsTrustStorePassword();

            // Example: a path is set but the password is "  ", so isNoneBlank returns false.
            result = StringUtils.isNoneBlank(sendHttpsTrustStorePath, sendHttpsTrustStorePassword);
        }
        return result;
    }
}
