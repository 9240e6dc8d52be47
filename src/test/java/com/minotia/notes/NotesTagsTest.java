/*
 * Tests the notes screens reached from the user's own talks: the talks list, the tag screen with
 * its tags, filter, tip and swipe, and the writing screen that saves a styled summary under a tag.
 * Notes are made with talk and liked through NotesSupport before any screen opens. Each test moves
 * between screens with menu, follow and dialog taps. Lists show the newest note first and page by
 * ten, which the tag test uses to push its tagged notes off the first page.
 */
package com.minotia.notes;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.AllTagActivity;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.MyNotesActivity;
import com.minotia.activity.ReminderSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import jp.wasabeef.richeditor.RichEditor;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTagsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** My talks, reached through their starter. */
    private static Activity myTalks(String me) throws Exception {
        // Starts the main screen logged in and follows the talks screen its starter opens.
        Activity main = TestSupport.startLoggedIn(me);
        IntentBuilder.startMyTalkArticleActivity(main);
        return TestSupport.follow(main);
    }

    private static Activity allNotes(String me) throws Exception {
        // The talks menu's select item, second choice, opens the tag screen. Its check-notes
        // button with the dialog's first choice then opens all notes.
        Activity tags = menu(myTalks(me), R.id.action_select, R.id.btn2);
        tags.findViewById(R.id.checkNotesBtn).performClick();
        tapInDialog(R.id.btn1);
        return TestSupport.follow(tags);
    }

    private static String tagOf(Activity activity, int position) {
        // The add-tag button's text is the row's current tag.
        return text(row(activity, position), R.id.addTagBtn);
    }

    @Test
    public void myTalksListOwnNotesUnlikeDeleteAndLeadToReminderAndTags() throws Exception {
        String me = TestSupport.newUser("n");
        String a = TestSupport.newUser("n");
        long aId = signIn(a);
        // a posts one note first; it must not appear in my talks.
        talk("a's");
        long meId = signIn(me);
        // me likes its own note, liked, then adds three newer ones, so liked is the oldest of me's
        // four.
        long liked = NotesSupport.like(meId, talk("liked"));
        for (int i = 1; i <= 3; i++) {
            talk("talk " + i);
        }
        signIn(a);
        // a likes the same note after me.
        NotesSupport.like(aId, liked);
        Activity talks = myTalks(me);
        // Only me's four notes are listed; a's note is not.
        assertEquals(4, rows(talks).getAdapter().getItemCount());
        View last = row(talks, 3);
        // The liked row lists both likers in one line, me first.
        assertEquals("nick" + me + ",nick" + a, NotesSupport.lines(last, R.id.likeLayout, R.id.likeUserTv));
        // addLikeIv shows because me has liked. Tapping it unlikes, bringing back unLikeIv and
        // leaving only a.
        last.findViewById(R.id.addLikeIv).performClick();
        TestSupport.await(() -> last.findViewById(R.id.unLikeIv).getVisibility() == View.VISIBLE);
        assertEquals("nick" + a, NotesSupport.lines(last, R.id.likeLayout, R.id.likeUserTv));
        for (int left = 3; left >= 2; left--) { // the second row was bound as row 1 before the first delete
            // Row 0 is deleted and confirmed twice, so the count goes 3 then 2; row 0 is looked up
            // again each time because the rows shift.
            row(talks, 0).findViewById(R.id.deleteBtn).performClick();
            confirm();
            final int count = left;
            TestSupport.await(() -> rows(talks).getAdapter().getItemCount() == count);
        }
        // talk 3 and talk 2 were the newest two, so talk 1 is now first.
        assertEquals("talk 1", text(row(talks, 0), R.id.contentTv));
        // The select menu's first choice opens the reminder setting screen, and its second opens
        // the tag screen.
        assertEquals(ReminderSettingActivity.class, menu(talks, R.id.action_select, R.id.btn1).getClass());
        assertEquals(AllTagActivity.class, menu(talks, R.id.action_select, R.id.btn2).getClass());
    }

    @Test
    public void tagsAreAddedChangedFilteredAndDeleted() throws Exception {
        String me = TestSupport.newUser("n");
        signIn(me);
        talk("one", photo("one"));
        talk("two");
        Activity talks = myTalks(me);
        Activity tags = menu(talks, R.id.action_select, R.id.btn2);
        // The tag screen shows its showcase tip on its first opening.
        assertTrue(tip(tags));
        // Row 0 is the newer note, two; row 1 is one, the note with the photo.
        chooseTag(tags, 0, R.id.tagABtn);
        TestSupport.await(() -> tagOf(tags, 0).equals("标签A"));
        chooseTag(tags, 1, R.id.tagBBtn);
        TestSupport.await(() -> tagOf(tags, 1).equals("标签B"));
        chooseTag(tags, 1, R.id.tagABtn); // a tag that exists
        TestSupport.await(() -> tagOf(tags, 1).equals("标签A"));
        chooseTag(tags, 0, R.id.tagCBtn); // moves this note alone
        TestSupport.await(() -> tagOf(tags, 0).equals("标签C"));
        for (int i = 0; i < 10; i++) {
            talk("later " + i); // the tagged notes go to the second page
        }
        // Only one note carries this tag after the moves above, and it is found even though it now
        // sits past the first page.
        filter(tags, 1); // 标签A
        TestSupport.await(() -> rows(tags).getAdapter().getItemCount() == 1);
        assertEquals("one", text(row(tags, 0), R.id.contentTv));
        assertEquals("标签A", tagOf(tags, 0));
        // A note with a photo shows its grid.
        assertEquals(View.VISIBLE, row(tags, 0).findViewById(R.id.gridView).getVisibility());
        filter(tags, 3); // 标签C
        TestSupport.await(() -> rows(tags).getAdapter().getItemCount() == 1 && tagOf(tags, 0).equals("标签C"));
        assertEquals("two", text(row(tags, 0), R.id.contentTv));
        assertEquals(View.GONE, row(tags, 0).findViewById(R.id.gridView).getVisibility()); // the same row, no photo
        // A confirmed long press on the tag button removes the only row under the current filter.
        row(tags, 0).findViewById(R.id.addTagBtn).performLongClick();
        confirm();
        TestSupport.await(() -> rows(tags).getAdapter().getItemCount() == 0);
        filter(tags, 0); // 全部标签
        // With all tags shown, the list holds one page of ten.
        TestSupport.await(() -> rows(tags).getAdapter().getItemCount() == 10);
        Activity again = menu(talks, R.id.action_select, R.id.btn2);
        assertFalse(tip(again)); // once only
        View list = again.findViewById(R.id.recyclerView);
        // A drag from x 310 through 150 to 5 at one height is a leftward swipe, and it starts
        // MyNotesActivity.
        swipe(list, MotionEvent.ACTION_DOWN, 310);
        swipe(list, MotionEvent.ACTION_MOVE, 150);
        swipe(list, MotionEvent.ACTION_UP, 5); // left, as the tip says
        assertEquals(MyNotesActivity.class.getName(), started(again));
    }

    /** Whether the showcase tip lies over the screen. */
    private static boolean tip(Activity activity) {
        // find gives null when no ShowcaseView lies among the window's views.
        return find(activity.getWindow().getDecorView(), ShowcaseView.class) != null;
    }

    private static void chooseTag(Activity tags, int position, int button) {
        // The tag button opens a dialog of tags, and the given button picks one of them.
        row(tags, position).findViewById(R.id.addTagBtn).performClick();
        tapInDialog(button);
    }

    private static void filter(Activity tags, int position) {
        // Tapping the title opens a popup of tags; the item is clicked in the latest popup
        // window's list.
        tags.findViewById(R.id.titleTv).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        list.performItemClick(null, position, position);
    }

    private static void swipe(View view, int action, float x) {
        // Down time 0, the current time as event time, y fixed at 100 and no meta state, so only x
        // changes between the steps.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    @Test
    public void writeASummaryWithStylesAndAPhotoUnderATagThenAllNotesShowsAndOpensIt() throws Exception {
        String me = TestSupport.newUser("n");
        Activity notes = allNotes(me);
        // The all-notes menu's add item opens the writing screen.
        notes.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Activity write = TestSupport.follow(notes);
        // Back first asks with a dialog, and its negative button keeps the user writing.
        NotesSupport.back(write);
        assertFalse(write.isFinishing()); // not before 确定
        tap(((android.app.AlertDialog) dialog()).getButton(Dialog.BUTTON_NEGATIVE));
        RichEditor editor = (RichEditor) write.findViewById(R.id.mEditor);
        // The editor page never loads here, so its load-finished callback is fired by hand before
        // the style buttons are used.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        write.findViewById(R.id.textBoldBtn).performClick();
        assertEquals(View.VISIBLE, write.findViewById(R.id.textBoldIv).getVisibility());
        write.findViewById(R.id.chooseTextStyleBtn).performClick();
        write.findViewById(R.id.textUnderlineLayout).performClick(); // underline replaces bold
        assertEquals(View.GONE, write.findViewById(R.id.textBoldIv).getVisibility());
        assertEquals(View.VISIBLE, write.findViewById(R.id.textUnderlineIv).getVisibility());
        // Choosing a style also closes the style layout.
        assertEquals(View.GONE, write.findViewById(R.id.textStyleLayout).getVisibility());
        java.io.File photo = photo("summary");
        View insert = write.findViewById(R.id.insertImageBtn);
        insert.performClick();
        tapInDialog(R.id.btn2);
        // While the album is being chosen, the insert button shows its selected icon.
        assertEquals(R.drawable.edittool_icon_img_sel, shadowOf(((ImageView) insert).getDrawable()).getCreatedFromResId());
        pick(write, photo); // inserted, the button turns back
        assertEquals(R.drawable.edittool_icon_img_nor, shadowOf(((ImageView) insert).getDrawable()).getCreatedFromResId());
        String html = "<b>Bold</b> <u>words</u><img src=\"file:///x.jpg\" alt=\"image\">";
        // The html reaches the screen as a re-callback URL. URLEncoder turns spaces into +, which
        // are replaced by %20 as the page would send them.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20")); // the page reports what was typed
        write.findViewById(R.id.saveBtn).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1); // 标签B
        // Confirming the tag saves the note and closes the screen.
        choice.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(write::isFinishing);
        TestSupport.await(() -> rows(notes).getAdapter().getItemCount() == 1);
        assertEquals("标签B", text(row(notes, 0), R.id.tagTypeTv));
        // The summary is the html's text with its tags and image dropped; the space between the
        // two words is kept.
        assertEquals("Bold words", text(row(notes, 0), R.id.summaryTv));
        row(notes, 0).performClick();
        // Opening the row passes the full saved html on as the content extra.
        assertEquals(html, shadowOf(notes).getNextStartedActivity().getStringExtra("com.minotia.myNotesContent"));
    }
}
