/*
 * Moves files between local disk and a remote file-storage service through its channel client.
 * Before `upload` or `download` touch the client, a URL containing "https" triggers registration
 * of keystore-based HTTPS settings built from this instance's fields, and then an auth map with a
 * fresh token for the given app is registered. `upload` reads fileFullPath and writes back the
 * storage id the client returns. Both download methods read fileId and downloadTmpPath, then
 * compose and write back fileFullPath, replacing any file already there. `clearTempFile` removes
 * whatever file fileFullPath names.
 */
package com.pelraro.gateway.sdk.file;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.util.TokenUtil;
import com.chinabond.fsp.common.constants.FileStorPlatformType;
import com.chinabond.fsp.common.utils.AuthKit;
import com.chinabond.fsp.common.utils.CertUtil;
import com.chinabond.fsp.csdk.FspFileChannelClient;
import com.chinabond.fsp.csdk.sync.AbstractFutureTask;
import com.chinabond.fsp.csdk.sync.ICallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class FspUtil {

	private static final Logger log = LoggerFactory.getLogger(FspUtil.class);
	/**
	 * Path and password of the JKS keystore handed to the HTTPS configuration, read only when a
	 * file URL contains "https".
	 */
	private String keyStorePath;
	private String password;

	public FspUtil(String keyStorePath, String password) {
		this.keyStorePath = keyStorePath;
		this.password = password;
	}

	public void clearTempFile(FspFile fspfile) {
		File file = new File(fspfile.getFileFullPath());
		// A missing file is not an error, and nothing is reported either way.
		if (file.exists()) {
			file.delete();
		}
	}

	public void upload(FspFile fspfile, String appId, String appSecret) throws GatewaySdkException {
		log.info("start upload file={}", fspfile);
		if (fspfile.getFspUrl().contains("https")) {
			log.info("===================通过双向HTTPS认证接口传递认证参数");
			passAuthenticationParameters();
		}
		FspFileChannelClient client = new FspFileChannelClient(fspfile.fspUrl, fspfile.fspSecret);
		log.info("===================使用AuthKit注入鉴权信息");
		// Auth info is registered after the client object is built but before any transfer call.
		injectAuthenticationInfoWithAuthKit(appId, appSecret);
		// Cleared before the existence check, so a missing local file leaves fileId null when the
		// exception is thrown.
		fspfile.setFileId(null);
		String fileFullPath = fspfile.getFileFullPath();
		File file = new File(fileFullPath);
		if (!file.exists()) {
			log.error("服务端文件{}不存在", fileFullPath);
			throw new GatewaySdkException(ERRORS.LOCAL_FILE_NOT_EXISTS.value(), "服务端文件不存在");
		}
		String fileSysId = "";
		// SYNC waits for the id from the service; otherwise an async task gets a callback that
		// only logs or clears fileId, and the result of its execute() is used as the id.
		if (AsynFlag.SYNC.isEqual(fspfile.getAsyncFlag())) {
			fileSysId = client.uploadFile(file, FileStorPlatformType.QS);
		} else {
			fileSysId = client.uploadFileAsync(file, FileStorPlatformType.QS)
					.addCallback(new ICallback<String>() {
						@Override
						public void onSucess(String t) {
							log.info("文件服务器调用上传成功:{}", t);
						}

						@Override
						public void onFail(Throwable e) {
							log.error("文件服务器调用上传失败", e);
							fspfile.setFileId(null);
						}
					}).execute();
		}
		// Set in both modes from whatever the client call returned.
		fspfile.setFileId(fileSysId);
		log.info("文件存储ID:" + fileSysId);
	}

	public void downloadAsyn(FspFile fspfile, ICallback<String> callback) throws Exception {
		FspFileChannelClient client = new FspFileChannelClient(fspfile.getFspUrl(), fspfile.getFspSecret());
		String fileSysId = fspfile.getFileId();
		String fileDirectoryPath = fspfile.getDownloadTmpPath();
		// No separator is inserted: tmp path "/tmp/", id "A1", name "x.txt" give "/tmp/A1x.txt",
		// and the tmp path must carry its own trailing separator.
		String fileFullPath = fspfile.getDownloadTmpPath() + fileSysId + fspfile.fileName;
		fspfile.setFileFullPath(fileFullPath);
		File dir = new File(fileDirectoryPath);
		// Unlike `download`, this method needs the directory to exist already and registers
		// neither HTTPS settings nor auth info.
		if (!dir.exists()) {
			log.error("服务端文件存储目录{}不存在", fileDirectoryPath);
			throw new Exception("服务端文件存储目录不存在");
		}
		File file = new File(fileFullPath);
		if (file.exists()) {
			file.delete();
		}
		if (AsynFlag.SYNC.isEqual(fspfile.getAsyncFlag())) {
			client.downLoadFile(fileSysId, file);
		} else {
			AbstractFutureTask<String> task = client.downloadFileAsync(fileSysId, file);
			// The caller's callback is attached before execute so it receives the outcome of the
			// transfer.
			task.addCallback(callback);
			task.execute();
		}
		log.info("文件下载完成{}", fileFullPath);
	}

	public void download(FspFile fspfile, String appId, String appSecret) throws GatewaySdkException {
		if (fspfile.getFspUrl().contains("https")) {
		log.info("start download file={}", fspfile);
			log.info("===================通过双向HTTPS认证接口传递认证参数");
		passAuthenticationParameters();
		}
		FspFileChannelClient client = new FspFileChannelClient(fspfile.getFspUrl(), fspfile.getFspSecret());
		log.info("===================使用AuthKit注入鉴权信息");
		injectAuthenticationInfoWithAuthKit(appId, appSecret);
		String fileSysId = fspfile.getFileId();
		String fileDirectoryPath = fspfile.getDownloadTmpPath();
		// With tmp path "/tmp/", id "A1" and name "x.txt" this gives "/tmp/A1_x.txt"; the tmp path
		// must end with its own separator.
		String fileFullPath = fspfile.getDownloadTmpPath() + fileSysId + "_" + fspfile.getFileName();

		fspfile.setFileFullPath(fileFullPath);
		File dir = new File(fileDirectoryPath);
		if (!dir.exists()) {
			// Missing parent directories are created too, so a fresh tmp path works.
			dir.mkdirs();
		}
		File file = new File(fileFullPath);
		// A stale copy is removed first so the download writes a new file.
		if (file.exists()) {
			file.delete();
		}
		client.downLoadFile(fileSysId, file);
		log.info("文件下载完成={}", fileFullPath);
	}

	/**
	 * 通过双向HTTPS认证接口传递认证参数
	 */
	private void passAuthenticationParameters() {
		Map<String, String> httpsProps = new HashMap<>();
		httpsProps.put("keyStorePath", keyStorePath);
		httpsProps.put("password", password);
		httpsProps.put("keyStoreType", "JKS");
		httpsProps.put("protocol", "TLS");
		httpsProps.put("provider", "DEFAULT");
		// The password is masked only in this copy; the map passed to CertUtil keeps the real
		// value.
		Map<String, String> loggedProps = new HashMap<>(httpsProps);
		loggedProps.put("password", "******");
		log.info("===================认证参数={}", loggedProps.toString());
		CertUtil.addCustomizedHttpsConfig(httpsProps);
	}

	/**
	 * 使用AuthKit注入鉴权信息
	 */
	private void injectAuthenticationInfoWithAuthKit(String appId, String appSecret) {
		Map<String, Object> authInfo = new HashMap<>();

		// A new token is made from appId and appSecret on every call.
		authInfo.put("token", TokenUtil.createToken(appId, appSecret));
		authInfo.put("app_id", appId);
		authInfo.put("auth_module", "IGT");
		// As above, only the log copy has the token masked.
		Map<String, Object> loggedAuthInfo = new HashMap<>(authInfo);
		loggedAuthInfo.put("token", "******");
		log.info("===================鉴权信息={}", loggedAuthInfo.toString());

		AuthKit.addAuthInfo(authInfo);
	}
}
