/*
 * Holds every setting the SDK needs, with Lombok @Data generating the accessors beside the public
 * fields. Its javax.validation annotations, together with the class-level @HttpsKey constraint,
 * are checked when GatewaySdk.init runs. Most fields have no default and are marked required. The
 * fields with defaults are the channel type, the timeouts, the BigDecimal flag, the attachment
 * limit and the cleanup schedule.
 */
package com.pelraro.gateway.sdk.main;

import com.pelraro.gateway.sdk.constants.CommChannelType;
import com.pelraro.gateway.sdk.constants.HttpsKey;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.NotBlank;

/**
 * <p>Title: SdkConfiguration</p>
 * <p>Description: sdk配置信息，GatewaySdk.init时校验 </p>
 */
@Data
@HttpsKey
public class SdkConfiguration {

    @NotNull(message = "appId不可为空！")
    @NotBlank(message = "appId不可为空字符串！")
    public String appId;                    //接入应用ID

    @NotNull(message = "appSecret不可为空！")
    @NotBlank(message = "appSecret不可为空字符串！")
    public String appSecret;                //接入应用密钥，用于生成token

    @NotNull(message = "sendGatewayUrl不可为空！")
    @NotBlank(message = "sendGatewayUrl不可为空字符串！")
    public String sendGatewayUrl;           //IGT发送地址，心跳地址与其同级

    @NotNull(message = "recvGatewayUrl不可为空！")
    @NotBlank(message = "recvGatewayUrl不可为空字符串！")
    public String recvGatewayUrl;           //OGT报文查询地址

    @NotNull(message = "recvHttpListenPort不可为空！")
    public Integer recvHttpListenPort;      //netty监听端口，接收OGT主推

    /**
     * Defaults to http, and the two trust-store fields below are left empty in that case.
     */
    @NotNull(message = "sendChannelType不可为空！")
    public CommChannelType sendChannelType = CommChannelType.http;  //发送方式：http或https

    public String sendHttpsTrustStorePath;      //https信任证书库(JKS)路径，https时必填

    public String sendHttpsTrustStorePassword;  //https信任证书库密码，https时必填

    /**
     * The defaults give 30 seconds to connect and 60 seconds to read.
     */
    public int sendConnectionTimeoutInSecond = 30;  //连接超时（秒）

    public int sendReadTimeoutInSecond = 60;        //读取超时（秒）

    public boolean msgSendBigDecimalToString = false;  //发送时BigDecimal是否转为字符串

    @NotNull(message = "msgSignCertPath不可为空！")
    @NotBlank(message = "msgSignCertPath不可为空字符串！")
    public String msgSignCertPath;          //签名私钥文件(.sm2)路径

    @NotNull(message = "msgSignCertPassword不可为空！")
    @NotBlank(message = "msgSignCertPassword不可为空字符串！")
    public String msgSignCertPassword;      //签名私钥文件密码

    @NotNull(message = "msgEncryptPubCertPath不可为空！")
    @NotBlank(message = "msgEncryptPubCertPath不可为空字符串！")
    public String msgEncryptPubCertPath;    //网关加密公钥证书(.cer)路径

    @NotNull(message = "msgDecryptPriKeyPath不可为空！")
    @NotBlank(message = "msgDecryptPriKeyPath不可为空字符串！")
    public String msgDecryptPriKeyPath;     //解密私钥文件(.sm2)路径

    @NotNull(message = "msgDecryptPriKeyPassword不可为空！")
    @NotBlank(message = "msgDecryptPriKeyPassword不可为空字符串！")
    public String msgDecryptPriKeyPassword; //解密私钥文件密码

    @NotNull(message = "fspChannelUrl不可为空！")
    @NotBlank(message = "fspChannelUrl不可为空字符串！")
    public String fspChannelUrl;            //文件服务平台地址

    /**
     * This field carries no constraint, so it may stay null.
     */
    public String fspSecret;                //文件服务平台应用密钥

    @NotNull(message = "fileTmpPath不可为空！")
    @NotBlank(message = "fileTmpPath不可为空字符串！")
    public String fileTmpPath;              //附件加解密及下载的临时目录

    @NotNull(message = "attachmentSizeLimit不可为空！")
    public Integer attachmentSizeLimit = 100;   //附件大小上限（MB）

    /**
     * The default of -1 turns cleanup off, while a value of 7 would target temporary folders older
     * than seven days.
     */
    @NotNull(message = "deleteFileInterval不可为空！")
    public Integer deleteFileInterval = -1;     //删除多少天之前的临时目录，小于0时不删除

    /**
     * The default of 2 places the daily run at hour 2.
     */
    @NotNull(message = "deleteFilePointOfTime不可为空！")
    public Integer deleteFilePointOfTime = 2;   //每天执行删除的时间点（小时）
}
