/*
 * Drives the app under Robolectric through the Notes tab's friends' talk. It checks that a guest
 * is sent to login and that other users' unread likes and comments raise badges, which clear once
 * read. It also checks that a friend's new talk shows a dot until the feed opens, and that the
 * feed pages own and friends' talks with forwards and photos. setUp calls TestSupport.reset()
 * before every test. Each test then creates fresh users and their talks, likes, comments and
 * friendships before opening any screen, so the server already holds what the screens load.
 */
package com.minotia.notes;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ArticleDetailActivity;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.UnreadTalkMessageActivity;
import com.minotia.api.CustomHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.notes.NotesSupport.notesView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Notes tab, the friends' talk feed and the unread messages. */
@RunWith(RobolectricTestRunner.class)
public class NotesTalkTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the tests then build their own users with newUser, so the counts
        // they assert, such as badge totals, come only from data made inside the test.
        TestSupport.reset();
    }

    @Test
    public void guestIsAskedToLogInBeforeFriendsTalk() throws Exception {
        // Start.launch() with no sign-in leaves the app as a guest, so tapping friends' talk must
        // lead to login rather than the feed.
        Activity main = TestSupport.tab(Start.launch(), R.id.notesBtn);
        notesView(main).findViewById(R.id.friendsTalkLayout).performClick();
        // The login screen starts only after this prompt is accepted.
        confirm();
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void badgesCountOthersUnreadCommentsAndLikesUntilTheyAreRead() throws Exception {
        String me = TestSupport.newUser("n");
        long meId = signIn(me);
        long talk = talk("mine");
        // The owner's own comment must not count, so the expected badge is 2 (a's like plus a's
        // comment), not 3.
        NotesSupport.comment(meId, talk, "my own word");
        // A second user signs in; its like and comment are the others' unread items that the
        // badges count.
        long aId = signIn(TestSupport.newUser("n"));
        NotesSupport.like(aId, talk);
        NotesSupport.comment(aId, talk, "nice");
        Activity main = TestSupport.tab(me, R.id.notesBtn);
        // The same id notesTipsTv sits both in the bottom tab button and in the Notes page, so
        // each lookup starts from its own parent.
        View tabBadge = main.findViewById(R.id.notesBtn).findViewById(R.id.notesTipsTv);
        View badge = notesView(main).findViewById(R.id.notesTipsTv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", text(notesView(main), R.id.notesTipsTv));
        assertEquals("2", text(main.findViewById(R.id.notesBtn), R.id.notesTipsTv));
        Activity feed = NotesSupport.open(main, R.id.friendsTalkLayout);
        assertEquals("2条新消息", text(feed.findViewById(R.id.unreadMessageLayout), R.id.unreadMessageNumberTv));
        // Tapping the unread banner marks the items read: the banner, the page badge and the tab
        // badge all hide together.
        feed.findViewById(R.id.unreadMessageLayout).performClick();
        assertEquals(View.GONE, feed.findViewById(R.id.unreadMessageLayout).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, tabBadge.getVisibility());
        Activity unread = TestSupport.follow(feed);
        assertEquals(UnreadTalkMessageActivity.class, unread.getClass());
        RecyclerView messages = (RecyclerView) unread.findViewById(R.id.recyclerView);
        assertEquals(2, messages.getAdapter().getItemCount());
        // Position 0 holds 'nice', the comment made after the like.
        assertEquals("nice", text(messages.findViewHolderForAdapterPosition(0).itemView, R.id.contentTv));
        // Reading is also checked on the server: the poll waits until the tips call reports zero
        // likes and zero comments.
        TestSupport.await(() -> tips().getInt("likesNumber") + tips().getInt("commentsNumber") == 0);
    }

    /**
     * Asks the server through the app's own client for the signed-in session's unread tips and
     * returns the body object, which carries likesNumber and commentsNumber.
     */
    private static JSONObject tips() throws Exception {
        return call(cb -> CustomHttpClient.searchNotesTips("test", cb)).getJSONObject("body");
    }

    @Test
    public void newTalkDotShowsWhenAFriendPublishesUntilFriendsTalkIsOpened() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        // Makes a and me friends, so a's talks reach my feed and can raise my new-talk dot.
        befriend(a, me);
        signIn(a);
        talk("old news");
        Activity main = TestSupport.tab(TestSupport.startLoggedIn(me), R.id.personalBtn);
        View dot = main.findViewById(R.id.notesBtn).findViewById(R.id.newTalkIv);
        // The talk published before launch does not raise the dot.
        assertEquals(View.GONE, dot.getVisibility());
        signIn(a);
        talk("news");
        // Back as me, a's second talk is someone else's new talk.
        signIn(me);
        // Entering the Notes tab must show both the tab button's dot and the page's dot.
        View tab = notesView(TestSupport.tab(main, R.id.notesBtn));
        assertEquals(View.VISIBLE, dot.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.newTalkIv).getVisibility());
        tab.findViewById(R.id.friendsTalkLayout).performClick();
        NotesSupport.idle(0); // lets the tap's debounce end, which later taps need
        assertEquals(View.GONE, tab.findViewById(R.id.newTalkIv).getVisibility());
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void friendsTalkPagesOwnAndFriendsTalksWithPhotosAndForwards() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        befriend(a, me);
        // A stranger's talk must never appear: the 11 rows expected later are a's photos talk,
        // me's forward and a's nine texts.
        signIn(TestSupport.newUser("n"));
        talk("stranger's");
        signIn(a);
        talk("photos", photo("p1"), photo("p2"));
        // Publishes an article as a, which me then forwards; the forward is one of me's own feed
        // rows.
        long articleId = publish("forwarded title", "TOP100");
        signIn(me);
        call(cb -> CustomHttpClient.forwardArticle("test", articleId, cb));
        signIn(a);
        // Nine more talks by a push the older rows past the first page of 10: rows 0-8 are these
        // talks, row 9 the forward and row 10 the photos talk, which only page two brings.
        for (int i = 0; i < 9; i++) {
            talk("talk " + i);
        }
        Activity feed = NotesSupport.open(TestSupport.tab(me, R.id.notesBtn), R.id.friendsTalkLayout);
        // The first page holds 10 rows, so the photos talk is not loaded yet.
        assertEquals(10, rows(feed).getAdapter().getItemCount());
        rows(feed).scrollBy(0, 100000); // to the end, which asks for the next page
        // The second page adds just the one remaining row.
        TestSupport.await(() -> rows(feed).getAdapter().getItemCount() == 11);
        View forward = row(feed, 9);
        assertEquals("forwarded title", text(forward, R.id.titleTv));
        forward.findViewById(R.id.articleLayout).performClick();
        // The article screen starts asynchronously, so the test waits for a started intent before
        // reading it.
        TestSupport.await(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(ArticleDetailActivity.class.getName(), started(feed));
        View photos = row(feed, 10);
        assertEquals("photos", text(photos, R.id.contentTv));
        GridView grid = (GridView) photos.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // Taps the second photo (position 1); the viewer must hold both photos and start on that
        // one.
        grid.performItemClick(null, 1, 1);
        ViewPager pager = (ViewPager) TestSupport.follow(feed).findViewById(R.id.image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
