/*
 * Stand-in for the security cloud server (http://sss.example/sss/...) as far as ad and
 * notification interception use it, a host that isn't here. On localhost it keeps
 *  - the notification black list: packages listed or expired at a time; notificationblacklistsync
 *    answers, gzipped, what was listed since lastintag and what expired since expiredtag, with the
 *    newest times as the next tags;
 *  - the ad URL white and black lists (blackurllistsync);
 *  - the reports posted to reportad (form field "ad") and reportadtext ("adtext"), each kept as
 *    the JSON text the client encoded.
 * The app is pointed at it through zenderen.net.url.UrlConfig's baseUrl.
 */
package sssserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class AdCloudServer {

    private final HttpServer server;
    /** package -> time listed; package -> time expired */
    private final Map<String, Long> listed = new LinkedHashMap<String, Long>();
    private final Map<String, Long> expired = new LinkedHashMap<String, Long>();
    private final List<String> whiteUrls = new ArrayList<String>();
    private final List<String> blackUrls = new ArrayList<String>();
    private final BlockingQueue<String[]> reports = new LinkedBlockingQueue<String[]>();

    public AdCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/1.0/notificationblacklistsync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                long lastintag = tag(query.get("lastintag"));
                long expiredtag = tag(query.get("expiredtag"));
                StringBuilder json = new StringBuilder("{");
                synchronized (AdCloudServer.this) {
                    json.append("\"lastinlist\":").append(since(listed, lastintag));
                    json.append(",\"lastintag\":").append(newest(listed, lastintag));
                    json.append(",\"expiredlist\":").append(since(expired, expiredtag));
                    json.append(",\"expiredtag\":").append(newest(expired, expiredtag));
                }
                byte[] body = json.append('}').toString().getBytes("UTF-8");
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
                reply(exchange, zipped.toByteArray());
            }
        });
        server.createContext("/1.0/blackurllistsync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json;
                synchronized (AdCloudServer.this) {
                    json = "{\"whiteList\":" + array(whiteUrls) + ",\"blackList\":" + array(blackUrls) + "}";
                }
                reply(exchange, json.getBytes("UTF-8"));
            }
        });
        server.createContext("/1.0/reportad", new ReportHandler("ad"));
        server.createContext("/1.0/reportadtext", new ReportHandler("adtext"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server root, e.g. http://127.0.0.1:40000 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Puts the packages on the notification black list at the given time (ms). */
    public synchronized void list(long time, String... packages) {
        for (String pkg : packages) {
            listed.put(pkg, time);
            expired.remove(pkg);
        }
    }

    /** Takes the packages off the notification black list at the given time (ms). */
    public synchronized void expire(long time, String... packages) {
        for (String pkg : packages) {
            listed.remove(pkg);
            expired.put(pkg, time);
        }
    }

    public synchronized void setUrlLists(List<String> white, List<String> black) {
        whiteUrls.clear();
        whiteUrls.addAll(white);
        blackUrls.clear();
        blackUrls.addAll(black);
    }

    /** The next report, as {path, JSON text}, or null when none comes within the time. */
    public String[] takeReport(long timeoutMs) throws InterruptedException {
        return reports.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private final class ReportHandler implements HttpHandler {
        private final String field;

        ReportHandler(String field) {
            this.field = field;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String value = form(new String(read(exchange.getRequestBody()), "UTF-8")).get(field);
            if (!"POST".equals(exchange.getRequestMethod()) || value == null) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            // the client URL-encodes the JSON before the form encoding
            reports.add(new String[]{exchange.getRequestURI().getPath(), URLDecoder.decode(value, "UTF-8")});
            reply(exchange, new byte[0]);
        }
    }

    private static String since(Map<String, Long> times, long tag) {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, Long> e : times.entrySet()) {
            if (e.getValue() > tag) {
                names.add(e.getKey());
            }
        }
        return array(names);
    }

    private static long newest(Map<String, Long> times, long tag) {
        long newest = tag;
        for (long time : times.values()) {
            newest = Math.max(newest, time);
        }
        return newest;
    }

    private static long tag(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String array(List<String> items) {
        StringBuilder json = new StringBuilder("[");
        for (String item : items) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(item.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append(']').toString();
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
