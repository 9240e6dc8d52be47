/*
 * Sends the builder the base class prepared with url and tag unchanged, so it goes out as a plain
 * GET.
 */
package com.lannoro.lib.okhttp.request;

import okhttp3.Request;

/**
 * @description Get请求
 */
public class GetRequest extends HttpRequest {

    public GetRequest(String url, Object tag) {
        super(url, tag);
    }

    @Override
    protected Request buildRequest() {
        return builder.build();
    }
}
