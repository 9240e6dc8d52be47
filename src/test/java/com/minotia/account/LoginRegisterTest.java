package com.minotia.account;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.RegisterActivity;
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
import java.nio.charset.StandardCharsets;

import static com.minotia.account.AccountSupport.confirm;
import static com.minotia.account.AccountSupport.finishing;
import static com.minotia.account.AccountSupport.mobile;
import static com.minotia.account.AccountSupport.personalTab;
import static com.minotia.account.AccountSupport.tap;
import static com.minotia.account.AccountSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** From the start, logged out: the Personal tab's profile row opens the login screen. */
    private LoginActivity openLogin() throws Exception {
        main = (MainActivity) Start.launch();
        tap(personalTab(main).findViewById(R.id.profileLayout));
        return (LoginActivity) TestSupport.follow(main);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void login(LoginActivity login, String account, String password) throws Exception {
        type(login, R.id.accountEditText, account);
        type(login, R.id.passwordEditText, password);
        tap(login.findViewById(R.id.loginBtn));
        Start.settle();
    }

    @Test
    public void loginKeepsTheDetailsClosesAndUpdatesTheTabs() throws Exception {
        String account = TestSupport.newUser("login");
        LoginActivity login = openLogin();
        login(login, account, "secret1");
        TestSupport.await(CustomApplication::isLogined);
        assertTrue(finishing(login));
        assertEquals("nick" + account, CustomApplication.getUserDetail().getNickname());
        assertEquals(account, SharedPreferencesManager.getAccount(main));
        assertTrue(SharedPreferencesManager.isLogined(main));
        Start.settle();
        View personal = personalTab(main);
        assertEquals(View.GONE, personal.findViewById(R.id.loginTv).getVisibility());
        assertEquals("nick" + account, ((TextView) personal.findViewById(R.id.nicknameTv)).getText().toString());
    }

    @Test
    public void loginStopsAtAnEmptyFieldAndAWrongPassword() throws Exception {
        String account = TestSupport.newUser("wrong");
        LoginActivity login = openLogin();
        login(login, "", "secret1");
        assertEquals("账号不能为空!", toast());
        login(login, account, "");
        assertEquals("密码不能为空!", toast());
        login(login, account, "secret2");
        assertEquals("登录名或密码错误!", toast());
        assertEquals("", text(login, R.id.accountEditText));
        assertEquals("", text(login, R.id.passwordEditText));
        assertFalse(CustomApplication.isLogined());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginAnswerErrorCodesGiveTheirMessages() throws Exception {
        String[][] cases = {{"ACCOUNT_LOCKED", "失败次数过多，账号已被锁定，请重新找回密码!"},
                {"INVALID_CAPTCHA", "登录失败!"}, {"ACCESS_DENIED", "登录失败!"}};
        // The server replacement never locks an account nor asks for a captcha: these answers come from here.
        final String[] answer = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = API.URL_LOGIN;
        API.URL_LOGIN = "http://127.0.0.1:" + server.getAddress().getPort() + "/j_spring_security_check_api";
        try {
            LoginActivity login = openLogin();
            for (String[] c : cases) {
                answer[0] = "{\"success\":false,\"errorCode\":\"" + c[0] + "\"}";
                login(login, "13800000000", "secret1");
                assertEquals(c[1], toast());
                assertEquals("", text(login, R.id.passwordEditText));
                assertFalse(CustomApplication.isLogined());
            }
        } finally {
            API.URL_LOGIN = url;
            server.stop(0);
        }
    }

    @Test
    public void forgotPasswordOpensTheResetScreen() throws Exception {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.toResetPasswordBtn));
        Activity reset = TestSupport.follow(login);
        assertTrue(reset instanceof ResetPasswordActivity);
        tap(reset.findViewById(R.id.closeBtn));
        assertTrue(reset.isFinishing());
    }

    private RegisterActivity openRegister() throws Exception {
        LoginActivity login = openLogin();
        tap(login.findViewById(R.id.toRegisterBtn));
        return (RegisterActivity) TestSupport.follow(login);
    }

    private static void register(RegisterActivity register, String account, String nickname, String password) throws Exception {
        type(register, R.id.accountEditText, account);
        type(register, R.id.nicknameEditText, nickname);
        type(register, R.id.passwordEditText, password);
        tap(register.findViewById(R.id.registerBtn));
        Start.settle();
    }

    @Test
    public void registerLeadsToTheLoginScreenWhereTheNewAccountLogsIn() throws Exception {
        RegisterActivity register = openRegister();
        String account = mobile();
        register(register, account, "n" + account, "secret1");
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
        RegisterActivity register = openRegister();
        String taken = mobile();
        register(register, taken, "n" + taken, "secret1");
        shadowOf(register).getNextStartedActivity();

        register(register, taken, "other" + taken, "secret1");
        confirm("用户名已使用，请重新填写!");
        assertEquals("", text(register, R.id.accountEditText));
        register(register, mobile(), "n" + taken, "secret1");
        confirm("昵称已使用，请重新填写!");
        assertEquals("", text(register, R.id.nicknameEditText));
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void registerChecksTheFieldsBeforeAnyCall() throws Exception {
        RegisterActivity register = openRegister();
        String account = mobile();
        String[][] cases = {{"", "n", "secret1", "输入用户名不能为空!"}, {"12345678901", "n", "secret1", "号码格式错误!"},
                {"1380000000", "n", "secret1", "号码格式错误!"}, {account, "", "secret1", "输入昵称不能为空!"},
                {account, "n", "", "输入密码不能为空!"}, {account, "n", "12345", "输入密码长度为6到32位之间!"},
                {account, "n", "123456789012345678901234567890123", "输入密码长度为6到32位之间!"},
                {account, account, "secret1", "不能与昵称相同!"}};
        for (String[] c : cases) {
            register(register, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        assertEquals("不能与用户名相同!", ((EditText) register.findViewById(R.id.nicknameEditText)).getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());
        // Nothing was sent: the account is still free, and a 32-character password passes the check.
        register(register, account, "n" + account, "12345678901234567890123456789012");
        assertEquals("注册成功!", toast());
    }
}
