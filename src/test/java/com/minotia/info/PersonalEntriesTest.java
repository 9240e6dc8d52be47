/*
 * Covers the personal tab's entries and starters. Joining TOP100 leads through the join screen to
 * the publish screen for that type. The user's own releases, comments and likes screens each open
 * under their title. The releases list pages by ten and lets a row be forwarded and opened.
 */
package com.minotia.info;

import android.app.Activity;
import android.view.View;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ArticleDetailActivity;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.JoinTOP100Activity;
import com.minotia.activity.PublishArticleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PersonalEntriesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void joinTop100LeadsToPublishingATop100Article() throws Exception {
        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("join"));
        tap(personalTab(main).findViewById(R.id.joinTop100Btn));
        Activity join = TestSupport.follow(main);
        assertEquals(JoinTOP100Activity.class, join.getClass());
        // The join screen's own button starts publishing, and the publish screen shows TOP100 as
        // its title.
        tap(join.findViewById(R.id.joinTop100Btn));
        Activity publish = TestSupport.follow(join);
        assertEquals(PublishArticleActivity.class, publish.getClass());
        assertEquals("TOP100", text(publish, R.id.titleTv));
    }

    @Test
    public void myReleasesPageByTenAndMyCommentsAndLikesOpen() throws Exception {
        String account = TestSupport.newUser("mine");
        Activity main = TestSupport.startLoggedIn(account);
        // Eleven articles, numbered 0 to 10, are one more than a page.
        for (int i = 0; i <= 10; i++) {
            publish("mine " + i + " " + account, "TOP100");
        }
        IntentBuilder.startMyReleaseActivity(main);
        Activity releases = TestSupport.follow(main);
        assertEquals("我的发布", text(releases, R.id.toolbar_title));
        View list = releases.findViewById(R.id.recyclerView);
        // The first page holds ten, newest first, so row 0 is mine 10; this list has no header
        // row.
        TestSupport.await(() -> count(list) == 10);
        assertEquals("mine 10 " + account, text(row(list, 0), R.id.titleTv));
        // Forwarding from the list raises that row's forward count to 1.
        tap(row(list, 0).findViewById(R.id.forwardBtn));
        TestSupport.await(() -> text(row(list, 0), R.id.expectNumberTv).equals("1 转发"));
        // The first scroll to the end loads the one remaining article. The second, after
        // Start.settle, must load nothing more and leave the count at 11.
        scrollToEnd(list);
        TestSupport.await(() -> count(list) == 11);
        scrollToEnd(list);
        Start.settle();
        assertEquals(11, count(list));
        // Row 10 is the oldest, mine 0, and tapping it opens its detail.
        assertEquals("mine 0 " + account, text(row(list, 10), R.id.titleTv));
        tap(row(list, 10));
        assertEquals(ArticleDetailActivity.class, TestSupport.follow(releases).getClass());

        IntentBuilder.startMyCommentActivity(main);
        assertEquals("我的评论", text(TestSupport.follow(main), R.id.toolbar_title));
        IntentBuilder.startMyLikeActivity(main);
        assertEquals("我的点赞", text(TestSupport.follow(main), R.id.toolbar_title));
    }
}
