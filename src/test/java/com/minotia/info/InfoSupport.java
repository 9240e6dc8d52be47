package com.minotia.info;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.TestSupport;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleValue;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;

/** What the info tests share: articles published through the app's own call, and the rows of a list. */
final class InfoSupport {

    private InfoSupport() {
    }

    /** Publishes an article without images as the user logged in now. */
    static void publish(String title, String type) throws Exception {
        ArticleValue value = new ArticleValue();
        value.setTitle(title);
        value.setContent("<p>text of " + title + "</p>");
        value.setUserDetailId(SharedPreferencesManager.getUserDetailId(TestSupport.context()));
        value.setType(type);
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        CustomHttpClient.createArticle("test", value, null, new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(new JSONObject());
            }
        });
        TestSupport.await(() -> answer.get() != null);
        assertTrue(answer.get().optBoolean("success"));
    }

    /** The RecyclerView inside a CustomRecyclerView, laid out. */
    static RecyclerView rows(View list) {
        RecyclerView rv = find(list, RecyclerView.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv;
    }

    static View row(View list, int position) {
        RecyclerView rv = rows(list);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list down as a finger would, which asks for the first page again. */
    static void pull(View list) throws Exception {
        SwipeRefreshLayout swipe = find(list, SwipeRefreshLayout.class);
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
