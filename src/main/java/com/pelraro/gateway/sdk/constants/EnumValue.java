/*
 * Declares a Bean Validation constraint that EnumValidator checks at run time on a field, method
 * or parameter. The allowed values come from the target classes or from strValues and intValues.
 * The two boolean switches default to false and are passed to the validator.
 */
package com.pelraro.gateway.sdk.constants;

import com.pelraro.gateway.sdk.validate.EnumValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * 字段取值须为枚举（或BaseEnum子类）中的值，或strValues/intValues中的值
 */
@Target(value = {ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Constraint(validatedBy = EnumValidator.class)
public @interface EnumValue {

    String message() default "取值不在允许的范围内";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    Class<?>[] target() default {};

    String[] strValues() default {};

    int[] intValues() default {};

    boolean isSkipNullValue() default false;

    boolean isOnlyValidateDesp() default false;
}
