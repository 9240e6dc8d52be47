/*
 * Covers the actions inside friends' talk: publishing with album photos, including the
 * storage-permission round trip, the nine-photo limit and the exit prompt. It also covers liking,
 * commenting, replying and deleting, and that only own talks and comments offer delete. Helpers
 * open the feed from the Notes tab and the publish screen through the add menu item. They also
 * feed album picks into the photo grid, whose last cell is the add tile while fewer than nine
 * photos are in it.
 */
package com.minotia.notes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.minotia.TestSupport.*;
import static com.minotia.notes.NotesSupport.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing, liking, commenting and deleting in friends' talk. */
@RunWith(RobolectricTestRunner.class)
public class TalkActionsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static Activity friendsTalk(String me) throws Exception {
        // Opens the Notes tab as the given user, then friends' talk, and returns the feed
        // activity.
        return NotesSupport.open(TestSupport.tab(me, R.id.notesBtn), R.id.friendsTalkLayout);
    }

    private static Activity publishScreen(Activity feed) throws Exception {
        // The menu item goes straight to onOptionsItemSelected; follow then gives the activity it
        // started.
        feed.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        return TestSupport.follow(feed);
    }

    /** Taps the grid's add tile and answers the album with these photos. */
    private static void addPhotos(Activity publish, File... photos) {
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        // The add tile is the last cell, so its position is the count minus one; the grid must
        // still show an add tile when this is called.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        tapInDialog(R.id.btn2); // from the album
        pick(publish, photos);
    }

    /** The delete mark of a grid cell: shown on photos, hidden on the add tile. */
    private static View mark(GridView grid, int position) {
        // Builds a fresh view from the adapter instead of reading a laid-out child, so any
        // position can be checked.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.delete_image);
    }

    @Test
    public void publishTalkWithAlbumPhotosReloadsTheFeed() throws Exception {
        String me = TestSupport.newUser("n");
        signIn(me);
        // Eleven own talks make two pages, so the reload after publishing can be seen dropping
        // back to the first page of 10.
        for (int i = 0; i < 11; i++) {
            talk("old " + i);
        }
        Activity feed = friendsTalk(me);
        rows(feed).scrollBy(0, 100000); // to the second page
        TestSupport.await(() -> rows(feed).getAdapter().getItemCount() == 11);
        Activity publish = publishScreen(feed);
        type(publish, R.id.contentEditText, "hello world");
        File a = photo("a");
        File b = photo("b");
        // Denying storage first sends the album path through the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ((GridView) publish.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        tapInDialog(R.id.btn2); // the album waits for the storage permission
        shadowOf(publish).getNextStartedActivityForResult(); // the system asks, the user grants
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is handed to the activity directly, with the request code it used, since
        // Robolectric does not answer permission requests by itself.
        publish.onRequestPermissionsResult(shadowOf(publish).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        NotesSupport.idle(0); // the album opens
        pick(publish, a, b); // both taken, up to nine
        // Two photos plus the add tile make 3 cells.
        assertEquals(3, ((GridView) publish.findViewById(R.id.gridView)).getAdapter().getCount());
        publish.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(publish::isFinishing);
        TestSupport.await(() -> "hello world".equals(text(row(feed, 0), R.id.contentTv))); // from the first page
        // After the reload the feed holds just the first page again: 10 rows of the 12 talks on
        // the server.
        assertEquals(10, rows(feed).getAdapter().getItemCount());
        // The new talk's grid shows only the two photos, with no add tile.
        assertEquals(2, ((GridView) row(feed, 0).findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void publishTakesAtMostNinePhotosAndTheAddTileComesBackAfterADelete() throws Exception {
        Activity publish = publishScreen(friendsTalk(TestSupport.newUser("n")));
        GridView grid = (GridView) publish.findViewById(R.id.gridView);
        // Ten photos, one more than the grid takes.
        File[] ten = new File[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = photo("p" + i);
        }
        addPhotos(publish, ten);
        // Only nine are taken, so the last cell is a photo.
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, mark(grid, 8).getVisibility()); // a photo, so no add tile
        // Deleting one keeps 9 cells: 8 photos and the add tile back at position 8.
        mark(grid, 0).performClick();
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.GONE, mark(grid, 8).getVisibility()); // the add tile
        // Of the three picked only one fits, filling the grid to 9 photos again.
        addPhotos(publish, ten[0], ten[1], ten[2]); // room for one
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, mark(grid, 8).getVisibility());
        NotesSupport.back(publish);
        assertFalse(publish.isFinishing()); // not before 确定
        confirm("是否退出编辑?");
        assertTrue(publish.isFinishing());
    }

    @Test
    public void likeUnlikeCommentReplyAndDeleteOnFriendsTalk() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        befriend(a, me);
        long aId = signIn(a);
        long talk = talk("a's");
        NotesSupport.comment(aId, talk, "first");
        long meId = signIn(me);
        // me's talk is newer, so it is row 0 and a's talk row 1.
        talk("mine");
        Activity feed = friendsTalk(me);
        View row = row(feed, 1);
        // Tapping unLikeIv likes a's talk; once the server answers, the row shows addLikeIv and
        // lists me among the likers.
        row.findViewById(R.id.unLikeIv).performClick();
        TestSupport.await(() -> row.findViewById(R.id.addLikeIv).getVisibility() == View.VISIBLE);
        assertEquals("nick" + me, lines(row, R.id.likeLayout, R.id.likeUserTv));
        row.findViewById(R.id.addLikeIv).performClick();
        TestSupport.await(() -> row.findViewById(R.id.unLikeIv).getVisibility() == View.VISIBLE);
        // Unliking leaves no liker lines, so lines joins them into an empty string.
        assertEquals("", lines(row, R.id.likeLayout, R.id.likeUserTv));
        ViewGroup comments = (ViewGroup) row.findViewById(R.id.commentLayout);
        // The comment input opens from addCommentBtn, and send types and submits the text.
        row.findViewById(R.id.addCommentBtn).performClick();
        send("hi");
        TestSupport.await(() -> comments.getChildCount() == 2);
        comments.getChildAt(0).performClick(); // a's comment: a reply to a
        send("re");
        TestSupport.await(() -> comments.getChildCount() == 3);
        // Three comments in order: a's first, me's plain one, and me's reply naming a.
        assertEquals("nick" + a + ": first|nick" + me + ": hi|nick" + me + " 回复 nick" + a + ": re",
                lines(row, R.id.commentLayout, R.id.commentReplyWriterTv));
        // Long-pressing me's 'hi' offers delete; after confirming, two comments remain.
        comments.getChildAt(1).performLongClick();
        confirm();
        TestSupport.await(() -> comments.getChildCount() == 2);
        // The server's list for the talk confirms the delete, not only the view.
        assertEquals(2, call(cb -> CustomHttpClient.searchNotesComments("test", talk, meId, cb)).getJSONArray("body").length());
        // Deleting me's own talk at row 0 leaves a's talk alone, now at row 0.
        row(feed, 0).findViewById(R.id.deleteBtn).performClick();
        confirm();
        TestSupport.await(() -> rows(feed).getAdapter().getItemCount() == 1);
        assertEquals("a's", text(row(feed, 0), R.id.contentTv));
        assertEquals("nick" + a + ": first|nick" + me + " 回复 nick" + a + ": re", // bound again from the talk's comments
                lines(row(feed, 0), R.id.commentLayout, R.id.commentReplyWriterTv));
    }

    @Test
    public void onlyOwnTalksAndCommentsOfferDelete() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        befriend(a, me);
        long aId = signIn(a);
        long talk = 0;
        // Six talks by a plus me's one make a feed long enough to scroll; talk ends as a's newest,
        // which gets the comments.
        for (int i = 0; i < 6; i++) {
            talk = talk("a's " + i);
        }
        NotesSupport.comment(aId, talk, "a says");
        long meId = signIn(me);
        long aTalk = talk;
        NotesSupport.comment(meId, aTalk, "I say");
        talk("mine");
        Activity feed = friendsTalk(me);
        // Row 0 is me's own talk, the one that offers delete.
        assertEquals(View.VISIBLE, row(feed, 0).findViewById(R.id.deleteBtn).getVisibility());
        rows(feed).scrollBy(0, 100000); // rows scrolled off, mine among them, are bound again to a's talks
        NotesSupport.idle(100);
        // Every row on screen after the scroll is a's, so none may show delete, rebound rows
        // included.
        for (int i = 0; i < rows(feed).getChildCount(); i++) {
            assertEquals(View.GONE, rows(feed).getChildAt(i).findViewById(R.id.deleteBtn).getVisibility());
        }
        // Position 1 is a's newest talk, with a's comment first and me's second.
        ViewGroup comments = (ViewGroup) row(feed, 1).findViewById(R.id.commentLayout);
        Dialog before = ShadowDialog.getLatestDialog();
        comments.getChildAt(0).performLongClick(); // a's comment
        // No new dialog: a long press on another user's comment offers nothing.
        assertSame(before, ShadowDialog.getLatestDialog());
        comments.getChildAt(1).performLongClick(); // mine
        assertNotSame(before, ShadowDialog.getLatestDialog());
        // The server also refuses me deleting a's talk.
        assertFalse(answer(cb -> CustomHttpClient.deleteTalk("test", aTalk, cb)).optBoolean("success"));
    }
}
