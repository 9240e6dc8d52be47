/*
 * Walks one article's comments through the detail screen and the comment list screen, with both
 * kept open. An author publishes and comments. A guest then logs in from the article, replies to
 * the comment and to a reply, and adds and deletes a comment of their own. Changes made on the
 * detail screen must show on the list screen after a pull. Last, an article whose type is null is
 * handed over, and the list screen must finish at once.
 */
package com.minotia.info;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ArticleCommentListActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Article;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ArticleCommentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void commentReplyDeleteAndTheCommentListScreen() throws Exception {
        String author = TestSupport.newUser("talk");
        signIn(author);
        long id = publish("talk " + author, "TOP100");
        long top = comment(id, 0, 0, "hello");
        // The second comment goes under top, so both screens start with one top-level comment.
        comment(id, top, top, "me again");
        String reader = TestSupport.newUser("guest");
        Activity detail = openNewest(Start.launch(), "talk " + author);
        ViewGroup comments = detail.findViewById(R.id.commentLayout);
        TestSupport.await(() -> comments.getChildCount() == 1);
        // The list screen is built from the detail's own extras, so both show the same article.
        Intent intent = new Intent(detail, ArticleCommentListActivity.class).putExtras(detail.getIntent());
        Activity list = Robolectric.buildActivity(ArticleCommentListActivity.class, intent).setup().get();
        View rows = list.findViewById(R.id.recyclerView);
        TestSupport.await(() -> count(rows) == 1);

        // logged in from the article: on both screens the author's comment offers a reply, not a delete
        tap(detail.findViewById(R.id.addCommentBtn));
        // Commenting while logged out first asks for log-in.
        confirm("当前处于访客模式或未登录，请先登录!");
        Activity login = TestSupport.follow(detail);
        type(login, R.id.accountEditText, reader);
        type(login, R.id.passwordEditText, "secret1");
        tap(login.findViewById(R.id.loginBtn));
        // Both screens must refresh after log-in before the buttons are checked.
        TestSupport.await(() -> comments.getChildAt(0).findViewById(R.id.answerBtn).getVisibility() == View.VISIBLE
                && row(rows, 0).findViewById(R.id.answerBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.deleteCommentBtn).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.deleteCommentBtn).getVisibility());

        tap(comments.getChildAt(0).findViewById(R.id.answerBtn));
        assertEquals("回复nick" + author + ".....", send("to the comment"));
        // Two replies now: the author's own and the new one.
        TestSupport.await(() -> replies(comments).getChildCount() == 2);
        assertEquals("发表评论成功!", toast());
        tap(replies(comments).getChildAt(0));
        assertEquals("回复nick" + author + ".....", send("to the reply"));
        TestSupport.await(() -> replies(comments).getChildCount() == 3);
        // A reply to a reply names its writer and the person answered.
        assertEquals("nick" + reader + " 回复 nick" + author + ": to the reply", text(replies(comments).getChildAt(2), R.id.commentReplyWriterTv));

        tap(detail.findViewById(R.id.addCommentBtn));
        assertEquals("写评论...", send("mine"));
        TestSupport.await(() -> comments.getChildCount() == 2);
        View mine = comments.getChildAt(1);
        assertEquals("mine", text(mine, R.id.contentTv));
        // The reader's own comment gets a delete button; the author's comment still gets none.
        assertEquals(View.GONE, comments.getChildAt(0).findViewById(R.id.deleteCommentBtn).getVisibility());
        tap(mine.findViewById(R.id.deleteCommentBtn));
        confirm("是否删除评论?");
        TestSupport.await(() -> comments.getChildCount() == 1);

        // The list screen shows the detail's changes only after a pull: three replies, with the
        // deleted "mine" gone.
        pull(rows);
        TestSupport.await(() -> ((ViewGroup) row(rows, 0).findViewById(R.id.childCommentLayout)).getChildCount() == 3);
        assertEquals(1, count(rows));
        assertEquals("hello", text(row(rows, 0), R.id.contentTv));

        // the author deletes the last comment, with its replies: pulled, the list empties
        signIn(author);
        // Deleting the top comment as the author takes its replies with it.
        TestSupport.call(cb -> CustomHttpClient.deleteArticleComment("test", top, cb));
        pull(rows);
        TestSupport.await(() -> count(rows) == 0);

        // an article handed over without its type: the screen closes
        Article untyped = (Article) intent.getSerializableExtra("com.minotia.article");
        untyped.setType(null);
        intent.putExtra("com.minotia.article", untyped);
        // The copy with its type nulled is put back into the same intent before a fresh screen is
        // built from it.
        assertTrue(Robolectric.buildActivity(ArticleCommentListActivity.class, intent).setup().get().isFinishing());
    }

    /** The replies under the first comment, as shown now (each reload builds new views). */
    private static ViewGroup replies(ViewGroup comments) {
        return comments.getChildAt(0).findViewById(R.id.childCommentLayout);
    }
}
