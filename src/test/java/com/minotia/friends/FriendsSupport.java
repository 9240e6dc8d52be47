package com.minotia.friends;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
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

    /** The device's contacts as the contacts provider serves its phone rows, one a number. */
    public static class Contacts extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        static void add(String name, String phone) {
            rows.add(new Object[]{rows.size() + 1, name, phone, 0, "key" + rows.size()});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
                    Phone.PHOTO_ID, Phone.LOOKUP_KEY});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return uri.equals(Phone.CONTENT_URI) ? cursor : null;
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
        long message = firstRequestTo(b).getLong("id");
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
        return (FriendsFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.id_content);
    }

    /** Starts the app as the account, taps the row of the Friends tab's header and opens what it starts. */
    static Activity open(String account, int row) throws Exception {
        FriendsFragment tab = friendsTab(account);
        tab.getView().findViewById(row).performClick();
        return TestSupport.follow(tab.getActivity());
    }

    /** The first friend request to b, as b sees it. */
    static JSONObject firstRequestTo(String b) throws Exception {
        signIn(b);
        return call(cb -> CustomHttpClient.findFriendsVerifyMessages("test", ids.get(b), cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("message");
    }

    /** The nicknames shown in a list's rows, the list's own headers left out. */
    static String nicknames(ListView list) {
        return texts(list, R.id.nicknameTv);
    }

    /** The letters shown above rows, in order. */
    static String headers(ListView list) {
        return texts(list, R.id.headerTv);
    }

    private static String texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts.toString();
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
