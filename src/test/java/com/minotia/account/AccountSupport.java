/*
 * Shared steps for the account tests: openLogin goes from a logged-out MainActivity through the
 * Personal tab's profile row to the login screen. login fills both fields, taps the button and
 * lets the app settle. finishing reads isFinishing only after the main looper is drained.
 */
package com.minotia.account;

import android.app.Activity;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;

import org.robolectric.shadows.ShadowLooper;

import static com.minotia.TestSupport.personalTab;
import static com.minotia.TestSupport.tap;
import static com.minotia.TestSupport.type;

/** What the account tests share. */
final class AccountSupport {

    private AccountSupport() {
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

    static boolean finishing(Activity activity) {
        // Runs the main looper's pending work first, so a finish() posted from a callback is
        // already counted.
        ShadowLooper.idleMainLooper();
        return activity.isFinishing();
    }
}
