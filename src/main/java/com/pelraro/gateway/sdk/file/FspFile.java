/*
 * Holds the settings for one upload to or download from the file service platform. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString for all its fields.
 */
package com.pelraro.gateway.sdk.file;

import lombok.Data;

/**
 * 文件服务平台文件信息描述
 *
 */
@Data
public class FspFile {

	/**
	 * 下载文件的存放地址，默认为 /tmp/gwsdk/file/
	 */
	String downloadTmpPath = "/tmp/gwsdk/file/";
	
	/**
	 * 待上传文件的完整路径
	 */
	String fileFullPath ;
	
	/**
	 * 文件ID
	 */
	String fileId;
	
	/**
	 * 文件名称
	 */
	String fileName;
	
	/**
	 * 是否是异步请求
	 */
	AsynFlag asyncFlag = AsynFlag.SYNC;
	
	/**
	 * 文件服务平台的文件上传和下载接口访问地址
	 */
	String fspUrl;
	
	/**
	 * 文件服务平台应用密钥
	 */
	String fspSecret;
	
	
	public FspFile() {
		super();
	}
	
}
