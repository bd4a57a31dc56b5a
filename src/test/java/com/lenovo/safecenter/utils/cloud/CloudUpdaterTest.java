/*
 * Tests CloudUpdater.fetch against an HttpServer on a free local port that answers every path with
 * the current status and body. Both callback methods append to one list, so each test reads what
 * was reported, and in what order, straight after fetch returns.
 */
package com.lenovo.safecenter.utils.cloud;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The ad URL lists fetched from the cloud server, against a stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class CloudUpdaterTest {
	private HttpServer server;
	/**
	 * Read by the handler on every request; each test sets these before calling fetch.
	 */
	private int status = 200;
	private String body;
	/**
	 * Successes append the parsed object and errors append the int code, so one list records the
	 * order of both kinds.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final CloudCallbackHost.UpdateCallback callback = new CloudCallbackHost.UpdateCallback() {
		@Override
		public void onResult(int rtid, Object result) {
			results.add(result);
		}

		@Override
		public void onError(int rtid, int result) {
			results.add(result);
		}
	};

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The context "/" catches every path. The reply length is the UTF-8 byte count, so
		// sendResponseHeaders promises exactly what is written.
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/1.0/blackurllistsync";
	}

	@Test
	public void listsReachTheCallback() {
		body = "{\"whiteList\":[\"a.example\"],\"blackList\":[\"ad.example\",\"b.example\"]}";
		// Results are read immediately afterwards, so the test expects fetch to call the callback
		// before it returns.
		CloudUpdater.fetch(url(), callback);
		// A JSON object becomes a Map whose array values come back as Lists of strings.
		Map<?, ?> lists = (Map<?, ?>) results.get(0);
		assertEquals(Arrays.asList("a.example"), lists.get("whiteList"));
		assertEquals(Arrays.asList("ad.example", "b.example"), lists.get("blackList"));
	}

	@Test
	public void serverErrorAndBadBodyReportErrors() {
		status = 500;
		body = "x";
		CloudUpdater.fetch(url(), callback);
		status = 200;
		body = "not json";
		CloudUpdater.fetch(url(), callback);
		// A 500 reply is reported as onError with 500. A 200 reply whose body is not JSON is
		// reported as onError with -1.
		assertEquals(Arrays.asList((Object) 500, -1), results);
	}
}
