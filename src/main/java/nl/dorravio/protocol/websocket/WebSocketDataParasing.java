/*
 * Converts between JSON text and maps keyed by a class's simple name. getMap parses the top level
 * into a map and rebinds nested objects under the keys WebSocketLogin or WebSocketDeviceCommand to
 * those types. toJson produces the same layout by wrapping an object under its class name.
 */
package nl.dorravio.protocol.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class WebSocketDataParasing {
	public Map<String, Object> getMap(String data) {
		Map<String, Object> map = new HashMap<String, Object>();
		Map m = JSON.parseObject(data, map.getClass());
		for (String key : (Set<String>) m.keySet()) {
			Object o = m.get(key);
			if (o != null && o instanceof JSONObject) {
				o = getObject(key, o);

			}
			map.put(key, o);
		}
		return map;
	}

	private Object getObject(String key, Object o) {
		// Nested objects under any other key stay as JSONObject, and non-object values pass
		// through unchanged.
		if (key.equals(WebSocketLogin.class.getSimpleName())) {
			WebSocketLogin wsl1 = JSON.parseObject(o.toString(), WebSocketLogin.class);
			o = wsl1;
		} else if (key.equals(WebSocketDeviceCommand.class.getSimpleName())) {
			WebSocketDeviceCommand wsdc = JSON.parseObject(o.toString(), WebSocketDeviceCommand.class);
			o = wsdc;
		}
		return o;
	}

	public String toJson(Class<?> cls, Object o) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(cls.getSimpleName(), o);
		return JSON.toJSONString(map);
	}
}
