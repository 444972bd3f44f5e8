/*
 * Pairs a header with a body, and unlike Request both start null.
 */
package com.pelraro.gateway.sdk.main.model;

import lombok.Data;

/**
 * 响应报文：响应头与响应体
 */
@Data
public class Response {
    RspHeader header;
    RspBodys bodys;
}
