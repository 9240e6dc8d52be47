package com.lannoro.lib.okhttp.callback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * @description 返回JSONObject的回调
 */
public abstract class JSONObjectCallback extends Callback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response) throws Exception {
        return new JSONObject(response.body().string());
    }
}
