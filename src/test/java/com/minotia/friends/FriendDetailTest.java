/*
 * Checks the friend detail screen and the two follow lists reached from the Friends tab. Each test
 * first builds users, friendships and follows on the server, then opens screens as me. The helper
 * openFriend taps list position 1 and follows the started activity, so it relies on me having a
 * single friend. Server state is read back through FriendsSupport.followedBy, which signs in as
 * the given user and so changes who is logged in.
 */
package com.minotia.friends;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.AttentionMeActivity;
import com.minotia.activity.FriendsDetailActivity;
import com.minotia.activity.FriendsDynamicActivity;
import com.minotia.activity.MyAttentionActivity;
import com.minotia.fragment.FriendsFragment;
import com.minotia.ui.SideBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Opens the friend's row in the Friends tab. */
    private static Activity openFriend(String me) throws Exception {
        FriendsFragment tab = fragment(TestSupport.tab(me, R.id.friendsBtn), FriendsFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.listView);
        // Position 1 is the only friend's row in the tab's list.
        list.performItemClick(null, 1, 1);
        return TestSupport.follow(tab.getActivity());
    }

    @Test
    public void friendDetailShowsProfileCountsPagedArticlesAndFollows() throws Exception {
        String me = FriendsSupport.newUser("me");
        String f = FriendsSupport.newUser("fay");
        TestSupport.operator("permission/" + f + "/TYPE_C");
        befriend(f, me);
        FriendsSupport.signIn(f);
        // Eleven articles are one more than the first page shows, so scrolling has to fetch the
        // last one.
        for (int i = 0; i < 11; i++) {
            publish("article " + i, "TOP100");
        }
        Activity detail = openFriend(me);
        assertTrue(detail instanceof FriendsDetailActivity);
        assertEquals("fay" + f, text(detail, R.id.titleTv));
        assertEquals("fay" + f, text(detail, R.id.nicknameTv));
        // Nobody follows fay yet.
        assertEquals("0", text(detail, R.id.beAttentionNumberTv));
        TextView count = (TextView) detail.findViewById(R.id.articleNumberTv);
        // The count shows the server total of 11, not only the loaded page.
        assertEquals("文章(11)", count.getText().toString());
        TextView follow = (TextView) detail.findViewById(R.id.attentionBtn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        assertEquals("+关注", follow.getText().toString());
        // Each click toggles the label only once the server answers, so the label is awaited
        // before the server side is checked with followedBy.
        follow.performClick();
        TestSupport.await(() -> follow.getText().toString().equals("已关注"));
        assertEquals("[fay" + f + "]", FriendsSupport.followedBy(me));
        follow.performClick();
        TestSupport.await(() -> follow.getText().toString().equals("+关注"));
        assertEquals("[]", FriendsSupport.followedBy(me));
        RecyclerView rv = rows(detail);
        // Newest first: row 0 is a header and row 1 holds the last article published. The 11 items
        // are that header plus a page of ten.
        assertEquals("article 10", text(row(detail, 1), R.id.titleTv));
        assertEquals(11, rv.getAdapter().getItemCount());
        // Scrolling far past the end triggers the next page, which adds the one remaining, oldest
        // article at row 11.
        rv.scrollBy(0, 100000);
        TestSupport.await(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("article 0", text(row(detail, 11), R.id.titleTv));
        // Loading a second page leaves the total count unchanged.
        assertEquals("文章(11)", count.getText().toString());
    }

    @Test
    public void dynamicButtonOpensTheFriendsNotes() throws Exception {
        String me = FriendsSupport.newUser("me");
        String f = FriendsSupport.newUser("fay");
        befriend(f, me);
        FriendsSupport.signIn(f);
        // The note is posted as fay, the user signed in just above.
        talk("a note of fay");
        Activity detail = openFriend(me);
        detail.findViewById(R.id.toFriendsDynamicBtn).performClick();
        Activity notes = TestSupport.follow(detail);
        assertTrue(notes instanceof FriendsDynamicActivity);
        assertEquals("a note of fay", text(row(notes, 0), R.id.contentTv));
    }

    @Test
    public void myAttentionListsFollowedAndLongPressUnfollows() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        String b = FriendsSupport.newUser("ben");
        // me follows ben before amy, but the list shows amy first, so it is sorted by nickname and
        // not by follow order.
        FriendsSupport.follow(me, b, a);
        Activity screen = FriendsSupport.open(me, R.id.myAttentionLayout);
        assertTrue(screen instanceof MyAttentionActivity);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertEquals("[amy" + a + ", ben" + b + "]", FriendsSupport.nicknames(list));
        // The listener is called directly on position 0, amy's row, and the following confirm
        // accepts the unfollow dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        confirm();
        TestSupport.await(() -> "取消关注成功!".equals(toast()));
        // Settling lets the list reload before its rows are read again.
        Start.settle();
        assertEquals("[ben" + b + "]", FriendsSupport.nicknames(list));
        assertEquals("[ben" + b + "]", FriendsSupport.followedBy(me));
    }

    @Test
    public void attentionMeListsFollowersWithCountAndSideBar() throws Exception {
        String me = FriendsSupport.newUser("me");
        String a = FriendsSupport.newUser("amy");
        String b = FriendsSupport.newUser("ben");
        FriendsSupport.follow(b, me);
        FriendsSupport.follow(a, me);
        Activity screen = FriendsSupport.open(me, R.id.attentionMeLayout);
        assertTrue(screen instanceof AttentionMeActivity);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The count shows both followers.
        assertEquals("2", text(screen, R.id.userCCountTv));
        assertEquals("[amy" + a + ", ben" + b + "]", FriendsSupport.nicknames(list));
        // FriendsSupport.touch places the finger in the middle of the letter's band, one of 27
        // equal bands, so B lands on the band holding ben.
        FriendsSupport.touch((SideBar) screen.findViewById(R.id.sideBar), "B");
        assertEquals("ben" + b, text(list.getSelectedView(), R.id.nicknameTv));
    }

    @Test
    public void manyHashHeadersSortWithoutBreakingTheComparatorsContract() throws Exception {
        String me = FriendsSupport.newUser("me");
        String[] others = new String[32];
        // Sixteen nicknames start with a digit and sixteen with a letter, interleaved.
        for (int i = 0; i < others.length; i++) {
            others[i] = FriendsSupport.newUser(i % 2 == 0 ? "1" : "a");
        }
        FriendsSupport.follow(me, others);
        ListView list = (ListView) FriendsSupport.open(me, R.id.myAttentionLayout).findViewById(R.id.listView);
        // 32 rows reach the size at which Java's TimSort stops relying on insertion sort alone and
        // merges runs, where an inconsistent comparator raises IllegalArgumentException.
        assertEquals(32, list.getAdapter().getCount());
        // Headers come out as letters first and '#' last.
        assertEquals("[A, #]", FriendsSupport.headers(list));
    }
}
