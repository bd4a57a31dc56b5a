/*
 * Sends a GET request whose query string is built from a parameter map, using a new
 * commons-httpclient client for each call. It applies the shared proxy settings, decompresses the
 * body and returns it as text. A 200 response returns the body and a 304 returns an empty body.
 * Any other status, and any transport failure, is thrown as the unchecked zenderen HttpException,
 * and the connection is released in every case.
 */
package zenderen.net;

import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * HTTP 请求工具类
 */
public final class HttpUtil {

    /**
     * Treats null and an empty map alike, so callers need no separate null check.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 向指定URL发送GET方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数，请求参数key-value对
     * @return HTTP结果
     */
    public static HttpResult doGet(String url, Map<String, String> param) {
        // Returns null without sending anything when the URL is missing or there are no
        // parameters.
        if (url == null || url.isEmpty() || isEmpty(param))
            return null;

        HttpResult result = new HttpResult();
        HttpClient httpClient = new HttpClient();
        GetMethod httpGet = null;
        StringBuilder sb = new StringBuilder();
        try {
            // Builds url?k1=v1&k2=v2. Only the values are URL-encoded as UTF-8 and the keys are
            // appended raw, so {"a":"x y"} becomes url?a=x+y.
            sb.append(url).append('?');
            for (Map.Entry<String, String> entry : param.entrySet())
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            // Drops the trailing '&'. The map is known to be non-empty here, so at least one '&'
            // was appended.
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
        }

        try {
            httpGet = new GetMethod(sb.toString());
            // 如果存在代理，则设置
            HttpProxy proxy = ProxyHolder.getProxy();
            if (proxy != null) {
                httpClient.getHostConfiguration().setProxy(proxy.getHost(), proxy.getPort());
                httpClient.getParams().makeLenient();
                UsernamePasswordCredentials smg = new UsernamePasswordCredentials(proxy.getUsername(), proxy.getPassword());
                httpClient.getState().setProxyCredentials(AuthScope.ANY, smg);
            }
            // Advertises compression, and the branch below decodes whatever Content-Encoding the
            // server actually picks.
            httpGet.setRequestHeader("Accept-Encoding", "gzip,deflate");

            result.setStatus(httpClient.executeMethod(httpGet));
            StringBuffer sb2 = new StringBuffer();
            if (result.getStatus() == 200) {
                // 响应体按 Content-Encoding 解压后逐行读取
                InputStream body = httpGet.getResponseBodyAsStream();
                org.apache.commons.httpclient.Header enc = httpGet.getResponseHeader("Content-Encoding");
                // A missing header becomes "". The substring match lets "x-gzip" also select GZIP.
                String encoding = enc == null || enc.getValue() == null ? "" : enc.getValue().trim().toLowerCase(java.util.Locale.ROOT);
                if (encoding.contains("gzip"))
                    body = new GZIPInputStream(body);
                else if (encoding.contains("deflate"))
                    body = new InflaterInputStream(body);
                BufferedReader in = new BufferedReader(new InputStreamReader(body, "UTF-8"));
                String inputLine;
                // readLine strips the line terminators, so a multi-line body is joined into one
                // line without newlines.
                while ((inputLine = in.readLine()) != null)
                    sb2.append(inputLine);
                in.close();
                result.setBody(sb2.toString());
            } else if (304 == result.getStatus()) {
                result.setBody("");
            } else {
                // The body is never read for other statuses, so the message ends up as "[doGet] "
                // and the status travels in the exception.
                if (result.getBody() == null) {
                    result.setBody("");
                }

                // This is the zenderen HttpException, which the catch blocks below do not match,
                // so it propagates to the caller after the finally block runs.
                throw new HttpException(result.getStatus(), "[doGet] " + result.getBody());
            }
            return result;

        } catch (org.apache.commons.httpclient.HttpException e) {
            throw new HttpException(result.getStatus(), "[doGet] " + url, e);
        } catch (IOException e) {
            throw new HttpException(result.getStatus(), "[doGet] " + url, e);
        } finally {
            // Runs on success, on the thrown status exception and on I/O failure alike.
            if (httpGet != null) {
                httpGet.releaseConnection();
            }
        }
    }

}
