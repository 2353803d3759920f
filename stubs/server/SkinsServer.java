// Stand-in for the skins server (the maker's server, which can't be had): a small HTTP server on
// 127.0.0.1 serving /project/api.php (get_new, likes, downloads, gettoplikes), skin PNGs
// /youtubers2021/b{id}.png, 2D previews /youtubers2021/Skins2d/b{id}.png and /sfm/teach/{1..7}.jpg.
// Counts start from data/skins.csv and are kept in memory per started server.
// Skins come from data/skins/ (sorted by name) as file id % 4: id % 4 == 2 is the slim skin,
// id % 4 == 3 the old-format 64x32 skin. Previews come from data/previews/ as file id % 3.
// Run from the repo root: java stubs/server/SkinsServer.java [port] [dataDir]
package skinsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SkinsServer {
    public static final int MAX_SKINS = 7287;
    private static final Pattern SKIN = Pattern.compile("/youtubers2021/b(\\d+)\\.png");
    private static final Pattern PREVIEW = Pattern.compile("/youtubers2021/Skins2d/b(\\d+)\\.png");
    private static final Pattern TEACH = Pattern.compile("/sfm/teach/([1-7])\\.jpg");

    // Per skin id: {likes, downloads, views}
    private final Map<Integer, int[]> mCounts = new HashMap<>();
    private final Map<Integer, String> mAuthors = new HashMap<>();
    private final File mDataDir;

    private SkinsServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        List<String> lines = Files.readAllLines(new File(dataDir, "skins.csv").toPath(), StandardCharsets.UTF_8);
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split(",", 5);
            if (f.length < 5) continue;
            int id = Integer.parseInt(f[0].trim());
            mCounts.put(id, new int[]{Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim())});
            mAuthors.put(id, f[4].trim());
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Skins server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts a server with fresh counts read from dataDir/skins.csv. Port 0 picks a free port.
     */
    public static HttpServer start(int port, File dataDir) throws IOException {
        final SkinsServer skins = new SkinsServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    skins.handle(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher m;
        if (path.equals("/project/api.php")) {
            send(exchange, 200, "application/json", api(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
        } else if ((m = PREVIEW.matcher(path)).matches()) {
            sendSample(exchange, "previews", m.group(1), "image/png");
        } else if ((m = SKIN.matcher(path)).matches()) {
            sendSample(exchange, "skins", m.group(1), "image/png");
        } else if ((m = TEACH.matcher(path)).matches()) {
            sendFile(exchange, new File(mDataDir, "teach/" + m.group(1) + ".jpg"), "image/jpeg");
        } else {
            notFound(exchange);
        }
    }

    private String api(Map<String, String> q) {
        String act = q.get("act");
        if ("gettoplikes".equals(act)) {
            int limit = parse(q.get("limit"), Integer.MAX_VALUE);
            if (limit < 0) return "{\"response\":\"400\"}";
            List<Integer> ids = new ArrayList<>();
            for (Map.Entry<Integer, int[]> e : mCounts.entrySet()) {
                if (e.getValue()[0] > 0) ids.add(e.getKey());
            }
            Collections.sort(ids, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    int byLikes = Integer.compare(mCounts.get(b)[0], mCounts.get(a)[0]);
                    return byLikes != 0 ? byLikes : Integer.compare(a, b);
                }
            });
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Math.min(limit, ids.size()); i++) {
                sb.append(i > 0 ? "," : "").append("{\"id\":").append(ids.get(i)).append("}");
            }
            return sb.append("]").toString();
        }
        int id = parse(q.get("id"), -1);
        if (id < 0 || id > MAX_SKINS) return "{\"response\":\"400\"}";
        int[] c = mCounts.get(id);
        if (c == null) {
            c = new int[3];
            mCounts.put(id, c);
        }
        if ("likes".equals(act)) {
            c[0]++;
        } else if ("downloads".equals(act)) {
            c[1]++;
        } else if ("get_new".equals(act)) {
            c[2]++;
            String author = mAuthors.containsKey(id) ? mAuthors.get(id) : "unknown";
            return "{\"id\":\"" + id + "\",\"likes\":\"" + c[0] + "\",\"downloads\":\"" + c[1] + "\",\"views\":\"" + c[2]
                    + "\",\"author\":\"" + author.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
        } else {
            return "{\"response\":\"400\"}";
        }
        return "{\"response\":\"200\"}";
    }

    private void sendSample(HttpExchange exchange, String dir, String idText, String type) throws IOException {
        int id = parse(idText, -1);
        File[] files = new File(mDataDir, dir).listFiles();
        if (id < 0 || id > MAX_SKINS || files == null || files.length == 0) {
            notFound(exchange);
            return;
        }
        Arrays.sort(files);
        sendFile(exchange, files[id % files.length], type);
    }

    private void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            notFound(exchange);
        }
    }

    private void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static int parse(String text, int fallback) {
        if (text == null) return fallback;
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
