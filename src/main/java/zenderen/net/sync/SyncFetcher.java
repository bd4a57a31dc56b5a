/*
 * Retrieves the notification blacklist sync data through HttpUtil.doGet and parses the JSON body
 * into a SyncResult. It returns null when fetching is skipped or the status is not 200. It returns
 * a SyncResult with default fields when the JSON cannot be read as expected.
 */
package zenderen.net.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenderen.net.HttpResult;
import zenderen.net.HttpUtil;
import zenderen.net.ProxyHolder;
import zenderen.net.bean.SyncResult;
import zenderen.net.url.UrlConfig;

public final class SyncFetcher implements SyncRequest {

    @Override
    public final SyncResult fetch(Map<String, String> paramMap) {
        SyncResult syncResult = null;
        // ProxyHolder's flag starts true, so this returns null until ProxyHolder.disable() has
        // been called. Empty parameters also return null before any request.
        if (ProxyHolder.isEnabled() || HttpUtil.isEmpty(paramMap)) {
            return syncResult;
        }

        // Statuses other than 200 and 304, and transport failures, surface from doGet as an
        // unchecked HttpException that is not caught here.
        HttpResult result = HttpUtil.doGet(UrlConfig.getNotificationBlacklistSyncUrl(), paramMap);
        // A 304 reply comes back normally with an empty body but fails this check, so the method
        // returns null.
        if (result != null && 200 == result.getStatus()) {
            try {
                syncResult = parseSyncResult(result.getBody());
            } catch (JSONException e) {
            }
        }
        return syncResult;
    }

    private static SyncResult parseSyncResult(String body) {
        SyncResult syncResult = new SyncResult();

        // Any failure inside, such as a missing array (size() on null) or a missing tag (null Long
        // unboxed by the setter), is printed. The SyncResult created above is then returned with
        // zero tags and null lists.
        try {
            JSONObject jObj = JSONObject.parseObject(body);
            Long expiredtag = jObj.getLong("expiredtag");
            Long lastintag = jObj.getLong("lastintag");

            JSONArray jArr1 = jObj.getJSONArray("expiredlist");
            JSONArray jArr2 = jObj.getJSONArray("lastinlist");

            List<String> expiredlist = new ArrayList<>();
            List<String> lastinList = new ArrayList<>();
            for (int i = 0; i < jArr1.size(); i++) {
                String tmpStr = jArr1.getString(i);
                expiredlist.add(tmpStr);
            }
            for (int i = 0; i < jArr2.size(); i++) {
                String tmpStr = jArr2.getString(i);
                lastinList.add(tmpStr);
            }

            // Replaces the placeholder instance only once both lists and both tags have been read.
            syncResult = new SyncResult();
            syncResult.setExpiredlist(expiredlist);
            syncResult.setExpiredtag(expiredtag);
            syncResult.setLastinlist(lastinList);
            syncResult.setLastintag(lastintag);
            return syncResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return syncResult;
    }
}
