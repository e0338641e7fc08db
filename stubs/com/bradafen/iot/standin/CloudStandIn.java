/*
 * Stand-in, not the real cloud: the cloud server the app talks to, on this machine (127.0.0.1).
 * HTTP (com.sun.net.httpserver): POST /android/api/request.action with the form field body, the
 * Base64 text of the DES-sealed JSON request (key: slot 2 of the installation's key file), answered
 * sealed the same way after the project's own RequestServiceFactory has dispatched it to
 * CloudRequestBehaviour; GET of the plain files (/doc/clause0.pdf, /doc/clause1.pdf,
 * /update/android/app/app.xml and the package it names, user logos, model photos). WebSocket
 * (DeviceWebSocketServer): /ws/webSocketServer.action with the OTDR device stand-in. State and seed
 * data: CloudData. Start it in-process with start(key) or start(keyFile), or run main.
 */
package com.bradafen.iot.standin;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.beldelix.DesUtil;
import nl.beldelix.Guid;
import nl.dorravio.protocol.JsonDataUtils;
import nl.dorravio.protocol.ResponseCode;
import nl.dorravio.protocol.android.BaseResponse;
import nl.dorravio.protocol.android.DefaultRequest;
import nl.dorravio.protocol.android.RequestServiceFactory;
import nl.dorravio.protocol.android.v10.ResponseFactoryV10;

public class CloudStandIn {
    public static final String API_PATH = "/android/api/request.action";
    public static final String UPDATE_PATH = "/update/android/app/";
    /** The key file's slot of the HTTP envelope's DES key. */
    public static final int ENVELOPE_KEY_SLOT = 2;

    private final CloudData data = new CloudData();
    private final RequestServiceFactory services = new RequestServiceFactory();
    private final String key;
    private HttpServer http;
    private ExecutorService workers;
    private DeviceWebSocketServer webSocket;

    private CloudStandIn(String key) {
        this.key = key;
        services.register(RequestServiceFactory.version_10, new CloudRequestBehaviour(data));
        data.plainFiles.put("/doc/clause0.pdf", StandInFiles.pdf("User agreement",
                "The terms of use of the cloud service and the app."));
        data.plainFiles.put("/doc/clause1.pdf", StandInFiles.pdf("Privacy policy",
                "Which personal data the cloud service keeps, and why."));
        setRelease("1.0.1", 2);
    }

    /** Starts on ephemeral ports with this DES key of the HTTP envelope. */
    public static CloudStandIn start(String key) throws IOException, InterruptedException {
        return start(key, 0, 0);
    }

    /** Starts with the key in slot 2 of this key file (one key a line, as the app reads it). */
    public static CloudStandIn start(File keyFile) throws IOException, InterruptedException {
        return start(readKey(keyFile), 0, 0);
    }

    /** A port of 0 picks a free one. */
    public static CloudStandIn start(String key, int httpPort, int webSocketPort) throws IOException, InterruptedException {
        CloudStandIn cloud = new CloudStandIn(key);
        cloud.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        cloud.http.createContext("/", cloud::handle);
        cloud.workers = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        cloud.http.setExecutor(cloud.workers);
        cloud.http.start();
        cloud.webSocket = new DeviceWebSocketServer(cloud.data, webSocketPort);
        cloud.webSocket.startAndWait();
        return cloud;
    }

    static String readKey(File keyFile) throws IOException {
        List<String> lines = Files.readAllLines(keyFile.toPath(), StandardCharsets.UTF_8);
        if (lines.size() <= ENVELOPE_KEY_SLOT) {
            throw new IOException("no key in slot " + ENVELOPE_KEY_SLOT + " of " + keyFile);
        }
        return lines.get(ENVELOPE_KEY_SLOT).trim();
    }

