// Stand-in for the unified-SDK host's back end, the server that checks login tokens (it can't be had):
// an HTTP server on a free loopback port that answers cmd 2101 from the form posted to it.
package com.zenvoza.usdk.server;

import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves form POSTs on a free loopback port and replies with a one-element JSON array: for cmd
 * 2101 with a non-empty username and token, code 1 with a fresh token and the echoed uniquekey;
 * otherwise code 0 with a message.
 */
public class USDKServer {

    private final HttpServer server;

    public USDKServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(String form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            fields.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
                    field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject reply = new JSONObject();
        try {
            reply.put("cmd", Integer.parseInt(fields.get("cmd"))).put("code", 0);
            if (reply.getInt("cmd") != 2101) {
                reply.put("message", "unknown cmd");
            } else {
                JSONObject info = new JSONObject(fields.get("infojson"));
                if (TextUtils.isEmpty(info.optString("username")) || TextUtils.isEmpty(info.optString("token"))) {
                    reply.put("message", "username or token is empty");
                } else {
                    JSONObject data = new JSONObject().put("token", UUID.randomUUID().toString())
                            .put("uniquekey", info.optString("uniquekey"));
                    reply.put("code", 1).put("message", "ok").put("data", data);
                }
            }
        } catch (Exception ex) {
            reply = new JSONObject(Map.of("cmd", 0, "code", 0, "message", "bad request: " + ex));
        }
        return new JSONArray().put(reply).toString();
    }
}
