package com.minotia.account;

import android.Manifest;
import android.app.Activity;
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

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.Start;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.net.URL;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.minotia.account.AccountSupport.*;
import static org.junit.Assert.*;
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
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Album.class, "media");
    }

    private ProfileEditActivity edit(int row) throws Exception {
        tap(profile.findViewById(row));
        return (ProfileEditActivity) TestSupport.follow(profile);
    }

    /** Presses the confirm item; when the screen closes, hands its result back as the system would. */
    private void done(ProfileEditActivity edit, boolean closes) throws Exception {
        shadowOf(edit).clickMenuItem(R.id.action_done);
        if (closes) {
            TestSupport.await(() -> finishing(edit));
            shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        } else {
            Start.settle();
            assertFalse(edit.isFinishing());
        }
    }

    private static String error(Activity activity) {
        return String.valueOf(((EditText) activity.findViewById(R.id.commentEditText)).getError());
    }

    @Test
    public void nicknameEditRefusesATakenNameThenUpdates() throws Exception {
        assertEquals("nick" + account, text(profile, R.id.nicknameTv));
        String other = TestSupport.newUser("other");
        ProfileEditActivity edit = edit(R.id.nicknameLayout);
        assertEquals("nick" + account, text(edit, R.id.commentEditText));
        done(edit, false);
        assertEquals("您没有修改昵称!", error(edit));
        type(edit, R.id.commentEditText, "nick" + other);
        done(edit, false);
        assertEquals("用户名已存在，请重新输入!", error(edit));
        type(edit, R.id.commentEditText, "renamed" + account);
        done(edit, true);
        assertEquals("修改成功!", toast());
        assertEquals("renamed" + account, text(profile, R.id.nicknameTv));
        assertEquals("renamed" + account, SharedPreferencesManager.getNickcame(profile));
    }

    @Test
    public void signatureEditCountsSixtyCharactersAndUpdates() throws Exception {
        ProfileEditActivity edit = edit(R.id.signatureLayout);
        assertEquals("0/60", text(edit, R.id.signatureTextNumber));
        type(edit, R.id.signatureEditText, String.format("%70s", "x"));
        assertEquals("60/60", text(edit, R.id.signatureTextNumber));
        type(edit, R.id.signatureEditText, "a new signature");
        done(edit, true);
        assertEquals("a new signature", text(profile, R.id.signatureTv));
        assertEquals("a new signature", SharedPreferencesManager.getSignature(profile));
    }

    @Test
    public void phoneEditChecksTheMobileNumber() throws Exception {
        ProfileEditActivity edit = edit(R.id.phoneLayout);
        type(edit, R.id.commentEditText, "12345");
        done(edit, false);
        assertEquals("号码格式错误!", error(edit));
        assertEquals("", text(edit, R.id.commentEditText));
        String phone = mobile();
        type(edit, R.id.commentEditText, phone);
        done(edit, true);
        assertEquals(phone, text(profile, R.id.phoneTv));
        assertEquals(phone, SharedPreferencesManager.getPhone(profile));
    }

    @Test
    public void passwordChangeNeedsTwoEqualFields() throws Exception {
        ProfileEditActivity edit = edit(R.id.passwordLayout);
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret3");
        done(edit, false);
        assertEquals("输入的密码不一致，请重新输入!", toast());
        assertEquals("", text(edit, R.id.confirmPasswordEditText));
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret2");
        done(edit, true);
        assertEquals("修改成功!", toast());
        assertTrue(login("secret2").contains("\"success\":true"));
        assertTrue(login("secret1").contains("BAD_CREDENTIALS"));
    }

    @Test
    public void avatarFromTheAlbumIsUploadedAndShownAnew() throws Exception {
        assertUploaded(pickFromAlbum());
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(camera, filter);
        tap(profile.findViewById(R.id.headPortraitLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn1));
        ShadowActivity.IntentForResult capture = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Album.URI, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        byte[] photo = photo(); // the camera writes the file the media store scanned
        shadowOf(profile).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertUploaded(photo);
    }

    @Test
    public void avatarRefusedByTheServerClosesTheProgressDialog() throws Exception {
        OkHttpUtils.getInstance().clearCookie(); // the server's session is gone
        pickFromAlbum();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SharedPreferencesManager.getAvatarId(profile));
    }

    /** Chooses the album and answers its picker with a photo from the media store. */
    private byte[] pickFromAlbum() throws Exception {
        tap(profile.findViewById(R.id.headPortraitLayout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn2));
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        Album.path = new File(profile.getCacheDir(), "album.jpg").getPath();
        byte[] photo = photo();
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Album.URI));
        return photo;
    }

    /** The new avatar is on the server and shown under a new signature. */
    private void assertUploaded(byte[] photo) throws Exception {
        TestSupport.await(() -> !SharedPreferencesManager.getAvatarId(profile).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        long id = SharedPreferencesManager.getUserDetailId(profile);
        assertArrayEquals(photo, new URL(API.URL_WEBSITE_IMAGE + "/image/web/images/user/userDetail." + id + "/t").openStream().readAllBytes());
    }

    private static byte[] photo() throws Exception {
        byte[] bytes = ("photo " + System.nanoTime()).getBytes();
        Files.write(Paths.get(Album.path), bytes);
        return bytes;
    }

    private String login(String password) throws Exception {
        FormBody form = new FormBody.Builder().add("j_username", account).add("j_password", password).build();
        return new OkHttpClient().newCall(new Request.Builder().url(API.URL_LOGIN).post(form).build()).execute().body().string();
    }

    /** The device's media store: one photo, the file the test wrote or the file last scanned. */
    public static class Album extends ContentProvider {
        static final Uri URI = Uri.parse("content://media/external/images/media/7");
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg; // MediaStore.scanFile: the file's path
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
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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
