/*
 * Converts objects to and from JSON with Gson, using a fixed date pattern. A new Gson instance is
 * created on each call. mapToJson builds a flat JSON object text by hand from a map and keeps only
 * number, boolean and string values.
 */
package com.norlevan.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Json常用处理类
 */
public class JsonDataUtils {

    /**
     * 创建Gson 对象
     * @return Gson 对象
     */
    private static Gson createGson() {
        // Dates are written and parsed as yyyy-MM-dd HH:mm:ss, so strings in any other date format
        // will not parse into Date fields.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * 转换为 Json 字符串
     * @param obj 数据对象
     * @return Json 字符串
     */
    public static String toJson( Object obj) {
        // A null object returns null instead of the JSON text "null".
        if (obj == null) {
            return null;
        }
        Gson gson = createGson();
        return gson.toJson(obj);
    }

    /**
     * 转换成 Json
     * @param obj 转换的数据
     * @return Json
     */
    public static byte[] toJsonByteArray(Object obj) throws UnsupportedEncodingException {
        if (obj == null) {
            return null;
        }
        // The JSON text is encoded as UTF-8. Null input returns null before toJson is called.
        return toJson(obj).getBytes("utf-8");
    }

    /**
     * 从Json 字符串中 转换为 对象
     * @param json json 字符串
     * @param c    转换的类型
     * @param <T>  转换的类型
     * @return 对象
     */
    public static <T> T getObjectFromJson(String json, Class<T> c) {
        // Null or empty text returns null without calling Gson.
        if (json == null || json.isEmpty()) {
            return null;
        }
        Gson gson = createGson();
        return gson.fromJson(json, c);
    }

    /**
     * 从字典中生成Json字符串
     * @param map 字典数据
     * @return Json 字符串
     */
    public static String mapToJson(Map<String, Object> map) {
        // A null or empty map returns null, not "{}".
        if (map == null || map.size() == 0) {
            return null;
        }
        // Entries are written in the map's own key iteration order.
        Iterator<String> iterator = map.keySet().iterator();
        StringBuilder sb = new StringBuilder();

        sb.append("{");
        int count = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = map.get(key);

            // 跳过不支持的类型，避免多余的分隔符
            if (!(value instanceof Integer || value instanceof Long || value instanceof Float
                    || value instanceof Double || value instanceof Boolean || value instanceof String)) {
                continue;
            }

            if (count != 0) {
                sb.append(",");
            }

            if (value instanceof Integer) {
                sb.append(String.format("\"%s\":%d", key, (Integer) value));
                count++;
                continue;
            }

            if (value instanceof Long) {
                sb.append(String.format("\"%s\":%d", key, (Long) value));
                count++;
                continue;
            }

            if (value instanceof Float) {
                // %g writes six significant digits, e.g. 1.5f becomes 1.50000.
                sb.append(String.format(Locale.US, "\"%s\":%g", key, (Float) value));
                count++;
                continue;
            }

            if (value instanceof Double) {
                // Double.toString gives the shortest form that reads back to the same value, for
                // example 0.1 becomes 0.1 and 1e10 becomes 1.0E10.
                sb.append(String.format("\"%s\":%s", key, Double.toString((Double) value)));
                count++;
                continue;
            }

            if (value instanceof Boolean) {
                sb.append(String.format("\"%s\":%b", key, (Boolean) value));
                count++;
                continue;
            }

            if (value instanceof String) {
                sb.append(String.format("\"%s\":%s", key, (String) value));
                count = count + 1;
                continue;
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
