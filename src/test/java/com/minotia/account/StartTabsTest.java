package com.minotia.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.AppStartActivity;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.SharedPreferencesManager;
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

import static com.minotia.account.AccountSupport.confirm;
import static com.minotia.account.AccountSupport.personalTab;
import static com.minotia.account.AccountSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
        ShadowLooper.idleMainLooper(2400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = (MainActivity) Start.launch();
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
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (!fragment.isHidden() && fragment.getView() != null) {
                    assertNull("one tab at a time", shown);
                    shown = fragment;
                }
            }
            assertEquals(fragments[i], shown.getClass());
            assertEquals(selected[i], shadowOf(((ImageView) main.findViewById(icons[i])).getDrawable()).getCreatedFromResId());
            for (int label : labels) {
                int colour = label == labels[i] ? R.color.red1 : R.color.bar_textcolor;
                assertEquals(ContextCompat.getColor(main, colour), ((TextView) main.findViewById(label)).getCurrentTextColor());
            }
            assertEquals(main.getString(titles[i]), ((TextView) main.findViewById(R.id.actionbar_textview)).getText().toString());
        }
    }

    @Test
    public void autoLoginKeepsTheDetailsAndThePersonalTabShowsThem() throws Exception {
        String account = TestSupport.newUser("auto");
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(account);
        assertEquals(account, CustomApplication.getCurrentUser().getUserName());
        assertEquals("nick" + account, CustomApplication.getUserDetail().getNickname());
        assertEquals("nick" + account, SharedPreferencesManager.getNickcame(main));
        assertTrue(SharedPreferencesManager.isLogined(main));

        View personal = personalTab(main);
        Start.settle();
        TextView nickname = personal.findViewById(R.id.nicknameTv);
        assertEquals(View.VISIBLE, nickname.getVisibility());
        assertEquals("nick" + account, nickname.getText().toString());
        assertEquals(View.GONE, personal.findViewById(R.id.loginTv).getVisibility());
    }

    @Test
    public void failedAutoLoginLogsOutAndLeadsToTheLoginScreen() throws Exception {
        String account = TestSupport.newUser("stale");
        SharedPreferencesManager.saveAccount(TestSupport.context(), account);
        SharedPreferencesManager.savePassword(TestSupport.context(), "changed");
        MainActivity main = (MainActivity) Start.launch();
        confirm("自动登录失败，请重新登录!");
        assertFalse(CustomApplication.isLogined());
        assertEquals("", SharedPreferencesManager.getAccount(main));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
