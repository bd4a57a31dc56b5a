/*
 * Posts a JSON payload, URL-encoded into a single form parameter, to one of two report URLs and
 * returns whether the server answered HTTP 200. The call blocks for the whole HTTP exchange on the
 * caller's thread.
 */
package com.lenovo.safecenter.notificationintercept.support;

import android.util.Log;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import zenderen.net.url.UrlConfig;

public class NetReporter {

    /**
     * which picks the target: 0 uses the ad-text URL with "adtext", as NotiReporter passes, and 1
     * uses the ad URL with "ad", as AdReporter passes.
     */
    protected static boolean report(int which, Object jObject) {


        boolean result = false;

        HttpClient httpClient = new HttpClient();

        String urlString = null;
        String paramName = "";
        switch (which) {
            case 0:
                urlString = UrlConfig.getReportAdTextUrl();
                paramName = "adtext";
                break;
            case 1:
                urlString = UrlConfig.getReportAdUrl();
                paramName = "ad";
                break;
        }
        PostMethod post = new PostMethod(urlString);

        int executeMethod;
        try {

            // If encoding fails, the error is only logged and the POST goes out without the
            // parameter.
            String encode = URLEncoder.encode(jObject.toString(), "UTF-8");
            post.setParameter(paramName, encode);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            executeMethod = httpClient.executeMethod(post);
            String s = " Report which = " + which + " executeMethod == " + executeMethod;

            // Any status other than 200, including other 2xx codes, counts as failure; network
            // exceptions are logged and also give false.
            if (executeMethod == 200) {
                result = true;

            }
        } catch (Exception e) {
            Log.e("NotiReport", " Report Exception == " + e.getMessage() + " which = " + which);
            e.printStackTrace();
        }


        return result;
    }
}
