/*
 * Static JSON conversion helpers built on Jackson, moving data between JSON strings, beans, raw
 * Maps and typed Lists. Every method builds a fresh ObjectMapper and, when snakeCase is true,
 * applies the SNAKE_CASE naming strategy, so a bean property userName is read and written as the
 * JSON key user_name. No mapper state is shared between calls. Failures never propagate: they are
 * logged and the method returns null, except fromBeanToJSONString, which returns an empty string.
 * The map/bean conversions chain through the string methods, serialising first and then parsing
 * the result back.
 */
package com.pelraro.gateway.sdk.json;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JacksonUtil {

    private static final Logger log = LoggerFactory.getLogger(JacksonUtil.class);

    /**
     * 将jsonstr转换为object对象
     * @param jsonStr 待转换的json字符串
     * @param clz 待转换对象的类定义
     * @param snakeCase 是否采用下划线的形式
     * @param <T> 泛型
     * @return
     */
    public static <T> T fromJSONStringToBean(String jsonStr, Class<T> clz,boolean snakeCase) {
        try {
            // A new mapper per call keeps the snakeCase setting of one call from affecting any
            // other call.
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            return mapper.readValue(jsonStr, clz);
        } catch (Exception e) {
            log.error("jsonStringToBean error:" + jsonStr, e);
        }

        // Reached only when parsing failed, so callers must null-check; a null result does not
        // tell bad JSON apart from a type mismatch.
        return null;
    }

    /**
     * 将对象转换为json字符串
     * @param obj
     * @param snakeCase 是否采用下划线的大小写方式来处理
     * @param <T>
     * @return
     */
    public static <T> String fromBeanToJSONString(T obj,boolean snakeCase) {

        // Stays as the result when writing fails, so this method returns "" on error rather than
        // the null the other writers return.
        String json = "";

        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            json = mapper.writeValueAsString(obj);

        } catch (Exception e) {
            log.error("fromBeanToJSONString error:" + obj, e);
        }

        return json;

    }

    /**
     * 将json串转换为Map
     * @param jsonStr 待转换的json字符串
     * @param snakeCase 是否采用下划线的方式
     * @return
     */
    public static Map fromJSONStringToMap(String jsonStr,boolean snakeCase ) {
        Map map = null;
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            // With the raw Map.class target, Jackson builds nested Maps and Lists for JSON objects
            // and arrays. The naming strategy renames bean properties only, so keys come back
            // exactly as written in the JSON.
            map = mapper.readValue(jsonStr, Map.class);
        } catch (Exception e) {
            log.error("jsonStringToMap error:" + jsonStr, e);
        }

        return map;

    }

    /**
     * 将map转为json字符串
     * @param map map对象
     * @param snakeCase 是否采用下划线的方式
     * @return
     */
    public static String fromMapToJSONString(Map map,boolean snakeCase) {
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            return mapper.writeValueAsString(map);
        } catch (Exception e) {
            log.error("mapToJSONString" + map.toString(), e);
            return null;
        }

    }

    /**
     * 将json串转换为List<T>
     * @param jsonStr 待转换的json字符串
     * @param clazz 类型
     * @param snakeCase 是否采用下划线的方式
     * @param <T>
     * @return
     */
    public static <T> List<T> fromJSONStringToList(String jsonStr, Class<T> clazz,boolean snakeCase ) {
        List<T> list = null;
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            // Building List<clazz> as a JavaType carries the element type past erasure; without it
            // the elements would be bound as Maps instead of clazz instances.
            JavaType javaType = mapper.getTypeFactory().constructParametricType(List.class, clazz);
            list = mapper.readValue(jsonStr, javaType);
        } catch (Exception e) {
            log.error("jsonStringToList error:" + jsonStr, e);
        }

        return list;

    }

    /**
     * 将list转换为json字符串
     * @param list 待转换的list
     * @param snakeCase 是否采用下划线的方式
     * @param <T>
     * @return
     */
    public static <T> String fromListToJSONString(List<T> list, boolean snakeCase) {
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            return mapper.writeValueAsString(list);
        } catch (Exception e) {
            log.error("listToJsonString:", e);
            return null;
        }
    }

    /**
     * 将map转化成bean
     * @param map
     * @param clz
     * @param snakeCase 是否采用下划线的方式
     * @param <T>
     * @return
     */
    public static  <T> T fromMapToBean(Map map,Class<T> clz,boolean snakeCase){
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            // Round-trips through JSON text: the map is written out, then read into clz. Map keys
            // are not renamed by the naming strategy, so with snakeCase the map must already use
            // keys such as user_name to bind to userName.
            return mapper.readValue(fromMapToJSONString(map,snakeCase), clz);
        } catch (Exception e) {
            log.error("mapToBean:", e);
            return null;
        }
    }

    /**
     * 将bean转化成map
     * @param obj
     * @param snakeCase 是否采用下划线的方式
     * @return
     */
    public static  Map fromBeanToMap(Object obj,boolean snakeCase){
        try {
            ObjectMapper mapper =  new ObjectMapper();

            if(snakeCase){
                mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
            }

            // Serialises the bean (with snake_case keys when requested), then parses that text
            // into a Map. If serialisation fails, the empty string from fromBeanToJSONString
            // cannot be parsed, so the catch below yields null.
            return mapper.readValue(fromBeanToJSONString(obj,snakeCase), Map.class);
        } catch (Exception e) {
            log.error("jsonStringToBean error:" + obj, e);
        }

        return null;
    }
}
