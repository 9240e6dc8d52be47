package com.lannoro.lib.okhttp.request;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * @description Post请求(表单)
 */
public class PostRequest extends HttpRequest {

    public PostRequest(String url, Object tag, ArrayMap<String, String> params) {
        super(url, tag, params);
    }

    @Override
    protected Request buildRequest() {
        // Without params the body is an empty form.
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.post(formBuilder.build()).build();
    }
}
