/*
 * Covers the splash delay, the four bottom tabs, auto-login with stored credentials, and two
 * screens opened through IntentBuilder: the image pager and chat. Each tab tap is checked for one
 * visible fragment, the selected icon, the label colours and the action-bar title. Parallel
 * arrays, indexed the same way, drive these checks. The auto-login tests use accounts made by
 * TestSupport.newUser, with permissions granted through TestSupport.operator.
 */
package com.minotia.account;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.AppStartActivity;
import com.minotia.activity.ChatActivity;
import com.minotia.activity.ImagePagerActivity;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.application.CustomApplication;
import com.minotia.fragment.FriendsFragment;
import com.minotia.fragment.InfomationFragment;
import com.minotia.fragment.NotesFragment;
import com.minotia.fragment.PersonalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.minotia.TestSupport.*;
import static com.minotia.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTabsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void splashThenFourTabsEachWithFragmentIconColourAndTitle() throws Exception {
        Activity splash = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // The splash must not move on at 2400 ms. Another 100 ms, 2500 ms in all, must start
        // MainActivity and finish the splash.
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        MainActivity main = (MainActivity) Start.launch();
        // The arrays are parallel: index i gives one tab's button, icon, label, selected drawable,
        // title and fragment class, in the order friends, notes, personal, information.
        int[] buttons = {R.id.friendsBtn, R.id.notesBtn, R.id.personalBtn, R.id.informationBtn};
        int[] icons = {R.id.friendsIv, R.id.notesIv, R.id.personalIv, R.id.informationIv};
        int[] labels = {R.id.friendsTv, R.id.notesTv, R.id.personalTv, R.id.informationTv};
        int[] selected = {R.drawable.toolbar_icon_friends_sel, R.drawable.toolbar_icon_note_sel,
                R.drawable.toolbar_icon_mine_sel, R.drawable.toolbar_icon_message_sel};
        int[] titles = {R.string.friends, R.string.note, R.string.personal, R.string.infomation};
        Class<?>[] fragments = {FriendsFragment.class, NotesFragment.class, PersonalFragment.class, InfomationFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(main.findViewById(buttons[i]));
            Fragment shown = null;
            // Only one fragment may be both unhidden and holding a view. A second such fragment
            // trips assertNull, and with none, shown stays null and the getClass call below fails.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (!fragment.isHidden() && fragment.getView() != null) {
                    assertNull(shown);
                    shown = fragment;
                }
            }
            assertEquals(fragments[i], shown.getClass());
            // getCreatedFromResId gives the resource the icon drawable was built from, so the
            // selected variant is checked by its id.
            assertEquals(selected[i], shadowOf(((ImageView) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            for (int label : labels) {
                // Only the tapped tab's label must be red1; the other three must keep
                // bar_textcolor.
                int colour = label == labels[i] ? R.color.red1 : R.color.bar_textcolor;
                assertEquals(ContextCompat.getColor(main, colour), ((TextView) main.findViewById(label)).getCurrentTextColor());
            }
            assertEquals(main.getString(titles[i]), text(main, R.id.actionbar_textview));
        }
    }

    @Test
    public void autoLoginKeepsTheDetailsAndPermissionAndThePersonalTabShowsThem() throws Exception {
        String account = TestSupport.newUser("auto");
        // The permission is granted before startLoggedIn, so it is already in place when the login
        // runs.
        TestSupport.operator("permission/" + account + "/TYPE_C");
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(account);
        assertEquals("nick" + account, CustomApplication.getUserDetail().getNickname());
        assertEquals("C", CustomApplication.getPermission()); // the part after the first "_"
        // The same value must also be kept in shared preferences, not only in memory.
        assertEquals("C", SharedPreferencesManager.getPermission(main));
        View personal = personalTab(main);
        // Settling lets the personal tab fill in the nickname before its views are read.
        Start.settle();
        assertEquals(View.VISIBLE, personal.findViewById(R.id.nicknameTv).getVisibility());
        assertEquals("nick" + account, text(personal, R.id.nicknameTv));
        assertEquals(View.GONE, personal.findViewById(R.id.loginTv).getVisibility());
    }

    @Test
    public void failedAutoLoginLogsOutAndLeadsToTheLoginScreen() throws Exception {
        String account = TestSupport.newUser("stale");
        // A real account is stored with a wrong password, so the auto-login at launch fails.
        SharedPreferencesManager.saveAccount(TestSupport.context(), account);
        SharedPreferencesManager.savePassword(TestSupport.context(), "changed");
        MainActivity main = (MainActivity) Start.launch();
        confirm("自动登录失败，请重新登录!");
        assertFalse(CustomApplication.isLogined());
        // The failure clears the stored account as well as the in-memory login.
        assertEquals("", SharedPreferencesManager.getAccount(main));
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void imagePagerSwipesWithItsIndicatorAndATapCloses() throws Exception {
        Activity main = Start.launch();
        String image = API.URL_WEBSITE_IMAGE + "/image/web/images/notes/1/";
        // Four URLs are passed, the second one empty, with start index 1. The indicator then
        // counts three pages, so the empty entry is not shown, and the start page reads as 2/3.
        IntentBuilder.startImagePagerActivity(main, new String[]{image + "a.jpg", "", image + "b.jpg", image + "c.jpg"}, 1);
        Activity pager = TestSupport.follow(main);
        assertTrue(pager instanceof ImagePagerActivity);
        ViewPager images = pager.findViewById(R.id.image_pager);
        assertEquals("2/3", text(pager, R.id.indicator));
        images.setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.indicator));
        // getChildAt(0) is whichever page the pager has laid out first; tapping its image must
        // close the pager.
        tap(images.getChildAt(0).findViewById(R.id.image));
        assertTrue(finishing(pager));
    }

    @Test
    public void chatSendShowsTheText() throws Exception {
        Activity main = Start.launch();
        IntentBuilder.startChatActivity(main);
        Activity chat = TestSupport.follow(main);
        assertTrue(chat instanceof ChatActivity);
        // The message has spaces around it, and the toast must show it trimmed.
        type(chat, R.id.messageEditText, "  hello there ");
        tap(chat.findViewById(R.id.sendBtn));
        assertEquals("hello there", toast());
    }
}
