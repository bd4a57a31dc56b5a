/*
 * Runs the harassment report call against a JDK HttpServer bound to a free local port. The
 * server's handler records the query string and answers 200 when it carries a number parameter,
 * 400 otherwise. The test checks an accepted report and its encoding, then stops the server so the
 * next report cannot connect.
 */
package com.lenovo.safecenter.support;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

/** Reporting a harassing number, against a stand-in report server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	private HttpServer server;
	private String query;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/1.0/reportno", exchange -> {
			query = exchange.getRequestURI().getQuery();
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(query.contains("number=") ? 200 : 400, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void acceptedReportAndUnreachableServer() {
		String url = "http://localhost:" + server.getAddress().getPort() + "/1.0/reportno?";
		assertEquals(HttpUtils.REPORT_OK, HttpUtils.reportHarssLog(url, "10086", "0", "buy now"));
		// The space in the content is sent form-encoded as "+".
		assertEquals("number=10086&type=0&content=buy+now", query);
		server.stop(0);
		assertEquals(HttpUtils.REPORT_FAILED, HttpUtils.reportHarssLog(url, "10086", "1", ""));
	}
}
