/*
 * Stand-in for the agreement-config server (the maker's, which can't be had). It answers the GET
 * that RequestPrivacyInfo makes with the config stored for the requested gameId, and 404 for an
 * unknown one. It listens on 127.0.0.1 only.
 * On its own: java stubs/server/com/dallania/privacy/server/PrivacyConfigServer.java 18765 stubs/server/configs
 * serves each <gameId>.json of that folder.
 */
package com.dallania.privacy.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrivacyConfigServer {
    /** gameId -> the config JSON answered for it. */
    public final Map<String, String> configs = new ConcurrentHashMap<>();
    /** Each request as "Host-header request-URI", in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public PrivacyConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI();
            requests.add(request);
            System.out.println("config server: GET " + request);
            String config = configs.get(queryParam(exchange.getRequestURI().getRawQuery(), "gameId"));
            byte[] body = config == null ? new byte[0] : config.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(config == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Loads each <gameId>.json of folder into configs. */
    public void load(File folder) throws IOException {
        for (File file : folder.listFiles((dir, name) -> name.endsWith(".json"))) {
            configs.put(file.getName().replace(".json", ""), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String queryParam(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name) && kv.length == 2) {
                    return URLDecoder.decode(kv[1], "UTF-8");
                }
            }
        }
        return "";
    }

    public static void main(String[] args) throws IOException {
        new PrivacyConfigServer(Integer.parseInt(args[0])).load(new File(args[1]));
        System.out.println("config server: listening on 127.0.0.1:" + args[0]);
    }
}
