/*
 * Entry point of the gateway SDK: init validates the configuration, builds the sender and the
 * receiver, registers the caller's ReceiveCallBack on the receiver, and may start an hourly
 * cleanup of the temporary file directory. The cleanup deletes top-level entries whose names are
 * yyyy-MM-dd dates older than the configured number of days. It acts only during a one-hour window
 * that starts at the configured hour. isStarted reports true only after init has completed every
 * step.
 */
package com.pelraro.gateway.sdk.main;

import com.pelraro.gateway.sdk.constants.ERRORS;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.util.FileUtil;
import com.pelraro.gateway.sdk.validate.ValidationResult;
import com.pelraro.gateway.sdk.validate.ValidationUtil;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.validation.groups.Default;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GatewaySdk {
    private static final Logger log = LoggerFactory.getLogger(GatewaySdk.class);

    public SdkSender sender = null;
    public SdkReceiver receiver = null;
    // 配置
    private SdkConfiguration config;
    // 初始化标识
    private boolean started = false;

    /**
     * 初始化完成后，可使用就为true
     * @return
     */
    public  boolean isStarted(){
        return started;
    }

    /**
     * 获取sdk配置信息
     * @return
     */
    public  SdkConfiguration getConfig(){
        return config;
    }


    /**
     * 初始化
     * @param config
     * @param receiveCallBack
     */
    public void init(SdkConfiguration config , ReceiveCallBack receiveCallBack){
        log.info("GatewaySdk initialize started");
        log.info("SdkConfiguration={}" ,config);
        // The config is stored before validation, so after a failed init getConfig returns the
        // rejected config while isStarted stays false.
        this.config = config;

        //校验sdk参数
        ValidationResult res = ValidationUtil.validate("SdkConfiguration",config, Default.class);
        if(res.isHasError()){
            // Aborts init here: the sender, the receiver and the cleanup task are not created, and
            // started stays false.
            throw new GatewaySdkException(ERRORS.CONF_VALIDATION_ERROR.value(),res.getErrMsg());
        }

        //初始化发送
        this.sender = new SdkSender(config);
        //初始化接收
        this.receiver = new SdkReceiver(config);
        this.receiver.listener(receiveCallBack);

        //是否启动定时删除文件的开关
        if(isScheduledDeleteLogSwitchOpen()){
            startSchedule();
        }

        // Set last, so isStarted turns true only once the sender, the receiver and the optional
        // schedule are all in place.
        started = true;
    }

    /**
     * 判断是否开启定时删除文件开关
     * @return
     */
    private boolean isScheduledDeleteLogSwitchOpen(){
        // A negative interval disables cleanup; 0 enables it and removes every dated folder older
        // than today.
        return config.getDeleteFileInterval() >= 0;
    }

    /**
     * 定时器，
     * 定时查询并删除文件
     */
    private void startSchedule(){
        log.info("======定时任务初始化");
        // Daemon threads, so the pool does not keep the JVM alive on its own.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(2,new BasicThreadFactory.Builder().namingPattern("sdk-schedule-pool-%d").daemon(true).build());

        // Runs immediately and then every hour. Exceptions are caught inside the task because an
        // uncaught one would cancel all later runs of a scheduleAtFixedRate task.
        executorService.scheduleAtFixedRate (()->{
            try {
                log.info("======定时任务执行开始");
                //构造时间
                LocalTime startTime = LocalTime.of(config.getDeleteFilePointOfTime(), 0, 1);
                LocalTime endTime = startTime.plusHours(1);
                LocalTime now = LocalTime.now().withNano(0);

                //当前时间在设置的时间点内，将执行文件删除动作（结束时间跨过午夜时会回绕到次日）
                if ((now.isBefore(endTime) || endTime.isBefore(startTime)) && now.isAfter(startTime)){
                    log.info("======准备删除{}天之前的加解密文件",config.getDeleteFileInterval());
                    //删除一级目录下
                    findFileFoldersAndDelete(config.getFileTmpPath(),config.getDeleteFileInterval());
                }else {
                    log.info("======当前不在执行时间段内，定时任务不执行");
                }
                log.info("======定时任务执行结束");
            }catch (Exception e){
                log.error("定时删除加解密文件出错",e);
            }

        }, 0, 1, TimeUnit.HOURS);
    }


    /**
     * 查找该路径下的文件夹并删除指定天数之前的文件夹
     * @param folderPath
     * @param deleteFileInterval
     */
    private void findFileFoldersAndDelete(String folderPath,Integer deleteFileInterval){
        LocalDate date = null;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        File[] files = new File(folderPath).listFiles();
        if (files == null || files.length == 0) {
            log.info("======路径【{}】下无文件，无需清理", folderPath);
            return;
        }
        //遍历出该文件夹下所有的文件夹并判断是否为指定天数之前的文件夹
        for(File file : files){
            try {
                //文件夹名为yyyy-MM-dd格式的日期
                date = LocalDate.parse(file.getName(), formatter);
                // The date must be strictly before today minus the interval: with an interval of
                // 7, a folder dated exactly seven days ago is kept and one dated eight days ago is
                // deleted.
                if (date.isBefore(LocalDate.now().minusDays(deleteFileInterval))) {
                    //删除文件夹及下面的文件
                    log.info("======删除文件夹【{}】",file.getName());
                    FileUtil.deleteFile(file);
                    log.info("======【{}】删除成功",file.getPath());
                }
            } catch (DateTimeParseException e) {
                log.info("======文件夹【{}】不是sdk产生的文件，不做处理",file.getName());
            } catch (Exception e) {
                log.error("======删除文件夹【{}】失败",file.getPath(),e);
            }
        }
    }
}
