/*
 * Subclasses store url and tag through chained setters and fill params, and build turns these
 * stored values into an HttpRequest.
 */
package com.lannoro.lib.okhttp.builder;

import android.support.v4.util.ArrayMap;

import com.lannoro.lib.okhttp.request.HttpRequest;

/**
 * @description http请求构建基类
 */
public abstract class RequestBuilder {

    protected String url;
    protected Object tag;
    protected ArrayMap<String, String> params;

    public abstract RequestBuilder url(String url);

    public abstract RequestBuilder tag(Object tag);

    public abstract HttpRequest build();
}
