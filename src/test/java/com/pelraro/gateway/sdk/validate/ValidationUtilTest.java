package com.pelraro.gateway.sdk.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.pelraro.gateway.sdk.constants.EnumValue;
import com.pelraro.gateway.sdk.constants.RecvStatus;
import com.pelraro.gateway.sdk.main.model.Request;
import com.pelraro.gateway.sdk.main.model.Signed;

import java.util.Collections;
import java.util.Date;

import javax.validation.groups.Default;

import org.junit.jupiter.api.Test;

/**
 * The request validation that send rests on: null entries in exts and attachments, and @EnumValue targets.
 */
class ValidationUtilTest {

    enum Mode { ON, OFF }

    static class Checked {
        @EnumValue(target = Mode.class)
        String mode;
        @EnumValue(target = {RecvStatus.class, Signed.class})
        String status;
    }

    @Test
    void aRequestWithANullExtsValueAndANullAttachmentIsValidated() {
        Request request = new Request();
        request.getHeader().setRecvSysName("IGT");
        request.getHeader().setReceiver("BANK01");
        request.getHeader().setRequestSerialNo("REQ1");
        request.getHeader().setApi("biz.001.001");
        request.getHeader().setSendTime(new Date());
        request.getHeader().setSigned("1");
        request.getBodys().setTrnsType("biz.001.001");
        request.getBodys().setHasAttachments("0");
        request.getBodys().getBodyInExts().put("memo", null);
        request.getBodys().getAttachments().add(null);
        ValidationResult result = ValidationUtil.validate("Request", request, Default.class);
        assertFalse(result.isHasError(), result.getErrMsg());
    }

    @Test
    void enumTargetsRejectANullValueAndAcceptAValueOfALaterTarget() {
        Checked checked = new Checked();
        checked.status = Signed.YES.value();
        ValidationResult result = ValidationUtil.validate("Checked", checked);
        assertEquals(Collections.singleton("Checked.mode"), result.getErrorMsgMap().keySet());
    }
}
