package com.minotia.notes;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.CommentValue;
import com.minotia.fragment.NotesFragment;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.minotia.TestSupport.call;
import static com.minotia.TestSupport.text;

/** What the notes tests share: comments and likes through the app's own calls, and the Notes tab. */
final class NotesSupport {

    private NotesSupport() {
    }

    static void comment(long me, long notesId, String text) throws Exception {
        CommentValue value = new CommentValue();
        value.setNotesId(notesId);
        value.setUserDetailId(me);
        value.setContent(text);
        value.setParentCommentId(0L);
        value.setTargetUserDetailId(0L);
        call(cb -> CustomHttpClient.addNotesComment("test", value, cb));
    }

    static long like(long me, long notesId) throws Exception {
        call(cb -> CustomHttpClient.addNotesLike("test", me, notesId, cb));
        return notesId;
    }

    /** The Notes tab's own view. */
    static View notesView(Activity main) {
        return TestSupport.fragment(main, NotesFragment.class).getView();
    }

    /** Taps a row of the Notes tab and opens the screen it starts. */
    static Activity open(Activity main, int row) throws Exception {
        notesView(main).findViewById(row).performClick();
        return TestSupport.follow(main);
    }

    /** Presses and lets go of Back, as the device's key does. */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The texts of a LinearLayout's rows of one id, joined by "|". */
    static String lines(View row, int layout, int id) {
        ViewGroup group = (ViewGroup) row.findViewById(layout);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            b.append(i == 0 ? "" : "|").append(text(group.getChildAt(i), id));
        }
        return b.toString();
    }
}
