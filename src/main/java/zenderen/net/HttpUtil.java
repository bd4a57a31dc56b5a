package zenderen.net;

import c.a.a.b.a.f;
import c.a.a.b.ar;
import c.a.a.b.c.d_2;
import c.a.a.b.p;
import c.a.a.b.t;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP 请求工具类
 */
public final class HttpUtil {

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
        if (url == null || url.isEmpty() || isEmpty(param))
            return null;

        HttpResult result = new HttpResult();
        p httpClient = new p();
        d_2 httpGet = null;
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(url).append('?');
            for (Map.Entry<String, String> entry : param.entrySet())
                sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            sb.deleteCharAt(sb.length() - 1);
        } catch (Exception e) {
        }

        try {
            httpGet = new d_2(sb.toString());
            // 如果存在代理，则设置
            HttpProxy proxy = ProxyHolder.getProxy();
            if (proxy != null) {
                httpClient.b().a(proxy.getHost(), proxy.getPort());
                httpClient.c().e();
                ar smg = new ar(proxy.getUsername(), proxy.getPassword());
                httpClient.a().b(f.d, smg);
            }
            httpGet.b("Accept-Encoding", "gzip,deflate");

            result.setStatus(httpClient.a(httpGet));
            StringBuffer sb2 = new StringBuffer();
            if (result.getStatus() == 200) {
                // 响应体按 gzip 解压后逐行读取
                BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(
                        httpGet.g()), "UTF-8"));
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    sb2.append(inputLine);
                in.close();
                result.setBody(sb2.toString());
            } else if (304 == result.getStatus()) {
                result.setBody("");
            } else {
                if (result.getBody() == null) {
                    result.setBody("");
                }

                throw new HttpException(result.getStatus(), "[doGet] " + result.getBody());
            }
            return result;

        } catch (t e) {
            throw new HttpException(result.getStatus(), "[doGet] " + url, e);
        } catch (IOException e) {
            throw new HttpException(result.getStatus(), "[doGet] " + url, e);
        } finally {
            if (httpGet != null) {
                httpGet.p();
            }
        }
    }

}
