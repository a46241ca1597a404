// Stand-in for the VOD upload service, in-process on 127.0.0.1: it refuses a request without a signature,
// stores the video and cover it is sent, and serves them at the addresses it answers.
package com.tencent.vod;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VodServer {
    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final String uploadUrl;

    public VodServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        uploadUrl = base + "/upload";
        server.createContext("/upload", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] body = readAll(exchange.getRequestBody());
            // Any non-empty signature passes here, whereas the real VOD service checks the
            // signature and rejects an invalid one.
            if (query.getOrDefault("signature", "").isEmpty()) {
                answer(exchange, 403, "signature required".getBytes());
                return;
            }
            int videoSize = Integer.parseInt(query.get("videoSize"));
            String fileId = String.valueOf(files.size() / 2 + 1);
            String video = "/files/" + fileId + "." + query.get("videoType");
            String cover = "/files/" + fileId + "." + query.get("coverType");
            files.put(video, Arrays.copyOf(body, videoSize));
            files.put(cover, Arrays.copyOfRange(body, videoSize, body.length));
            JSONObject json = new JSONObject();
            json.put("fileId", fileId);
            json.put("playUrl", base + video);
            json.put("coverUrl", base + cover);
            answer(exchange, 200, json.toJSONString().getBytes("UTF-8"));
        });
        server.createContext("/files/", exchange -> {
            byte[] data = files.get(exchange.getRequestURI().getPath());
            answer(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
