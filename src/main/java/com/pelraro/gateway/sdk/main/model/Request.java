package com.pelraro.gateway.sdk.main.model;

import lombok.Data;

/**
 * <p>Title: Request</p>
 * <p>Description: 请求报文：Header与Bodys </p>
 */
@Data
public class Request {
    Header header = new Header();
    Bodys bodys = new Bodys();
}
