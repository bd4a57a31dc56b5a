/*
 * Stand-in for the update server (http://update.example), a host that isn't here. On localhost it
 * keeps the newest release of each package published to it and answers:
 * - the update SDK's version query, /sus/query?pkg=&vcode=: "SUS-UPDATE" with the release's
 *   key=value lines when it is newer than vcode, "SUS-LATEST" when not, "SUS-NOTFOUND" for an
 *   unknown package;
 * - the app's APK query, /sss/1.0/apkquery?pkg=: the download URL of the package's release (404
 *   for an unknown package);
 * - the downloads, /files/<name>, whole (200) or from a byte on (206, "Range: bytes=N-").
 * The app finds it through the meta-data "lenovo:updateServer".
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UpdateServer {

    private static final class Release {
        int versionCode;
        String versionName;
        String description;
        String fileName;
        byte[] apk;
    }

    private final HttpServer server;
    private final Map<String, Release> releases = new HashMap<String, Release>();
    private final List<Long> rangeStarts = new ArrayList<Long>();

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sus/query", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                Release release = release(query.get("pkg"));
                String answer;
                if (release == null) {
                    answer = "SUS-NOTFOUND\n";
                } else if (release.versionCode <= parse(query.get("vcode"))) {
                    answer = "SUS-LATEST\n";
                } else {
                    answer = "SUS-UPDATE\nVerCode=" + release.versionCode + "\nVerName=" + release.versionName
                            + "\nDownloadURL=" + fileUrl(release) + "\nFileName=" + release.fileName
                            + "\nSize=" + release.apk.length + "\nDescription=" + release.description
                            + "\nChannelKey=" + query.get("pkg") + "\nPackageId=" + query.get("pkg") + "."
                            + release.versionCode + "\n";
                }
                reply(exchange, 200, answer.getBytes("UTF-8"));
            }
        });
        server.createContext("/sss/1.0/apkquery", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Release release = release(query(exchange).get("pkg"));
                if (release == null) {
                    reply(exchange, 404, new byte[0]);
                } else {
                    reply(exchange, 200, fileUrl(release).getBytes("UTF-8"));
                }
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                Release file = null;
                synchronized (releases) {
                    for (Release release : releases.values()) {
                        if (release.fileName.equals(name)) {
                            file = release;
                        }
                    }
                }
                if (file == null) {
                    reply(exchange, 404, new byte[0]);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range == null || !range.startsWith("bytes=")) {
                    reply(exchange, 200, file.apk);
                    return;
                }
                long from = Long.parseLong(range.substring(6, range.indexOf('-')));
                synchronized (rangeStarts) {
                    rangeStarts.add(from);
                }
                if (from >= file.apk.length) {
                    reply(exchange, 416, new byte[0]);
                    return;
                }
                byte[] rest = new byte[file.apk.length - (int) from];
                System.arraycopy(file.apk, (int) from, rest, 0, rest.length);
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (file.apk.length - 1) + "/" + file.apk.length);
                reply(exchange, 206, rest);
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server root the app is pointed at, e.g. http://127.0.0.1:40000 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes this the newest release of the package, downloadable as fileName. */
    public void publish(String packageName, int versionCode, String versionName, String description,
            String fileName, byte[] apk) {
        Release release = new Release();
        release.versionCode = versionCode;
        release.versionName = versionName;
        release.description = description;
        release.fileName = fileName;
        release.apk = apk.clone();
        synchronized (releases) {
            releases.put(packageName, release);
        }
    }

    /** The first bytes of the partial downloads asked for so far ("Range: bytes=N-"). */
    public List<Long> getRangeStarts() {
        synchronized (rangeStarts) {
            return new ArrayList<Long>(rangeStarts);
        }
    }

    private Release release(String packageName) {
        synchronized (releases) {
            return packageName == null ? null : releases.get(packageName);
        }
    }

    private String fileUrl(Release release) {
        return getUrl() + "/files/" + release.fileName;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
