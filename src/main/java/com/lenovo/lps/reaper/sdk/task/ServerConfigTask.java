/*
 * Requests the server-side configuration with a form that identifies the app, and replaces the
 * stored configuration on success. doExecute marks the storage as updating for the whole exchange
 * and clears the flag in finally, whatever the outcome. The client is created per run and shut
 * down afterwards. Failures are only logged and leave the old configuration and timestamp
 * unchanged.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * Fetches the server-pushed policy (a JSON array of one-key objects) from the config2 url and
 * stores it with its timestamp in the ServerConfigStorage.
 */
public final class ServerConfigTask extends HttpRequestTask {

    private final ConfigManager localConfig;

    public ServerConfigTask(ConfigManager localConfig) {
        this.localConfig = localConfig;
    }

    @Override
    protected final void doExecute() {
        ServerConfigStorage storage = ServerConfigStorage.getInstance();
        storage.setUpdating(true);
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            HttpParams params = new BasicHttpParams();
            // The storage's getSessionConfig value serves as both the connection and the socket
            // timeout.
            params.setParameter("http.connection.timeout", storage.getSessionConfig());
            params.setParameter("http.socket.timeout", storage.getSessionConfig());
            // The form sends appkey from getApplicationToken, the version name and code, and the
            // channel, url-encoded as UTF-8.
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("appkey", localConfig.getApplicationToken()));
            form.add(new BasicNameValuePair("vname", localConfig.getVersionName()));
            form.add(new BasicNameValuePair("vcode", String.valueOf(localConfig.getVersionCode())));
            form.add(new BasicNameValuePair("channel", localConfig.getChannel()));
            HttpPost post = new HttpPost();
            post.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
            post.setURI(URI.create(localConfig.getMetaUrl()));
            // A non-null getStatsUrl overrides the Host header of the request to getMetaUrl.
            if (localConfig.getStatsUrl() != null) {
                post.addHeader("Host", localConfig.getStatsUrl());
            }
            post.setParams(params);
            HttpResponse response = httpclient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            if (status == HttpStatus.SC_OK) {
                // The body must be a JSON array, or JSONArray throws and the catch below logs it.
                // The timestamp is saved only after the config, so a failed parse or save leaves
                // the old time.
                storage.saveServerConfig(new JSONArray(EntityUtils.toString(response.getEntity())));
                storage.saveUpdateTimestamp();
            } else {
                SdkLog.logWarn("ServerConfigTask", "config update fail, status code: " + status);
            }
        } catch (Exception e) {
            SdkLog.logError("ServerConfigTask", "config update fail.", e);
        } finally {
            httpclient.getConnectionManager().shutdown();
            storage.setUpdating(false);
        }
    }
}
