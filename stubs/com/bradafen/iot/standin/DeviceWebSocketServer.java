/*
 * Stand-in, not the real cloud or instrument: the cloud server stand-in's WebSocket side
 * (/ws/webSocketServer.action, subprotocol "ws") with an OTDR device stand-in behind it. Messages
 * are JSON objects keyed by a class's simple name. The app logs in to a device (WebSocketLogin; an
 * Authorization answers, or a Response with 102 unknown device, 100 device offline, 105 someone else
 * holds it) and sends WebSocketDeviceCommand: 0 request control (granted to the device's owner:
 * NotificationResponse type 11 code 1, else code 2), 1 start a test (12 started, then 14 finished with the command id, whose .sor the
 * device made for the requested wavelength, pulse width, range and test mode; getDeviceCommandFile returns
 * it), 2 cancel (13), 15 exit, 99 heartbeat (Notification 500).
 */
package com.bradafen.iot.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import nl.beldelix.Guid;
import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.mqtt.CommandParsing;
import nl.dorravio.protocol.mqtt.Notification;
import nl.dorravio.protocol.mqtt.NotificationResponse;
import nl.dorravio.protocol.websocket.WebSocketDeviceCommand;
import nl.dorravio.protocol.websocket.WebSocketLogin;

class DeviceWebSocketServer extends WebSocketServer {
    static final String PATH = "/ws/webSocketServer.action";
    private static final int AUTHORIZATION_SECONDS = 120;

    /** One app connection: the device it logged in to, and whether it holds the device. */
    private static class Link {
        CloudData.Device device;
        boolean control;
        String commandId;
        ScheduledFuture<?> test;
    }

    private final CloudData data;
    private final CommandParsing parsing = new CommandParsing(null);
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "otdr-device-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final CountDownLatch started = new CountDownLatch(1);
    private final Map<String, WebSocket> controllers = new HashMap<>();
    volatile long testMillis = 1000;

    DeviceWebSocketServer(CloudData data, int port) {
        super(new InetSocketAddress("127.0.0.1", port), Collections.<Draft>singletonList(
                new Draft_6455(Collections.emptyList(), Collections.<IProtocol>singletonList(new Protocol("ws")))));
        this.data = data;
        setReuseAddr(true);
        setDaemon(true);
        setConnectionLostTimeout(0);
    }

    void startAndWait() throws InterruptedException {
        start();
        started.await(10, TimeUnit.SECONDS);
    }

