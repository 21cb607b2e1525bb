/*
 * Stand-in for the vendor's update server (appvendor.example), for tests and local runs: it is not
 * the vendor's code. It answers GET /interface/game/update/?id=&version=&lang= from a catalogue of
 * each app's latest versionCode, description and download URL (stubs/catalogue.properties), over
 * TLS with its own certificate for appvendor.example (stubs/appvendor.p12, password "appvendor"),
 * behind a proxy on 127.0.0.1 that tunnels each CONNECT to it. The app reaches it through
 * https.proxyHost/https.proxyPort, trusting that certificate.
 *
 *     java stubs/appvendor/UpdateServer.java 8443 stubs/catalogue.properties
 */
package appvendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {

    private static final char[] PASSWORD = "appvendor".toCharArray();

    private final HttpsServer mServer;
    private final ServerSocket mProxy;

    public static Properties loadCatalogue(String path) throws IOException {
        Properties catalogue = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            catalogue.load(reader);
        }
        return catalogue;
    }

    public UpdateServer(int port, final Properties catalogue) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/appvendor.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/interface/game/update/", exchange -> answer(exchange, catalogue));
        mServer.start();
        mProxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = mProxy.accept();
                    new Thread(() -> tunnel(client)).start();
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    public int getPort() {
        return mProxy.getLocalPort();
    }

    public void stop() {
        try {
            mProxy.close();
        } catch (IOException ignored) {
        }
        mServer.stop(0);
    }

    /** Answers a CONNECT, whatever host it names, and joins the client to the TLS server. */
    private void tunnel(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int last = 0, b = 0; last != 0x0d0a0d0a; last = last << 8 | b) {
                if ((b = in.read()) < 0) {
                    return;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException closed) {
                }
            }).start();
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException closed) {
        }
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

    public static void main(String[] args) throws Exception {
        new UpdateServer(Integer.parseInt(args[0]), loadCatalogue(args[1]));
        System.out.println("Update server stand-in on 127.0.0.1:" + args[0]);
    }
}
