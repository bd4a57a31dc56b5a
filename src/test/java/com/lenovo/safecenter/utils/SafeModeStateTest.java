/*
 * Checks that AppSafeFacade.checkLog sends a log's package, title and content to the report
 * endpoint and returns whether the server accepted it. An HttpServer on a free local port answers,
 * and UrlConfig's static baseUrl is pointed at it for the test. The original value is restored
 * afterwards.
 */
package com.lenovo.safecenter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lenovo.safecenter.AppSafeFacade;
import com.lenovo.safecenter.util.AntiTapLog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

import zenderen.net.url.UrlConfig;

/** A log of an app reading the user's data is reported to the cloud server, a stand-in here. */
@RunWith(RobolectricTestRunner.class)
public class SafeModeStateTest {
	/**
	 * Read when the test object is built, before the test swaps it, so stop() can put the original
	 * back. The static field would otherwise keep the local address for later tests.
	 */
	private final String baseUrl = ReflectionHelpers.getStaticField(UrlConfig.class, "baseUrl");
	private HttpServer server;
	private String query;

	@After
	public void stop() {
		ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", baseUrl);
		server.stop(0);
	}

	@Test
	public void accessLogIsReportedAndARefusalFails() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The handler keeps the query string for the assertion and answers 200 only when pkg is
		// com.example.reader, 500 otherwise. The -1 length sends no body.
		server.createContext("/1.0/reportaccessunder", exchange -> {
			query = exchange.getRequestURI().getQuery();
			exchange.sendResponseHeaders(query.contains("pkg=com.example.reader") ? 200 : 500, -1);
			exchange.close();
		});
		server.start();
		// Port 0 above lets the system pick a free port; the actual one is read back here to build
		// the base URL.
		ReflectionHelpers.setStaticField(UrlConfig.class, "baseUrl", "http://localhost:" + server.getAddress().getPort());
		// The facade instance is created with the application before the static checkLog is used.
		AppSafeFacade.getInstance(RuntimeEnvironment.getApplication());

		AntiTapLog log = new AntiTapLog();
		log.type = "2";
		log.packageName = "com.example.reader";
		log.title = "Reader";
		log.content = "read contacts";
		assertTrue(AppSafeFacade.checkLog(log));
		// Fields go in the order pkg, title, content, form-encoded: the space in "read contacts"
		// becomes "+". The log's type is not part of the query.
		assertEquals("pkg=com.example.reader&title=Reader&content=read+contacts", query);

		log.packageName = "com.example.other";
		// Only the package changes, and the server's 500 makes checkLog return false.
		assertFalse(AppSafeFacade.checkLog(log));
	}
}