    public void stop() {
        try {
            webSocket.shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        workers.shutdownNow();
    }

    /** The app's rootUrl for this server, e.g. http://127.0.0.1:40123 */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The app's webSocketServerUrl for this server. */
    public String webSocketServerUrl() {
        return "ws://127.0.0.1:" + webSocket.getPort() + DeviceWebSocketServer.PATH;
    }

    /**
     * Points the app at this server: the two values that NLocalConfig.init reads from the app
     * config preferences (NAppLocalConfig) instead of the built-in server.
     */
    public void pointApp(Context context) {
        context.getSharedPreferences("NAppLocalConfig", Context.MODE_PRIVATE).edit()
                .putString("rootUrl", rootUrl())
                .putString("webSocketServerUrl", webSocketServerUrl())
                .commit();
    }

    // region what tests read or set (there is no SMS, no real device)

    /** The last verification code sent to this phone for this scene (1 register, 2 forgotten password, 10 login), or null. */
    public String verificationCode(String phone, int scene) {
        synchronized (data) {
            return data.codes.get(phone + "#" + scene);
        }
    }

    /** Ends every session, as the server does when they run out (the app then hears 99). */
    public void expireSessions() {
        synchronized (data) {
            data.sessions.clear();
        }
    }

    /** How long the device stand-in's test takes, in ms (1000 unless set). */
    public void setTestMillis(long millis) {
        webSocket.testMillis = millis;
    }

    /** The release app.xml offers: its version name and code; the package is made for it. */
    public void setRelease(String versionName, int versionCode) {
        String relativePath = "/" + versionName.replace('.', '_') + "/";
        String packageFileName = "otdr-cloud.apk";
        byte[] pack = StandInFiles.updatePackage(versionName);
        synchronized (data) {
            data.plainFiles.keySet().removeIf(path -> path.startsWith(UPDATE_PATH));
            data.plainFiles.put(UPDATE_PATH + "app.xml",
                    StandInFiles.manifest(versionName, versionCode, relativePath, packageFileName, pack));
            data.plainFiles.put(UPDATE_PATH + relativePath.substring(1) + packageFileName, pack);
        }
    }

    /** The user id owning this device, or null when it is bound to nobody. */
    public String deviceOwner(String deviceId) {
        synchronized (data) {
            CloudData.Device device = data.devices.get(deviceId);
            return device == null ? null : device.ownerUserId;
        }
    }

    // endregion

    // region HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if ("POST".equals(exchange.getRequestMethod()) && API_PATH.equals(path)) {
                api(exchange);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (data) {
                    file = data.plainFiles.get(path);
                }
                answer(exchange, file == null ? 404 : 200, contentType(path), file == null ? new byte[0] : file);
            } else {
                answer(exchange, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange) throws Exception {
        String body = null;
        for (String field : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            if (field.startsWith("body=")) {
                body = URLDecoder.decode(field.substring(5), "UTF-8");
            }
        }
        DefaultRequest request;
        try {
            byte[] plain = DesUtil.decrypt(key, Base64.getMimeDecoder().decode(body));
            request = JsonDataUtils.getObjectFromJson(new String(plain, StandardCharsets.UTF_8), DefaultRequest.class, BYTES);
        } catch (Exception e) {
            // not sealed with this server's key, or not a request at all
            answer(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        BaseResponse response;
        synchronized (data) {
            try {
                response = services.request(request, exchange);
            } catch (Exception e) {
                e.printStackTrace();
                response = new ResponseFactoryV10().createDefaultResponse(request,
                        request.getMethod() == null ? "none" : request.getMethod(), ResponseCode.s_error);
            }
        }
        byte[] json = JsonDataUtils.toJson(response, BYTES).getBytes(StandardCharsets.UTF_8);
        byte[] sealed = Base64.getEncoder().encode(DesUtil.encrypt(key, json));
        if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Guid.newGuid() + "; Path=/");
        }
        answer(exchange, 200, "text/plain;charset=utf-8", sealed);
    }

    private static String contentType(String path) {
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".xml")) return "text/xml;charset=utf-8";
        return "application/octet-stream";
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        if (content.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** byte[] fields as Base64 text, as the app's envelope has them. */
    private static final JsonDataUtils.IByteArrayTypeAdapter BYTES = new JsonDataUtils.IByteArrayTypeAdapter() {
        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.getEncoder().encodeToString(src));
        }

        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return Base64.getMimeDecoder().decode(json.getAsString());
        }
    };

    // endregion

    /** Runs the stand-in until the process ends: arguments key file [http port] [websocket port]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: CloudStandIn <key file> [http port] [websocket port]");
            System.exit(2);
        }
        CloudStandIn cloud = start(readKey(new File(args[0])),
                args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("rootUrl=" + cloud.rootUrl());
        System.out.println("webSocketServerUrl=" + cloud.webSocketServerUrl());
        Thread.currentThread().join();
    }
}
