package com.seldanix.utils.md5;

import org.apache.commons.codec.digest.DigestUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request sign: the lower-case hex MD5 of the signed words followed by "&key=" and the key.
 */
public class Md5Signer {

    /**
     * Signs an object's public non-null instance fields as name=value pairs in name order,
     * joined by '&'.
     */
    public static String makeMd5Sign(String key, Object obj) {
        Map<String, Object> values = new TreeMap<>();
        for (Field field : obj.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(obj);
                if (value != null) {
                    values.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder words = new StringBuilder();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (words.length() > 0) {
                words.append('&');
            }
            words.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return makeMd5SignWords(key, words.toString());
    }

    public static String makeMd5SignWords(String key, String words) {
        return DigestUtils.md5Hex(words + "&key=" + key);
    }
}
