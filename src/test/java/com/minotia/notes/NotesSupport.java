package com.minotia.notes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.CommentValue;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.NotesValue;
import com.minotia.fragment.NotesFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** What the notes tests share: setup through the app's own calls, the album, and the rows of a list. */
final class NotesSupport {

    private static final List<String> media = new ArrayList<>();

    private NotesSupport() {
    }

    /** Runs one CustomHttpClient call and returns its answer (success or not). */
    static JSONObject call(Consumer<JSONObjectCallback> request) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        request.accept(new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(new JSONObject());
            }
        });
        TestSupport.await(() -> answer.get() != null);
        return answer.get();
    }

    /** Signs in through the login call alone (no screen) and returns the user's id. */
    static long signIn(String account) throws Exception {
        OkHttpUtils.getInstance().clearCookie();
        call(cb -> CustomHttpClient.login("test", account, "secret1", cb));
        return call(cb -> CustomHttpClient.searchUserDetail("test", cb))
                .getJSONObject("body").getJSONObject("userDetail").getLong("id");
    }

    /** a asks b to be friends and b accepts; returns b's id. */
    static long befriend(String a, String b) throws Exception {
        long target = signIn(b);
        FriendsMessageValue value = new FriendsMessageValue();
        value.setContent("hello");
        value.setSourceUserId(signIn(a));
        value.setTargetUserDetailId(target);
        call(cb -> CustomHttpClient.addFriendsVerifyMessage("test", value, cb));
        signIn(b);
        long message = call(cb -> CustomHttpClient.findFriendsVerifyMessages("test", target, cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("message").getLong("id");
        call(cb -> CustomHttpClient.updateFriendsVerifyMessages("test", message, "PASS", cb));
        return target;
    }

    /** Publishes a talk with these photos as the signed-in user; returns its id. */
    static long talk(long me, String text, File... photos) throws Exception {
        NotesValue value = new NotesValue();
        value.setTitle("title");
        value.setContent("<p>" + text + "</p>");
        value.setUserDetailId(me);
        return call(cb -> CustomHttpClient.createNotes("test", value, Arrays.asList(photos), cb))
                .getJSONObject("body").getLong("id");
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

    /** Starts the app as the account and opens the Notes tab. */
    static Activity notesTab(String account) throws Exception {
        return tab(TestSupport.startLoggedIn(account), R.id.notesBtn);
    }

    /** Taps a footer tab; a second later the app looks for new talk and its badge. */
    static Activity tab(Activity main, int button) throws Exception {
        main.findViewById(button).performClick();
        idle(1100);
        Start.settle();
        return main;
    }

    /** The Notes tab's own view. */
    static View notesView(Activity main) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NotesFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no notes tab");
    }

    /** Taps a row of the Notes tab and opens the screen it starts. */
    static Activity open(Activity main, int row) throws Exception {
        notesView(main).findViewById(row).performClick();
        return TestSupport.follow(main);
    }

    static File file(String name) throws Exception {
        File file = new File(TestSupport.context().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /** A photo as the album holds it: its content Uri. */
    static Uri photo(String name) throws Exception {
        String path = file(name).getPath();
        Robolectric.setupContentProvider(Media.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        media.add(path);
        return Uri.parse("content://media/external/images/media/" + media.size());
    }

    /** Answers the picker that the activity started last, as the album app would. */
    static void pick(Activity activity, Uri... uris) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent data = new Intent().setData(uris[0]);
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    /** The album's media store: row i holds the path of the i-th photo. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{media.get(Integer.parseInt(args[0]) - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Clicks a view of the dialog shown last (the app's own sheets are plain Dialogs). */
    static void tapInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps "确定" of the AlertDialog shown last. */
    static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The laid-out RecyclerView of the activity's list. */
    static RecyclerView list(Activity activity) {
        idle(100);
        return find(activity.findViewById(R.id.recyclerView), RecyclerView.class);
    }

    /** The first view of that type in the tree, or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(Activity activity, int position) {
        list(activity).scrollToPosition(position);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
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
