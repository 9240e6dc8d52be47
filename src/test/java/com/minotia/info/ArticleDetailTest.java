/*
 * Robolectric tests of the article detail screen, each driving the real app against the server
 * that the app's own calls reach. Every test signs in one new user and publishes an article
 * through InfoSupport. It then starts the app as a second user, pulls the main list and opens the
 * newest article from row 1, because row 0 of that list is the header. Taps on the detail screen
 * are checked only through the labels, counts and badges they change, and TestSupport.await waits
 * for them because answers arrive asynchronously. The badge helper reads the count a BadgeView
 * shows beside a button.
 */
package com.minotia.info;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.FriendsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void readingShowsTheArticleWithItsCommentsAndCountsAsRead() throws Exception {
        String author = TestSupport.newUser("read");
        signIn(author);
        long id = publish("read " + author, "TOP100");
        // Parent and target are both 0; the detail screen must then list this as its one comment.
        comment(id, 0, 0, "first");
        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("reader"));
        Activity detail = openNewest(main, "read " + author);
        // The comment count label is awaited first, and the other views are read only after it
        // shows the one comment.
        TestSupport.await(() -> text(detail, R.id.commentTv).equals("1 评论"));
        assertEquals("nick" + author, text(detail, R.id.nicknameTv));
        assertEquals("TOP100", text(detail, R.id.toolbar_title));
        // The WebView does not render under Robolectric, so the body is read from the html last
        // passed to loadDataWithBaseURL: the title heading directly followed by the paragraph that
        // publish wrote.
        String html = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("read " + author + "</h1><p>text of read " + author + "</p>"));
        ViewGroup comments = detail.findViewById(R.id.commentLayout);
        assertEquals(1, comments.getChildCount());
        assertEquals("first", text(comments.getChildAt(0), R.id.contentTv));

        // Opening the article counts as a read, so after a fresh pull the row that opened it, row
        // 1, shows a read count of 1.
        View list = main.findViewById(R.id.recyclerView);
        pull(list);
        TestSupport.await(() -> text(row(list, 1), R.id.readNumberTv).equals("1 阅读"));
    }

    @Test
    public void likeCollectForwardAndFollowThenOpenTheAuthor() throws Exception {
        String author = TestSupport.newUser("act");
        signIn(author);
        publish("act " + author, "CEO");
        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("fan"));
        Activity detail = openNewest(main, "act " + author);

        // unLikeIv shows while the reader has not liked. Tapping it raises the count from 0 to 1,
        // and tapping addLikeIv takes it back to 0, which must bring unLikeIv back.
        tap(detail.findViewById(R.id.unLikeIv));
        TestSupport.await(() -> text(detail, R.id.likeNumberTv).equals("1"));
        tap(detail.findViewById(R.id.addLikeIv));
        TestSupport.await(() -> text(detail, R.id.likeNumberTv).equals("0"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.unLikeIv).getVisibility());

        // Collecting toggles: the first tap changes the label and shows a badge of 1 over the
        // button, and the second tap restores the label.
        tap(detail.findViewById(R.id.collectArticleBtn));
        TestSupport.await(() -> text(detail, R.id.collectArticleBtn).equals("已期待"));
        assertEquals("1", badge(detail, R.id.collectArticleBtn));
        tap(detail.findViewById(R.id.collectArticleBtn));
        TestSupport.await(() -> text(detail, R.id.collectArticleBtn).equals("期待下篇"));

        // Following the author toggles between its two labels the same way.
        tap(detail.findViewById(R.id.attentionBtn));
        TestSupport.await(() -> text(detail, R.id.attentionBtn).equals("已关注"));
        tap(detail.findViewById(R.id.attentionBtn));
        TestSupport.await(() -> text(detail, R.id.attentionBtn).equals("+关注"));

        // A single forward tap changes the label and sets the forward count to 1.
        tap(detail.findViewById(R.id.forwardArticleBtn));
        TestSupport.await(() -> text(detail, R.id.forwardArticleBtn).equals("已转发"));
        assertEquals("1", text(detail, R.id.forwardNumberTv));

        // Tapping the author's head portrait opens the author's detail screen.
        tap(detail.findViewById(R.id.headPortraitIv));
        assertEquals(FriendsDetailActivity.class, TestSupport.follow(detail).getClass());
    }

    @Test
    public void countersAddUpOverReadersAndEachReaderSeesOwnState() throws Exception {
        String author = TestSupport.newUser("count");
        signIn(author);
        publish("count " + author, "TOP100");
        // The first reader likes, collects and forwards. The wait covers the last two, whose label
        // and badge change only once their answers arrive.
        Activity detail = openNewest(TestSupport.startLoggedIn(TestSupport.newUser("first")), "count " + author);
        tap(detail.findViewById(R.id.unLikeIv));
        tap(detail.findViewById(R.id.collectArticleBtn));
        tap(detail.findViewById(R.id.forwardArticleBtn));
        TestSupport.await(() -> text(detail, R.id.forwardArticleBtn).equals("已转发") && "1".equals(badge(detail, R.id.collectArticleBtn)));

        TestSupport.reset();
        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("second"));
        Activity second = openNewest(main, "count " + author);
        // The second reader sees the counts the first reader left (like 1, collect badge 1,
        // forward 1). The collect and forward buttons still show their untoggled labels, because
        // those states belong to each reader.
        TestSupport.await(() -> text(second, R.id.likeNumberTv).equals("1"));
        assertEquals("期待下篇", text(second, R.id.collectArticleBtn));
        assertEquals("转发一下", text(second, R.id.forwardArticleBtn));
        assertEquals("1", badge(second, R.id.collectArticleBtn));
        assertEquals("1", text(second, R.id.forwardNumberTv));
        // The second reader's like and forward add to the first reader's, giving 2 and 2.
        tap(second.findViewById(R.id.unLikeIv));
        tap(second.findViewById(R.id.forwardArticleBtn));
        TestSupport.await(() -> text(second, R.id.forwardNumberTv).equals("2") && text(second, R.id.likeNumberTv).equals("2"));
        // The forward button is tapped again. The reopened screen below still shows it forwarded
        // with a count of 2, so the second tap neither undoes the forward nor counts it twice.
        tap(second.findViewById(R.id.forwardArticleBtn));

        // Reopening loads the detail again for this reader. The forward badge shows 2, like the
        // count label, and addLikeIv being visible means this reader's like is remembered.
        Activity again = openNewest(main, "count " + author);
        TestSupport.await(() -> text(again, R.id.forwardArticleBtn).equals("已转发"));
        assertEquals("2", text(again, R.id.forwardNumberTv));
        assertEquals("2", badge(again, R.id.forwardArticleBtn));
        assertEquals(View.VISIBLE, again.findViewById(R.id.addLikeIv).getVisibility());
    }

    /** The count on the badge over a button, or null when none shows. */
    private static String badge(Activity activity, int id) {
        // The badge sits in the same parent as its button, so the parent's children are searched
        // for a BadgeView; a hidden badge counts as none.
        ViewGroup frame = (ViewGroup) activity.findViewById(id).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof com.jauker.widget.BadgeView && child.getVisibility() == View.VISIBLE) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }
}
