/*
 * Holds an error flag and per-property messages, and getErrMsg renders the whole map with
 * HashMap.toString.
 */
package com.pelraro.gateway.sdk.validate;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 校验结果
 */
@Data
public class ValidationResult {

    /**
     * 是否有错误
     */
    private boolean hasError = false;

    /**
     * 属性路径 - 错误信息
     */
    private Map<String, String> errorMsgMap = new HashMap<>();

    public String getErrMsg() {
        return errorMsgMap.toString();
    }
}
