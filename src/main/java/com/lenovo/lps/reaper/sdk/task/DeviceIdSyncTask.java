/*
 * Asks the server for a device id once per process and stores the "did" value from its JSON reply
 * through localConfig.assignDeviceId. HttpRequestTask.run first checks that the tracker is enabled
 * and the network is ok, then calls doExecute. The request is a UTF-8 form POST of device and
 * application attributes from ConfigManager, sent to the heartbeat URL. The static executed flag
 * is shared by all instances; it is set only after a 200 reply, so a failed status or an exception
 * leaves it false and a later instance sends again. Errors are logged and never rethrown.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

public final class DeviceIdSyncTask extends HttpRequestTask {
    private final ConfigManager localConfig;
    /**
     * Zero retries, with retry of already-sent requests turned off, gives each execute exactly one
     * attempt.
     */
    private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
    /**
     * The flag is static, so one success stops every later instance for the rest of the process.
     */
    private static boolean executed = false;

    public DeviceIdSyncTask(ConfigManager localConfig) {
        this.localConfig = localConfig;
    }

    @Override
    public final void doExecute() {
        boolean canExecute = false;
        if (executed) {
            SdkLog.logWarn("DeviceIdSyncWithServerTask", "has executed this task.");
        } else {
            // URI.create below would fail on a null heartbeat URL, so the request is skipped here
            // instead.
            if (localConfig.getHeartbeatUrl() == null) {
                SdkLog.logWarn("DeviceIdSyncWithServerTask", "server url is null.");
            } else {
                canExecute = true;
            }
        }
        if (canExecute) {
            SdkLog.logInfo("DeviceIdSyncWithServerTask", "add device id sync task.");
            SdkLog.logInfo("DeviceIdSyncWithServerTask", localConfig.getHeartbeatUrl());

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                httpclient.setHttpRequestRetryHandler(retryHandler);

                HttpParams params = new BasicHttpParams();
                // The connect timeout and the socket timeout both take the same getSessionConfig
                // value.
                params.setParameter("http.connection.timeout", ServerConfigStorage.getInstance().getSessionConfig());
                params.setParameter("http.socket.timeout", ServerConfigStorage.getInstance().getSessionConfig());

                HttpPost post = new HttpPost();
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("", localConfig.getErrorUrl()));
                // The server reads the hardware id as "did" and the uuid as "didt"; the remaining
                // fields describe the app and the device.
                parameters.add(new BasicNameValuePair("did", localConfig.getHardwareId()));
                parameters.add(new BasicNameValuePair("didt", localConfig.getUuid()));
                parameters.add(new BasicNameValuePair("appkey", localConfig.getApplicationToken()));

                parameters.add(new BasicNameValuePair("vname", localConfig.getVersionName()));
                parameters.add(new BasicNameValuePair("vcode", String.valueOf(localConfig.getVersionCode())));
                parameters.add(new BasicNameValuePair("channel", localConfig.getChannel()));

                parameters.add(new BasicNameValuePair("", localConfig.getOsVersion()));
                parameters.add(new BasicNameValuePair("lang", localConfig.getLanguage()));
                parameters.add(new BasicNameValuePair("country", localConfig.getCountry()));

                parameters.add(new BasicNameValuePair("", localConfig.getModel()));
                parameters.add(new BasicNameValuePair("manu", localConfig.getManufacturer()));
                parameters.add(new BasicNameValuePair("reso", localConfig.getScreenSize()));

                // UrlEncodedFormEntity encodes every pair in UTF-8 and sends it as a form body.
                HttpEntity entity = new UrlEncodedFormEntity(parameters,
                        HTTP.UTF_8);
                post.setEntity(entity);
                post.setURI(URI.create(localConfig.getHeartbeatUrl()));
                // The connection goes to the heartbeat URL's host, while the Host header carries
                // the getStatsUrl value.
                post.addHeader("Host", localConfig.getStatsUrl());
                // Attaching params to the request applies the timeouts set above to this call.
                post.setParams(params);
                HttpResponse response = httpclient.execute(post);
                int status = response.getStatusLine().getStatusCode();
                // Only 200 counts as success; any other status, including other 2xx codes, is
                // logged and leaves executed false.
                if (status == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(response.getEntity());
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString throws when "did" is absent, and the inner catch logs that.
                        String assignedDeviceId = json.getString("did");
                        localConfig.assignDeviceId(assignedDeviceId);
                    } catch(Exception e) {
                        Log.e("DeviceIdSyncWithServerTask", "process response fail. " + e.getMessage());
                    }
                    // This runs after any 200 reply, even one whose body failed to parse, so such
                    // a reply is not sent again.
                    executed = true;
                    SdkLog.logDebug("DeviceIdSyncWithServerTask",
                            new StringBuilder("DeviceIdSyncWithServerTask Success: ").append(
                                    result).toString());
                } else {
                    SdkLog.logWarn("DeviceIdSyncWithServerTask",
                            new StringBuilder(64).append(
                                    "DeviceIdSyncWithServerTask fail, status code: ")
                                    .append(status).toString());
                }
            } catch (Exception e) {
                SdkLog.logError("DeviceIdSyncWithServerTask",
                        "DeviceIdSyncWithServerTask fail.", e);
            } finally {
                // A new client is created on every run, and shutting down its connection manager
                // here releases its connections on both success and failure.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }

}
