package com.minotia.friends;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ArticleValue;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.NotesValue;
import com.minotia.fragment.FriendsFragment;
import com.minotia.ui.SideBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;

/** What the friends tests share: setup through the app's own calls, and the rows of a list. */
final class FriendsSupport {

    private FriendsSupport() {
    }

    /** Runs one CustomHttpClient call and waits for its answer. */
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
        assertTrue(answer.get().toString(), answer.get().optBoolean("success"));
        return answer.get();
    }

    /** Signs in through the login call alone (no screen) and returns the user's id. */
    static long signIn(String account) throws Exception {
        TestSupport.reset();
        final AtomicReference<String> answer = new AtomicReference<>();
        CustomHttpClient.login("test", account, "secret1", new StringCallback() {
            @Override
            public void onResponse(String response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable e) {
                answer.set("error");
            }
        });
        TestSupport.await(() -> answer.get() != null);
        return call(cb -> CustomHttpClient.searchUserDetail("test", cb))
                .getJSONObject("body").getJSONObject("userDetail").getLong("id");
    }

    /** Ids of the users made here, by account. */
    static final Map<String, Long> ids = new HashMap<>();

    /** A new user whose nickname is the given one plus the account, so its first letter is chosen. */
    static String newUser(String nickname) throws Exception {
        String account = TestSupport.newUser("f");
        long id = signIn(account);
        ids.put(account, id);
        call(cb -> CustomHttpClient.updatePersonalEdit("test", id, "nickname", nickname + account, cb));
        return account;
    }

    private static long phones = System.currentTimeMillis() % 1000000000L * 10;

    /** A number no other user has; given to the account on the server unless it is null. */
    static String phone(String account) throws Exception {
        String phone = "13" + String.format("%09d", phones++ % 1000000000L);
        if (account != null) {
            long id = signIn(account);
            call(cb -> CustomHttpClient.updatePersonalEdit("test", id, "phone", phone, cb));
        }
        return phone;
    }

    /** The device's contacts as the contacts provider serves them: one row a phone number. */
    public static class Contacts extends ContentProvider {
        static final List<String[]> rows = new ArrayList<>();

        static void add(String name, String phone) {
            rows.add(new String[]{String.valueOf(rows.size() + 1), name, phone, "0", "key" + rows.size()});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return null;
            }
            List<String> columns = Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[columns.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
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

    /** a asks b to be friends with the message. */
    static void request(String a, String b, String message) throws Exception {
        signIn(a);
        FriendsMessageValue value = new FriendsMessageValue();
        value.setContent(message);
        value.setSourceUserId(ids.get(a));
        value.setTargetUserDetailId(ids.get(b));
        call(cb -> CustomHttpClient.addFriendsVerifyMessage("test", value, cb));
    }

    /** a asks b to be friends and b accepts. */
    static void befriend(String a, String b) throws Exception {
        request(a, b, "hello");
        signIn(b);
        long message = call(cb -> CustomHttpClient.findFriendsVerifyMessages("test", ids.get(b), cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("message").getLong("id");
        call(cb -> CustomHttpClient.updateFriendsVerifyMessages("test", message, "PASS", cb));
    }

    /** a follows each of the others. */
    static void follow(String a, String... others) throws Exception {
        signIn(a);
        for (String other : others) {
            call(cb -> CustomHttpClient.addAttention("test", ids.get(a), ids.get(other), cb));
        }
    }

    /** The nicknames of a's friends on the server. */
    static String friendsOf(String a) throws Exception {
        signIn(a);
        return names(call(cb -> CustomHttpClient.loadFriends("test", cb)).getJSONObject("body").getJSONArray("userDetails"));
    }

    /** The nicknames of those a follows, on the server. */
    static String followedBy(String a) throws Exception {
        signIn(a);
        return names(call(cb -> CustomHttpClient.searchMyAttention("test", cb)).getJSONArray("body"));
    }

    private static String names(JSONArray list) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("nickname"));
        }
        return names.toString();
    }

    /** a publishes an article without images. */
    static void publish(String a, String title) throws Exception {
        signIn(a);
        ArticleValue value = new ArticleValue();
        value.setTitle(title);
        value.setContent("<p>text of " + title + "</p>");
        value.setUserDetailId(ids.get(a));
        value.setType("TOP100");
        call(cb -> CustomHttpClient.createArticle("test", value, null, cb));
    }

    /** a writes a note without images. */
    static void note(String a, String content) throws Exception {
        signIn(a);
        NotesValue value = new NotesValue();
        value.setTitle("title");
        value.setContent(content);
        value.setUserDetailId(ids.get(a));
        call(cb -> CustomHttpClient.createNotes("test", value, null, cb));
    }

    /** Starts the app as the account and opens the Friends tab. */
    static FriendsFragment friendsTab(String account) throws Exception {
        TestSupport.reset();
        Activity main = TestSupport.startLoggedIn(account);
        main.findViewById(R.id.friendsBtn).performClick();
        Start.settle();
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager().getFragments()) {
            if (f instanceof FriendsFragment) {
                return (FriendsFragment) f;
            }
        }
        throw new AssertionError("no friends tab");
    }

    /** The nicknames shown in a list's rows, headers left out. */
    static List<String> nicknames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(text(row, R.id.nicknameTv));
        }
        return names;
    }

    /** The letters shown above rows, in order. */
    static List<String> headers(ListView list) {
        List<String> letters = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.headerTv).getVisibility() == View.VISIBLE) {
                letters.add(text(row, R.id.headerTv));
            }
        }
        return letters;
    }

    /** A row of the screen's CustomRecyclerView, laid out. */
    static View row(Activity activity, int position) {
        RecyclerView rv = recycler(activity.findViewById(R.id.recyclerView));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Puts a finger on the side bar at the letter and lifts it. */
    static void touch(SideBar bar, String letter) {
        float y = bar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
