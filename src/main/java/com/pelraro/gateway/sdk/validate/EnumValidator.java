/*
 * Bean Validation constraint for fields annotated with EnumValue, passing a value when it matches
 * an allowed set taken from the annotation. initialize copies the annotation attributes into
 * fields once. isValid then tries the target classes, the skip-empty rule, the string list and the
 * integer list in that order, returning true on the first match and false when nothing matches.
 * Target classes are inspected by reflection, either as real enums or as BaseEnum types created
 * through their no-argument constructor.
 */
package com.pelraro.gateway.sdk.validate;

import com.pelraro.gateway.sdk.constants.BaseEnum;
import com.pelraro.gateway.sdk.constants.EnumValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验带有@EnumValue注解的字段是否符合枚举值要求
 *
 */
public class EnumValidator implements ConstraintValidator<EnumValue, Object> {
    private static final Logger log = LoggerFactory.getLogger(EnumValidator.class);

    /**
     * Target classes from the annotation; when this is empty, only strValues and intValues decide.
     */
    private Class<?>[] cls;
    private String[] strValues;
    private int[] intValues;
    private boolean isSkipNullValue = false;
    private boolean isOnlyValidateDesp = false;

    @Override
    public void initialize(EnumValue annotation) {
        cls = annotation.target();
        strValues = annotation.strValues();
        intValues = annotation.intValues();
        isSkipNullValue = annotation.isSkipNullValue();
        isOnlyValidateDesp = annotation.isOnlyValidateDesp();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (cls.length > 0) {
            // With isSkipNullValue set, null or an empty string passes before any target class is
            // consulted.
            if ((value instanceof String || null == value) && (isSkipNullValue && (null == value || "".equals(value)))) {
                return true;
            }
            for (Class<?> cl : cls) {
                try {
                    if (cl.isEnum()) {
                        Object[] objs = cl.getEnumConstants();
                        Method method = cl.getMethod("name");
                        for (Object obj : objs) {
                            // Matches on the constant's name(), so only a String equal to a name
                            // passes; a constant ACTIVE accepts "ACTIVE" but not "active" or an
                            // Integer.
                            Object code = method.invoke(obj, null);
                            if (code.toString().equals(value)) {
                                return true;
                            }
                        }
                    } else {
                        // 非枚举类时实例化BaseEnum，通过其contains/containsDesp方法判断
                        BaseEnum<?> enumObj = (BaseEnum<?>) cl.newInstance();
                        if (isOnlyValidateDesp) {
                            Method isContainDesp = cl.getMethod("containsDesp", Object.class);
                            if ((Boolean) isContainDesp.invoke(enumObj, value)) {
                                return true;
                            }
                        } else {
                            Method method = cl.getMethod("contains", Object.class);
                            if ((Boolean) method.invoke(enumObj, value)) {
                                return true;
                            }
                        }
                    }
                } catch (NoSuchMethodException e) {
                    log.error("校验字段枚举值出错！", e);
                    throw new RuntimeException("校验字段枚举值出错！", e);
                } catch (IllegalAccessException e) {
                    log.error("校验字段枚举值出错！", e);
                    throw new RuntimeException("校验字段枚举值出错！", e);
                } catch (InvocationTargetException e) {
                    log.error("校验字段枚举值出错！", e);
                    throw new RuntimeException("校验字段枚举值出错！", e);
                } catch (InstantiationException e) {
                    log.error("校验字段枚举值出错！", e);
                    throw new RuntimeException("校验字段枚举值出错！", e);
                }
            }
        }

        // Covers the skip rule when no target classes are given; a value that no target class
        // matched also falls through to the lists below.
        if ((null == value || "".equals(value)) && isSkipNullValue) {
            return true;
        }

        if (value instanceof String) {
            if (isSkipNullValue && (null == value || "".equals(value))) {
                return true;
            }

            if ((null != strValues && strValues.length > 0)) {
                for (String s : strValues) {
                    if (s.equals(value)) {
                        return true;
                    }
                }
            }
        }

        // Numbers are checked against intValues by runtime type: Integer compares directly,
        // BigDecimal uses compareTo so scale is ignored (intValues {1,2} accept new
        // BigDecimal("2.00")), and Long compares as long; other types such as Short end in false.
        if (value instanceof Integer && (null != intValues && intValues.length > 0)) {
            for (int i : intValues) {
                if (i == (Integer) value) {
                    return true;
                }
            }
        }

        if (value instanceof BigDecimal && (null != intValues && intValues.length > 0)) {
            for (int i : intValues) {
                if (new BigDecimal(i).compareTo((BigDecimal) value) == 0) {
                    return true;
                }
            }
        }

        if (value instanceof Long && (null != intValues && intValues.length > 0)) {
            for (int i : intValues) {
                if (new BigDecimal(i).longValue() == (Long) value) {
                    return true;
                }
            }
        }

        return false;
    }
}
