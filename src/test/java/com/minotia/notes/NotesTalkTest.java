package com.minotia.notes;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ArticleDetailActivity;
import com.minotia.activity.LoginActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleValue;
import com.minotia.fragment.NotesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.minotia.notes.NotesSupport.call;
import static com.minotia.notes.NotesSupport.signIn;
import static com.minotia.notes.NotesSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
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
    public void newTalkDotShowsWhenAFriendPublishesUntilFriendsTalkIsOpened() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        NotesSupport.befriend(a, me);
        long aId = signIn(a);
        NotesSupport.talk(aId, "old news");
        Activity main = TestSupport.startLoggedIn(me);
        main.findViewById(R.id.personalBtn).performClick(); // each tab change looks for new talk a second later
        NotesSupport.idle(1100);
        Start.settle();
        View dot = main.findViewById(R.id.notesBtn).findViewById(R.id.newTalkIv);
        assertEquals(View.GONE, dot.getVisibility());
        signIn(a);
        NotesSupport.talk(aId, "news");
        signIn(me);
        main.findViewById(R.id.notesBtn).performClick();
        NotesSupport.idle(1100);
        Start.settle();
        View tab = notesView(main);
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
        Activity feed = friendsTalk(me);
        assertEquals(10, NotesSupport.list(feed).getAdapter().getItemCount());
        NotesSupport.list(feed).scrollBy(0, 100000); // to the end, which asks for the next page
        TestSupport.await(() -> NotesSupport.list(feed).getAdapter().getItemCount() == 11);
        View forward = NotesSupport.row(feed, 9);
        assertEquals("forwarded title", text(forward, R.id.titleTv));
        forward.findViewById(R.id.articleLayout).performClick();
        TestSupport.await(() -> shadowOf(feed).peekNextStartedActivity() != null);
        assertEquals(ArticleDetailActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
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

    /** Friends' talk, reached from the Notes tab. */
    private static Activity friendsTalk(String me) throws Exception {
        Activity main = NotesSupport.notesTab(me);
        notesView(main).findViewById(R.id.friendsTalkLayout).performClick();
        return TestSupport.follow(main);
    }

    private static Activity publishScreen(Activity feed) throws Exception {
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        return TestSupport.follow(feed);
    }

    /** Taps the grid's add tile and answers the album with these photos. */
    private static void addPhotos(Activity publish, Uri... photos) {
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        NotesSupport.tapInDialog(R.id.btn2); // from the album
        NotesSupport.pick(publish, photos);
    }

    @Test
    public void publishTalkWithAlbumPhotosReloadsTheFeed() throws Exception {
        Activity feed = friendsTalk(TestSupport.newUser("n"));
        Activity publish = publishScreen(feed);
        ((EditText) publish.findViewById(R.id.contentEditText)).setText("hello world");
        addPhotos(publish, NotesSupport.photo("a"), NotesSupport.photo("b"));
        assertEquals(3, ((GridView) publish.findViewById(R.id.gridView)).getAdapter().getCount());
        publish.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(publish::isFinishing);
        TestSupport.await(() -> NotesSupport.list(feed).getAdapter().getItemCount() == 1);
        View row = NotesSupport.row(feed, 0);
        assertEquals("hello world", text(row, R.id.contentTv));
        assertEquals(2, ((GridView) row.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void publishTakesAtMostNinePhotosAndTheAddTileComesBackAfterADelete() throws Exception {
        Activity publish = publishScreen(friendsTalk(TestSupport.newUser("n")));
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        Uri[] ten = new Uri[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = NotesSupport.photo("p" + i);
        }
        addPhotos(publish, ten);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, cell(grid, 8).getVisibility()); // a photo, so no add tile
        cell(grid, 0).performClick();
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.GONE, cell(grid, 8).getVisibility()); // the add tile
        addPhotos(publish, ten[0], ten[1], ten[2]);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, cell(grid, 8).getVisibility());
    }

    /** The delete mark of a grid cell: shown on photos, hidden on the add tile. */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.delete_image);
    }

    /** Types into the comment sheet shown last and sends it. */
    private static void say(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.commentEditText)).setText(text);
        NotesSupport.tapInDialog(R.id.sendBtn);
    }

    @Test
    public void likeUnlikeCommentReplyAndDeleteOnFriendsTalk() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        NotesSupport.befriend(a, me);
        long aId = signIn(a);
        long talk = NotesSupport.talk(aId, "a's");
        NotesSupport.comment(aId, talk, 0, "first");
        long meId = signIn(me);
        NotesSupport.talk(meId, "mine");
        Activity feed = friendsTalk(me);
        View row = NotesSupport.row(feed, 1);
        row.findViewById(R.id.unLikeIv).performClick();
        TestSupport.await(() -> row.findViewById(R.id.addLikeIv).getVisibility() == View.VISIBLE);
        assertEquals("nick" + me, NotesSupport.lines(row, R.id.likeLayout, R.id.likeUserTv));
        row.findViewById(R.id.addLikeIv).performClick();
        TestSupport.await(() -> row.findViewById(R.id.unLikeIv).getVisibility() == View.VISIBLE);
        assertEquals("", NotesSupport.lines(row, R.id.likeLayout, R.id.likeUserTv));
        ViewGroup comments = (ViewGroup) row.findViewById(R.id.commentLayout);
        row.findViewById(R.id.addCommentBtn).performClick();
        say("hi");
        TestSupport.await(() -> comments.getChildCount() == 2);
        comments.getChildAt(0).performClick(); // a's comment: a reply to a
        say("re");
        TestSupport.await(() -> comments.getChildCount() == 3);
        assertEquals("nick" + a + ": first|nick" + me + ": hi|nick" + me + " 回复 nick" + a + ": re",
                NotesSupport.lines(row, R.id.commentLayout, R.id.commentReplyWriterTv));
        comments.getChildAt(1).performLongClick();
        NotesSupport.confirm();
        TestSupport.await(() -> comments.getChildCount() == 2);
        assertEquals(2, call(cb -> CustomHttpClient.searchNotesComments("test", talk, meId, cb)).getJSONArray("body").length());
        NotesSupport.row(feed, 0).findViewById(R.id.deleteBtn).performClick();
        NotesSupport.confirm();
        TestSupport.await(() -> NotesSupport.list(feed).getAdapter().getItemCount() == 1);
        assertEquals("a's", text(NotesSupport.row(feed, 0), R.id.contentTv));
    }

    @Test
    public void onlyOwnTalksAndCommentsOfferDelete() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        NotesSupport.befriend(a, me);
        long aId = signIn(a);
        long talk = 0;
        for (int i = 0; i < 6; i++) {
            talk = NotesSupport.talk(aId, "a's " + i);
        }
        NotesSupport.comment(aId, talk, 0, "a says");
        long meId = signIn(me);
        long aTalk = talk;
        NotesSupport.comment(meId, aTalk, 0, "I say");
        NotesSupport.talk(meId, "mine");
        Activity feed = friendsTalk(me);
        assertEquals(View.VISIBLE, NotesSupport.row(feed, 0).findViewById(R.id.deleteBtn).getVisibility());
        RecyclerView list = NotesSupport.list(feed);
        list.scrollBy(0, 100000); // rows scrolled off, mine among them, are bound again to a's talks
        NotesSupport.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.deleteBtn).getVisibility());
        }
        ViewGroup comments = (ViewGroup) NotesSupport.row(feed, 1).findViewById(R.id.commentLayout);
        Dialog before = ShadowDialog.getLatestDialog();
        comments.getChildAt(0).performLongClick(); // a's comment
        assertSame(before, ShadowDialog.getLatestDialog());
        comments.getChildAt(1).performLongClick(); // mine
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertFalse(call(cb -> CustomHttpClient.deleteTalk("test", aTalk, cb)).optBoolean("success"));
    }
}
