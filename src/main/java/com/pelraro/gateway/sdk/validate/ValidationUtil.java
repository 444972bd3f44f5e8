/*
 * Validates request objects with Hibernate Validator and walks into them recursively, so nested
 * beans, lists and maps are checked too, and records messages keyed by property path. validate
 * creates a ValidationResult, lets validateObject fill its error map and sets hasError when
 * anything was recorded. validateObject dispatches on the runtime class: ArrayList and HashMap
 * contents are visited with indexed or keyed paths, classes under com.pelraro.gateway are
 * validated and then have their fields visited, and any other value is not examined.
 */
package com.pelraro.gateway.sdk.validate;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.HibernateValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验requet 请求参数的信息
 *
 */
public class ValidationUtil {
    private static final Logger log = LoggerFactory.getLogger(ValidationUtil.class);

    /**
     * failFast(false) makes each validate call report every violation instead of stopping at the
     * first; one instance is shared by all calls.
     */
    private static Validator validator = Validation.byProvider(HibernateValidator.class).configure().failFast(false).buildValidatorFactory().getValidator();

    // 日志随机数id
    static int randomNum = (int) (Math.random() * 100000000);

    /**
     * requet 请求参数的信息 注解校验
     *
     * @param path                参数校验的根
     * @param obj                 要校验的对象
     * @param validateGroups:     要校验的参数分组 如果没有空，就默认采用没有组的校验注解
     * @return 校验结果
     */
    public static ValidationResult validate(String path, Object obj, Class<?>... validateGroups) {
        ValidationResult validatorResult = new ValidationResult();
        validateObject(path, obj, validatorResult.getErrorMsgMap(), validateGroups);

        if (validatorResult.getErrorMsgMap().size() > 0) {
            validatorResult.setHasError(true);
        }

        return validatorResult;
    }

    /**
     * 根据注解验证输入参数对象
     * @param path 对象实例所在的属性路径表达式, 用于区分校验跟对象. 如:requestPage.requestBody.xxx
     * @param obj:               要校验的对象实例
     * @param errorMap           校验不合法信息的错误集合，输出参数
     * @param validateGroups:    要校验的参数分组
     */
    public static void validateObject(String path, Object obj, Map<String, String> errorMap, Class<?>[] validateGroups) {
        // Null ends recursion, so a null field or element adds no entry by itself; only
        // constraints declared on the owning object report it.
        if (obj == null)
            return;

        Class<?> curClz = obj.getClass();
        String clzName = curClz.getName();

        // Only the exact classes ArrayList and HashMap are unpacked; other List or Map
        // implementations, subclasses included, go to the later branches. Each non-null element
        // gets the suffix [i], so path items becomes items[0].
        if (curClz == ArrayList.class) {
            if (((List<?>) obj).size() > 0) {
                for (int i = 0; i < ((List<?>) obj).size(); i++) {
                    Object e = ((List<?>) obj).get(i);
                    if (e == null)
                        continue;
                    Class<?> eclz = e.getClass();
                    // 校验非基本类型
                    if (!eclz.isPrimitive()) {
                        validateObject(path + "[" + i + "]", e, errorMap, validateGroups);
                    }
                }
            }
        } else if (curClz == HashMap.class) {
            // A dot is added only after a non-empty path: at the root a key stands alone, and
            // under body the key name becomes body.name.
            if ((!path.isEmpty()))
                path = path + ".";

            int mapSize = ((Map<?, ?>) obj).size();
            Set<?> set = ((Map<?, ?>) obj).keySet();

            Object key;
            Iterator<?> keyIterator = set.iterator();
            for (int i = 0; keyIterator.hasNext() && i != mapSize; i++) {
                key = keyIterator.next();
                Object ele = ((Map<?, ?>) obj).get(key);
                if (ele == null)
                    continue;
                Class<?> eclz = ele.getClass();
                // 校验非基本类型
                if (!eclz.isPrimitive()) {
                    validateObject(path + key, ele, errorMap, validateGroups);
                }
            }
        } else if (obj.getClass().getName().startsWith("com.pelraro.gateway")) {

            if ((!path.isEmpty()))
                path = path + ".";

            Set<ConstraintViolation<Object>> constraintValidatorSet = null;
            try {
                // Without groups the Default group applies; with groups, only constraints in those
                // groups run.
                if (null != validateGroups && validateGroups.length > 0) {
                    constraintValidatorSet = validator.validate(obj, validateGroups);
                } else {
                    constraintValidatorSet = validator.validate(obj);
                }

            } catch (Exception e) {
                // A failure inside the validator is logged with randomNum and surfaced as
                // GatewaySdkException with REQUEST_VALIDATE_EXCEPTION, not as an error entry.
                log.error("validateParamsError randomNum={}", randomNum, e);
                throw new GatewaySdkException(ERRORS.REQUEST_VALIDATE_EXCEPTION);
            }

            if (constraintValidatorSet.size() > 0) {
                for (ConstraintViolation<?> constrainViolation : constraintValidatorSet) {
                    String propertyName = path + constrainViolation.getPropertyPath().toString();
                    String errMsg = constrainViolation.getMessage();

                    // Keys join the prefix and the violation's property path, e.g.
                    // requestBody.items[0]. plus code gives requestBody.items[0].code; a later
                    // violation on the same key replaces the earlier message.
                    errorMap.put(propertyName, errMsg);
                }
            }

            // 循环校验字段属性
            Class<?> tmpClz = curClz;
            // Climbs the superclass chain while it stays under com.pelraro.gateway, so inherited
            // fields are visited too, while an enum is validated above but its fields are not
            // walked. Every declared non-primitive field, static ones included, is read and fed
            // back into validateObject under the path plus the field name.
            while (tmpClz.getName().startsWith("com.pelraro.gateway") && !tmpClz.isEnum()) {
                Field[] fds = tmpClz.getDeclaredFields();
                for (Field f : fds) {
                    Class<?> clz = f.getType();
                    f.setAccessible(true);
                    if (!clz.isPrimitive()) {
                        Object value = null;
                        try {
                            value = f.get(obj);
                        } catch (IllegalArgumentException e) {
                            log.error("get filed error " + clzName + "." + f.getName(), e);
                            // An unreadable field is logged and skipped so the remaining fields
                            // are still validated.
                            continue;
                        } catch (IllegalAccessException e) {
                            log.error("get filed error " + clzName + "." + f.getName(), e);
                            continue;
                        }
                        validateObject(path + f.getName(), value, errorMap, validateGroups);
                    }
                }
                tmpClz = tmpClz.getSuperclass();
            }
        }
    }

}
