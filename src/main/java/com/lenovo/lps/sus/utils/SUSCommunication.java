/*
 * Wraps Apache HttpClient GET requests used to reach the software upgrade server. Each call builds
 * its own DefaultHttpClient with connect and socket timeouts, so no connection state carries over
 * between calls. The first requestGet either reads the whole response body into one newline-joined
 * string, or sends the request and drops the response. The second requestGet returns the raw body
 * stream of a 200 response for the caller to read and close. Neither method reads or writes the
 * public file field.
 */
package com.lenovo.lps.sus.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

//提供http通信服务的模块
public class SUSCommunication {
    public File file;

    public SUSCommunication() {
        
    }
    
    //http GET：连接软件升级服务器获取升级数据
    //输入参数：info http get时的url
    //返回值： needResponse为true时，返回值为请求到的数据，读取或请求失败时返回null
    //        needResponse为false时，返回值为null
    public String requestGet(String info, Boolean needResponse, int timeoutnum)
    {
        // A new client per call, with the same timeoutnum value applied to both connecting and
        // waiting for data.
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutnum);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutnum);
        String url = info;
        HttpGet requestGet = new HttpGet(url);
        StringBuilder sb = new StringBuilder();
        HttpResponse httpResponse = null;
        InputStream is = null;
        BufferedReader br = null;
        String line = null;
        if(needResponse)
        {
            try {
                httpResponse = httpClient.execute(requestGet);
                // 接收到响应
                httpResponse.getStatusLine().getStatusCode();
                // 获得数据
                HttpEntity entity = httpResponse.getEntity();
                if (null != entity) {
                    // 拿到输入流
                    is = entity.getContent();

                    // readLine strips line endings and the loop below re-adds "\n", so a body
                    // "a\r\nb" comes back as "a\nb\n".
                    br = new BufferedReader(new InputStreamReader(is), 8 * 1024);
                    try {
                        // 将数据一行行加入到stringbuilder
                        while ((line = br.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                    } catch (IOException e) {
                        // A read failure midway discards the partial text and returns null; the
                        // finally block still closes the stream.
                        return null;
                    } finally {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    // 转换成string
                    return sb.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } 
            // 没有响应实体时返回空字符串
            return sb.toString();
        }
        else
        {
            try {
                // The request is still sent, but the response is never read, and errors are only
                // printed.
                httpClient.execute(requestGet);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Exceptions from execute propagate to the caller. Null comes back for any non-200 status or a
     * missing entity.
     */
    public InputStream requestGet(String httpUrl)
            throws ClientProtocolException, NullPointerException,
            IOException {
        InputStream is = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000000);
        HttpConnectionParams.setSoTimeout(httpClient.getParams(),5000000);
        HttpGet httpget = new HttpGet(httpUrl);
        // Asks the server to close the connection after this response.
        httpget.setHeader("Connection","close");
        HttpResponse response = httpClient.execute(httpget);
        if (response.getStatusLine().getStatusCode() == 200) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                is = entity.getContent();
            }
        }
        return is;
    }

}
