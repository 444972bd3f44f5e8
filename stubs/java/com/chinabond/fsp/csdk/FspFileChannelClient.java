/*
 * Stand-in for the ChinaBond FSP (file service platform) client SDK and its server, which no package
 * registry serves: written from the calls that the gateway SDK makes. The "server" is a store folder on
 * this machine, chosen from the FSP URL, that keeps each uploaded file under a new id. Not ChinaBond's code.
 */
package com.chinabond.fsp.csdk;

import com.chinabond.fsp.common.constants.FileStorPlatformType;
import com.chinabond.fsp.csdk.sync.AbstractFutureTask;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Uploads files to the platform and downloads them by id.
 */
public class FspFileChannelClient {

    private final File store;

    public FspFileChannelClient(String fspUrl, String fspSecret) {
        this.store = new File(System.getProperty("java.io.tmpdir"), "fsp-store/" + fspUrl.replaceAll("[^A-Za-z0-9.-]", "_"));
    }

    /** stores a copy of the file under a new id, and returns the id */
    public String uploadFile(File file, FileStorPlatformType type) {
        String fileId = UUID.randomUUID().toString().replace("-", "");
        try {
            Files.createDirectories(store.toPath());
            Files.copy(file.toPath(), new File(store, fileId).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("upload failed: " + file, e);
        }
        return fileId;
    }

    /** copies the file stored under the id to the target; an unknown id fails */
    public void downLoadFile(String fileId, File target) {
        File stored = new File(store, fileId);
        if (fileId == null || !fileId.matches("[0-9a-f]+") || !stored.isFile()) {
            throw new IllegalArgumentException("no file with id " + fileId);
        }
        try {
            Files.copy(stored.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("download failed: " + fileId, e);
        }
    }

    public AbstractFutureTask<String> uploadFileAsync(File file, FileStorPlatformType type) {
        return new AbstractFutureTask<String>() {
            @Override
            protected String call() {
                return uploadFile(file, type);
            }
        };
    }

    /** downloads in the background; the result is the target's path */
    public AbstractFutureTask<String> downloadFileAsync(String fileId, File target) {
        return new AbstractFutureTask<String>() {
            @Override
            protected String call() {
                downLoadFile(fileId, target);
                return target.getPath();
            }
        };
    }
}
