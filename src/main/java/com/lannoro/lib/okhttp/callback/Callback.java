package com.lannoro.lib.okhttp.callback;

import okhttp3.Response;

/**
 * @description http请求回调
 * onStart runs on the thread that calls execute. parseNetworkResponse (2xx only), onResponse,
 * onError and onFinish run on the OkHttp dispatcher thread; a cancelled call gets none of them.
 */
public abstract class Callback<T> {

    public static Callback CALLBACK_DEFAULT = new Callback() {
        @Override
        public Object parseNetworkResponse(Response response) throws Exception {
            return null;
        }

        @Override
        public void onResponse(Object response) {
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    public void onStart() {
    }

    /**
     * Anything thrown here is delivered to onError.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onResponse(T response);

    public abstract void onError(Throwable e);

    /**
     * Fires once after onResponse or onError.
     */
    public void onFinish() {
    }
}
