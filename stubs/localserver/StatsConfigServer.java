package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Local stand-in for the app's remote-config server (return.php) and statistics server (api.php),
 * which cannot be reached here. Tests start it; the JVM proxy setting (http.proxyHost in the pom,
 * http.proxyPort set by start()) sends the code's placeholder URLs to it. Both take the form
 * fields "data" (JSON) and "sig" (MD5 of data with the request's salts) and check them.
 * Config: answers get_config with the values stored for the sending package, sent plain.
 * Stats: keeps each accepted aid_sig* record in order and answers "0"; anything else gets "1".
 */
public class StatsConfigServer {
    private static final String CONFIG_SALT = "<CONFIG_SIG_SALT>";
    private static final String SIG_PREFIX = "<SIG_SALT_PREFIX>";
    private static final String SIG_SUFFIX = "<SIG_SALT_SUFFIX>";

    /** Config values per package name, as its publisher set them. */
    public final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** Accepted stats records, in arrival order. */
    public final BlockingQueue<JSONObject> stats = new LinkedBlockingQueue<>();
    /** Package names of the config requests received. */
    public final BlockingQueue<String> configRequests = new LinkedBlockingQueue<>();
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/return.php", exchange -> reply(exchange, config(form(exchange))));
        server.createContext("/api.php", exchange -> reply(exchange, stats(form(exchange))));
        server.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private String config(Map<String, String> form) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject status = new JSONObject().put("millisecond", System.currentTimeMillis());
            reply.put("status", status);
            String data = form.get("data");
            if (data == null || !md5(data + CONFIG_SALT).equalsIgnoreCase(form.get("sig"))) {
                return reply.put("status", status.put("code", 1)).toString();
            }
            JSONObject request = new JSONObject(data);
            String pkg = request.optString("pkg_name");
            configRequests.add(pkg);
            JSONObject values = configs.get(pkg);
            if (!"get_config".equals(request.optString("action")) || values == null) {
                return reply.put("status", status.put("code", 2)).toString();
            }
            return reply.put("status", status.put("code", 0)).put("data", values).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private String stats(Map<String, String> form) {
        try {
            String data = form.get("data");
            if (data == null || !md5(SIG_PREFIX + data + SIG_SUFFIX).equalsIgnoreCase(form.get("sig"))) {
                return "1";
            }
            JSONObject record = new JSONObject(data);
            if (!record.optString("type").startsWith("aid_sig") || !record.has("aid")) {
                return "1";
            }
            stats.add(record);
            return "0";
        } catch (Exception e) {
            return "1";
        }
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
