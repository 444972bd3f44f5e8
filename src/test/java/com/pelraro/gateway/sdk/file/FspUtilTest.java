/*
 * Exercises FspUtil against the file service at a local address. A file is uploaded to get a file
 * id, then downloaded by that id, both synchronously and through a callback. The test also checks
 * that the temp copy is removed and that an unknown id fails. Both download paths reuse the same
 * FspFile setup and write into a "down" folder under the JUnit temp directory.
 */
package com.pelraro.gateway.sdk.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chinabond.fsp.csdk.sync.ICallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FspUtilTest {

    /**
     * Built with two null arguments; these tests need no more than that.
     */
    final FspUtil fspUtil = new FspUtil(null, null);

    FspFile fspFile(Path tmp) {
        FspFile file = new FspFile();
        file.setFspUrl("http://127.0.0.1/fsp-unit");
        // The trailing separator makes the download path a folder prefix, with the file name going
        // after it.
        file.setDownloadTmpPath(tmp.resolve("down").toString() + File.separator);
        file.setFileName("a.txt");
        return file;
    }

    /**
     * Bridges the SDK callback to a future, so the test can wait on success or see the failure.
     */
    static ICallback<String> callback(CompletableFuture<String> result) {
        return new ICallback<String>() {
            @Override
            public void onSucess(String path) {
                result.complete(path);
            }

            @Override
            public void onFail(Throwable e) {
                result.completeExceptionally(e);
            }
        };
    }

    @Test
    void uploadThenDownloadGivesTheSameBytes(@TempDir Path tmp) throws Exception {
        byte[] content = "附件内容".getBytes(StandardCharsets.UTF_8);
        FspFile upload = fspFile(tmp);
        upload.setFileFullPath(Files.write(tmp.resolve("a.txt"), content).toString());
        fspUtil.upload(upload, "app", "secret");
        assertNotNull(upload.getFileId());

        FspFile download = fspFile(tmp);
        download.setFileId(upload.getFileId());
        fspUtil.download(download, "app", "secret");
        assertArrayEquals(content, Files.readAllBytes(new File(download.getFileFullPath()).toPath()));

        fspUtil.clearTempFile(download);
        assertFalse(new File(download.getFileFullPath()).exists());

        FspFile unknown = fspFile(tmp);
        unknown.setFileId("0123abcd");
        // Downloading an unknown file id must throw synchronously, not return an empty file.
        assertThrows(RuntimeException.class, () -> fspUtil.download(unknown, "app", "secret"));
    }

    @Test
    void asynchronousUploadAndDownloadCallBack(@TempDir Path tmp) throws Exception {
        byte[] content = new byte[]{1, 2, 3};
        FspFile upload = fspFile(tmp);
        upload.setFileFullPath(Files.write(tmp.resolve("a.txt"), content).toString());
        upload.setAsyncFlag(AsynFlag.ASYNC);
        fspUtil.upload(upload, "app", "secret");

        // Only this asynchronous test creates the download folder before downloading; the
        // synchronous test above does not.
        Files.createDirectories(tmp.resolve("down"));
        FspFile download = fspFile(tmp);
        download.setFileId(upload.getFileId());
        download.setAsyncFlag(AsynFlag.ASYNC);
        CompletableFuture<String> done = new CompletableFuture<>();
        fspUtil.downloadAsyn(download, callback(done));
        // Waits at most 10 seconds for onSucess to report the path of the downloaded file.
        assertArrayEquals(content, Files.readAllBytes(new File(done.get(10, TimeUnit.SECONDS)).toPath()));

        FspFile unknown = fspFile(tmp);
        unknown.setFileId("0123abcd");
        unknown.setAsyncFlag(AsynFlag.ASYNC);
        CompletableFuture<String> failed = new CompletableFuture<>();
        fspUtil.downloadAsyn(unknown, callback(failed));
        // This is checked at once, without waiting, so the test expects onFail to be called before
        // downloadAsyn returns.
        assertTrue(failed.isCompletedExceptionally());
    }
}
