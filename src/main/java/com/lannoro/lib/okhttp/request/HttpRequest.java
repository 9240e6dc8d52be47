/*
 * Stores the url, tag and optional params of one call, and starts a Request.Builder with url and
 * tag at construction. execute calls onStart on the caller's thread, gets the final Request from
 * the subclass through buildRequest, and enqueues it on the shared OkHttp client. The callback
 * parses the response and receives onResponse or onError, each followed by onFinish. Everything
 * after onStart runs on OkHttp's dispatcher thread, not the caller's.
 */
package com.lannoro.lib.okhttp.request;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description http请求基类
 */
public abstract class HttpRequest {

    protected String url;
    protected Object tag;
    protected ArrayMap<String, String> params;
    protected Request.Builder builder;

    public HttpRequest(String url, Object tag) {
        this(url, tag, null);
    }

    public HttpRequest(String url, Object tag, ArrayMap<String, String> params) {
        // The url is checked before initBuilder uses it.
        if (url == null) {
            throw new IllegalArgumentException("url can't be null");
        }
        this.url = url;
        this.tag = tag;
        this.params = params;
        // Must follow the field assignments because it reads url and tag; running it here means
        // builder is ready before any buildRequest.
        initBuilder();
    }

    /**
     * 构建HttpRequest
     *
     * @return HttpRequest
     */
    public HttpRequest build() {
        return this;
    }

    /**
     * 执行请求
     */
    public void execute(Callback callback) {
        // A null callback is replaced by the default one, so the steps below can call it without
        // checks.
        callback = callback == null ? Callback.CALLBACK_DEFAULT : callback;
        executeGeneral(callback);
    }

    private void executeGeneral(final Callback callback) {
        callback.onStart();
        Request request = buildRequest();
        Call call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // Any exception thrown while parsing is caught below and reported as
                        // onError.
                        Object object = callback.parseNetworkResponse(response);
                        sendSuccessResultCallback(object, callback);
                    } else {
                        Log.e("http", "url >> " + url);
                        // A non-2xx status becomes an error, for example a 404 gives "Unexpected
                        // code 404".
                        sendFailResultCallback(new IllegalArgumentException("Unexpected code " + response.code()), callback);
                    }
                } catch (Exception e) {
                    Log.e("http", "url >> " + url);
                    sendFailResultCallback(e, callback);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call reports nothing: neither onError nor onFinish is called.
                if (!call.isCanceled()) {
                    Log.e("http", "url >> " + url);
                    sendFailResultCallback(e, callback);
                }
            }
        });
    }

    /**
     * Subclasses finish the shared builder here, for example by adding the method and body, and
     * return the built Request.
     */
    protected abstract Request buildRequest();

    private void initBuilder() {
        builder = new Request.Builder()
                .url(url)
                .tag(tag);
    }

    private void sendFailResultCallback(final Throwable e, final Callback callback) {
        if (callback == null) return;
        callback.onError(e);
        callback.onFinish();
    }

    private void sendSuccessResultCallback(final Object object, final Callback callback) {
        if (callback == null) return;
        callback.onResponse(object);
        callback.onFinish();
    }

}
