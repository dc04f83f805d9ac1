/*
 * Runs HTTP requests off the main thread and reports the outcome through HttpCallBack. Each of
 * post, postJson and get wraps its parameters and a method string in a new HttpAsyncTask. That
 * task calls HttpUtils in doInBackground and invokes the callback in onPostExecute. A fresh task
 * is built per request because an AsyncTask can execute only once.
 */
package com.obrelin.fxbp.impl;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具类,进行网络请求
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HttpClient {

    /**
     * The only error code ever passed to onFailed, whether the request threw or returned no body.
     */
    public static final int ELSE_ERROR = 999;

    public static interface HttpCallBack{
        public void onSuccess(String httpResult);
        public void onFailed(int errorCode, String msg);
    }

    public void post(String url, ArrayList<BasicNameValuePair> params, HttpCallBack callBack) {
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(params, callBack, "POST");
        // 较新的系统上用线程池执行，可同时执行多个异步任务
        if (Build.VERSION.SDK_INT > 11) {
            httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            httpAsyncTask.execute(url);
        }
    }

    public void postJson(String url, String params, HttpCallBack callBack) {
        // Passing the body as a String selects the string overload in HttpUtils, which is the only
        // overload that handles the "POST_JSON" method.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(params, callBack, "POST_JSON");
        // 较新的系统上用线程池执行，可同时执行多个异步任务
        if (Build.VERSION.SDK_INT > 11) {
            httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            httpAsyncTask.execute(url);
        }
    }

    public void get(String url ,ArrayList<BasicNameValuePair> params, HttpCallBack callBack){
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(params, callBack, "GET");
        // The test sends API 12 and later to the shared pool; API 11 and below use plain
        // execute().
        if (Build.VERSION.SDK_INT > 11) {
            httpAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            httpAsyncTask.execute(url);
        }
    }

    protected class HttpAsyncTask extends AsyncTask<String, Void, String>{

        /**
         * Set only when doInBackground throws. onPostExecute reads it and then clears it.
         */
        private String error = null;
        private String unknown_error = "unknown_error";
        private HttpCallBack callBack;
        private String method = "GET";
        private ArrayList<BasicNameValuePair> paramsList = null;
        private String paramsStr;

        /** 构造器传递数据 */
        public HttpAsyncTask(String params, HttpCallBack callBack, String method) {
            super();
            paramsStr = params;
            this.callBack = callBack;
            this.method = method;
        }

        /** 构造器传递数据 */
        public HttpAsyncTask(ArrayList<BasicNameValuePair> params, HttpCallBack callBack, String method) {
            super();
            this.paramsList = params;
            this.paramsStr = null;
            this.callBack = callBack;
            this.method = method;
        }

        @Override
        protected String doInBackground(String... params) {
            String url  = params[0];
            String result = null;
            try {
                // A non-null paramsStr selects the string overload. Tasks built with a list always
                // have it null.
                if (null != paramsStr) {
                    result = HttpUtils.getHttpString(url, paramsStr, method);
                } else {
                    result = HttpUtils.getHttpString(url, paramsList, method);
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = e.toString();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if( callBack != null ) {
                // A non-200 response gives a null result without an exception, so it reaches
                // onFailed(ELSE_ERROR, "unknown_error"). A 200 response with an empty body also
                // counts as failure. A recorded exception message takes the place of
                // unknown_error.
                if (TextUtils.isEmpty(result)) {
                    if (null != error) {
                        callBack.onFailed(ELSE_ERROR, error);
                    } else {
                        callBack.onFailed(ELSE_ERROR, unknown_error);
                    }
                } else {
                    callBack.onSuccess(result);
                }
                error = null;
            }
        }
    }
}
