/*
 * httpsGet encodes every value and hands the pairs to HttpClient.get. httpsPost sends plain pairs
 * through HttpClient.post, or, when a value is a File, builds a multipart body and posts it on
 * AsyncTask's thread pool. Both paths end in callBack, which wraps the caller's JsonReqHandler: a
 * success gives ReqYes, and a failure gives ReqNo with a NetException, each with the params map
 * the call was made with.
 */
package com.dalnovo.tool.http;

import android.content.Context;
import android.os.AsyncTask;

import com.dalnovo.inf.JsonReqHandler;
import com.dalnovo.model.NetException;
import com.obrelin.fxbp.impl.HttpClient;
import com.obrelin.fxbp.impl.HttpUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The SDK's server calls, made through the project's HttpClient. Answers reach the handler on the
 * main thread. A File value makes a POST multipart, the file sent as a file part.
 */
public class HttpUtil {

    /**
     * The context is not used; each call returns a new instance that holds no state.
     */
    public static HttpUtil newHttpsIntance(Context context) {
        return new HttpUtil();
    }

    public void httpsGet(Context context, String url, Map<String, Object> params, JsonReqHandler handler) {
        // HttpUtils appends GET pairs as they are, so the values are encoded here.
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // String.valueOf turns a null value into the text null before encoding. Every Java
                // platform must support UTF-8, so the catch below is not expected to run.
                pairs.add(new BasicNameValuePair(e.getKey(), URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8")));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new HttpClient().get(url, pairs, callBack(params, handler));
    }

    public void httpsPost(Context context, String url, final Map<String, Object> params, final JsonReqHandler handler) {
        final MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
        ArrayList<BasicNameValuePair> pairs = new ArrayList<>();
        // The pairs and the multipart body are built in one pass, because whether a File is
        // present is only known after the loop.
        boolean hasFile = false;
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                hasFile = true;
                multipart.addBinaryBody(e.getKey(), (File) e.getValue());
            } else {
                pairs.add(new BasicNameValuePair(e.getKey(), String.valueOf(e.getValue())));
                // Text parts are declared text/plain in UTF-8 so that non-ASCII values keep their
                // characters in the multipart body.
                multipart.addTextBody(e.getKey(), String.valueOf(e.getValue()), ContentType.create("text/plain", "UTF-8"));
            }
        }
        if (!hasFile) {
            // With no File, the multipart builder is dropped and only the plain pairs are posted.
            new HttpClient().post(url, pairs, callBack(params, handler));
            return;
        }
        final HttpClient.HttpCallBack callBack = callBack(params, handler);
        new AsyncTask<String, Void, String>() {
            // Carries the exception text from the background thread to onPostExecute. It stays
            // unknown_error when the status is not 200 and nothing was thrown.
            private String error = "unknown_error";

            @Override
            protected String doInBackground(String... urls) {
                try {
                    HttpPost post = new HttpPost(urls[0]);
                    post.setEntity(multipart.build());
                    HttpResponse response = new DefaultHttpClient().execute(post);
                    // Only status 200 counts; any other status falls through to return null, which
                    // onPostExecute reports as a failure.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        return HttpUtils.entity2String(response.getEntity());
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty body also counts as a failure, reported with HttpClient.ELSE_ERROR and
                // the stored text; for example, a 500 reply gives ELSE_ERROR with unknown_error.
                if (result == null || result.isEmpty()) {
                    callBack.onFailed(HttpClient.ELSE_ERROR, error);
                } else {
                    callBack.onSuccess(result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    private static HttpClient.HttpCallBack callBack(final Map<String, Object> params, final JsonReqHandler handler) {
        return new HttpClient.HttpCallBack() {
            @Override
            public void onSuccess(String httpResult) {
                handler.ReqYes(params, httpResult);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                handler.ReqNo(params, new NetException(errorCode, msg));
            }
        };
    }
}
