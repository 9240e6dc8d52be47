package com.lannoro.lib.okhttp.callback;

import okhttp3.Response;

/**
 * @description 返回字符串的回调
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
