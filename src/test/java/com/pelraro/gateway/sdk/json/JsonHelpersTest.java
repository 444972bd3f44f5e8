/*
 * Checks the JSON and helper utilities: fastjson conversions between maps, beans, lists and
 * arrays; Jackson's snake-case mode; Base64 with a named charset; and date parsing and formatting
 * with a pattern. For bad input the tests expect null, not an exception.
 */
package com.pelraro.gateway.sdk.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelraro.gateway.sdk.main.model.Attachment;
import com.pelraro.gateway.sdk.main.model.RspBodys;
import com.pelraro.gateway.sdk.util.Base64Util;
import com.pelraro.gateway.sdk.util.ThreadSafeDateUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class JsonHelpersTest {

    @Test
    void fastjsonConversions() {
        Map<String, Object> map = new HashMap<>();
        map.put("amount", new BigDecimal("1E+2"));
        map.put("memo", null);
        // With the last flag true, BigDecimal 1E+2 is written as the plain string "100", and a
        // null value is written as an empty string.
        assertEquals("{\"amount\":\"100\",\"memo\":\"\"}", JsonUtil.fromMapToJSONString(map, false, true));
        // With the last flag false, the number keeps its scientific form, unquoted.
        assertEquals("{\"amount\":1E+2,\"memo\":\"\"}", JsonUtil.fromMapToJSONString(map, false, false));

        Attachment attachment = new Attachment("info", "a.txt", "/tmp/a.txt", true);
        Map asMap = JsonUtil.fromBeanToMap(attachment);
        assertEquals("a.txt", asMap.get("fileName"));
        assertEquals(attachment, JsonUtil.fromMapToBean(asMap, Attachment.class));
        assertEquals(attachment, JsonUtil.fromJSONStringToBean(JsonUtil.fromBeanToJSONString(attachment), Attachment.class));

        List<Attachment> list = Arrays.asList(attachment, new Attachment("", "b.txt", "/tmp/b.txt", false));
        assertEquals(list, JsonUtil.fromJSONStringToList(JsonUtil.fromListToJSONString(list), Attachment.class));
        assertEquals(2, JsonUtil.fromJSONStringToJSONArray("[1,2]").size());
        // Text that is not JSON yields null, not an exception.
        assertNull(JsonUtil.fromJSONStringToJSONArray("not json"));
    }

    @Test
    void jacksonSnakeCase() {
        RspBodys bodys = new RspBodys();
        bodys.setRtnCode("ISCC");
        // The true flag switches on snake case, so the property rtnCode comes out as the key
        // rtn_code.
        String json = JacksonUtil.fromBeanToJSONString(bodys, true);
        assertEquals("ISCC", JacksonUtil.fromJSONStringToMap(json, false).get("rtn_code"));
        assertEquals("ISCC", JacksonUtil.fromJSONStringToBean(json, RspBodys.class, true).getRtnCode());
        assertEquals("ISCC", JacksonUtil.fromMapToBean(JacksonUtil.fromBeanToMap(bodys, true), RspBodys.class, true).getRtnCode());
        // Broken JSON makes fromJSONStringToMap return null.
        assertNull(JacksonUtil.fromJSONStringToMap("{broken", false));
    }

    @Test
    void base64AndDates() {
        assertEquals("5L2g5aW9", Base64Util.encode("你好", "UTF-8"));
        assertEquals("你好", Base64Util.decode("5L2g5aW9", "UTF-8"));
        // The literal T in the pattern must match the input exactly.
        Date date = ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS", "2026-01-02T03:04:05.678");
        assertEquals("2026-01-02 03:04:05.678", ThreadSafeDateUtil.formatAny("yyyy-MM-dd HH:mm:ss.SSS", date));
        // When the text does not match the pattern, parseAny returns null and does not throw.
        assertNull(ThreadSafeDateUtil.parseAny("yyyy-MM-dd'T'HH:mm:ss.SSS", "2026-01-02 03:04:05.678"));
    }
}
