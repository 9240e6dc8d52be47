package com.lannoro.lib.okhttp.builder;

import android.support.v4.util.ArrayMap;

import com.lannoro.lib.okhttp.request.HttpRequest;
import com.lannoro.lib.okhttp.request.PostRequest;

/**
 * @description Post请求构建
 */
public class PostBuilder extends RequestBuilder {

    @Override
    public PostBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public PostBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Each param becomes one form field; a key added twice keeps the last value.
     */
    public PostBuilder addParams(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return this;
    }

    @Override
    public HttpRequest build() {
        return new PostRequest(url, tag, params).build();
    }
}
