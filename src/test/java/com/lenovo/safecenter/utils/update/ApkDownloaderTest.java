package com.lenovo.safecenter.utils.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The APK download: query answer, then the file, against a stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
	private HttpServer server;
	private final byte[] apk = {'P', 'K', 3, 4};
	private final List<Object> events = new ArrayList<Object>();

	private final ApkDownloader.DownloadListener listener = new ApkDownloader.DownloadListener() {
		public void onQueryResponse(String response) {
			events.add(response);
		}

		public void onDownloadComplete(String apkPath) {
			events.add(apkPath);
		}

		public void onDownloadException(int code) {
			events.add(code);
		}

		public void onInstallComplete() {
		}
	};

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		final String base = "http://localhost:" + server.getAddress().getPort();
		server.createContext("/apkquery", exchange -> {
			boolean known = exchange.getRequestURI().getQuery().contains("pkg=com.lenovo.safebox");
			byte[] body = (base + "/files/safebox.apk").getBytes("UTF-8");
			exchange.sendResponseHeaders(known ? 200 : 404, known ? body.length : -1);
			OutputStream out = exchange.getResponseBody();
			if (known) {
				out.write(body);
			}
			out.close();
		});
		server.createContext("/files/", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream out = exchange.getResponseBody();
			out.write(apk);
			out.close();
		});
		server.start();
		ApkDownloader.queryUrl = base + "/apkquery";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downloadsTheApkTheQueryNames() throws Exception {
		new ApkDownloader(RuntimeEnvironment.getApplication(), "com.lenovo.safebox", 0, "self", false,
				false, false, listener).download();
		assertEquals(2, events.size());
		assertEquals("http://localhost:" + server.getAddress().getPort() + "/files/safebox.apk",
				events.get(0));
		assertArrayEquals(apk, Files.readAllBytes(Paths.get((String) events.get(1))));
	}

	@Test
	public void unknownPackageReportsTheStatus() {
		new ApkDownloader(RuntimeEnvironment.getApplication(), "com.other", 0, "self", false, false,
				false, listener).download();
		assertEquals(1, events.size());
		assertEquals(404, events.get(0));
	}
}
