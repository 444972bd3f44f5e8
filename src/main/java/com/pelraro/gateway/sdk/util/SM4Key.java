/*
 * Holds a random IV string and key string, both filled by create() from UUIDs with the hyphens
 * stripped. It converts the pair to and from JSON text or a string map through JsonUtil.
 */
package com.pelraro.gateway.sdk.util;

import com.pelraro.gateway.sdk.json.JsonUtil;

import java.util.Map;
import java.util.UUID;

public class SM4Key {
    public String IVText;
    public String KText;

    private static String getIvText(){
        // Each value is 32 hex characters: the 36-character UUID text minus its four hyphens.
        return UUID.randomUUID().toString().replace("-","");
    }
    private static String getKText(){
        return UUID.randomUUID().toString().replace("-","");
    }
    public static SM4Key create(){
        SM4Key key = new SM4Key();
        key.IVText = getIvText();
        key.KText = getKText();
        return key;
    }

    @Override
    public String toString() {
        return JsonUtil.fromBeanToJSONString(this);
    }
    public Map<String,String> toMap(){
        return JsonUtil.fromBeanToMap(this);
    }
    /**
     * This instance only supplies its runtime class; the result is built from the map, not from
     * these fields.
     */
    public SM4Key fromMap(Map<String,String> map){
     return JsonUtil.fromMapToBean(map,this.getClass());
    }

    public static SM4Key fromString(String value){
        return JsonUtil.fromJSONStringToBean(value,SM4Key.class);
    }

}
