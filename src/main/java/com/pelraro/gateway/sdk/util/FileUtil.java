/*
 * Deletes a file, or a folder and everything under it, depth first, and throws as soon as any
 * single entry cannot be removed.
 */
package com.pelraro.gateway.sdk.util;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 删除文件，或文件夹及其下所有内容；删不掉时抛出异常
     */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, so the recursion stops there and the file
        // itself is deleted below.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        if (!file.delete()) {
            throw new IllegalStateException("删除失败：" + file.getPath());
        }
    }
}
