package com.lannoro.lib.okhttp.builder;

import com.lannoro.lib.okhttp.request.GetRequest;
import com.lannoro.lib.okhttp.request.HttpRequest;

/**
 * @description Get请求构建
 */
public class GetBuilder extends RequestBuilder {

    @Override
    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    @Override
    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public HttpRequest build() {
        return new GetRequest(url, tag).build();
    }
}
