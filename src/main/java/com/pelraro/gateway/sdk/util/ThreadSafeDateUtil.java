/*
 * Formats and parses dates with SimpleDateFormat, which is not thread-safe, so each thread keeps
 * its own map from pattern string to formatter. getFmt creates that map and each formatter lazily
 * on first use, so threads never share one instance.
 */
package com.pelraro.gateway.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 线程安全格式化
 */
public class ThreadSafeDateUtil {
    private static final Logger log = LoggerFactory.getLogger(ThreadSafeDateUtil.class);
    /**
     * Entries are never removed, so each pattern's formatter stays cached for the life of its
     * thread.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> dateFmts = new ThreadLocal<>();

    public static String formatAny(String format, Date date) {
        return getFmt(format).format(date);
    }

    public static Date parseAny(String format, String date){
        try {
            return getFmt(format).parse(date);
        } catch (ParseException e) {
            // 转化错误，返回空
            log.error("parseAny error", e);
            // A parse failure is logged and turned into null, so callers must check for null.
            return null;
        }
    }

    private static SimpleDateFormat getFmt(String fmtStr) {
        SimpleDateFormat fmt = null;
        Map<String, SimpleDateFormat> threadFmts = dateFmts.get();
        if (Objects.isNull(threadFmts)) {
            threadFmts = new HashMap<>();
            dateFmts.set(threadFmts);
        }
        fmt = dateFmts.get().get(fmtStr);
        if (Objects.isNull(fmt)) {
            // An invalid pattern throws IllegalArgumentException here, so nothing is cached for
            // it.
            fmt = new SimpleDateFormat(fmtStr);
            dateFmts.get().put(fmtStr, fmt);
        }
        return fmt;
    }
}
