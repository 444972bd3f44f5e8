/*
 * Declares a class-level Bean Validation constraint checked by HttpsValidator, so one rule can
 * compare several fields of an object. The default message states that the https public key
 * certificate path and key must not be empty when the send type is https.
 */
package com.pelraro.gateway.sdk.constants;

import com.pelraro.gateway.sdk.validate.HttpsValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 复杂约束并不是所有的字段满足什么条件，而是多个字段彼此满足什么条件（多个字段之间有逻辑关系）
 */
@Target(value = {ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = HttpsValidator.class)
public @interface HttpsKey {

    String message() default "当发送类型为https时，https公钥证书地址及密钥不能为空";

    // Both groups and payload are elements that Bean Validation requires on every constraint
    // annotation.
    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
