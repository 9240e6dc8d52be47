/*
 * Exercises the personal tab and the settings screen, both for a visitor and for a logged-in user,
 * plus the version check and its APK download. The download test first publishes a newer version
 * through the operator path under API.URL_WEBSITE. It restores version 1.0 in a finally block, so
 * later tests see no update. It builds DownloadService itself from the intent the settings screen
 * started, because Robolectric only records service starts instead of running them.
 */
package com.minotia.account;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.lannoro.lib.okhttp.OkHttpUtils;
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
import com.minotia.application.CustomApplication;
import com.minotia.service.DownloadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.minotia.TestSupport.*;
import static com.minotia.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void personalTabLoggedOutAsksForALoginAndTheSameVersionGivesTheToast() throws Exception {
        MainActivity main = (MainActivity) Start.launch();
        View personal = personalTab(main);
        assertEquals(View.VISIBLE, personal.findViewById(R.id.loginTv).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.nicknameTv).getVisibility());
        // Both join buttons need a login, so each tap must raise the same confirm dialog and then
        // start LoginActivity.
        for (int button : new int[]{R.id.joinTop100Btn, R.id.joinUnionBtn}) {
            tap(personal.findViewById(button));
            confirm("当前处于访客模式或未登录，请先登录!");
            assertEquals(LoginActivity.class.getName(), started(main));
        }
        tap(personal.findViewById(R.id.settingLayout));
        Activity setting = TestSupport.follow(main);
        // With version 1.0 published, the update marker on the personal tab stays hidden.
        assertEquals(View.GONE, personal.findViewById(R.id.versionUpdateTv).getVisibility());
        tap(setting.findViewById(R.id.versionUpdateLayout));
        // The version request runs on tap; settling lets its reply arrive before the toast is
        // read.
        Start.settle();
        assertEquals("当前已是最新版本!", toast());
        assertEquals(View.GONE, setting.findViewById(R.id.versionUpdateTv).getVisibility());
    }

    @Test
    public void personalTabButtonsOpenTheirScreensAndSettingsLogsOut() throws Exception {
        // Starts logged in, so unlike the visitor test the join buttons open their screens with no
        // confirm dialog.
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(TestSupport.newUser("logout"));
        View personal = personalTab(main);
        tap(personal.findViewById(R.id.joinTop100Btn));
        assertTrue(TestSupport.follow(main) instanceof JoinTOP100Activity);
        tap(personal.findViewById(R.id.joinUnionBtn));
        assertTrue(TestSupport.follow(main) instanceof JoinUnionActivity);
        tap(personal.findViewById(R.id.settingLayout));
        Activity setting = TestSupport.follow(main);
        assertTrue(setting instanceof SettingActivity);
        tap(setting.findViewById(R.id.logoutBtn));
        assertFalse(CustomApplication.isLogined());
        assertNull(CustomApplication.getUserDetail());
        // Concatenating account and password checks in one assertion that both stored values were
        // cleared; either one left non-empty fails it.
        assertEquals("", SharedPreferencesManager.getAccount(main) + SharedPreferencesManager.getPassword(main));
        assertFalse(SharedPreferencesManager.isLogined(main));
        // The cookie jar of the shared OkHttp client must hold no cookie for the login URL after
        // logout.
        assertTrue(OkHttpUtils.getInstance().getOkHttpClient().cookieJar().loadForRequest(HttpUrl.get(API.URL_LOGIN)).isEmpty());
        assertEquals(LoginActivity.class.getName(), started(setting));
        assertTrue(setting.isFinishing());
        // The personal view, still held from main, must switch back to the visitor layout after
        // the logout.
        assertEquals(View.VISIBLE, personal.findViewById(R.id.loginTv).getVisibility());
        assertEquals(View.GONE, personal.findViewById(R.id.nicknameTv).getVisibility());
    }

    @Test
    public void newerVersionIsMarkedThenDownloadedWithItsProgressNotification() throws Exception {
        // nanoTime makes the bytes differ per run, so a file left by an earlier run cannot pass
        // the byte comparison at the end.
        byte[] apk = ("new version " + System.nanoTime()).getBytes();
        publish("2.0", apk);
        try {
            MainActivity main = (MainActivity) Start.launch();
            View personal = personalTab(main);
            // Settling lets the version request made when the tab opens return 2.0, so the marker
            // reads "new".
            Start.settle();
            assertEquals("new", text(personal, R.id.versionUpdateTv));
            assertEquals(View.VISIBLE, personal.findViewById(R.id.versionUpdateTv).getVisibility());
            tap(personal.findViewById(R.id.settingLayout));
            Activity setting = TestSupport.follow(main);
            assertEquals("new", text(setting, R.id.versionUpdateTv));
            tap(setting.findViewById(R.id.versionUpdateLayout));
            Start.settle();
            confirm("当前有最新版本，是否更新新版本?");

            Intent download = shadowOf(setting).getNextStartedService();
            // The storage state is set to mounted before the service runs, because the file is
            // then read from external storage.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // startCommand(0, 1) passes no flags and start id 1, so the service runs the download
            // the intent asks for.
            DownloadService service = Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1).get();
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 must exist as soon as the command starts, and the same id carries
            // the finished text below.
            assertNotNull(shadowOf(manager).getNotification(0));
            // Waiting until the service stops itself keeps the file from being read while it is
            // still being written.
            TestSupport.await(() -> shadowOf(service).isStoppedBySelf());
            assertEquals("下载完成", shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
            File file = new File(Environment.getExternalStorageDirectory(), "minotia.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // Restores 1.0 with an empty body even when an assertion above failed, so other tests
            // keep seeing no newer version.
            publish("1.0", null);
        }
    }

    /** The operator publishes a version, with its APK when given. */
    private static void publish(String version, byte[] apk) throws Exception {
        // With no APK, an empty body is posted; otherwise a multipart form with one part named apk
        // holds the bytes.
        RequestBody body = apk == null ? RequestBody.create(null, new byte[0]) : new MultipartBody.Builder()
                .setType(MultipartBody.FORM).addFormDataPart("apk", "app.apk", RequestBody.create(null, apk)).build();
        Request request = new Request.Builder().url(API.URL_WEBSITE + "/operator/version/" + version).post(body).build();
        Response response = new OkHttpClient().newCall(request).execute();
        // Fails unless the status is 2xx and the JSON reply has success true; optBoolean gives
        // false when the key is absent.
        assertTrue(response.isSuccessful() && new JSONObject(response.body().string()).optBoolean("success"));
    }
}
