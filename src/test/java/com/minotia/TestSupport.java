package com.minotia;

import android.app.Activity;
import android.content.Context;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.RegisteredValue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** What the tests share: waiting for the server's answers, fresh users on the server replacement, a clean app. */
public final class TestSupport {

    private static int counter;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Statics outlive a test in Robolectric's class loader: start each test logged out, with a new event bus. */
    public static void reset() throws Exception {
        CustomApplication.logout();
        OkHttpUtils.getInstance().clearCookie();
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds; callbacks come from OkHttp's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Registers a new user through the app's own call; its nickname is the account with a "nick" prefix. */
    public static String newUser(String prefix) throws Exception {
        final String account = prefix + System.currentTimeMillis() % 100000000 + (counter++);
        RegisteredValue value = new RegisteredValue();
        value.setUserName(account);
        value.setPassword("secret1");
        value.setNickname("nick" + account);
        value.setPhone("");
        value.setEmail("");
        value.setAddress("");
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        CustomHttpClient.registered("test", value, new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(new JSONObject());
            }
        });
        await(() -> answer.get() != null);
        assertTrue(answer.get().optBoolean("success"));
        return account;
    }

    /** Keeps the account as a past login would, then starts the app, which logs in by itself. */
    public static Activity startLoggedIn(String account) throws Exception {
        SharedPreferencesManager.saveAccount(context(), account);
        SharedPreferencesManager.savePassword(context(), "secret1");
        Activity main = Start.launch();
        await(CustomApplication::isLogined);
        Start.settle();
        return main;
    }

    /** Opens the activity that the given one started last, as the system would, and lets its first loads arrive. */
    public static Activity follow(Activity from) throws Exception {
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity next = org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
        Start.settle();
        return next;
    }

    /** The operator's part on the server replacement, e.g. "permission/NAME/TYPE_A". */
    public static void operator(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.URL_WEBSITE + "/operator/" + path).openConnection();
        connection.setRequestMethod("POST");
        assertTrue(connection.getResponseCode() == 200);
        connection.disconnect();
    }
}
