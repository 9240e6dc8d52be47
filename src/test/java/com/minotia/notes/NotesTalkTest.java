package com.minotia.notes;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ArticleDetailActivity;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleValue;
import com.minotia.fragment.NotesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.notes.NotesSupport.call;
import static com.minotia.notes.NotesSupport.signIn;
import static com.minotia.notes.NotesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTalkTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static View notesView(Activity main) {
        for (android.support.v4.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NotesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no notes tab");
    }

    @Test
    public void guestIsAskedToLogInBeforeFriendsTalk() throws Exception {
        Activity main = Start.launch();
        main.findViewById(R.id.notesBtn).performClick();
        Start.settle();
        notesView(main).findViewById(R.id.friendsTalkLayout).performClick();
        NotesSupport.confirm();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notesTabBadgeCountsOthersUnreadCommentsAndLikes() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        long meId = signIn(me);
        long talk = NotesSupport.talk(meId, "mine");
        NotesSupport.comment(meId, talk, 0, "my own word");
        long aId = signIn(a);
        call(cb -> CustomHttpClient.addNotesLike("test", aId, talk, cb));
        NotesSupport.comment(aId, talk, 0, "nice");
        Activity main = NotesSupport.notesTab(me);
        View badge = notesView(main).findViewById(R.id.notesTipsTv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((android.widget.TextView) badge).getText().toString());
        assertEquals("2", text(main.findViewById(R.id.notesBtn), R.id.notesTipsTv));
    }

    @Test
    public void newTalkDotShowsUntilFriendsTalkIsOpened() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        NotesSupport.befriend(a, me);
        NotesSupport.talk(signIn(a), "news");
        SharedPreferencesManager.saveNewTalkDate(TestSupport.context(), "2000-01-01 00:00:00"); // the last look, long ago
        Activity main = NotesSupport.notesTab(me);
        View tab = notesView(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.newTalkIv).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notesBtn).findViewById(R.id.newTalkIv).getVisibility());
        tab.findViewById(R.id.friendsTalkLayout).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.newTalkIv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notesBtn).findViewById(R.id.newTalkIv).getVisibility());
    }

    @Test
    public void friendsTalkPagesOwnAndFriendsTalksWithPhotosAndForwards() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        NotesSupport.befriend(a, me);
        NotesSupport.talk(signIn(TestSupport.newUser("n")), "stranger's");
        long aId = signIn(a);
        NotesSupport.talk(aId, "photos", NotesSupport.file("p1"), NotesSupport.file("p2"));
        ArticleValue article = new ArticleValue();
        article.setTitle("forwarded title");
        article.setContent("<p>text</p>");
        article.setUserDetailId(aId);
        article.setType("TOP100");
        call(cb -> CustomHttpClient.createArticle("test", article, null, cb));
        long articleId = call(cb -> CustomHttpClient.searchArticleByUserDetailId("test", article, cb))
                .getJSONArray("body").getJSONObject(0).getLong("id");
        signIn(me);
        call(cb -> CustomHttpClient.forwardArticle("test", articleId, cb));
        signIn(a);
        for (int i = 0; i < 9; i++) {
            NotesSupport.talk(aId, "talk " + i);
        }
        Activity main = NotesSupport.notesTab(me);
        notesView(main).findViewById(R.id.friendsTalkLayout).performClick();
        Activity feed = TestSupport.follow(main);
        assertEquals(10, NotesSupport.list(feed).getAdapter().getItemCount());
        View forward = NotesSupport.row(feed, 9);
        assertEquals("forwarded title", text(forward, R.id.titleTv));
        forward.findViewById(R.id.articleLayout).performClick();
        TestSupport.await(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        NotesSupport.list(feed).scrollBy(0, 100000);
        TestSupport.await(() -> NotesSupport.list(feed).getAdapter().getItemCount() == 11);
        View photos = NotesSupport.row(feed, 10);
        assertEquals("photos", text(photos, R.id.contentTv));
        GridView grid = (GridView) photos.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent pager = shadowOf(feed).getNextStartedActivity();
        assertEquals(2, pager.getStringArrayExtra("com.minotia.Images").length);
        assertEquals(1, pager.getIntExtra("com.minotia.ImageIndex", 0));
    }

    @Test
    public void unreadBannerListsCommentsAndLikesThenTheBadgesClear() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        long talk = NotesSupport.talk(signIn(me), "mine");
        long aId = signIn(a);
        call(cb -> CustomHttpClient.addNotesLike("test", aId, talk, cb));
        NotesSupport.comment(aId, talk, 0, "nice");
        Activity main = NotesSupport.notesTab(me);
        notesView(main).findViewById(R.id.friendsTalkLayout).performClick();
        Activity feed = TestSupport.follow(main);
        assertEquals("2条新消息", text(feed.findViewById(android.R.id.content), R.id.unreadMessageNumberTv));
        feed.findViewById(R.id.unreadMessageLayout).performClick();
        assertEquals(View.GONE, feed.findViewById(R.id.unreadMessageLayout).getVisibility());
        assertEquals(View.GONE, notesView(main).findViewById(R.id.notesTipsTv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notesBtn).findViewById(R.id.notesTipsTv).getVisibility());
        Activity unread = TestSupport.follow(feed);
        RecyclerView list = (RecyclerView) unread.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("nice", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.contentTv));
        TestSupport.await(() -> call(cb -> CustomHttpClient.searchNotesTips("test", cb)).getJSONObject("body").getInt("likesNumber") == 0);
        assertEquals(0, call(cb -> CustomHttpClient.searchNotesTips("test", cb)).getJSONObject("body").getInt("commentsNumber"));
    }
}