    void shutdown() throws InterruptedException {
        clock.shutdownNow();
        stop(1000);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path == null || !path.split("\\?")[0].equals(PATH)) {
            conn.close(1008, "unknown path");
            return;
        }
        conn.setAttachment(new Link());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Link link = conn.getAttachment();
        if (link != null) {
            synchronized (data) {
                release(conn, link);
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Link link = conn.getAttachment();
        if (link == null) {
            return;
        }
        JSONObject map = JSON.parseObject(message);
        synchronized (data) {
            if (map.containsKey(WebSocketLogin.class.getSimpleName())) {
                login(conn, link, map.getObject(WebSocketLogin.class.getSimpleName(), WebSocketLogin.class));
            } else if (map.containsKey(WebSocketDeviceCommand.class.getSimpleName())) {
                command(conn, link, map.getObject(WebSocketDeviceCommand.class.getSimpleName(), WebSocketDeviceCommand.class));
            }
        }
    }

    private void login(WebSocket conn, Link link, WebSocketLogin login) {
        CloudData.Device device = login == null || login.getDevice_id() == null ? null : data.devices.get(login.getDevice_id());
        int code = ResponseCode.s_ok;
        if (device == null || !device.info.getEnterpriseId().equals(login.getEnterprise_id())) {
            code = ResponseCode.s_not_found;
        } else if (!device.info.isOnline()) {
            code = ResponseCode.s_no_login;
        } else if (controllers.containsKey(device.info.getId()) && controllers.get(device.info.getId()) != conn) {
            code = ResponseCode.s_data_exist;
        }
        if (code != ResponseCode.s_ok) {
            conn.send(parsing.response(WebSocketLogin.class.getSimpleName(), code));
            return;
        }
        link.device = device;
        conn.send(parsing.authorization_code(Guid.newGuid(), AUTHORIZATION_SECONDS));
    }

    private void command(WebSocket conn, Link link, WebSocketDeviceCommand command) {
        if (command == null) {
            return;
        }
        switch (command.getType()) {
            case 0:
                requestControl(conn, link, command.getData());
                break;
            case 1:
                startTest(conn, link, command.getData());
                break;
            case 2:
                cancelTest(conn, link);
                break;
            case 15:
                release(conn, link);
                break;
            case 99:
                conn.send(parsing.notification(new Notification(Guid.newGuid(), null, Notification.t_heartbeat, new Date(), (byte) 0)));
                break;
            default:
                break;
        }
    }

    /** Granted to the device's owner (user_id, when the app sends it) unless another connection holds the device. */
    private void requestControl(WebSocket conn, Link link, Map<String, String> user) {
        int code = 2;
        String userId = user == null ? null : user.get("user_id");
        if (link.device != null && (userId == null || userId.equals(link.device.ownerUserId))) {
            WebSocket holder = controllers.get(link.device.info.getId());
            if (holder == null || holder == conn) {
                controllers.put(link.device.info.getId(), conn);
                link.control = true;
                code = 1;
            }
        }
        notify(conn, Guid.newGuid(), Notification.t_remote_control, code, null);
    }

    private void startTest(WebSocket conn, Link link, Map<String, String> parameters) {
        String commandId = Guid.newGuid();
        final int waveLength;
        final int pulseWidth;
        final float range;
        final double ior;
        final int testTime;
        final int testMode;
        try {
            waveLength = Integer.parseInt(parameters.get("waveLength"));
            pulseWidth = Integer.parseInt(parameters.get("pulseWidth"));
            range = Float.parseFloat(parameters.get("range"));
            ior = parameters.get("ior") == null ? 1.4682 : Double.parseDouble(parameters.get("ior"));
            testTime = parameters.get("testTime") == null ? 15 : Integer.parseInt(parameters.get("testTime"));
            testMode = parameters.get("testMode") == null ? 0 : Integer.parseInt(parameters.get("testMode"));
        } catch (RuntimeException e) {
            notify(conn, commandId, Notification.t_remote_control_command, 2, null);
            return;
        }
        if (!link.control || link.test != null || waveLength <= 0 || pulseWidth <= 0 || range <= 0 || ior < 1) {
            notify(conn, commandId, Notification.t_remote_control_command, 2, null);
            return;
        }
        final CloudData.Device device = link.device;
        link.commandId = commandId;
        notify(conn, commandId, Notification.t_remote_control_command, 1, parameters);
        link.test = clock.schedule(() -> {
            byte[] sor = new SorTraceWriter(device.info.getId(), data.models.get(device.info.getDeviceModelId()).getCode(),
                    device.fibreEvents).write(waveLength, pulseWidth, range, ior, testTime, testMode);
            synchronized (data) {
                if (link.test == null || !commandId.equals(link.commandId)) {
                    return;
                }
                link.test = null;
                data.commandFiles.put(commandId, sor);
                notify(conn, commandId, Notification.t_remote_control_command_finish, 1, parameters);
            }
        }, testMillis, TimeUnit.MILLISECONDS);
    }

    private void cancelTest(WebSocket conn, Link link) {
        boolean running = link.test != null;
        if (running) {
            link.test.cancel(false);
            link.test = null;
        }
        notify(conn, link.commandId == null ? Guid.newGuid() : link.commandId, Notification.t_remote_control_command_cancel, running ? 1 : 0, null);
    }

    private void release(WebSocket conn, Link link) {
        if (link.test != null) {
            link.test.cancel(false);
            link.test = null;
        }
        if (link.device != null && controllers.get(link.device.info.getId()) == conn) {
            controllers.remove(link.device.info.getId());
        }
        link.control = false;
    }

    private void notify(WebSocket conn, String id, int type, int code, Map<String, String> parameters) {
        if (!conn.isOpen()) {
            return;
        }
        NotificationResponse response = new NotificationResponse(id, parameters, type, code, new Date());
        Map<String, Object> map = new HashMap<>();
        map.put(NotificationResponse.class.getSimpleName(), response);
        conn.send(JSON.toJSONString(map));
    }
}
