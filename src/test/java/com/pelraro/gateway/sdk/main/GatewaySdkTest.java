/*
 * Covers GatewaySdk.init: a good configuration starts the listener, bad ones are refused with
 * GW-SDK-ERR-012, and the cleanup job removes old dated temp folders. Each test uses its own port
 * and JUnit temp folder.
 */
package com.pelraro.gateway.sdk.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelraro.gateway.sdk.SdkTestSupport;
import com.pelraro.gateway.sdk.constants.CommChannelType;
import com.pelraro.gateway.sdk.exception.GatewaySdkException;
import com.pelraro.gateway.sdk.main.model.RecvRsp;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GatewaySdkTest {

    /**
     * A callback that ignores everything, for tests that expect no push; HttpsSendTest uses it
     * too.
     */
    static final ReceiveCallBack IGNORE = new ReceiveCallBack() {
        @Override
        public RecvRsp onReceive(String deliveryMsgSerialNo, String api) {
            return null;
        }

        @Override
        public void onException(Exception ex) {
        }
    };

    @Test
    void initStartsTheListener(@TempDir Path tmp) throws Exception {
        SdkConfiguration config = SdkTestSupport.config(18101, "http://127.0.0.1:9/", tmp.toString());
        GatewaySdk sdk = new GatewaySdk();
        sdk.init(config, IGNORE);
        assertTrue(sdk.isStarted());
        assertEquals(config, sdk.getConfig());
        SdkTestSupport.waitForListener(18101);
    }

    @Test
    void initRefusesABadConfiguration(@TempDir Path tmp) {
        SdkConfiguration missing = SdkTestSupport.config(18102, "http://127.0.0.1:9/", tmp.toString());
        // A secret that is only blank counts as missing, and the message names appSecret.
        missing.setAppSecret(" ");
        GatewaySdk sdk = new GatewaySdk();
        GatewaySdkException e = assertThrows(GatewaySdkException.class, () -> sdk.init(missing, IGNORE));
        assertTrue(e.getMessage().startsWith("GW-SDK-ERR-012") && e.getMessage().contains("appSecret"), e.getMessage());
        assertFalse(sdk.isStarted());

        // Choosing https without trust store settings is also refused at init.
        SdkConfiguration https = SdkTestSupport.config(18102, "https://127.0.0.1:9/", tmp.toString());
        https.setSendChannelType(CommChannelType.https);
        e = assertThrows(GatewaySdkException.class, () -> new GatewaySdk().init(https, IGNORE));
        assertTrue(e.getMessage().startsWith("GW-SDK-ERR-012"), e.getMessage());
    }

    @Test
    void cleanupDeletesOnlyDatedFoldersOlderThanTheInterval(@TempDir Path tmp) throws Exception {
        // A folder named after the date five days ago, holding a file and a subfolder, so the
        // delete must recurse.
        File old = Files.createDirectories(tmp.resolve(LocalDate.now().minusDays(5).toString()).resolve("decryptFilePath")).toFile().getParentFile();
        Files.write(old.toPath().resolve("a.txt"), new byte[]{1});
        // One day old is within the three-day interval, so this folder must stay.
        File recent = Files.createDirectories(tmp.resolve(LocalDate.now().minusDays(1).toString())).toFile();
        // A name that is not a date must never be deleted.
        File other = Files.createDirectories(tmp.resolve("keep-me")).toFile();
        SdkConfiguration config = SdkTestSupport.config(18103, "http://127.0.0.1:9/", tmp.toString());
        config.setDeleteFileInterval(3);
        // Skips the last ten seconds of an hour and the first three of the next, so the hour set
        // below is still the current hour when the cleanup runs.
        while (LocalTime.now().getMinute() == 59 && LocalTime.now().getSecond() > 50 || LocalTime.now().getMinute() == 0 && LocalTime.now().getSecond() < 3) {
            Thread.sleep(500); // the clean-up runs only inside the hour
        }
        config.setDeleteFilePointOfTime(LocalTime.now().getHour());
        new GatewaySdk().init(config, IGNORE);
        // Gives the cleanup up to 5 seconds to run.
        for (int i = 0; i < 50 && old.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(other.exists());
    }
}
