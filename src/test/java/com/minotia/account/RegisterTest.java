/*
 * Drives the registration screen end to end, starting from the login screen. Each test resets
 * state, launches the main screen, opens login and follows its register button. The private
 * register helper fills the three fields, taps the button and settles pending work. The tests then
 * read the toast or confirm the dialog that follows. Accounts come from mobile(), so each run
 * registers a fresh number.
 */
package com.minotia.account;

import android.widget.EditText;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.RegisterActivity;
import com.minotia.application.CustomApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Set fresh in setUp before each test; every register call below types into this instance.
     */
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        LoginActivity login = openLogin((MainActivity) Start.launch());
        tap(login.findViewById(R.id.toRegisterBtn));
        // The cast fails unless tapping the register button started a RegisterActivity.
        register = (RegisterActivity) TestSupport.follow(login);
    }

    private void register(String account, String nickname, String password) throws Exception {
        type(register, R.id.accountEditText, account);
        type(register, R.id.nicknameEditText, nickname);
        type(register, R.id.passwordEditText, password);
        tap(register.findViewById(R.id.registerBtn));
        // Settling after the tap lets the request and its reply finish before the caller reads the
        // toast or the next screen.
        Start.settle();
    }

    @Test
    public void registerLeadsToTheLoginScreenWhereTheNewAccountLogsIn() throws Exception {
        String account = mobile();
        register(account, "n" + account, "secret1");
        assertEquals("注册成功!", toast());
        LoginActivity login = (LoginActivity) TestSupport.follow(register);
        login(login, account, "secret1");
        TestSupport.await(CustomApplication::isLogined);
        assertEquals("n" + account, CustomApplication.getUserDetail().getNickname());
        assertEquals(account, CustomApplication.getUserDetail().getPhone());
        assertTrue(finishing(register));
    }

    @Test
    public void registerRefusesATakenAccountOrNickname() throws Exception {
        String taken = mobile();
        register(taken, "n" + taken, "secret1");
        // Consumes the activity started by the first, successful registration, so the assertNull
        // at the end sees only starts caused by the two refused attempts.
        shadowOf(register).getNextStartedActivity();

        register(taken, "other" + taken, "secret1");
        confirm("用户名已使用，请重新填写!");
        // A refused account clears only the account field; the next register call fills it again
        // with a fresh number.
        assertEquals("", text(register, R.id.accountEditText));
        register(mobile(), "n" + taken, "secret1");
        confirm("昵称已使用，请重新填写!");
        assertEquals("", text(register, R.id.nicknameEditText));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerChecksTheFieldsBeforeAnyCall() throws Exception {
        String account = mobile();
        // Each row holds account, nickname, password and expected toast. The passwords of 5 and 33
        // characters sit just outside the 6 to 32 range, and the last row reuses the account as
        // the nickname.
        String[][] cases = {{"", "n", "secret1", "输入用户名不能为空!"}, {"12345678901", "n", "secret1", "号码格式错误!"},
                {account, "", "secret1", "输入昵称不能为空!"},
                {account, "n", "", "输入密码不能为空!"}, {account, "n", "12345", "输入密码长度为6到32位之间!"},
                {account, "n", "123456789012345678901234567890123", "输入密码长度为6到32位之间!"},
                {account, account, "secret1", "不能与昵称相同!"}};
        for (String[] c : cases) {
            register(c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        // The last row, with the nickname equal to the account, also sets an error on the nickname
        // field, read here after the loop.
        assertEquals("不能与用户名相同!", ((EditText) register.findViewById(R.id.nicknameEditText)).getError().toString());
        // A 32-character password is the upper edge and must be accepted. Success here shows that
        // none of the refused rows took the account.
        register(account, "n" + account, "12345678901234567890123456789012");
        assertEquals("注册成功!", toast()); // nothing was sent before: the account was still free
    }
}
