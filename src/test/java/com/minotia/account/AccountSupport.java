package com.minotia.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.fragment.PersonalFragment;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share. */
final class AccountSupport {

    private static long last;

    private AccountSupport() {
    }

    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asserts the message of the latest confirm dialog, then presses its "确定". */
    static void confirm(String message) {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    static View personalTab(MainActivity main) {
        tap(main.findViewById(R.id.personalBtn));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PersonalFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no Personal tab");
    }

    /** A mobile number no other test has used: 1 3..9 and nine digits. */
    static synchronized String mobile() {
        last = Math.max(last + 1, System.currentTimeMillis());
        return "13" + String.format("%09d", last % 1000000000L);
    }

    /** From the start, logged out: the Personal tab's profile row opens the login screen. */
    static LoginActivity openLogin(MainActivity main) throws Exception {
        tap(personalTab(main).findViewById(R.id.profileLayout));
        return (LoginActivity) TestSupport.follow(main);
    }

    static void login(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.accountEditText, account);
        type(login, R.id.passwordEditText, password);
        tap(login.findViewById(R.id.loginBtn));
        Start.settle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    static boolean finishing(Activity activity) {
        ShadowLooper.idleMainLooper();
        return activity.isFinishing();
    }
}
