/*
 * Helper shared by the anti-spam tests. It stores intercepted calls and messages through
 * AppDbHelper, reads them back by category, polls for background results, and runs a local HTTP
 * server that serves as the cloud server. startServer points UrlConfig's static baseUrl at the
 * server, and stopServer restores the value captured at construction. Every start must therefore
 * be paired with a stop, or later tests keep sending to a closed port. Tests set status and answer
 * before the call that reaches the server and read requests afterwards. The server's threads use
 * these too, hence volatile fields and a synchronized list.
 */
package com.lenovo.safecenter.lenovoAntiSpam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.safecenter.permission.AppDbHelper;
import com.lenovo.safecenter.util.AntiTapLog;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import zenderen.net.url.UrlConfig;

/** Intercepted calls and SMS as the interception stores them, and the cloud server on this machine. */
final class HarassLogs {
	/** What the server was sent: the path and the query or form body of each request. */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	volatile int status = 200;
	volatile String answer = "";
	/**
	 * Captured when the helper is created, before any startServer, so that stopServer can restore
	 * it.
	 */
	private final String baseUrl = ReflectionHelpers.getStaticField(UrlConfig.class, "baseUrl");
	private HttpServer server;

	void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back after start.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			String query = exchange.getRequestURI().getRawQuery();
			// The query is recorded from the URL when there is one. Otherwise the body is used, so
			// a form POST is recorded as path?body.
			requests.add(exchange.getRequestURI().getPath() + "?" + (query != null ? query : new String(in, "UTF-8")));
			byte[] out = answer.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body, so an empty answer sends only the
			// status.
			exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			if (out.length > 0) {
				exchange.getResponseBody().write(out);
			}
			exchange.close();
		});
		server.start();
		ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", "http://localhost:" + server.getAddress().getPort());
	}

	void stopServer() {
		ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", baseUrl);
		if (server != null) {
			server.stop(0);
		}
	}

	/** An intercepted message ("0") or call ("1"), not seen yet. */
	static void add(String category, String number, String body, int fromType) {
		AntiTapLog log = new AntiTapLog();
		log.category = Integer.parseInt(category);
		log.number = number;
		log.body = body;
		log.time = "1338508800000";
		log.fromType = fromType;
		log.isNew = 1;
		new AppDbHelper(RuntimeEnvironment.getApplication()).saveLogs(Collections.singletonList(log), 0);
	}

	static List<AntiTapLog> logs(String category) {
		return new AppDbHelper(RuntimeEnvironment.getApplication()).queryLogs(category);
	}

	/** Runs the main looper until the worker threads' results are in. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Tries up to 250 times, 20 ms apart, for about five seconds. It idles the main looper
		// before each check so that results posted by worker threads are delivered.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
