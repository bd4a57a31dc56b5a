/*
 * Uploads the messages queued in MsgManager and passes any messages the server returns back to
 * MsgManager.handleMessage. HttpRequestTask.run gates doExecute on the tracker being enabled and
 * the network being ok. The POST body has one line per pending message: a shared prefix of device
 * and application attributes followed by the message's text. An empty queue is sent only when the
 * task is forced, as a single line with id 0. After a 200 reply, only the messages written into
 * this body are removed from the queue, so messages queued during the upload wait for the next
 * run.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.util.Log;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.message.MsgManager;
import com.lenovo.lps.reaper.sdk.message.ReaperMessage;
import com.lenovo.lps.reaper.sdk.monitor.Constants;
import com.lenovo.lps.reaper.sdk.monitor.SdkLog;

/**
 * task to upload message.
 */
public final class MessageUploadTask extends HttpRequestTask {
    private ConfigManager localConfig;
    /**
     * This flag serves two roles: it forces a run when no messages are pending, and it is sent to
     * the server as a query parameter.
     */
    private boolean downloadMessage;
    /**
     * Zero retries, with retry of sent requests turned off, gives one attempt per execute.
     */
    private DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);

    /**
     * create the update task.
     * @param config the config.
     * @param force if run regardless message queue is empty
     */
    public MessageUploadTask(ConfigManager config, boolean force) {
        this.localConfig = config;
        this.downloadMessage = force;
    }

    @Override
    public final void doExecute() {
        boolean toRun = false;
        // A null config URL would break URI.create below, so nothing is sent.
        if (localConfig.getConfigUrl() == null) {
            SdkLog.logWarn("MessageUploadTask", "server url is null.");
        } else {
            // An unforced task with an empty queue does nothing.
            if (!MsgManager.getInstance().hasPendingMessages() && !downloadMessage) {
                SdkLog.logInfo("MessageUploadTask", "network is not ok.");
            } else {
                toRun = true;
            }
        }

        if (toRun) {
            SdkLog.logInfo("MessageUploadTask", "add message task.");
            SdkLog.logInfo("MessageUploadTask", localConfig.getConfigUrl());

            DefaultHttpClient httpclient = new DefaultHttpClient();
            try {
                httpclient.setHttpRequestRetryHandler(retryHandler);

                HttpParams params = new BasicHttpParams();
                // The connect timeout and the socket timeout both use the getSessionConfig value.
                params.setParameter("http.connection.timeout",
                        ServerConfigStorage.getInstance().getSessionConfig());
                params.setParameter("http.socket.timeout",
                        ServerConfigStorage.getInstance().getSessionConfig());

                HttpPost post = new HttpPost();
                String msgBlockSeparator = "\n";
                // This prefix is built once and repeated at the start of every message line.
                String msgBlockBegin = String.format("type=%s&sdk=%s&uuid=%s&did=%s&appkey=%s&vname=%s&vcode=%s&channel=%s&os=%s&lang=%s&country=%s&model=%s&manu=%s&reso=%s",
                        Constants.Types.MessageType.Message.name(),
                        localConfig.getErrorUrl(),
                        localConfig.getUuid(),
                        localConfig.getHardwareId(),
                        localConfig.getApplicationToken(),
                        localConfig.getVersionName(),
                        localConfig.getVersionCode(),
                        localConfig.getChannel(),
                        localConfig.getOsVersion(),
                        localConfig.getLanguage(),
                        localConfig.getCountry(),
                        localConfig.getModel(),
                        localConfig.getManufacturer(),
                        localConfig.getScreenSize());

                // The following codes are used to flatten all pending messages
                StringBuilder sbMsgs = new StringBuilder();
                // Iterating a ConcurrentLinkedQueue tolerates concurrent additions, and
                // uploadedMsgs records exactly which messages were written into the body.
                ConcurrentLinkedQueue<ReaperMessage> pendingMessages = MsgManager.
                        getInstance().getPendingMessages();
                List<ReaperMessage> uploadedMsgs = new LinkedList<ReaperMessage>();
                // The separator goes before every line except the first; three messages give "P
                // m1\nP m2\nP m3", where P is the prefix.
                int k = 0;
                // An empty queue reaches this point only when the task is forced, so the server
                // still receives one placeholder line.
                if (pendingMessages.size() == 0) {
                    sbMsgs.append(msgBlockBegin);
                    new ReaperMessage();
                    sbMsgs.append(String.format("&id=%d&head=%s&body=%s", 0, "", ""));
                } else {
                    for (ReaperMessage msg : pendingMessages) {
                        if (k++ > 0) {
                            sbMsgs.append(msgBlockSeparator);
                        }
                        sbMsgs.append(msgBlockBegin).append(msg);
                        uploadedMsgs.add(msg);
                    }
                }

                StringEntity entity = new StringEntity(sbMsgs.toString());
                post.setEntity(entity);
                // A boolean formatted with %s becomes "true" or "false" in the query string.
                String uri = String.format("%s?dowload=%s", 
                        localConfig.getConfigUrl(), downloadMessage);
                post.setURI(URI.create(uri));

                post.addHeader("Host", localConfig.getStatsUrl());
                post.setParams(params);
                HttpResponse response = httpclient.execute(post);
                int status = response.getStatusLine().getStatusCode();
                if (status == HttpStatus.SC_OK) {
                    String result = EntityUtils.toString(response.getEntity());
                    // handleResponse catches all of its own exceptions, so an unparsable reply
                    // still lets the uploaded messages be removed.
                    handleResponse(result);

                    SdkLog.logDebug("MessageUploadTask",
                            new StringBuilder("Message Update Success: ").
                            append(result).toString());

                    // increaseBackoff is called on every 200 reply, whether or not the server
                    // returned messages.
                    MsgManager.getInstance().increaseBackoff();

                    // Only the snapshot taken above is removed; on a failed status or an exception
                    // the queue is left as it was, and the messages are sent again later.
                    MsgManager.getInstance().removeUploaded(uploadedMsgs);
                } else {
                    SdkLog.logWarn("MessageUploadTask",
                            new StringBuilder(64).append(
                            "Get message fail, status code: ")
                            .append(status).toString());
                }
            } catch (Exception e) {
                SdkLog.logError("MessageUploadTask",
                        "Get Message fail. " + e.getMessage(), e);
            } finally {
                // Each run creates its own client, and the finally block always releases its
                // connections.
                httpclient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * The reply must be a JSON array of objects. For each object, the last key its iterator yields
     * is the message type and that key's string is the content, so [{"notice":"hi"}] becomes
     * handleMessage("notice", "hi"). A bad element is logged and skipped, and a reply that is not
     * an array is logged once.
     */
    private static void handleResponse(String result) {
        try {
            JSONArray arr = new JSONArray(result);
            // msgString is declared outside the loop, so an empty object leaves the previous key
            // in place; the lookup at getString then fails, and that element is logged and
            // skipped.
            String msgString = "";
            int length = arr.length();
            for (int i = 0; i < length; i++) {
                try {
                    JSONObject json = arr.getJSONObject(i);
                    Iterator<?> top = json.keys();
                    for (; top.hasNext();) {
                        msgString = top.next().toString();
                    }
                    String mContent = json.getString(msgString);
                    MsgManager.getInstance().handleMessage(msgString, mContent);
                } catch (Exception e) {
                    SdkLog.logWarn("MessageUploadTask",
                        "Get Message Wrong. " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("MessageUploadTask", "process response fail. " + e.getMessage());
        }
    }
}
