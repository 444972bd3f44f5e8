/*
 * Validates an object whose mode field is left null and whose status holds a value of the second
 * of its two enum targets, expecting an error only for mode, keyed as object name, a dot and field
 * name.
 */
package com.pelraro.gateway.sdk.validate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelraro.gateway.sdk.constants.EnumValue;
import com.pelraro.gateway.sdk.constants.RecvStatus;
import com.pelraro.gateway.sdk.main.model.Signed;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * The @EnumValue rule that request validation rests on: a null value, and several targets.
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
    void enumTargetsRejectANullValueAndAcceptAValueOfALaterTarget() {
        Checked checked = new Checked();
        checked.status = Signed.YES.value();
        ValidationResult result = ValidationUtil.validate("Checked", checked);
        // One key alone means the null mode is rejected while the later target's value passes for
        // status.
        assertEquals(Collections.singleton("Checked.mode"), result.getErrorMsgMap().keySet());
    }
}
