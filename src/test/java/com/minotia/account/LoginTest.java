/*
 * Robolectric tests of the login screen against the test server. Each test starts from a reset,
 * logged-out MainActivity and opens the login screen through AccountSupport. A success is checked
 * through the stored account and permission and the refreshed Personal tab; a refusal is checked
 * through its toast, the cleared fields and the flag that stays false. The third test points the
 * login and details URLs at a local HttpServer whose answer it sets, and restores both URLs in
 * finally.
 */
package com.minotia.account;

import android.view.View;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.ResetPasswordActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.application.CustomApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

import static com.minotia.TestSupport.*;
import static com.minotia.account.AccountSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Comes before Start.launch, so the activity starts from the reset state and not from one
        // left by an earlier test.
        TestSupport.reset();
        main = (MainActivity) Start.launch();
    }

    @Test
    public void loginKeepsTheDetailsAndPermissionClosesAndUpdatesTheTabs() throws Exception {
        String account = TestSupport.newUser("login");
        // Grants the new account permission TYPE_A before it logs in, so the permission kept after
        // login can be checked.
        TestSupport.operator("permission/" + account + "/TYPE_A");
        LoginActivity login = openLogin(main);
        login(login, account, "secret1");
        // The login answer arrives asynchronously, so the test waits for the logged-in flag before
        // it checks that the screen closes.
        TestSupport.await(CustomApplication::isLogined);
        assertTrue(finishing(login));
        assertEquals(account, SharedPreferencesManager.getAccount(main));
        assertEquals("A", CustomApplication.getPermission()); // the part after the first "_"
        assertEquals("A", SharedPreferencesManager.getPermission(main));
        // Settles again so the tabs' refresh after login has run before the Personal tab is read.
        Start.settle();
        View personal = personalTab(main);
        assertEquals(View.GONE, personal.findViewById(R.id.loginTv).getVisibility());
        // The user made by newUser has "nick" followed by the account as its nickname.
        assertEquals("nick" + account, text(personal, R.id.nicknameTv));
    }

    @Test
    public void loginStopsAtAnEmptyFieldAndAWrongPasswordAndOffersTheResetScreen() throws Exception {
        String account = TestSupport.newUser("wrong");
        LoginActivity login = openLogin(main);
        // Every attempt below reuses the same screen, so each refusal must leave it open; the
        // empty account is caught before the empty password.
        login(login, "", "secret1");
        assertEquals("账号不能为空!", toast());
        login(login, account, "");
        assertEquals("密码不能为空!", toast());
        // A wrong password is refused by the server, which clears both fields, leaves the user
        // logged out and keeps the screen open.
        login(login, account, "secret2");
        assertEquals("登录名或密码错误!", toast());
        assertEquals("", text(login, R.id.accountEditText));
        assertEquals("", text(login, R.id.passwordEditText));
        assertFalse(CustomApplication.isLogined());
        assertFalse(login.isFinishing());
        tap(login.findViewById(R.id.toResetPasswordBtn));
        assertTrue(TestSupport.follow(login) instanceof ResetPasswordActivity);
    }

    @Test
    public void loginAnswerErrorCodesAndAFailedDetailsCallGiveTheirMessages() throws Exception {
        // Each pair is an error code and the toast it should give; INVALID_CAPTCHA and
        // ACCESS_DENIED share the generic failure message.
        String[][] cases = {{"ACCOUNT_LOCKED", "失败次数过多，账号已被锁定，请重新找回密码!"},
                {"INVALID_CAPTCHA", "登录失败!"}, {"ACCESS_DENIED", "登录失败!"}};
        // The server replacement never locks an account, asks for a captcha or breaks down: these answers come from here.
        final String[] answer = new String[1];
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The one-element array lets the handler read the answer that the loop below changes
            // between attempts.
            byte[] body = answer[0].getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // API's URLs are static fields shared with the other tests, so the old values are kept and
        // put back in finally.
        String[] urls = {API.URL_LOGIN, API.URL_SEARCH_USER_DETAIL};
        // Both endpoints point at the one handler, so a details call after login also receives
        // answer[0].
        API.URL_LOGIN = API.URL_SEARCH_USER_DETAIL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            LoginActivity login = openLogin(main);
            for (String[] c : cases) {
                answer[0] = "{\"success\":false,\"errorCode\":\"" + c[0] + "\"}";
                // The local server ignores the form, so any account and password reach the same
                // answer.
                login(login, "13800000000", "secret1");
                assertEquals(c[1], toast());
                assertEquals("", text(login, R.id.passwordEditText));
                assertFalse(CustomApplication.isLogined());
            }
            // A body that is not JSON gives no error code and makes the details call fail as well;
            // the message is then checked through confirm instead of a toast.
            answer[0] = "<html>no error code, and no details either</html>";
            login(login, "13800000000", "secret1");
            confirm("输入的用户名和密码有误，请重新输入!");
            assertEquals("", text(login, R.id.passwordEditText));
            assertFalse(CustomApplication.isLogined());
        } finally {
            API.URL_LOGIN = urls[0];
            API.URL_SEARCH_USER_DETAIL = urls[1];
            // Stops the server at once, with no delay for open exchanges.
            server.stop(0);
        }
    }
}
