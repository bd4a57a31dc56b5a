/*
 * Stand-in for the feedback server (http://feedback.example/sss/1.0/idea), a host that isn't here.
 * It takes, on localhost, the form the app posts: the feedback text comes Base64-encoded in
 * "content"; a post without text or device fields is refused (400). Accepted posts answer 200
 * with an empty body and are kept, text decoded, for the caller to read.
 */
package feedbackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class FeedbackServer {

    private final HttpServer server;
    private final BlockingQueue<Map<String, String>> ideas = new LinkedBlockingQueue<Map<String, String>>();

    public FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sss/1.0/idea", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new LinkedHashMap<String, String>();
                for (String pair : read(exchange.getRequestBody()).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                int status = 400;
                if ("POST".equals(exchange.getRequestMethod()) && form.get("content") != null
                        && form.get("deviceid") != null && form.get("revision") != null) {
                    try {
                        form.put("content", new String(Base64.getDecoder().decode(form.get("content")), "UTF-8"));
                        if (form.get("content").length() > 0) {
                            ideas.add(form);
                            status = 200;
                        }
                    } catch (IllegalArgumentException notBase64) {
                        status = 400;
                    }
                }
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app posts its feedback to. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sss/1.0/idea";
    }

    /** The next feedback accepted (content decoded, email, deviceid, ...), or null after the timeout. */
    public Map<String, String> takeIdea(long timeoutMillis) throws InterruptedException {
        return ideas.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
