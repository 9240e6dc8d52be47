package com.minotia.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.MainActivity;
import com.minotia.activity.ProfileActivity;
import com.minotia.activity.ProfileEditActivity;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.dialog.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import static com.minotia.account.AccountSupport.finishing;
import static com.minotia.account.AccountSupport.mobile;
import static com.minotia.account.AccountSupport.personalTab;
import static com.minotia.account.AccountSupport.tap;
import static com.minotia.account.AccountSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private String account;
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        account = TestSupport.newUser("prof");
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(account);
        tap(personalTab(main).findViewById(R.id.profileLayout));
        profile = (ProfileActivity) TestSupport.follow(main);
    }

    private String shown(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Taps a profile row, returns the edit screen it opens. */
    private ProfileEditActivity edit(int row) throws Exception {
        tap(profile.findViewById(row));
        return (ProfileEditActivity) TestSupport.follow(profile);
    }

    /** Presses the edit screen's confirm item; once it closes, hands its result back as the system would. */
    private void done(ProfileEditActivity edit, boolean closes) throws Exception {
        shadowOf(edit).clickMenuItem(R.id.action_done);
        if (closes) {
            TestSupport.await(() -> finishing(edit));
            ShadowActivity result = shadowOf(edit);
            shadowOf(profile).receiveResult(edit.getIntent(), result.getResultCode(), result.getResultIntent());
        } else {
            com.minotia.Start.settle();
            assertFalse(edit.isFinishing());
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void nicknameEditRefusesATakenNameThenUpdates() throws Exception {
        assertEquals("nick" + account, shown(R.id.nicknameTv));
        String other = TestSupport.newUser("other");
        ProfileEditActivity edit = edit(R.id.nicknameLayout);
        assertEquals("nick" + account, ((EditText) edit.findViewById(R.id.commentEditText)).getText().toString());
        done(edit, false);
        assertEquals("您没有修改昵称!", error(edit, R.id.commentEditText));
        type(edit, R.id.commentEditText, "nick" + other);
        done(edit, false);
        assertEquals("用户名已存在，请重新输入!", error(edit, R.id.commentEditText));
        type(edit, R.id.commentEditText, "renamed" + account);
        done(edit, true);
        assertEquals("修改成功!", toast());
        assertEquals("renamed" + account, shown(R.id.nicknameTv));
        assertEquals("renamed" + account, SharedPreferencesManager.getNickcame(profile));
    }

    @Test
    public void signatureEditCountsSixtyCharactersAndUpdates() throws Exception {
        ProfileEditActivity edit = edit(R.id.signatureLayout);
        EditText signature = edit.findViewById(R.id.signatureEditText);
        TextView counter = edit.findViewById(R.id.signatureTextNumber);
        assertEquals("0/60", counter.getText().toString());
        signature.setText("hello");
        assertEquals("5/60", counter.getText().toString());
        char[] long70 = new char[70];
        Arrays.fill(long70, 'x');
        signature.setText(new String(long70));
        assertEquals("60/60", counter.getText().toString());
        signature.setText("a new signature");
        done(edit, true);
        assertEquals("a new signature", shown(R.id.signatureTv));
        assertEquals("a new signature", SharedPreferencesManager.getSignature(profile));
    }

    @Test
    public void phoneEditChecksTheMobileNumber() throws Exception {
        ProfileEditActivity edit = edit(R.id.phoneLayout);
        type(edit, R.id.commentEditText, "12345");
        done(edit, false);
        assertEquals("号码格式错误!", error(edit, R.id.commentEditText));
        assertEquals("", ((EditText) edit.findViewById(R.id.commentEditText)).getText().toString());
        String phone = mobile();
        type(edit, R.id.commentEditText, phone);
        done(edit, true);
        assertEquals(phone, shown(R.id.phoneTv));
        assertEquals(phone, SharedPreferencesManager.getPhone(profile));
    }

    @Test
    public void passwordChangeNeedsTwoEqualFields() throws Exception {
        ProfileEditActivity edit = edit(R.id.passwordLayout);
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret3");
        done(edit, false);
        assertEquals("输入的密码不一致，请重新输入!", toast());
        assertEquals("", ((EditText) edit.findViewById(R.id.confirmPasswordEditText)).getText().toString());
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret2");
        done(edit, true);
        assertEquals("修改成功!", toast());
        assertTrue(new String(post(API.URL_LOGIN, "j_username=" + account + "&j_password=secret2")).contains("\"success\":true"));
        assertTrue(new String(post(API.URL_LOGIN, "j_username=" + account + "&j_password=secret1")).contains("BAD_CREDENTIALS"));
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShownAnew() throws Exception {
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(profile.findViewById(R.id.headPortraitLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        byte[] photo = photo(new File(profile.getCacheDir(), "album.jpg"));
        Album.path = profile.getCacheDir() + "/album.jpg";
        Robolectric.setupContentProvider(Album.class, "media");
        Intent picked = new Intent().setData(Album.URI);
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        assertUploaded(photo);
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(camera, filter);
        Robolectric.setupContentProvider(Album.class, "media");
        tap(profile.findViewById(R.id.headPortraitLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Album.URI, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        byte[] photo = photo(new File(Album.path)); // the camera writes the photo
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertUploaded(photo);
    }

    @Test
    public void avatarUploadRefusedByTheServerClosesTheProgressDialog() throws Exception {
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(profile.findViewById(R.id.headPortraitLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        photo(new File(profile.getCacheDir(), "album.jpg"));
        Album.path = profile.getCacheDir() + "/album.jpg";
        Robolectric.setupContentProvider(Album.class, "media");
        OkHttpUtils.getInstance().clearCookie(); // the server's session is gone
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Album.URI));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SharedPreferencesManager.getAvatarId(profile));
    }

    private void assertUploaded(byte[] photo) throws Exception {
        TestSupport.await(() -> !SharedPreferencesManager.getAvatarId(profile).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long id = SharedPreferencesManager.getUserDetailId(profile);
        try (InputStream in = new URL(API.URL_WEBSITE_IMAGE + "/image/web/images/user/userDetail." + id + "/t").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    private static byte[] photo(File file) throws Exception {
        byte[] bytes = ("\u00ff\u00d8photo " + file.getName() + System.nanoTime()).getBytes("ISO-8859-1");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return bytes;
    }

    private static byte[] post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The device's media store: it holds one photo, the file the test wrote or the last file scanned. */
    public static class Album extends ContentProvider {
        static final Uri URI = Uri.parse("content://media/external/images/media/7");
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg; // MediaStore.scanFile: the file path
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
