package com.minotia.account;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.JoinTOP100Activity;
import com.minotia.activity.JoinUnionActivity;
import com.minotia.activity.LoginActivity;
import com.minotia.activity.MainActivity;
import com.minotia.activity.SettingActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.service.DownloadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import static com.minotia.account.AccountSupport.confirm;
import static com.minotia.account.AccountSupport.personalTab;
import static com.minotia.account.AccountSupport.tap;
import static com.minotia.account.AccountSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void personalTabLoggedOutShowsTheLoginPromptAndItsButtonsAskForALogin() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        View personal = personalTab(main);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.loginTv).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.nicknameTv).getVisibility());
        Start.settle();
        assertEquals(View.GONE, personal.findViewById(R.id.versionUpdateTv).getVisibility());
        for (int button : new int[]{R.id.joinTop100Btn, R.id.joinUnionBtn}) {
            tap(personal.findViewById(button));
            confirm("当前处于访客模式或未登录，请先登录!");
            assertEquals(LoginActivity.class.getName(), started(main));
        }
    }

    @Test
    public void personalTabButtonsOpenSettingsTop100AndUnion() throws Exception {
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(TestSupport.newUser("tabs"));
        View personal = personalTab(main);
        tap(personal.findViewById(R.id.joinTop100Btn));
        assertTrue(TestSupport.follow(main) instanceof JoinTOP100Activity);
        tap(personal.findViewById(R.id.joinUnionBtn));
        assertTrue(TestSupport.follow(main) instanceof JoinUnionActivity);
        tap(personal.findViewById(R.id.settingLayout));
        Activity setting = TestSupport.follow(main);
        assertTrue(setting instanceof SettingActivity);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.logoutBtn).getVisibility());
    }

    @Test
    public void logoutClearsStateSessionAndAccountAndTheTabsShowIt() throws Exception {
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(TestSupport.newUser("logout"));
        View personal = personalTab(main);
        tap(personal.findViewById(R.id.settingLayout));
        Activity setting = TestSupport.follow(main);
        tap(setting.findViewById(R.id.logoutBtn));
        assertFalse(CustomApplication.isLogined());
        assertEquals(null, CustomApplication.getUserDetail());
        assertEquals("", SharedPreferencesManager.getAccount(main));
        assertEquals("", SharedPreferencesManager.getPassword(main));
        assertFalse(SharedPreferencesManager.isLogined(main));
        assertEquals(LoginActivity.class.getName(), started(setting));
        assertTrue(setting.isFinishing());
        assertEquals(View.VISIBLE, personal.findViewById(R.id.loginTv).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.nicknameTv).getVisibility());

        AtomicReference<JSONObject> answer = new AtomicReference<>();
        CustomHttpClient.searchUserDetail("test", new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable e) {
                answer.set(new JSONObject());
            }
        });
        TestSupport.await(() -> answer.get() != null);
        assertEquals("ACCESS_DENIED", answer.get().optString("errorCode"));
    }

    @Test
    public void sameVersionGivesTheToast() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        tap(personalTab(main).findViewById(R.id.settingLayout));
        Activity setting = TestSupport.follow(main);
        tap(setting.findViewById(R.id.versionUpdateLayout));
        Start.settle();
        assertEquals("当前已是最新版本!", toast());
        assertEquals(View.GONE, setting.findViewById(R.id.versionUpdateTv).getVisibility());
    }

    @Test
    public void newerVersionIsMarkedThenDownloadedWithItsProgressNotification() throws Exception {
        byte[] apk = ("new version " + System.nanoTime()).getBytes();
        publish("2.0", apk);
        try {
            MainActivity main = (MainActivity) Start.launch();
            View personal = personalTab(main);
            Start.settle();
            TextView marker = personal.findViewById(R.id.versionUpdateTv);
            assertEquals(View.VISIBLE, marker.getVisibility());
            assertEquals("new", marker.getText().toString());
            tap(personal.findViewById(R.id.settingLayout));
            Activity setting = TestSupport.follow(main);
            assertEquals("new", ((TextView) setting.findViewById(R.id.versionUpdateTv)).getText().toString());
            tap(setting.findViewById(R.id.versionUpdateLayout));
            Start.settle();
            confirm("当前有最新版本，是否更新新版本?");

            Intent download = shadowOf(setting).getNextStartedService();
            assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue(shadowOf(manager).getNotification(0) != null);
            TestSupport.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("下载完成", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
            File file = new File(Environment.getExternalStorageDirectory(), "minotia.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            publish("1.0", null);
        }
    }

    /** The operator publishes a version, with its APK when given. */
    private static void publish(String version, byte[] apk) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.URL_WEBSITE + "/operator/version/" + version).openConnection();
        connection.setRequestMethod("POST");
        if (apk != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
            try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.writeBytes("--b0undary\r\nContent-Disposition: form-data; name=\"apk\"; filename=\"app.apk\"\r\n\r\n");
                out.write(apk);
                out.writeBytes("\r\n--b0undary--\r\n");
            }
        }
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
