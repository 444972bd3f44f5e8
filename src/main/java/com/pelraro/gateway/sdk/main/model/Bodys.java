/*
 * Holds the body part of a gateway request: version, transaction type, attachment flag, attachment
 * list and an extension map. Lombok @Data supplies the accessors, and the constraints act only
 * when a Bean Validation validator runs.
 */
package com.pelraro.gateway.sdk.main.model;

import com.pelraro.gateway.sdk.constants.EnumValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * <p>Title: Bodys</p>
 * <p>Description: Body体 </p>
 */
@Data
public class Bodys {
    @NotNull(message = "version不可为空！")
    @NotBlank(message = "version不可为空字符串！")
    String version = "1.00";             //基础版本号：1.00

    @NotNull(message = "trns_type不可为空！")
    @NotBlank(message = "trns_type不可为空字符串！")
    String trnsType;      //交易类型

    @NotNull(message = "hasAttachments不可为空！")
    @NotBlank(message = "hasAttachments不可为空字符串！")
    @EnumValue(target = HasAttachments.class)
    String hasAttachments; //是否存在附件：1存在附件0不存在附件

    List<Attachment> attachments = new ArrayList<>();       //附件信息：当存在附件时，传附件信息

    Map<String, Object> bodyInExts = new HashMap<>();  //Body扩展：存放Body扩展字段的信息

}
