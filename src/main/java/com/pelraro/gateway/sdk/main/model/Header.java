/*
 * Holds the header part of a gateway request: routing names, channel, API name, send time, serial
 * number, signing and encryption flags, language and an extension map. Several fields start with
 * defaults, so a caller must fill recvSysName, receiver, api, sendTime and requestSerialNo before
 * validation, or those checks fail. Lombok @Data supplies the accessors, and the constraints act
 * only when a Bean Validation validator runs.
 */
package com.pelraro.gateway.sdk.main.model;

import com.pelraro.gateway.sdk.constants.EnumValue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotBlank;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: Header</p>
 * <p>Description: 设置请求报文的Header部分 </p>
 */
@Data
public class Header {
    private static final Logger log = LoggerFactory.getLogger(Header.class);
    @NotNull(message = "send_sysname不可为空！")
    @NotBlank(message = "send_sysname不可为空字符串！")
    @Length(min = 1,max = 30,message = "send_sysname长度不匹配")
    String sendSysName = "GWSDK";           //发送系统编码：最长30字节长度

    @NotNull(message = "recv_sysname不可为空！")
    @NotBlank(message = "recv_sysname不可为空字符串！")
    @Length(min = 1,max = 30,message = "recv_sysname长度不匹配")
    String recvSysName;          //接收系统编码：最长30字节长度

    @NotNull(message = "sender不可为空！")
    @NotBlank(message = "sender不可为空字符串！")
    @Length(min = 1,max = 30,message = "sender长度不匹配")
    String sender = "GWSDK";                   //消息发送者：最长30字节长度

    @NotNull(message = "receiver不可为空！")
    @NotBlank(message = "receiver不可为空字符串！")
    @Length(min = 1,max = 30,message = "receiver长度不匹配")
    String receiver;                 //报文消息的最终接收者：最长30字节长度

    @NotNull(message = "channel不可为空！")
    @NotBlank(message = "channel不可为空字符串！")
    @Length(min = 1,max = 1,message = "channel长度不匹配")
    String channel = "3";              //消息发送渠道

    @NotNull(message = "api不可为空！")
    @NotBlank(message = "api不可为空字符串！")
    @Length(min = 1,max = 18,message = "api长度不匹配")
    String api;                     //传输报文要提交的Api服务名称：最长18字节长度

    @NotNull(message = "send_time不可为空！")
    Date sendTime;                 //消息生成时间

    @NotNull(message = "request_serial_no不可为空！")
    @NotBlank(message = "request_serial_no不可为空字符串！")
    @Length(min = 1,max = 30,message = "request_serial_no长度不匹配")
    String requestSerialNo;        //消息唯一流水号(请求)

    @NotNull(message = "signed不可为空！")
    @NotBlank(message = "signed不可为空字符串！")
    @EnumValue(target = Signed.class)
    String signed = "0";      //请求报文是否签名标志

    @NotNull(message = "encrypted不可为空！")
    @NotBlank(message = "encrypted不可为空字符串！")
    @EnumValue(target = Encrypted.class)
    String encrypted = "0";  //请求报文是否加密标志；0-不加密；1-加密

    /**
     * accessType has no constraints, so it may stay null through validation.
     */
    String accessType;        //交易范围

    @NotNull(message = "sender_lang不可为空！")
    @NotBlank(message = "sender_lang不可为空字符串！")
    String senderLang = "zh-CN";               //请求发送方使用语言，默认为：”zh-CN”
    Map<String, Object> exts = new HashMap<>();              //Header扩展：存放Header扩展字段的信息
}
