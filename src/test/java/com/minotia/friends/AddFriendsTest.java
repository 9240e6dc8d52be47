/*
 * Drives the add-friend flows under Robolectric against the server, with users made through
 * FriendsSupport. The helper openFound walks from the Friends tab to the new-friends screen, then
 * to its search, and opens the one hit. The search tests check which detail screen a found user
 * gets and that a typed verification message reaches the server. The helper contacts seeds the
 * static rows of the fake contacts provider, which is why setUp clears them. The contact tests
 * then check that registered non-friends are offered for adding and that numbers without an
 * account are offered an SMS invite.
 */
package com.minotia.friends;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.AddFriendsActivity;
import com.minotia.activity.AddFriendsDetailActivity;
import com.minotia.activity.AddFriendsVerifyActivity;
import com.minotia.activity.FriendsDetailActivity;
import com.minotia.activity.MailListActivity;
import com.minotia.activity.SearchFriendsActivity;
import com.minotia.bean.UserDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The contact rows are a static list shared by every test, so without this clear the rows
        // added by one test would still be served in the next.
        FriendsSupport.Contacts.rows.clear();
    }

    /** From the Friends tab, the new-friends screen, then its search: the found user's detail. */
    private static Activity openFound(String me, String account) throws Exception {
        // FriendsSupport.open signs in as me, starts the app on the Friends tab and follows
        // whatever the myFavoriteLayout row starts.
        Activity requests = FriendsSupport.open(me, R.id.myFavoriteLayout);
        requests.findViewById(R.id.searchTv).performClick();
        Activity search = TestSupport.follow(requests);
        assertTrue(search instanceof SearchFriendsActivity);
        // Typing the account makes the single suggestion row appear, and that row echoes exactly
        // what was typed.
        type(search, R.id.searchEditText, account);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchItemLayout).getVisibility());
        assertEquals(account, text(search, R.id.searchMessageTv));
        search.findViewById(R.id.searchItemLayout).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        // The result list is filled only after the search call answers, so the adapter is awaited
        // before counting.
        TestSupport.await(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        // A fresh account matches exactly one user, so position 0 is that user.
        list.performItemClick(null, 0, 0);
        return TestSupport.follow(search);
    }

    @Test
    public void searchedFriendOpensAsAFriend() throws Exception {
        String me = FriendsSupport.newUser("me");
        String f = FriendsSupport.newUser("fay");
        befriend(f, me);
        Activity detail = openFound(me, f);
        // When the found user is already a friend, the detail screen hands off to
        // FriendsDetailActivity and finishes itself, so the test checks what it started rather
        // than what it shows.
        assertEquals(FriendsDetailActivity.class.getName(), started(detail));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void searchOpensAUserWhoGetsARequestWithTheTypedMessage() throws Exception {
        String me = FriendsSupport.newUser("me");
        String x = FriendsSupport.newUser("xia");
        Activity detail = openFound(me, x);
        assertTrue(detail instanceof AddFriendsDetailActivity);
        // FriendsSupport.newUser stores the nickname as the given name plus the account, hence
        // "xia" followed by x.
        assertEquals("xia" + x, text(detail, R.id.nicknameTv));
        // Nothing may be started before the add button is pressed.
        assertTrue(shadowOf(detail).getNextStartedActivity() == null);
        detail.findViewById(R.id.addFriendsBtn).performClick();
        Activity verify = TestSupport.follow(detail);
        assertTrue(verify instanceof AddFriendsVerifyActivity);
        // Sending with the message box still empty must only raise a toast; Start.settle lets that
        // toast appear before it is read.
        verify.findViewById(R.id.sendVerifyMessageBtn).performClick();
        Start.settle();
        assertEquals("验证信息不能为空!", toast());
        type(verify, R.id.messageVerifyEditText, "let us be friends");
        verify.findViewById(R.id.sendVerifyMessageBtn).performClick();
        leaveSuccessDialog(verify, "发送成功!");
        // After the success dialog is left, the server's first request to x must carry the typed
        // text unchanged.
        assertEquals("let us be friends", firstRequestTo(x).getString("content"));
    }

    /** rae is registered, fox is a friend already, Uncle has no account. */
    private String[] contacts(String me) throws Exception {
        String r = FriendsSupport.newUser("rae");
        String f = FriendsSupport.newUser("fox");
        befriend(f, me);
        // phone(null) returns a fresh number tied to no account, which is what leaves Uncle
        // unregistered, while the numbers for r and f are set on their accounts.
        String[] phones = {FriendsSupport.phone(r), FriendsSupport.phone(f), FriendsSupport.phone(null)};
        FriendsSupport.Contacts.add("Rae", phones[0]);
        FriendsSupport.Contacts.add("Fox", phones[1]);
        FriendsSupport.Contacts.add("Uncle", phones[2]);
        // Registering under the contacts authority makes the app's phone queries read these rows;
        // Contacts.query answers only Phone.CONTENT_URI and returns null for any other uri.
        Robolectric.setupContentProvider(FriendsSupport.Contacts.class, ContactsContract.AUTHORITY);
        // Returns rae's account and Uncle's number, the two values the contact tests compare
        // against.
        return new String[]{r, phones[2]};
    }

    @Test
    public void contactsShowRegisteredNonFriendsAndInviteTheOthersBySms() throws Exception {
        String me = FriendsSupport.newUser("me");
        String[] known = contacts(me);
        String nameless = FriendsSupport.phone(null);
        FriendsSupport.Contacts.add(null, nameless); // a number saved without a name
        Activity requests = FriendsSupport.open(me, R.id.myFavoriteLayout);
        requests.findViewById(R.id.addMailFriends).performClick();
        Activity screen = TestSupport.follow(requests);
        assertTrue(screen instanceof AddFriendsActivity);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.listView);
        TestSupport.await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 holds registered contacts who are not yet friends, which leaves only rae because
        // fox was befriended.
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("rae" + known[0], text(adapter.getChildView(0, 0, false, null, list), R.id.nicknameTv));
        // Group 1 holds the numbers without an account in insertion order, and the nameless one is
        // shown by its number.
        assertEquals(2, adapter.getChildrenCount(1));
        assertEquals("Uncle", text(adapter.getChildView(1, 0, false, null, list), R.id.nicknameTv));
        assertEquals(nameless, text(adapter.getChildView(1, 1, false, null, list), R.id.nicknameTv));
        list.expandGroup(0);
        list.expandGroup(1);
        // With both groups expanded the flat positions run 0 group header, 1 rae, 2 second header,
        // 3 Uncle, 4 nameless number, so position 3 selects Uncle.
        list.performItemClick(null, 3, 0);
        assertEquals(View.VISIBLE, adapter.getChildView(1, 0, false, null, list).findViewById(R.id.selectedIv).getVisibility());
        screen.findViewById(R.id.inviteBtn).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the selected contact is invited, so the SMS goes to Uncle's number alone, and its
        // body carries the app's servlet link.
        assertEquals("smsto:" + known[1], sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("/servlet/app"));
        // Position 1 is rae, a registered non-friend, so clicking it starts the add-friend detail
        // instead of an SMS.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddFriendsDetailActivity.class.getName(), open.getComponent().getClassName());
        // The user reaches the detail screen as a serialized UserDetail extra.
        assertEquals("rae" + known[0], ((UserDetail) open.getSerializableExtra("com.minotia.userDetail")).getNickname());
    }

    @Test
    public void mailListShowsTheSameContactsThroughItsAdapter() throws Exception {
        String me = FriendsSupport.newUser("me");
        String[] known = contacts(me);
        TestSupport.startLoggedIn(me);
        // MailListActivity is built directly rather than reached from a tab, after startLoggedIn
        // so that it runs as me.
        Activity screen = Robolectric.buildActivity(MailListActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        TestSupport.await(() -> list.getAdapter() != null);
        // The same selection as the expandable screen appears as one flat list, with fox left out
        // as a friend.
        assertEquals("[rae" + known[0] + ", Uncle]", FriendsSupport.nicknames(list));
        // Each section gets a header from its first letter, R for rae and U for Uncle.
        assertEquals("[R, U]", FriendsSupport.headers(list));
        // A registered row shows its account, behind a prefix, in realNameTv.
        assertEquals("账号：" + known[0], text(list.getAdapter().getView(0, null, list), R.id.realNameTv));
        // Position 1 is Uncle, whose click starts an SMS to his number at once.
        list.performItemClick(null, 1, 1);
        assertEquals("smsto:" + known[1], shadowOf(screen).getNextStartedActivity().getDataString());
        // Position 0 is rae, whose click opens the add-friend detail.
        list.performItemClick(null, 0, 0);
        assertEquals(AddFriendsDetailActivity.class.getName(), started(screen));
    }
}
