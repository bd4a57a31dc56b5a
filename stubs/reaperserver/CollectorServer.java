/*
 * Stand-in for the reaper analytics collection server (http://collector.example/reaper/server/...),
 * a host that isn't here. It serves, on localhost, the server policy (config2) and takes the
 * event reports (report2 plain, post2 deflated): each line of a report is one event in the
 * SDK's query-string form, kept decoded for the caller to read. It assigns device ids (didsync:
 * one id per hardware id) and relays messages (message2): the app's uploaded messages are kept
 * for the caller to read, and the replies queued by the caller go back in the answer as
 * PushAppMessage captions (id, head, body, type, split by \u0001).
 */
package reaperserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

public final class CollectorServer {

    private final HttpServer server;
    private final Map<String, String> policy = new LinkedHashMap<String, String>();
    private final BlockingQueue<Map<String, String>> events = new LinkedBlockingQueue<Map<String, String>>();
    private final BlockingQueue<Map<String, String>> messages = new LinkedBlockingQueue<Map<String, String>>();
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
    private final Map<String, String> deviceIds = new LinkedHashMap<String, String>();
    private int lastMessageId;

    public CollectorServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reaper/server/config2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                read(exchange);
                StringBuilder json = new StringBuilder("[");
                synchronized (policy) {
                    for (Map.Entry<String, String> e : policy.entrySet()) {
                        if (json.length() > 1) {
                            json.append(',');
                        }
                        json.append('{').append(quote(e.getKey())).append(':')
                                .append(quote(e.getValue())).append('}');
                    }
                }
                reply(exchange, 200, json.append(']').toString());
            }
        });
        server.createContext("/reaper/server/report2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                take(new String(read(exchange), "UTF-8"));
                reply(exchange, 200, "");
            }
        });
        server.createContext("/reaper/server/post2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    take(new String(inflate(read(exchange)), "UTF-8"));
                    reply(exchange, 200, "");
                } catch (Exception e) {
                    reply(exchange, 400, "");
                }
            }
        });
        serveDevicesAndMessages();
    }

    private void serveDevicesAndMessages() {
        server.createContext("/reaper/server/didsync", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String did = fields(new String(read(exchange), "UTF-8")).get("did");
                if (did == null || did.length() == 0) {
                    reply(exchange, 400, "");
                    return;
                }
                String assigned;
                synchronized (deviceIds) {
                    assigned = deviceIds.get(did);
                    if (assigned == null) {
                        assigned = "R" + (100000 + deviceIds.size());
                        deviceIds.put(did, assigned);
                    }
                }
                reply(exchange, 200, "{\"did\":" + quote(assigned) + "}");
            }
        });
        server.createContext("/reaper/server/message2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                for (String line : new String(read(exchange), "UTF-8").split("\n")) {
                    Map<String, String> message = fields(line);
                    if (message.get("body") != null && message.get("body").length() > 0) {
                        messages.add(message);
                    }
                }
                StringBuilder json = new StringBuilder("[");
                for (String caption; (caption = replies.poll()) != null; ) {
                    if (json.length() > 1) {
                        json.append(',');
                    }
                    json.append("{\"PushAppMessage\":").append(quote(caption)).append('}');
                }
                reply(exchange, 200, json.append(']').toString());
            }
        });
    }

    /** The id this server assigned to a device's hardware id, or null. */
    public String getAssignedDeviceId(String hardwareId) {
        synchronized (deviceIds) {
            return deviceIds.get(hardwareId);
        }
    }

    /** The next message the app uploaded (its fields decoded: head, body, did, ...), or null after the timeout. */
    public Map<String, String> takeMessage(long timeoutMillis) throws InterruptedException {
        return messages.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Queues an operator's reply, sent back with the answer to the app's next message upload. */
    public synchronized void replyToApp(String type, String head, String body) {
        replies.add(++lastMessageId + "\u0001" + head + "\u0001" + body + "\u0001" + type);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server root the SDK is pointed at, e.g. http://127.0.0.1:40000 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets one policy entry that config2 serves (key as the SDK names it, e.g. EventPriority). */
    public void putPolicy(String key, String value) {
        synchronized (policy) {
            policy.put(key, value);
        }
    }

    /** The next event received, its fields decoded, or null after the timeout. */
    public Map<String, String> takeEvent(long timeoutMillis) throws InterruptedException {
        return events.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private void take(String body) throws IOException {
        for (String line : body.split("\n")) {
            if (line.length() == 0) {
                continue;
            }
            events.add(fields(line));
        }
    }

    private static Map<String, String> fields(String line) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : line.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!inflater.finished()) {
            int n = inflater.inflate(buf);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new IOException("truncated deflate stream");
            }
            out.write(buf, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String quote(String s) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
