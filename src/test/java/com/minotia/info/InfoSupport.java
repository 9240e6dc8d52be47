package com.minotia.info;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.CommentValue;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import static com.minotia.TestSupport.call;
import static com.minotia.TestSupport.find;
import static com.minotia.TestSupport.row;
import static com.minotia.TestSupport.tap;
import static com.minotia.TestSupport.text;

/** What the info tests share: comments and the newest article through the app's own calls, and the lists. */
final class InfoSupport {

    private InfoSupport() {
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
        TestSupport.pull(list);
        TestSupport.await(() -> count(list) > 1 && title.equals(text(row(list, 1), R.id.titleTv)));
        tap(row(list, 1));
        return TestSupport.follow(main);
    }

    /** The header of the Information tab's list opens the CEO list. */
    static Activity ceoList(Activity main) throws Exception {
        tap(row(main.findViewById(R.id.recyclerView), 0).findViewById(R.id.ceoBtn));
        return TestSupport.follow(main);
    }

    static int count(View list) {
        return find(list, RecyclerView.class).getAdapter().getItemCount();
    }

    /** Scrolls a CustomRecyclerView to its end, as a finger would. */
    static void scrollToEnd(View list) {
        find(list, RecyclerView.class).scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
    }
}
