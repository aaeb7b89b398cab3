// Stand-in for the game's control server, which can't be had here: a small HTTP server on this
// machine that reads the posted form and answers the switch flags SplashActivity asks for.
package control;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ControlServer {

    private static final String[] REQUIRED = {"idg", "env", "version", "ch", "plf"};

    private final HttpServer server;

    /**
     * The flag answered is the system property control.privacy, read at each request: "1" (the
     * default) to show the privacy dialog, "0" not to.
     */
    public ControlServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = readForm(exchange.getRequestBody());
            String missing = null;
            for (String name : REQUIRED) {
                if (form.get(name) == null || form.get(name).isEmpty()) {
                    missing = name;
                    break;
                }
            }
            String privacyDialog = System.getProperty("control.privacy", "1");
            String body = missing == null
                    ? "{\"result\":\"0\",\"SwitchControl\":{\"PrivacyDialog\":\"" + privacyDialog + "\"}}"
                    : "{\"result\":\"1\",\"msg\":\"missing " + missing + "\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1.0/1.0.0/getcontrol_prd.php";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
