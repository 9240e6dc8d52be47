package com.minotia.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.minotia.friends.FriendsSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        String seven = FriendsSupport.newUser("7");
        String wang = FriendsSupport.newUser("王");
        String alice = FriendsSupport.newUser("alice");
        for (String friend : new String[]{b, seven, wang}) {
            FriendsSupport.befriend(friend, me);
        }
        FriendsSupport.befriend(me, alice);
        FriendsFragment tab = FriendsSupport.friendsTab(me);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        assertEquals("[alice" + alice + ", Bob" + b + ", 王" + wang + ", 7" + seven + "]",
                FriendsSupport.nicknames(list));
        assertEquals("[A, B, W, #]", FriendsSupport.headers(list));
        assertEquals("4", text(tab.getView(), R.id.friendsNumberTv));
        assertEquals("232", text(tab.getView(), R.id.personalIndexTv));
        FriendsSupport.touch((SideBar) tab.getView().findViewById(R.id.sideBar), "B");
        assertEquals("Bob" + b, text(list.getSelectedView(), R.id.nicknameTv));
        FriendsSupport.touch((SideBar) tab.getView().findViewById(R.id.sideBar), "#");
        assertEquals("7" + seven, text(list.getSelectedView(), R.id.nicknameTv));
    }

    @Test
    public void loggedOutTabAsksToLogIn() throws Exception {
        Activity main = Start.launch();
        main.findViewById(R.id.friendsBtn).performClick();
        Start.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前处于访客模式或未登录，请先登录!", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.settle();
        assertTrue(TestSupport.follow(main) instanceof LoginActivity);
    }

    @Test
    public void longPressDeletesFriendAfterConfirm() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        String b = FriendsSupport.newUser("ben");
        FriendsSupport.befriend(a, me);
        FriendsSupport.befriend(b, me);
        FriendsFragment tab = FriendsSupport.friendsTab(me);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> list.getAdapter().getCount() == 2);
        assertEquals("[ben" + b + "]", FriendsSupport.nicknames(list));
        assertEquals("1", text(tab.getView(), R.id.friendsNumberTv));
        assertEquals(1, SharedPreferencesManager.getFriendsNumber(TestSupport.context()));
        assertEquals("[ben" + b + "]", FriendsSupport.friendsOf(me));
    }

    @Test
    public void badgeLeadsToRequestWhoseAcceptMakesBothFriends() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        FriendsSupport.request(a, me, "hi from amy");
        FriendsFragment tab = FriendsSupport.friendsTab(me);
        View badge = tab.getView().findViewById(R.id.newFriendsTv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tab.getView().findViewById(R.id.myFavoriteLayout).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        Activity requests = TestSupport.follow(tab.getActivity());
        assertTrue(requests instanceof NewFriendsActivity);
        View row = FriendsSupport.row(requests, 0);
        assertEquals("amy" + a, text(row, R.id.nicknameTv));
        assertEquals("hi from amy", text(row, R.id.verifyMessageTv));
        assertEquals("添加", text(row, R.id.addFriendsBtn));
        row.findViewById(R.id.addFriendsBtn).performClick();
        TestSupport.await(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
        Start.settle();
        assertEquals("已添加", text(FriendsSupport.row(requests, 0), R.id.addFriendsBtn));
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        assertEquals("[amy" + a + "]", FriendsSupport.nicknames(list));
        assertEquals("[me" + me + "]", FriendsSupport.friendsOf(a));
    }

    @Test
    public void requestRowsPairEachSenderWithItsOwnMessage() throws Exception {
        String me = FriendsSupport.newUser("me");
        String amy = FriendsSupport.newUser("amy");
        String zed = FriendsSupport.newUser("zed");
        FriendsSupport.request(amy, me, "from amy");
        FriendsSupport.request(zed, me, "from zed");
        Activity requests = FriendsSupport.open(me, R.id.myFavoriteLayout);
        assertEquals("amy" + amy, text(FriendsSupport.row(requests, 0), R.id.nicknameTv));
        assertEquals("from amy", text(FriendsSupport.row(requests, 0), R.id.verifyMessageTv));
        assertEquals("zed" + zed, text(FriendsSupport.row(requests, 1), R.id.nicknameTv));
        assertEquals("from zed", text(FriendsSupport.row(requests, 1), R.id.verifyMessageTv));
        FriendsSupport.row(requests, 0).findViewById(R.id.addFriendsBtn).performClick();
        TestSupport.await(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[amy" + amy + "]", FriendsSupport.friendsOf(me));
    }
}
