package com.minotia.friends;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.fragment.FriendsFragment;
import com.minotia.ui.SideBar;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** What the friends tests share: setup through the app's own calls, the contacts, and the texts of a list. */
final class FriendsSupport {

    private FriendsSupport() {
    }

    /** Signs in through the login call alone (no screen), the app logged out, and returns the user's id. */
    static long signIn(String account) throws Exception {
        TestSupport.reset();
        return TestSupport.signIn(account);
    }

    /** Ids of the users made here, by account. */
    static final Map<String, Long> ids = new HashMap<>();

    /** A new user whose nickname is the given one plus the account, so its first letter is chosen. */
    static String newUser(String nickname) throws Exception {
        String account = TestSupport.newUser("f");
        long id = signIn(account);
        ids.put(account, id);
        TestSupport.call(cb -> CustomHttpClient.updatePersonalEdit("test", id, "nickname", nickname + account, cb));
        return account;
    }

    /** A number no other user has; given to the account on the server unless it is null. */
    static String phone(String account) throws Exception {
        String phone = TestSupport.mobile();
        if (account != null) {
            long id = signIn(account);
            TestSupport.call(cb -> CustomHttpClient.updatePersonalEdit("test", id, "phone", phone, cb));
        }
        return phone;
    }

    /** The device's contacts as the contacts provider serves its phone rows, one a number. */
    public static class Contacts extends TestSupport.Store {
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
    }

    /** a follows each of the others. */
    static void follow(String a, String... others) throws Exception {
        signIn(a);
        for (String other : others) {
            TestSupport.call(cb -> CustomHttpClient.addAttention("test", ids.get(a), ids.get(other), cb));
        }
    }

    /** The nicknames of a's friends on the server. */
    static String friendsOf(String a) throws Exception {
        signIn(a);
        return names(TestSupport.call(cb -> CustomHttpClient.loadFriends("test", cb)).getJSONObject("body").getJSONArray("userDetails"));
    }

    /** The nicknames of those a follows, on the server. */
    static String followedBy(String a) throws Exception {
        signIn(a);
        return names(TestSupport.call(cb -> CustomHttpClient.searchMyAttention("test", cb)).getJSONArray("body"));
    }

    private static String names(JSONArray list) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            names.add(list.getJSONObject(i).getString("nickname"));
        }
        return names.toString();
    }

    /** Starts the app as the account, taps the row of the Friends tab's header and opens what it starts. */
    static Activity open(String account, int row) throws Exception {
        Activity main = TestSupport.tab(account, R.id.friendsBtn);
        TestSupport.fragment(main, FriendsFragment.class).getView().findViewById(row).performClick();
        return TestSupport.follow(main);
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

    /** Puts a finger on the side bar at the letter and lifts it. */
    static void touch(SideBar bar, String letter) {
        float y = bar.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }
}
