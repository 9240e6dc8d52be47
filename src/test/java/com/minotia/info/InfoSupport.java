package com.minotia.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.Callback;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleValue;
import com.minotia.bean.CommentValue;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the info tests share: the app's own calls as one user, the rows of a list, taps and dialogs. */
final class InfoSupport {

    interface Call {
        void run(Callback callback);
    }

    private InfoSupport() {
    }

    /** Runs one of the app's calls and waits for its answer. */
    static JSONObject call(Call call) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        call.run(new JSONObjectCallback() {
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
        assertTrue(answer.get().toString(), answer.get().optBoolean("success"));
        return answer.get();
    }

    /** Logs the account in through the app's call, without starting the app. */
    static void loginAs(String account) throws Exception {
        call(callback -> CustomHttpClient.login("test", account, "secret1", callback));
    }

    /** Publishes an article without images as the user logged in now; returns its id. */
    static long publish(String title, String type) throws Exception {
        ArticleValue value = new ArticleValue();
        value.setTitle(title);
        value.setContent("<p>text of " + title + "</p>");
        value.setType(type);
        return call(callback -> CustomHttpClient.createArticle("test", value, null, callback)).optJSONObject("body").optLong("id");
    }

    /** Comments as the user logged in now; returns the comment's id. */
    static long comment(long articleId, long parent, long target, String text) throws Exception {
        CommentValue value = new CommentValue();
        value.setArticleId(articleId);
        value.setUserDetailId(0L);
        value.setContent(text);
        value.setParentCommentId(parent);
        value.setTargetUserDetailId(target);
        return call(callback -> CustomHttpClient.addArticleComment("test", value, callback)).optJSONObject("body").optLong("id");
    }

    /** The newest article of all, as the server has it now. */
    static JSONObject newest() throws Exception {
        return call(callback -> CustomHttpClient.searchArticle("test", "", 0, callback)).optJSONArray("body").optJSONObject(0);
    }

    /** Pulls the main list and opens the newest article, which must have this title. */
    static Activity openNewest(Activity main, String title) throws Exception {
        View list = main.findViewById(R.id.recyclerView);
        pull(list);
        TestSupport.await(() -> count(list) > 1 && title.equals(text(row(list, 1), R.id.titleTv)));
        tap(row(list, 1));
        return TestSupport.follow(main);
    }

    static int count(View list) {
        return find(list, RecyclerView.class).getAdapter().getItemCount();
    }

    /** The view of one adapter position of a CustomRecyclerView, laid out. */
    static View row(View list, int position) {
        RecyclerView rows = find(list, RecyclerView.class);
        rows.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls a CustomRecyclerView to its end, as a finger would. */
    static void scrollToEnd(View list) {
        find(list, RecyclerView.class).scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
    }

    /** Pulls a CustomRecyclerView down, as a finger would, which asks for the first page again. */
    static void pull(View list) throws Exception {
        SwipeRefreshLayout swipe = find(list, SwipeRefreshLayout.class);
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
    }

    static void tap(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The latest dialog of the app's own (comment, check, success) kinds. */
    static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Asserts the message of the latest confirm dialog, then presses its "确定". */
    static void confirm(String message) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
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
