package com.lannoro.lib.okhttp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannoro.lib.okhttp.builder.GetBuilder;
import com.lannoro.lib.okhttp.builder.PostBuilder;
import com.lannoro.lib.okhttp.builder.PostFileBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * @description OkHttp封装: one shared client. OkHttpClient is immutable, so supportHttps rebuilds
 * it; every request asks getOkHttpClient for the current one.
 */
public class OkHttpUtils {

    private static final String COOKIE_PREFS = "okhttp_cookies";

    private static volatile OkHttpUtils mInstance;

    private volatile OkHttpClient mOkHttpClient;
    // Cookies are kept in memory from the start, so a login before setCookie keeps its session.
    private final CookieStore mCookieStore = new CookieStore();

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder().cookieJar(mCookieStore).build();
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostBuilder post() {
        return new PostBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Also accepts servers that only speak the older TLS versions and cipher suites. Certificates
     * are still checked.
     */
    public OkHttpUtils supportHttps() {
        mOkHttpClient = mOkHttpClient.newBuilder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS,
                        ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .build();
        return this;
    }

    /**
     * Keeps cookies in SharedPreferences from now on: saved ones are loaded (those already in
     * memory win) and every change is written back.
     */
    public OkHttpUtils setCookie(Context context) {
        mCookieStore.setPreferences(context.getApplicationContext()
                .getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE));
        return this;
    }

    public void clearCookie() {
        mCookieStore.clear();
    }

    /**
     * Cancels queued and running calls whose request tag equals tag. Cancelled calls deliver no
     * callback.
     */
    public void cancelTag(Object tag) {
        // newBuilder keeps the dispatcher, so every client built here shares this one.
        Dispatcher dispatcher = mOkHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Cookies keyed by domain, path and name; written to SharedPreferences once it is given.
     */
    private static class CookieStore implements CookieJar {

        private final Map<String, Cookie> mCookies = new LinkedHashMap<>();
        private SharedPreferences mPreferences;

        private static String key(Cookie cookie) {
            return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
        }

        synchronized void setPreferences(SharedPreferences preferences) {
            mPreferences = preferences;
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String key = entry.getKey();
                int end = key.indexOf('|');
                HttpUrl url = end > 0 ? HttpUrl.parse("http://" + key.substring(0, end) + "/") : null;
                Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
                if (cookie != null && !mCookies.containsKey(key)) {
                    mCookies.put(key, cookie);
                }
            }
            save();
        }

        synchronized void clear() {
            mCookies.clear();
            save();
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : cookies) {
                // A cookie that arrives already expired deletes the stored one.
                if (cookie.expiresAt() <= now) {
                    mCookies.remove(key(cookie));
                } else {
                    mCookies.put(key(cookie), cookie);
                }
            }
            save();
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            long now = System.currentTimeMillis();
            List<Cookie> result = new ArrayList<>();
            for (Iterator<Cookie> it = mCookies.values().iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() <= now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }

        private void save() {
            if (mPreferences == null) return;
            SharedPreferences.Editor editor = mPreferences.edit().clear();
            for (Map.Entry<String, Cookie> entry : mCookies.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue().toString());
            }
            editor.apply();
        }
    }
}
