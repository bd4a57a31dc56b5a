/*
 * Sends a batch of stored events in one HTTP POST and reports how many the server accepted.
 * postEvents joins the events' string forms and chooses the URL and body encoding from the
 * ServerConfigStorage singleton. Each call uses a fresh DefaultHttpClient and always shuts it
 * down. The two network checks only read Connectivity.NetworkState. setConfig must be called
 * before postEvents, which reads every URL from config.
 */
package com.lenovo.lps.reaper.sdk.report;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.event.Event;
import com.lenovo.lps.reaper.sdk.monitor.Connectivity;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;
import com.lenovo.lps.reaper.sdk.monitor.SystemUtils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Posts events to the collection server, one serialized event a line: deflated to the post2 url
 * when the server config asks to compress this many events on the current network, else plain to
 * the report2 url.
 */
public final class HttpRequestHandler {

    private ConfigManager config;

    public final void setConfig(ConfigManager config) {
        this.config = config;
    }

    /** @return the number of events the server took: all of them, or 0 on failure */
    public final int postEvents(Event[] events) {
        // Events are joined with a newline between them and none after the last; 256 bytes per
        // event is only the starting capacity. An empty array yields an empty body, which is still
        // posted.
        StringBuilder body = new StringBuilder(events.length * 256);
        for (Event event : events) {
            if (body.length() > 0) {
                body.append('\n');
            }
            body.append(event.toString());
        }
        // The batch size picks the mode: when isEventFiltered(events.length) is true the body goes
        // through SystemUtils.compress to getServerUrl, otherwise the raw bytes go to
        // getUploadUrl.
        boolean compress = ServerConfigStorage.getInstance().isEventFiltered(events.length);
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            byte[] data = body.toString().getBytes("UTF-8");
            HttpPost post = new HttpPost();
            post.setURI(URI.create(compress ? config.getServerUrl() : config.getUploadUrl()));
            post.setEntity(new ByteArrayEntity(compress ? SystemUtils.compress(data) : data));
            // A non-null getStatsUrl replaces the Host header, so the request can name a host
            // other than the URL's.
            if (config.getStatsUrl() != null) {
                post.addHeader("Host", config.getStatsUrl());
            }
            HttpParams params = new BasicHttpParams();
            // The same getSessionConfig value serves as both the connection and the socket
            // timeout.
            params.setParameter("http.connection.timeout", ServerConfigStorage.getInstance().getSessionConfig());
            params.setParameter("http.socket.timeout", ServerConfigStorage.getInstance().getSessionConfig());
            post.setParams(params);
            HttpResponse response = client.execute(post);
            int status = response.getStatusLine().getStatusCode();
            // Only 200 counts as success. Any other status, including other 2xx codes, returns 0
            // after the warning, and so does any exception.
            if (status == HttpStatus.SC_OK) {
                return events.length;
            }
            SdkLog.logWarn("HttpRequestHandler", "post events fail, status code: " + status);
        } catch (Exception e) {
            SdkLog.logError("HttpRequestHandler", "post events fail.", e);
        } finally {
            // Runs on every path, including the early return above, so the per-call client's
            // connections are released.
            client.getConnectionManager().shutdown();
        }
        return 0;
    }

    public final boolean isNetworkAvailable() {
        return Connectivity.NetworkState.isAvailable();
    }

    public final boolean isWifiAvailable() {
        // True whenever the reported type is Wi-Fi; isAvailable is not consulted.
        return Connectivity.NetworkState.getNetworkType() == Connectivity.NetworkState.TYPE_WIFI;
    }
}
