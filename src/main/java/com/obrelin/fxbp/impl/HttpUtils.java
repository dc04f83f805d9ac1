/*
 * Performs blocking HTTP GET and POST requests with the Apache client and returns the body of a
 * 200 response as an entity, a string or a stream. Two getEntity overloads build and send the
 * request, one from name/value pairs and one from a ready-made string. getHttpString and getStream
 * sit on top of these overloads. Each call creates its own DefaultHttpClient, so no connection
 * state is shared between calls. These methods block, and HttpClient runs them on an AsyncTask.
 */
package com.obrelin.fxbp.impl;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求结果返回String 或 生成InputStream
 */

public class HttpUtils {

    /**
     * Used as both the connection timeout and the socket read timeout, in milliseconds, so a
     * stalled connect or read fails after 6 seconds.
     */
    public static final int Time_out = 6000;

    /** HttpEntity转String */
    public static String entity2String(HttpEntity entity) throws Exception {
        // getEntity returns a null entity for a non-200 status or an empty method. That null
        // becomes a null string here, which HttpClient reports as a failure.
        if (entity != null) {
            return EntityUtils.toString(entity);
        }
        return null;
    }

    /** HttpEntity 生成 InputStream*/
    private static InputStream toStream(HttpEntity entity) throws Exception {
        InputStream inputStream = null;
        if (entity != null) {
            inputStream = entity.getContent();
        }
        return inputStream;
    }

    /** getStream 返回InputStream */
    public static InputStream getStream(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {
        // The caller owns the returned stream and must close it. A null stream means no 200
        // response was received.
        HttpEntity entity = getEntity(url, params, method);
        InputStream stream = toStream(entity);
        return stream;
    }

    /** 返回String */
    // 1. String类型的Url，和List<BasicNameValuePair>类型的params
    public static String getHttpString(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {
        HttpEntity entity = getEntity(url, params, method);
        return entity2String(entity);
    }

    /**
     * Builds, sends and waits for one request, returning the response entity only when the status
     * is 200.
     */
    public static HttpEntity getEntity(String url, ArrayList<BasicNameValuePair> params, String method) throws Exception {
        HttpEntity httpEntity = null;
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,Time_out);
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,Time_out);
        HttpUriRequest request = null;

        // An empty method returns null before any request is sent.
        if (TextUtils.isEmpty(method)) {
            return httpEntity;
        }

        // Upper-casing lets callers pass lowercase names such as "get" or "post".
        String mMethod = method.toUpperCase();

        if (TextUtils.equals(HttpGet.METHOD_NAME, mMethod)) {
            // Pairs are appended as they are, with no URL encoding. For example, [a=1, b=2]
            // becomes url?a=1&b=2, so callers must encode values themselves.
            StringBuffer newurl = new StringBuffer(url);
            if (params != null && params.size() > 0) {
                newurl.append("?");
                for (BasicNameValuePair entry : params) {
                    String key = entry.getName();
                    String value = entry.getValue();
                    newurl.append(key+"="+value+"&");
                }
                // Removes the trailing & left by the loop.
                newurl.deleteCharAt(newurl.length()-1);
            }

            // The full URL, parameters included, is written to standard output.
            System.out.println("get-url:" + newurl.toString() );

            request = new HttpGet(newurl.toString());

        } else if (TextUtils.equals(HttpPost.METHOD_NAME, mMethod)) {
            request = new HttpPost(url);
            if( params != null && params.size() > 0 ) {
                // Unlike GET, POST form-encodes the pairs as UTF-8, so callers need not escape
                // them.
                UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(params, "UTF-8");
                ((HttpPost) request).setEntity(uefEntity);
            }
        }

        HttpResponse response = client.execute(request);
        // Only 200 yields an entity. Any other status, including other 2xx codes, returns null and
        // its body is ignored; the client is shut down, closing the connection.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            // On 200 the client is left open, because the caller still reads the entity's content
            // through entity2String or toStream.
            httpEntity = response.getEntity();
        } else {
            client.getConnectionManager().shutdown();
        }
        return httpEntity;
    }

    /** 返回String */
    // 2. String类型的Url，和String类型的params
    public static String getHttpString(String url, String params, String method) throws Exception {
        HttpEntity entity = getEntity(url, params, method);
        return entity2String(entity);
    }

    /**
     * For GET and POST the string is sent as it is, as the query or as a form body, so callers
     * must encode names and values: "a=1&b=2" gives url?a=1&b=2.
     */
    public static HttpEntity getEntity(String url, String params, String method) throws Exception {
        HttpEntity httpEntity = null;
        org.apache.http.client.HttpClient client = new DefaultHttpClient();

        client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,Time_out);
        client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,Time_out);
        HttpUriRequest request = null;

        if (TextUtils.isEmpty(method)) {
            return httpEntity;
        }
        String mMethod = method.toUpperCase();

        if (TextUtils.equals(HttpGet.METHOD_NAME, mMethod)) {
            StringBuffer newurl = new StringBuffer(url);
            if (params != null && params.length() > 0) {
                newurl.append("?" + params);
            }
            request = new HttpGet(newurl.toString());
        } else if (TextUtils.equals(HttpPost.METHOD_NAME, mMethod)) {
            request = new HttpPost(url);
            // The string is sent with a form-urlencoded UTF-8 content type and is not encoded
            // again.
            if( params != null && params.length() > 0 ) {
                ((HttpPost) request).setEntity(new StringEntity(params, ContentType.create("application/x-www-form-urlencoded", "utf-8")));
            }
        } else if (TextUtils.equals("POST_JSON", mMethod)) {
            // POST_JSON exists only in this overload. It sends params as a UTF-8 JSON body and
            // asks for JSON in return.
            request = new HttpPost(url);
            ((HttpPost) request).addHeader("Content-type","application/json; charset=utf-8");
            ((HttpPost) request).setHeader("Accept", "application/json");
            if( params != null && params.length() > 0 ) {
                ((HttpPost) request).setEntity(new StringEntity(params, "utf-8"));
            }
        }
        HttpResponse response = client.execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            httpEntity = response.getEntity();
        } else {
            client.getConnectionManager().shutdown();
        }
        return httpEntity;
    }
}
