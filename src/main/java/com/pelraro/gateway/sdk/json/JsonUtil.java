/*
 * Static JSON helpers built on fastjson, converting between JSON strings, beans, Maps, Lists and
 * fastjson's JSONObject and JSONArray. Most writers share one feature set: null fields are kept,
 * null String fields become "", and dates are printed with FORMAT_FULL. The snakeCase variants
 * share the static snakeCaseConfig, which gets the SnakeCase naming strategy the first time any of
 * them is called with snakeCase true and keeps it afterwards; defaultConfig is never altered. Some
 * methods log and return null or ""; fromBeanToMap, fromMapToBean and fromMapToJSONString have no
 * catch and let exceptions propagate.
 */
package com.pelraro.gateway.sdk.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonUtil {

    private static final Logger log = LoggerFactory.getLogger(JsonUtil.class);

    /**
     * Shared by every snakeCase call. The naming strategy is assigned on this instance in place,
     * so it stays set for all later callers.
     */
    static SerializeConfig snakeCaseConfig;
    static SerializeConfig defaultConfig;

    static {
        snakeCaseConfig = new SerializeConfig();
        defaultConfig = new SerializeConfig();

    }


    public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss.SSS"; // 完整格式

    static {
        // Assigns fastjson's process-wide default date format, so it affects every fastjson
        // serialisation in the JVM that relies on that default, not just this class.
        JSONObject.DEFFAULT_DATE_FORMAT = FORMAT_FULL;
    }

    /**
     * 将jsonstr转换为object对象
     *
     * @param jsonStr
     * @param obj
     * @return
     */
    public static <T> T fromJSONStringToBean(String jsonStr, Class<T> obj) {
        try {
            JSONObject json = JSONObject.parseObject(jsonStr);
            return json.toJavaObject(obj);

        } catch (Exception e) {
            log.error("将JSON串{}转换成 指定对象失败:" + jsonStr, e);

            // Reached if the two-step route throws; this retries with direct typed parsing, and
            // null is returned only when both attempts fail.
            try {
                return JSONObject.parseObject(jsonStr, obj);
            } catch (Exception e1) {
                log.error("将JSON串{}转换成 指定对象失败重试:" + jsonStr, e1);
            }
        }

        return null;
    }

    /**
     * 将对象转换为json字符串
     *
     * @param obj
     * @return
     */
    public static <T> String fromBeanToJSONString(T obj) {

        String json = "";

        try {
            // Uses the global serialise config with no filters. WriteMapNullValue keeps null
            // properties in the output, WriteNullStringAsEmpty writes null String fields as "",
            // and WriteDateUseDateFormat prints dates as yyyy-MM-dd HH:mm:ss.SSS.
            json = JSON.toJSONString(obj, SerializeConfig.globalInstance, null, FORMAT_FULL, JSON.DEFAULT_GENERATE_FEATURE,
                new SerializerFeature[]{SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat});
        } catch (Exception e) {
            log.error("fromBeanToJSONString(T):" + obj.toString(), e);
        }

        return json;

    }

    public static <T> String fromListToJSONString(List<T> objList) {
        String json = "";
        try {
            json = JSON.toJSONString(objList, SerializeConfig.globalInstance, null, FORMAT_FULL, JSON.DEFAULT_GENERATE_FEATURE,
                new SerializerFeature[]{SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat});
        } catch (Exception e) {
            log.error("fromListToJSONString:" + objList.toString(), e);
        }

        return json;
    }

    /**
     * 将JSON串转换为List
     *
     * @param json
     * @param obj
     * @return
     */
    public static <T> List<T> fromJSONStringToList(String json, Class<T> obj) {
        try {
            JSONArray array = JSONArray.parseArray(json);
            // Each array element is converted to obj; a parse or conversion failure is caught and
            // yields null.
            return array.toJavaList(obj);
        } catch (Exception e) {
            log.error("fromJSONStringToList:" + json, e);
        }

        return null;
    }


    public static JSONObject fromJSONStringToJSONObject(String json) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONObject.parseObject(json);
        } catch (Exception e) {
            log.error("fromJSONStringToJSONObject" + json, e);
        }
        return jsonObject;
    }


    /**
     * 将JSON串转换为JSONArray
     *
     * @param str
     * @return
     */
    public static JSONArray fromJSONStringToJSONArray(String str) {
        try {
            return JSONArray.parseArray(str);
        } catch (Exception e) {
            log.error("fromJSONStringToJSONArray:" + str, e);
            return null;
        }
    }

    /**
     * 将对象转化为map
     * @param obj
     * @return
     */
    public static Map fromBeanToMap(Object obj){
        // toJSON turns a bean or Map into a JSONObject, which is a Map. The cast assumes obj
        // serialises to a JSON object, so a collection, which becomes a JSONArray, fails here.
        return (Map) JSONObject.toJSON(obj);
    }

    /**
     * 将Object对象转化为map
     * @param obj
     * @param snakeCase false:不转化，true:转化
     *  @param bigDecimalToString: 是否将bigdecimal转化为string后再放到Map中
     * @return
     */
    public static Map fromBeanToMap(Object obj,boolean snakeCase,boolean bigDecimalToString){

        if(snakeCase){
            snakeCaseConfig.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
        }

        // Applied to each property value while writing: null becomes "", and with
        // bigDecimalToString a BigDecimal such as 1E+3 becomes the string "1000" via toPlainString
        // instead of a number.
        ValueFilter filter = new ValueFilter() {
            @Override
            public Object process(Object object, String name, Object value) {
                if(value == null){
                    return "";
                }

                if(bigDecimalToString && value instanceof BigDecimal){
                    return ((BigDecimal)value).toPlainString();
                }

                return value;
            }
        };


       // Because the filter has already replaced nulls, null properties appear as "". The text is
       // parsed back, so the caller receives a JSONObject in which dates are FORMAT_FULL strings.
       String jsonStr =  JSON.toJSONString(obj,snakeCase?snakeCaseConfig:defaultConfig,new SerializeFilter[] {filter},FORMAT_FULL, JSON.DEFAULT_GENERATE_FEATURE,
            new SerializerFeature[]{SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat});

        return JSONObject.parseObject(jsonStr);
    }

    public static <T> T fromMapToBean(Map map,Class<T> clz){
        JSONObject json = new JSONObject(map);
        return json.toJavaObject(clz);
    }


    public static <T> T fromMapToBean(Map map,Class<T> clz,boolean snakeCase){

        if(snakeCase){
            snakeCaseConfig.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
        }

        // Serialises the map with the chosen config and parses it back before binding, so values
        // pass through JSON text first.
        String jsonStr = JSON.toJSONString(map,snakeCase?snakeCaseConfig:defaultConfig);
        JSONObject json = JSONObject.parseObject(jsonStr);
        return json.toJavaObject(clz);
}


    public static <T> T fromJSONObjectToBean(JSONObject json, Class<T> obj) {
        try {
            return json.toJavaObject(obj);
        } catch (Exception e) {
            log.error("fromJSONObjectToBean", e);
        }

        return null;
    }


    public static String fromMapToJSONString(Map map,boolean snakeCase, final boolean bigDecimalToString ){
        if(snakeCase){
            snakeCaseConfig.propertyNamingStrategy = PropertyNamingStrategy.SnakeCase;
        }

        ValueFilter filter = new ValueFilter() {
            @Override
            public Object process(Object object, String name, Object value) {
                if(value == null){
                    return "";
                }

                if(bigDecimalToString && value instanceof BigDecimal){
                    return ((BigDecimal)value).toPlainString();
                }

                return value;
            }
        };


        // Uses the same filter and features as the bean-to-map variant but returns the JSON text
        // directly, so a null entry is written as "" rather than null.
        return JSON.toJSONString(map,snakeCase?snakeCaseConfig:defaultConfig,new SerializeFilter[] {filter},FORMAT_FULL, JSON.DEFAULT_GENERATE_FEATURE,
            new SerializerFeature[]{SerializerFeature.WriteNullStringAsEmpty, SerializerFeature.WriteMapNullValue, SerializerFeature.WriteDateUseDateFormat});
    }

    public static String fromMapToJSONString(Map map){

        // Uses plain fastjson defaults: no filter and no date format feature, and entries with
        // null values are left out.
        return JSON.toJSONString(map);
    }






}
