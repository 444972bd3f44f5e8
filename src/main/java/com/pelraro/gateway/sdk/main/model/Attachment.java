/*
 * Carries one attachment's name, full path, optional extension info and encryption flag, with Bean
 * Validation limits on name and path; Lombok supplies accessors, equality, both constructors and a
 * builder.
 */
package com.pelraro.gateway.sdk.main.model;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: Attachment</p>
 * <p>Description: 附件类 </p>
 */
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class Attachment {
    private static final Logger log = LoggerFactory.getLogger(Attachment.class);
    /**
     * Has no constraints, so it may be null or empty.
     */
    String fileExtsInfo;              //文件扩展信息

    /**
     * Validation requires non-blank text of 1 to 100 characters, so a 101-character name fails.
     */
    @NotNull(message = "fileName不可为空！")
    @NotBlank(message = "fileName不可为空字符串！")
    @Length(min = 1,max = 100,message = "fileName长度不匹配")
    String fileName;            // 文件名称

    /**
     * Same checks as fileName, but up to 300 characters.
     */
    @NotNull(message = "fileFullPath不可为空！")
    @NotBlank(message = "fileFullPath不可为空字符串！")
    @Length(min = 1,max = 300,message = "fileFullPath长度不匹配")
    String fileFullPath;            // 文件路径

    /**
     * A primitive, so both the no-argument constructor and the builder leave it false unless set.
     */
    @NotNull(message = "encrypted不可为空！")
    boolean encrypted  = false;            // 附件是否加密
}
