/*
 * Turns an SDK Request into a plain map message (header plus a one-element bodys list), and turns
 * a map response back into a Response. On the way out, each attachment is size- and type-checked,
 * optionally SM4-encrypted into a dated temp folder, uploaded, and recorded by file id. On the way
 * in, attachments are downloaded into a dated temp folder and decrypted with the key the message
 * carries. Every method reads the shared SdkConfiguration for app credentials, certificate path,
 * file-service URL, trust store and temp path. In makeMessage the header is built before the
 * bodies, so the encrypted flag that body building sets on the Request is not part of that header
 * map.
 */
package com.pelraro.gateway.sdk.util;

import cfca.sadk.x509.certificate.X509Cert;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.file.FspFile;
import com.pelraro.gateway.sdk.file.FspUtil;
import com.pelraro.gateway.sdk.json.JsonUtil;
import com.pelraro.gateway.sdk.main.SdkConfiguration;
import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.Bodys;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.main.model.Response;
import com.pelraro.gateway.sdk.main.model.RspBodys;
import com.pelraro.gateway.sdk.main.model.RspHeader;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgUtil {
    private static final Logger log = LoggerFactory.getLogger(MsgUtil.class);

    public final Integer ATTACHMENT_SIZE_LIMIT;     //支持的附件大小
    /**
     * Divisor that turns a byte length into megabytes. ATTACHMENT_SIZE_LIMIT is compared in that
     * unit.
     */
    public static final Integer ATTACHMENT_SIZE_LIMIT_UNIT = 1024*1024;
    /**
     * The string value of hasAttachments that switches on attachment handling in makeBodyExt,
     * makeBodyExtRece and makeQueryResponse. Any other value, including null, skips it.
     */
    public static final String ATTACHMENT_EXISTS_FLAG = "1";

    /**
     * Package-private configuration, set once by the constructor and read by every instance
     * method.
     */
    SdkConfiguration config;

    /**   拒绝上传类型为黑名单 */
    private static final List<String> blacklist = Arrays.asList(".php", ".php5", ".php4", ".php3", ".php2", ".html", ".htm", ".phtml",
            ".pht", ".jsp", ".jspa", ".jspx", ".jsw", ".jsv", ".jspf", ".jtml", ".jhtml", ".asp", ".aspx", ".asa",
            ".asax", ".ascx", ".ashx", ".asmx", ".cer", ".swf", ".htaccess", ".ini", ".exe", ".dll", ".vxd", ".css",".js",".hta", ".vbs");

    public MsgUtil(SdkConfiguration config){
        this.config = config;
        // The limit is copied once here, so a later change to the configuration does not affect
        // size checks.
        this.ATTACHMENT_SIZE_LIMIT = config.getAttachmentSizeLimit();
    }
    /*
     * @description 报文对象处理
     * @param request
     * @return
     */
    public Map makeMessage(Request request){
        // Result shape: "header" maps to the header map, and "bodys" maps to a list that holds one
        // body map.
        Map message = new HashMap();
        Map<String,Object> header =makeHeader(request);
        List bodys =makeBodys(request);
        message.put("header",header);
        message.put("bodys",bodys);
        return message;
    }


    public Request makeMessageRece(Request request){
        // The new Request shares the original's Bodys object, so replacing its bodyInExts here
        // also changes the request that was passed in.
        Request rece = new Request();
        Bodys bodys = request.getBodys();
        bodys.setBodyInExts(makeBodyExtRece(request));
        rece.setBodys(bodys);
        rece.setHeader(request.getHeader());
        return rece;
    }

    /*
     * @Description 拼装报文头exts域
     * @param request
     * @return
     */
    private Map makeHeaderExt(Request request){
        Map<String,Object> headerExt =new HashMap<>();
        headerExt.put("access_type",request.getHeader().getAccessType());
        headerExt.put("sender_lang",request.getHeader().getSenderLang());
        //报文头token域拼装
        headerExt.put("app_id",config.appId);
        // A new token is created from the app id and secret on every message.
        headerExt.put("token", TokenUtil.createToken(config.appId,config.appSecret));
        headerExt.put("request_serial_no",request.getHeader().getRequestSerialNo());
        // Comes from the jar manifest's Implementation-Version and is null when the class is not
        // loaded from a jar that declares one.
        headerExt.put("sdk_version", this.getClass().getPackage().getImplementationVersion());
        Map<String,Object> map = new HashMap<>();
        try{
            // Only the subject DN and the serial number of the signing certificate are sent. Any
            // failure while reading it becomes CREATE_CERTDN_ERROR.
            X509Cert x509sm2= CertUtility.getCertFromSM2(config.msgSignCertPath);
            map.put("cert_dn",x509sm2.getSubject());
            map.put("cert_sn",x509sm2.getStringSerialNumber());
            headerExt.put("cert_info",map);
        }catch (Exception e){
            log.error("Get sign cert exception",e);
            throw new GatewaySdkException(ERRORS.CREATE_CERTDN_ERROR);
        }

        return headerExt;
    }

    /**
     * Builds an FspFile from the file-service URL and secret and hands it to FspUtil. It then
     * returns whatever file id the FspFile holds once upload returns.
     */
    private String uploadFile(String fileFullPath, String fileName) {
        FspFile fspFile = new FspFile();
        fspFile.setFspUrl(config.fspChannelUrl);
        fspFile.setFspSecret(config.fspSecret);
        fspFile.setFileFullPath(fileFullPath);
        fspFile.setFileName(fileName);
        log.info("===================初始化FspFile,FspFile={}",fspFile);
        FspUtil fspUtil = new FspUtil(config.getSendHttpsTrustStorePath(),config.getSendHttpsTrustStorePassword());
        fspUtil.upload(fspFile,config.getAppId(),config.getAppSecret());
        return fspFile.getFileId();
    }

    /**
     * 下载文件
     * @param fileId
     * @return
     */
    private String downloadFile(String fileId,String fileName){
        try {
            // Downloads go into one subfolder per day under the configured temp path, named by
            // LocalDate.now() in ISO form.
            File file = new File(config.getFileTmpPath()+ File.separator + LocalDate.now());
            if(!file.exists()){
                file.mkdirs();
            }
            // A null fileName skips the containment check. Any other name must resolve to a path
            // inside the day folder.
            if (fileName != null && !isInsideFolder(file, fileName)) {
                log.error("===================文件名不合法,fileName={}", fileName);
                throw new GatewaySdkException(ERRORS.SERVICE_FILE_ERROR);
            }
            FspFile fspFile = new FspFile();
            fspFile.setFspUrl(config.fspChannelUrl);
            fspFile.setFspSecret(config.fspSecret);
            fspFile.setFileId(fileId);
            fspFile.setFileName(fileName);
            fspFile.setDownloadTmpPath(file.getPath()+File.separator);
            log.info("===================start download file,FspFile={}",fspFile);
            FspUtil fspUtil = new FspUtil(config.getSendHttpsTrustStorePath(),config.getSendHttpsTrustStorePassword());
            fspUtil.download(fspFile,config.getAppId(),config.getAppSecret());
            log.info("===================文件下载完成，放置路径为:{}",fspFile.getFileFullPath());
            return fspFile.getFileFullPath();
        }catch (GatewaySdkException e){
            log.error("下载文件异常",e);
            throw new GatewaySdkException(ERRORS.SERVICE_FILE_ERROR);
        }
    }

    /**
     * Both paths are normalized before comparing. With base /data/tmp/d: "a.txt" resolves to
     * /data/tmp/d/a.txt and passes; "../x.txt" resolves to /data/tmp/x.txt and fails; "." resolves
     * to the base itself and fails; an absolute name such as /etc/x resolves to itself and fails.
     */
    private static boolean isInsideFolder(File folder, String fileName) {
        try {
            Path base = folder.toPath().toAbsolutePath().normalize();
            Path target = base.resolve(fileName).normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (RuntimeException e) {
            return false;
        }
    }


    /*
     * @Description 拼装报文头
     * @param request
     * @return 报文头header
     */
    private Map makeHeader(Request request){
        Map<String,Object> header =new HashMap<>();
        header.put("send_sysname",request.getHeader().getSendSysName());
        header.put("recv_sysname",request.getHeader().getRecvSysName());
        header.put("sender",request.getHeader().getSender());
        header.put("receiver",request.getHeader().getReceiver());
        header.put("channel",request.getHeader().getChannel());
        header.put("msg_type",request.getHeader().getApi());
        Date sendDate = request.getHeader().getSendTime();
        // Formats as "yyyy-MM-dd HH:mm:ss.SSS". The space is then replaced with "T", giving the
        // same shape that makeQueryResponse parses with "yyyy-MM-dd'T'HH:mm:ss.SSS".
        String sendTimeStr = ThreadSafeDateUtil.formatAny("yyyy-MM-dd HH:mm:ss.SSS",sendDate);
        sendTimeStr=sendTimeStr.replace(" ","T");
        header.put("send_time",sendTimeStr);
        //报文头exts域拼装
        Map<String,Object> headerExt = makeHeaderExt(request);
        header.put("exts",headerExt);

        log.info("==============组装请求头信息==============");
        log.info("==============send_sysname:{}",request.getHeader().getSendSysName());
        log.info("==============recv_sysname:{}",request.getHeader().getRecvSysName());
        log.info("==============sender:{}",request.getHeader().getSender());
        log.info("==============receiver:{}",request.getHeader().getReceiver());
        log.info("==============channel:{}",request.getHeader().getChannel());
        log.info("==============msg_type:{}",request.getHeader().getApi());
        log.info("==============send_time:{}",sendTimeStr);
        log.info("==============exts:{}",headerExt);

        return header;

    }
    /*
     * @Description 拼装报文体exts域，上传附件
     * @param request
     * @return
     */
    private Map<String, Object>  makeBodyExt(Request request){
        Map<String, Object> map = new HashMap<>();
        log.info("==============组装报文体的exts域==============");
        // For each attachment the order is: size check, type check, build the entry, encrypt if
        // needed, upload. The first failure throws, and attachments already uploaded stay
        // uploaded.
        if (ATTACHMENT_EXISTS_FLAG.equals(request.getBodys().getHasAttachments())) {
            List attachments =new ArrayList<>();
            boolean isAnyOneEncrypted = false;

            for (Attachment attachment : request.getBodys().getAttachments() ) {
                //附件大小校验
                String fileFullPath = attachment.getFileFullPath();
                this.attachmentSizeCheck(fileFullPath);
                //附件类型校验
                this.checkFileType(fileFullPath);

                Map<String, Object> att = new HashMap<>();
                att.put("fileName", attachment.getFileName());
                att.put("fileExtsInfo", attachment.getFileExtsInfo());
                att.put("encrypted", attachment.isEncrypted());
                if (attachment.isEncrypted()) {
                    isAnyOneEncrypted = true;
                }
                // A fresh key is created and written into every attachment entry, whether or not
                // that attachment is encrypted.
                SM4Key key = SM4Key.create();
                att.put("encryptedKey", key.toMap());
                //未加密文件不加密（但仍需上传），直接上传
                //加密的文件放在临时文件夹下进行加密
                String encryptFilePath = null;
                // A file marked encrypted but with an empty path is not encrypted; the empty path
                // goes straight to upload.
                if (attachment.isEncrypted() && StringUtils.isNotEmpty(fileFullPath)) {
                    try {
                        encryptFilePath = encryptFile(fileFullPath, key);
                    } catch (Exception e) {
                        log.error("=====encryptFile failed,fileFullPath={}", fileFullPath,e);
                        throw new GatewaySdkException(ERRORS.ENCRYPT_FILE_ERROR);
                    }
                } else {
                    // Unencrypted files are uploaded from their own path, not copied to the temp
                    // folder.
                    encryptFilePath = fileFullPath;
                }
                long startTime = System.currentTimeMillis();
                log.info("上传文件开始，当前时间：{}",startTime);
                String fileId = uploadFile(encryptFilePath, attachment.getFileName());
                long endTime = System.currentTimeMillis();
                log.info("上传文件结束，文件ID={}，当前时间：{}",fileId,endTime);
                log.info("本次上传文件【{}】至服务器所耗费时间为：{}ms",attachment.getFileName(),endTime-startTime);
                att.put("fileId", fileId);

                attachments.add(att);
            }
            map.put("attachments", attachments);
            //如果有一个附件加密
            if (isAnyOneEncrypted) {
                // Runs only after every upload has succeeded. It changes the Request's header
                // object, which makeHeader has already read by this point.
                request.getHeader().setEncrypted("1");
            }
            log.info("==============attachments:{}",attachments);
        }
        map.put("hasAttachments",request.getBodys().getHasAttachments());
        log.info("==============hasAttachments:{}",request.getBodys().getHasAttachments());
        // Caller-supplied entries are copied last, so a key such as "hasAttachments" or
        // "attachments" in bodyInExts replaces the value set above. bodyInExts must not be null,
        // because it is iterated directly.
        Map<String, Object>  bodyext = request.getBodys().getBodyInExts();
        for (Map.Entry<String, Object> entry : bodyext.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
            log.info("=============="+entry.getKey()+":{}",entry.getValue());
        }
        return map;
    }

    /*
     * 文件类型校验
     */
    private void checkFileType(String fileFullPath) {
        //如果文件类型在禁止范围内
        log.info("======校验该附件类型,fileFullPath={}",fileFullPath);
        // A directory path is rejected here. attachmentSizeCheck has already rejected paths that
        // do not exist.
        File file = new File(fileFullPath);
        if (file.isDirectory()){
            log.error("======该路径不是一个文件, fileFullPath={}", fileFullPath);
            throw new GatewaySdkException(ERRORS.ATTACHMENT_TYPE_ERROR);
        }
        String fileName = file.getName();
        if (fileName.lastIndexOf(".") < 0) {
            log.error("======错误的文件名, fileName:【{}】", file.getName());
            throw new GatewaySdkException(ERRORS.ATTACHMENT_TYPE_ERROR,"错误的文件名");
        }
        // Only the last extension counts, compared in lower case. "report.tar.PHP" yields ".php"
        // and is rejected; "archive.tar.gz" yields ".gz" and passes.
        String fileType = file.getName().substring(file.getName().lastIndexOf("."));
        if (blacklist.contains(fileType.toLowerCase())) {
            // 黑名单中的类型不允许上传
            log.error("======该文件类型不允许上传 ,fileType:【{}】", fileType);
            throw new GatewaySdkException(ERRORS.ATTACHMENT_TYPE_ERROR,"该文件类型不允许上传");
        }
        log.info("======该附件通过附件类型校验");
    }

    /*
     * 附件大小校验
     */
    private void attachmentSizeCheck(String fileFullPath){
        log.info("======校验该附件大小,fileFullPath={}",fileFullPath);
        File file = new File(fileFullPath);
        if(!file.exists()){
            // 文件不存在，报错
            log.error("======file not found,fileFullPath={}", fileFullPath);
            throw new GatewaySdkException(ERRORS.LOCAL_FILE_NOT_EXISTS, fileFullPath);
        }
        // Example: with a limit of 3, a file of 3,145,728 bytes gives 3145728 / 1048576 = 3.0,
        // which is not greater than 3, so it passes. One more byte gives just over 3.0 and is
        // rejected.
        Double length = (double) file.length();
        if (length / ATTACHMENT_SIZE_LIMIT_UNIT > ATTACHMENT_SIZE_LIMIT) {
            // 超出字节限制，报错
            log.error("======file size exceeds limit ,fileFullPath={}", fileFullPath);
            // The error carries only the part of the path after the last platform separator, which
            // is the file name.
            throw new GatewaySdkException(ERRORS.ATTACHMENT_SIZE_EXCEEDS_LIMIT__ERROR, fileFullPath.substring(fileFullPath.lastIndexOf(File.separator)+1));
        }
        log.info("======校验附件大小通过,fileFullPath={}",fileFullPath);
    }

    /**
     * @Description响应报文体的exts域拼装
     * @param request
     * @return
     */
    private Map<String, Object>  makeBodyExtRece(Request request){
        Map<String, Object> map = new HashMap<>();

        Map<String, Object>  bodyInExts = request.getBodys().getBodyInExts();
        // The attachment switch is read from the bodyInExts map, not from the Bodys hasAttachments
        // field written below.
        String hasAttachments =(String) bodyInExts.get("hasAttachments");
        //有附件相关拼装
        if (ATTACHMENT_EXISTS_FLAG.equals(hasAttachments)) {
            List attachments =new ArrayList<>();
            for (Attachment attachment : request.getBodys().getAttachments() ) {
                Map<String, Object> att = new HashMap<>();
                att.put("fileName", attachment.getFileName());
                att.put("fileExtsInfo", attachment.getFileExtsInfo());
                att.put("encrypted", attachment.isEncrypted());
                // A key is generated and stored for each attachment here, but no file is encrypted
                // with it in this method.
                SM4Key key = SM4Key.create();
                att.put("encryptedKey", key.toMap());
                // The attachment's full-path field is passed to downloadFile as the file id. The
                // local path that downloadFile returns is not recorded.
                String fileId = attachment.getFileFullPath();
                downloadFile(fileId,attachment.getFileName());
                attachments.add(att);
            }
            map.put("attachments", attachments);
        }
        // As in makeBodyExt, the bodyInExts entries copied next replace any same-named key,
        // including "hasAttachments".
        map.put("hasAttachments",request.getBodys().getHasAttachments());
        Map<String, Object>  bodyext = request.getBodys().getBodyInExts();
        for (Map.Entry<String, Object> entry : bodyext.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /*
     * @Description 拼装报文体bodys
     * @param request
     * @return
     */
    private List makeBodys(Request request) {
        List bodys = new ArrayList();
        Map<String, Object> map = new HashMap<>();
        map.put("version",request.getBodys().getVersion());
        map.put("trns_type",request.getBodys().getTrnsType());
        // makeBodyExt does the checks, encryption and uploads, so building the body has network
        // and file side effects.
        Map<String, Object> bodyExt = makeBodyExt(request);
        map.put("exts",bodyExt);
        bodys.add(map);

        log.info("==============组装报文体信息==============");
        log.info("==============version:{}",request.getBodys().getVersion());
        log.info("==============trns_type:{}",request.getBodys().getTrnsType());
        log.info("==============exts:{}",bodyExt);

        return bodys;
    }
    /**
     * @Description 生成json格式数据
     * @param request
     * return json
     */
    public Map makeXLMap(Request request){
        // Builds a small routing map in which method_name and msg_type both carry the header's api
        // value, plus the configured app id.
        Map<String, Object> makeXLMap = new HashMap<>();
        makeXLMap.put("method_name",request.getHeader().getApi());
        makeXLMap.put("msg_type",request.getHeader().getApi());//msg_type 消息类型
        makeXLMap.put("app_id",config.getAppId());

        log.info("==============组装请求头信息==============");
        log.info("==============method_name:{}",request.getHeader().getApi());
        log.info("==============msg_type:{}",request.getHeader().getApi());
        log.info("==============app_id:{}",config.getAppId());
        return makeXLMap;
    }

    public String encryptFile(String fileFullPath, SM4Key sm4Key) throws Exception {
        //加密后文件存放路径
        File file=new File(config.getFileTmpPath()+ File.separator + LocalDate.now()+File.separator+"encrypFilePath");
        if(!file.exists()){
            file.mkdirs();
        }
        String encrypFilePath = file.getPath()+File.separator+new File(fileFullPath).getName();
        // The path is returned only after EncryptUtil returns. makeBodyExt turns any exception
        // into ENCRYPT_FILE_ERROR.
        EncryptUtil.encryptFileWithSM4(fileFullPath, encrypFilePath, sm4Key);
        log.info("===================文件加密完成，加密文件放置路径为:{}",encrypFilePath);
        return encrypFilePath;
    }

    /**
     * 对返回报文进行逻辑处理
     */
    public Response makeQueryResponse(Map rsp) {
        log.info("===================开始对响应信息进行逻辑处理===================");
        Response queryMsgRsp = new Response();
        RspHeader queryMsgHeader =new RspHeader();
        RspBodys queryMsgBodys = new RspBodys();

        //拼装报文头
        Map hd = JsonUtil.fromBeanToMap(rsp.get("header"));
        List<Map> bodys = (List)rsp.get("bodys");
        queryMsgHeader.setSendSysName((String) hd.get("send_sysname"));
        queryMsgHeader.setRecvSysName((String) hd.get("recv_sysname"));
        queryMsgHeader.setSender((String) hd.get("sender"));
        queryMsgHeader.setReceiver((String) hd.get("receiver"));
        // send_time must be present and match the "T"-separated millisecond pattern, because
        // toString is called on it directly.
        queryMsgHeader.setSendTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS",hd.get("send_time").toString()));
        queryMsgHeader.setChannel((String) hd.get("channel"));
        queryMsgHeader.setApi((String) hd.get("msg_type"));
        queryMsgHeader.setMsgId((String) hd.get("msg_id"));
        Map<String,Object>  exts = JsonUtil.fromBeanToMap(hd.get("exts"));
        queryMsgHeader.setExts(exts);
        //拼装报文体

        Map bodysMap = bodys.get(0);
        queryMsgBodys.setTrnsId((String) bodysMap.get("trns_id"));
        queryMsgBodys.setTrnsType((String) bodysMap.get("trns_type"));
        queryMsgBodys.setRtnCode((String) bodysMap.get("rtn_code"));
        queryMsgBodys.setRtnMsg((String) bodysMap.get("rtn_mesg"));
        queryMsgBodys.setVersion((String) bodysMap.get("version"));
        queryMsgBodys.setRtnTime(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS",bodysMap.get("rtn_time").toString()));

        //拼装报文体exts
        Map<String,Object>  bodysExts = (Map<String,Object> ) bodysMap.get("exts");
        queryMsgBodys.setHasAttachments((String) bodysExts.get("hasAttachments"));
        //获取附件信息
        if (ATTACHMENT_EXISTS_FLAG.equals(bodysExts.get("hasAttachments"))) {
            List attachments =new ArrayList<>();
            List<Map>  list=(List) bodysExts.get("attachments");
            for (Map map:list) {
                // Each attachment is downloaded by fileId into the day folder, using the returned
                // local path. If it was encrypted, it is decrypted, and the decrypted path
                // replaces the downloaded one.
                Attachment attachment = Attachment.builder().build();
                String fileId = (String) map.get("fileId");
                String fileName = (String) map.get("fileName");
                log.info("===================文件开始下载,文件ID={},文件名称={}",fileId,fileName);
                String filePath = downloadFile(fileId,fileName);
                log.info("===================文件下载完成,文件ID={},文件名称={},本地路径={}",fileId,fileName,filePath);
                attachment.setFileFullPath(filePath);//获取文件放置的本地路径
                attachment.setFileName((String) map.get("fileName"));
                // Set to false because the file the caller gets back, once decrypted when needed,
                // is plain.
                attachment.setEncrypted(false);
                attachment.setFileExtsInfo((String) map.get("fileExtsInfo"));
                Map<String, String> key = new HashMap<>();
                //解密文件
                if ((Boolean)map.get("encrypted")) {
                    log.info("===================文件处于加密状态，开始解密");
                    key = (Map<String, String>)map.get("encryptedKey");
                    try{
                        String decryFile = decryptFile(attachment.getFileFullPath(), key);
                        attachment.setFileFullPath(decryFile);//获取解密后文件本地路径
                        log.info("===================文件解密完成，本地路径={}",decryFile);
                    }catch (Exception e){
                        log.error("解密文件失败",e);
                        throw new GatewaySdkException(ERRORS.DECRYPT_FILE_ERROR);
                    }
                }
                attachments.add(attachment);
            }
            queryMsgBodys.setAttachments(attachments);
        }
        //拼装bodyinext域
        Map<String, Object> bodyext = (Map<String, Object> )((List<Map>)rsp.get("bodys")).get(0).get("exts");
        Map<String, Object> bodyInext = new HashMap<>(8);
        for (Map.Entry<String, Object> entry : bodyext.entrySet()) {
            if (!entry.getKey().equalsIgnoreCase("hasAttachments") && !entry.getKey().equalsIgnoreCase("attachments")) {
                bodyInext.put(entry.getKey(), entry.getValue());
            }
        }
        queryMsgBodys.setBodyInExts(bodyInext);

        queryMsgRsp.setHeader(queryMsgHeader);
        queryMsgRsp.setBodys(queryMsgBodys);
        return  queryMsgRsp;

    }

    public String decryptFile(String srcFile, Map key) throws Exception{
        // The key map is converted field by field into an SM4Key through JsonUtil.
        SM4Key sm4key = JsonUtil.fromMapToBean(key,SM4Key.class);
        //解密后文件存放路径
        File file=new File(config.getFileTmpPath()+File.separator+ LocalDate.now()+File.separator+"decryptFilePath");
        if(!file.exists()){
            file.mkdirs();
        }
        // The substring keeps the separator before the file name. So a source ending in
        // "/report.pdf" becomes "<temp>/<today>/decryptFilePath/report.pdf".
        String decryptFilePath = file.getPath()+srcFile.substring(new File(srcFile).getPath().lastIndexOf(File.separator));
        log.info("===================文件解密完成，放置路径为:{}",decryptFilePath);
        EncryptUtil.decryptFileWithSM4(srcFile,decryptFilePath ,sm4key);
        return decryptFilePath;
    }

}
