/*
 * Fixed code and description pairs for the attachment flag named by Bodys.hasAttachments through
 * @EnumValue: YES carries code 1 and NO code 0. The constructor that takes a code is private, so
 * outside callers can only use the no-argument one.
 */
package com.pelraro.gateway.sdk.main.model;

import com.pelraro.gateway.sdk.constants.BaseEnum;

/**
 * <p>Title: HasAttachments</p>
 * <p>Description: 是否存在附件标志：1存在附件0不存在附件 </p>
 */
public class HasAttachments extends BaseEnum<String> {
    private HasAttachments(String code, String desc) {
        super(code, desc);
    }

    public HasAttachments() {
    }

    public static HasAttachments THIS = new HasAttachments();
    public static HasAttachments YES = new HasAttachments("1", "存在附件");
    public static HasAttachments NO = new HasAttachments("0", "无附件");
}
