/*
 * Converts objects to and from JSON with Gson, using a fixed "yyyy-MM-dd HH:mm:ss" date format
 * and, when an IByteArrayTypeAdapter is given, that adapter for byte arrays. Every toJson and
 * getObjectFromJson call builds a fresh Gson through createGson, so no Gson state is shared
 * between calls. mapToJson is a separate hand-written writer for flat maps of simple values.
 */
package nl.dorravio.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import nl.dorravio.protocol.android.AndroidDeviceModelViewType;
import nl.dorravio.protocol.android.AndroidDeviceModelViewTypeDefine;
import nl.dorravio.protocol.mqtt.ResponseMessage;

public class JsonDataUtils {

    /**
     * Combines serializer and deserializer so that one object can be registered for both
     * directions of byte[].
     */
    public interface IByteArrayTypeAdapter extends JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    }

    protected static Gson createGson(final IByteArrayTypeAdapter typeAdapter) {
        if (typeAdapter == null) {
            return new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        } else {
            // Without the adapter, Gson writes byte arrays as JSON arrays of numbers; the
            // hierarchy registration routes them through the adapter instead.
            return new GsonBuilder()
                    .registerTypeHierarchyAdapter(byte[].class, typeAdapter)
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        }
    }

    public static String toJson(Object src) {
        return toJson(src, null);
    }

    public static String toJson(Object src, IByteArrayTypeAdapter typeAdapter) {
        // Null input yields a Java null rather than the JSON text null.
        if (src == null) {
            return null;
        }
        return createGson(typeAdapter).toJson(src);
    }

    public static byte[] toJsonByteArray(Object src) throws UnsupportedEncodingException {
        if (src == null) {
            return null;
        }
        // Uses toJson without an adapter; Java always provides the UTF-8 charset, so the declared
        // exception does not occur in practice.
        return toJson(src).getBytes("utf-8");
    }

    public static <T> T getObjectFromJson(String src, Class<T> type) {
        return getObjectFromJson(src, type, null);
    }

    public static <T> T getObjectFromJson(String src, Class<T> type, IByteArrayTypeAdapter typeAdapter) {
        // Null or empty text yields null; malformed JSON makes Gson throw JsonSyntaxException.
        if (src == null || src.isEmpty()) {
            return null;
        }

        return createGson(typeAdapter).fromJson(src, type);
    }

    /**
     * 将map转为json字符串,只处理Integer、Long、Float、Double、Boolean和String类型的值,
     * String类型的值原样写入(不加引号)
     */
    public static String mapToJson(Map<String, Object> map) {
        // An empty map yields null, while a map that holds only unsupported values yields "{}".
        if (map == null || map.size() == 0) {
            return null;
        }
        final String item_flag = "\"%s\":%s";
        Iterator iterator = map.keySet().iterator();
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        int item_cnt = 0;
        while (iterator.hasNext()) {
            // Entries are written in the map's iteration order.
            String key = (String) iterator.next();
            // 注意返回值类型是 Object类型 不能转成 map
            Object obj = map.get(key);
            // 不支持的类型直接跳过,避免多出逗号
            if (!(obj instanceof Integer || obj instanceof Long || obj instanceof Float
                    || obj instanceof Double || obj instanceof Boolean || obj instanceof String)) {
                continue;
            }
            if (item_cnt != 0) {
                sb.append(",");
            }
            // For example, a map holding "a" to 1, "b" to true and "c" to 7L gives
            // {"a":1,"b":true,"c":7}, in iteration order.
            if (obj instanceof Integer) {
                sb.append(String.format("\"%s\":%d", key, obj));
                item_cnt++;
            } else if (obj instanceof Long) {
                sb.append(String.format("\"%s\":%d", key, obj));
                item_cnt++;
            } else if (obj instanceof Float) {
                // %g keeps 6 significant digits, so 1.5f becomes 1.50000. The root locale keeps
                // the decimal separator a dot.
                sb.append(String.format(Locale.ROOT, "\"%s\":%g", key, obj));
                item_cnt++;
            } else if (obj instanceof Double) {
                // Double.toString keeps full precision and always uses a dot as the decimal
                // separator.
                sb.append(String.format(item_flag, key, Double.toString((Double) obj)));
                item_cnt++;
            } else if (obj instanceof Boolean) {
                sb.append(String.format("\"%s\":%b", key, obj));
                item_cnt++;
            } else if (obj instanceof String) {
                // A String that already holds JSON text, such as a toJson result, therefore
                // becomes a nested value.
                sb.append(String.format(item_flag, key, obj));
                item_cnt++;
            }

        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Nests a serialized ResponseMessage inside mapToJson output and reads it back, round-trips a
     * string map through Gson, then prints the JSON of an AndroidDeviceModelViewType; the key "p1"
     * is not among those put, so that lookup yields null.
     */
    public static void main(String[] args) {
        ResponseMessage msg = new ResponseMessage(0, "ok");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ResponseMessage", toJson(msg));
        String str = mapToJson(map);
        System.out.println(str);
        Map pmap = getObjectFromJson(str, (new HashMap<String, Object>()).getClass());
        ResponseMessage pmsg = getObjectFromJson((String) pmap.get("ResponseMessage").toString(), ResponseMessage.class);
        System.out.println(pmsg.getMessage());
        System.out.println(ResponseMessage.class.getSimpleName());
        Map<String, String> extendsMap = new HashMap<String, String>();
        extendsMap.put("withLightTestTotalCount", "1");
        extendsMap.put("teardown", "2");
        extendsMap.put("network_normal", "1");
        extendsMap.put("powerOnCount", "100");
        String extendsJson = toJson(extendsMap);
        System.out.println(String.format("extendsMap to json,%s", extendsJson));
        extendsMap.clear();
        extendsMap = getObjectFromJson(extendsJson, extendsMap.getClass());
        String val = (String) extendsMap.get("p1");
        System.out.println(val);

        AndroidDeviceModelViewType androidDeviceViewType = new AndroidDeviceModelViewType();
        androidDeviceViewType.setDt(AndroidDeviceModelViewTypeDefine.Otdr.value());
        androidDeviceViewType.setVn((byte) 0);
        String androidDeviceViewTypeJson = toJson(androidDeviceViewType);
        System.out.println(String.format("AndroidDeviceModelViewType to json,%s", androidDeviceViewTypeJson));
    }

}
