package nl.dorravio.protocol.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.mqtt.NotificationResponse;

/**
 * Remote-control messages: the app writes commands with Gson, the server reads them with
 * WebSocketDataParasing (fastjson), and its NotificationResponse replies are read back by the app.
 */
public class WebSocketDataParasingTest {

    @Test
    public void commandAndReplySurviveTheWire() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("wavelength", "1550");
        WebSocketDeviceCommand command = new WebSocketDeviceCommand();
        command.setType(1);
        command.setKey("k-1");
        command.setData(parameters);
        // the form NWebSocketClient.getMap sends
        String sent = String.format("{\"%s\":%s}", WebSocketDeviceCommand.class.getSimpleName(), JsonDataUtils.toJson(command));

        Object received = new WebSocketDataParasing().getMap(sent).get(WebSocketDeviceCommand.class.getSimpleName());
        assertTrue(received instanceof WebSocketDeviceCommand);
        WebSocketDeviceCommand got = (WebSocketDeviceCommand) received;
        assertEquals(1, got.getType());
        assertEquals("k-1", got.getKey());
        assertEquals("1550", got.getData().get("wavelength"));

        NotificationResponse reply = new NotificationResponse("cmd-7", parameters, 14, 1, new Date(1700000000000L));
        String answer = new WebSocketDataParasing().toJson(NotificationResponse.class, reply);
        Map<String, Object> map = JSON.parseObject(answer, new HashMap<String, Object>().getClass());
        NotificationResponse nr = JSONObject.parseObject(map.get(NotificationResponse.class.getSimpleName()).toString(), NotificationResponse.class);
        assertEquals("cmd-7", nr.getId());
        assertEquals(14, nr.getType());
        assertEquals(1, nr.getCode());
        assertEquals(1700000000L, nr.getUtc_time());
    }
}
