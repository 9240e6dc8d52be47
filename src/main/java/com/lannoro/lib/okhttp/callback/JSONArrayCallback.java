package com.lannoro.lib.okhttp.callback;

import org.json.JSONArray;

import okhttp3.Response;

/**
 * @description 返回JSONArray的回调
 */
public abstract class JSONArrayCallback extends Callback<JSONArray> {

    @Override
    public JSONArray parseNetworkResponse(Response response) throws Exception {
        return new JSONArray(response.body().string());
    }
}
