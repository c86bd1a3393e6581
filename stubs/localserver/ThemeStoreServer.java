package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Local stand-in for the theme store server (api.php), which cannot be reached here. It serves a
 * folder of theme packages: one sub-folder per category, each holding "<package>.apk" files
 * (build-resources.sh builds stubs/localserver/themes/<category>/<name>/ into target/theme-store).
 * It takes ThemeRequest's form fields "data" (JSON) and "sig" (MD5 of the salt and data) and
 * answers get_category_list with the category folders and get_page_data with page "pg" ("ps"
 * items) of category "obj_id", each item read from its package's assets/theme.xml. Previews
 * (GET /preview/<name>.png_580x880: the package's PicPreview image) and downloads
 * (GET /download/<name>.apk), <name> being the package's last segment, come from the same files.
 * Tests start it; start() sets the JVM setting "theme.server.url" that ThemeRepository reads.
 */
public class ThemeStoreServer {
    private static final String SALT = "YOUR_SIGN_SALT";
    private final File folder;
    private HttpServer server;

    public ThemeStoreServer(File folder) {
        this.folder = folder;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api.php", exchange ->
                reply(exchange, "application/json", api(StatsConfigServer.form(exchange), base(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/preview/", exchange -> {
            File apk = find(exchange, "/preview/");
            reply(exchange, "image/png", apk == null ? null : preview(apk));
        });
        server.createContext("/download/", exchange -> {
            File apk = find(exchange, "/download/");
            reply(exchange, "application/vnd.android.package-archive", apk == null ? null : Files.readAllBytes(apk.toPath()));
        });
        server.start();
        System.setProperty("theme.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
    }

    public void stop() {
        System.clearProperty("theme.server.url");
        server.stop(0);
    }

    private String api(Map<String, String> form, String base) {
        JSONObject reply = new JSONObject();
        try {
            String data = form.get("data");
            if (data == null || !StatsConfigServer.md5(SALT + data).equalsIgnoreCase(form.get("sig"))) {
                return reply.put("status", new JSONObject().put("code", 1)).toString();
            }
            JSONObject request = new JSONObject(data);
            JSONArray items = new JSONArray();
            if ("get_category_list".equals(request.optString("action"))) {
                for (File category : sorted(folder)) {
                    items.put(new JSONObject().put("title", category.getName()).put("px_id", category.getName()));
                }
            } else if ("get_page_data".equals(request.optString("action"))) {
                File[] themes = sorted(new File(folder, request.optString("obj_id")));
                int size = request.optInt("ps", 18);
                int from = (request.optInt("pg", 1) - 1) * size;
                for (int i = Math.max(from, 0); i < Math.min(from + size, themes.length); i++) {
                    items.put(item(themes[i], base));
                }
            } else {
                return reply.put("status", new JSONObject().put("code", 2)).toString();
            }
            return reply.put("status", new JSONObject().put("code", 0)).put("data", items).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static JSONObject item(File apk, String base) throws Exception {
        String pkg = apk.getName().substring(0, apk.getName().length() - ".apk".length());
        String name = pkg.substring(pkg.lastIndexOf('.') + 1);
        Element theme = themeXml(apk);
        Element main = (Element) theme.getElementsByTagName("Main").item(0);
        return new JSONObject().put("title", main.getAttribute("Name")).put("intro", pkg)
                .put("img_v", base + "/preview/" + name + ".png").put("url", base + "/download/" + name + ".apk")
                .put("type", "1".equals(theme.getAttribute("Type")) ? "103" : "100");
    }

    private static Element themeXml(File apk) throws Exception {
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("assets/theme.xml"))) {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            return document.getDocumentElement();
        }
    }

    /**
     * The PicPreview drawable of the package, from any res/drawable* folder.
     */
    private static byte[] preview(File apk) {
        try (ZipFile zip = new ZipFile(apk)) {
            String pic = ((Element) themeXml(apk).getElementsByTagName("Main").item(0)).getAttribute("PicPreview");
            for (ZipEntry entry : Collections.list(zip.entries())) {
                if (entry.getName().matches("res/drawable[^/]*/" + pic + "\\.png")) {
                    return zip.getInputStream(entry).readAllBytes();
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The package whose last name segment is the path's file name up to its first dot.
     */
    private File find(HttpExchange exchange, String prefix) {
        String name = exchange.getRequestURI().getPath().substring(prefix.length()).split("\\.")[0];
        for (File category : sorted(folder)) {
            for (File apk : sorted(category)) {
                if (apk.getName().endsWith("." + name + ".apk")) {
                    return apk;
                }
            }
        }
        return null;
    }

    private static File[] sorted(File dir) {
        File[] files = dir.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
