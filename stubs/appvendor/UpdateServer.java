/*
 * Stand-in for the vendor's update server (appvendor.example), for tests and local runs: it is not
 * the vendor's code. It answers GET /interface/game/update/?id=&version=&lang= from a catalogue of
 * each app's latest versionCode, description and download URL (stubs/catalogue.properties), and
 * listens on 127.0.0.1 only. The app reaches it through http.proxyHost/http.proxyPort.
 *
 *     java stubs/appvendor/UpdateServer.java 8080 stubs/catalogue.properties
 */
package appvendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UpdateServer {

    public static Properties loadCatalogue(String path) throws IOException {
        Properties catalogue = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            catalogue.load(reader);
        }
        return catalogue;
    }

    public static HttpServer start(int port, final Properties catalogue) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/interface/game/update/", exchange -> answer(exchange, catalogue));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Properties catalogue) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String id = query.get("id");
        String latest = catalogue.getProperty(id + ".version");
        String body = "{\"result\":0}";
        if (latest != null && Integer.parseInt(latest) > Integer.parseInt(query.get("version"))) {
            body = "{\"result\":1,\"desc\":" + quote(catalogue.getProperty(id + ".desc"))
                    + ",\"download_url\":" + quote(catalogue.getProperty(id + ".download_url")) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), loadCatalogue(args[1]));
        System.out.println("Update server stand-in on 127.0.0.1:" + args[0]);
    }
}
