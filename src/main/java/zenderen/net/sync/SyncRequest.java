/*
 * Contract for fetching server-side sync data from a map of request parameters, returning a
 * SyncResult.
 */
package zenderen.net.sync;

import java.util.Map;

import zenderen.net.bean.SyncResult;

public interface SyncRequest {
    /**
     * 获取服务器端的同步结果
     *
     * @param paramMap 请求参数
     * @return 同步结果 SyncResult
     */
    SyncResult fetch(Map<String, String> paramMap);
}
