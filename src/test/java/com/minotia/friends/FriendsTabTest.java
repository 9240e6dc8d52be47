/*
 * Exercises the Friends tab. Covered: its sorted list with letter headers, the friend count and
 * the side bar, the log-in prompt when logged out, deleting a friend, and accepting friend
 * requests from the new-friends screen. Each test builds users and friendships or requests on the
 * server, then opens the tab as me. Results are checked in the views and again on the server
 * through FriendsSupport.friendsOf.
 */
package com.minotia.friends;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.NewFriendsActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.fragment.FriendsFragment;
import com.minotia.ui.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendsTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void tabListsFriendsFromAToZWithHashLastCountIndexAndSideBar() throws Exception {
        String me = FriendsSupport.newUser("me");
        String b = FriendsSupport.newUser("Bob");
        // Nicknames start with an uppercase letter, a digit, a Chinese character and a lowercase
        // letter, to cover each kind of header.
        String seven = FriendsSupport.newUser("7");
        String wang = FriendsSupport.newUser("王");
        String alice = FriendsSupport.newUser("alice");
        for (String friend : new String[]{b, seven, wang}) {
            befriend(friend, me);
        }
        // The arguments are swapped here, yet alice still shows up, so the listing does not depend
        // on which side befriend names first.
        befriend(me, alice);
        FriendsFragment tab = fragment(TestSupport.tab(me, R.id.friendsBtn), FriendsFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        // Order is A to Z regardless of case, with 王 filed under W as the headers show, and the
        // digit-led nickname under # at the end.
        assertEquals("[alice" + alice + ", Bob" + b + ", 王" + wang + ", 7" + seven + "]",
                FriendsSupport.nicknames(list));
        assertEquals("[A, B, W, #]", FriendsSupport.headers(list));
        assertEquals("4", text(tab.getView(), R.id.friendsNumberTv));
        assertEquals("232", text(tab.getView(), R.id.personalIndexTv));
        FriendsSupport.touch((SideBar) tab.getView().findViewById(R.id.sideBar), "B");
        // Touching B on the side bar selects Bob's row.
        assertEquals("Bob" + b, text(list.getSelectedView(), R.id.nicknameTv));
        FriendsSupport.touch((SideBar) tab.getView().findViewById(R.id.sideBar), "#");
        // The # band, the last of the 27, selects the digit-led friend.
        assertEquals("7" + seven, text(list.getSelectedView(), R.id.nicknameTv));
    }

    @Test
    public void loggedOutTabAsksToLogIn() throws Exception {
        Activity main = Start.launch();
        main.findViewById(R.id.friendsBtn).performClick();
        // Settling lets the log-in dialog show; the later settle lets the start of the login
        // screen happen after confirming.
        Start.settle();
        confirm("当前处于访客模式或未登录，请先登录!");
        Start.settle();
        assertTrue(TestSupport.follow(main) instanceof LoginActivity);
    }

    @Test
    public void longPressDeletesFriendAfterConfirm() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        String b = FriendsSupport.newUser("ben");
        befriend(a, me);
        befriend(b, me);
        FriendsFragment tab = fragment(TestSupport.tab(me, R.id.friendsBtn), FriendsFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        // Position 1 is amy, the first friend row after the list's header, and the listener is
        // called directly.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        // The count of 2 is the list header plus ben.
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("[ben" + b + "]", FriendsSupport.nicknames(list));
        assertEquals("1", text(tab.getView(), R.id.friendsNumberTv));
        // The friend count kept in shared preferences drops along with the label.
        assertEquals(1, SharedPreferencesManager.getFriendsNumber(TestSupport.context()));
        assertEquals("[ben" + b + "]", FriendsSupport.friendsOf(me));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    public void badgeLeadsToRequestWhoseAcceptMakesBothFriends() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        request(a, me, "hi from amy");
        FriendsFragment tab = fragment(TestSupport.tab(me, R.id.friendsBtn), FriendsFragment.class);
        View badge = tab.getView().findViewById(R.id.newFriendsTv);
        // The badge shows while a request is pending and hides as soon as the requests row is
        // tapped.
        assertEquals(View.VISIBLE, badge.getVisibility());
        tab.getView().findViewById(R.id.myFavoriteLayout).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        Activity requests = TestSupport.follow(tab.getActivity());
        assertTrue(requests instanceof NewFriendsActivity);
        View row = row(requests, 0);
        assertEquals("amy" + a, text(row, R.id.nicknameTv));
        assertEquals("hi from amy", text(row, R.id.verifyMessageTv));
        assertEquals("添加", text(row, R.id.addFriendsBtn));
        TextView add = (TextView) row.findViewById(R.id.addFriendsBtn); // the whole label fits its 32 dp
        // The label's inner height must hold its whole text layout, which only real text measuring
        // reveals.
        assertTrue(add.getHeight() - add.getCompoundPaddingTop() - add.getCompoundPaddingBottom() >= add.getLayout().getHeight());
        row.findViewById(R.id.addFriendsBtn).performClick();
        TestSupport.await(() -> "添加成功!".equals(toast()));
        Start.settle();
        // Row 0 is fetched again because accepting replaces the label with the accepted text.
        assertEquals("已添加", text(row(requests, 0), R.id.addFriendsBtn));
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        assertEquals("[amy" + a + "]", FriendsSupport.nicknames(list));
        // Accepting makes the friendship visible from both sides: in my tab and on amy's server
        // list.
        assertEquals("[me" + me + "]", FriendsSupport.friendsOf(a));
    }

    @Test
    public void requestRowsPairEachSenderWithItsOwnMessage() throws Exception {
        String me = FriendsSupport.newUser("me");
        String amy = FriendsSupport.newUser("amy");
        String zed = FriendsSupport.newUser("zed");
        request(amy, me, "from amy");
        // Two requests, each with its own sender and message, so a mix-up between rows would show.
        request(zed, me, "from zed");
        Activity requests = FriendsSupport.open(me, R.id.myFavoriteLayout);
        assertEquals("amy" + amy, text(row(requests, 0), R.id.nicknameTv));
        assertEquals("from amy", text(row(requests, 0), R.id.verifyMessageTv));
        assertEquals("zed" + zed, text(row(requests, 1), R.id.nicknameTv));
        assertEquals("from zed", text(row(requests, 1), R.id.verifyMessageTv));
        row(requests, 0).findViewById(R.id.addFriendsBtn).performClick();
        TestSupport.await(() -> "添加成功!".equals(toast()));
        // Accepting row 0 befriends amy only.
        assertEquals("[amy" + amy + "]", FriendsSupport.friendsOf(me));
    }
}
