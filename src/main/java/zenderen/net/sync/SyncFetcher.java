package zenderen.net.sync;

import com.a.a.b_2;
import com.a.a.d_2;
import com.a.a.e_2;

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
        if (ProxyHolder.isEnabled() || HttpUtil.isEmpty(paramMap)) {
            return syncResult;
        }

        HttpResult result = HttpUtil.doGet(UrlConfig.getNotificationBlacklistSyncUrl(), paramMap);
        if (result != null && 200 == result.getStatus()) {
            try {
                syncResult = parseSyncResult(result.getBody());
            } catch (d_2 e) {
            }
        }
        return syncResult;
    }

    private static SyncResult parseSyncResult(String body) {
        SyncResult syncResult = new SyncResult();

        try {
            e_2 jObj = e_2.a(body);
            Long expiredtag = jObj.c("expiredtag");
            Long lastintag = jObj.c("lastintag");

            b_2 jArr1 = jObj.b("expiredlist");
            b_2 jArr2 = jObj.b("lastinlist");

            List<String> expiredlist = new ArrayList<>();
            List<String> lastinList = new ArrayList<>();
            for (int i = 0; i < jArr1.size(); i++) {
                String tmpStr = jArr1.c(i);
                expiredlist.add(tmpStr);
            }
            for (int i = 0; i < jArr2.size(); i++) {
                String tmpStr = jArr2.c(i);
                lastinList.add(tmpStr);
            }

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
