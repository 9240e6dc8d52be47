/*
 * Robolectric tests of the profile screen for a freshly created, logged-in user, opened from the
 * Personal tab's profile row. Nickname, signature, phone and password changes go through
 * ProfileEditActivity: edit opens it from a row, and done presses its confirm item, then either
 * passes the closed screen's result back to the profile screen or checks that the screen stayed
 * open. The avatar tests choose a photo from the album or the camera, wait for a new avatar id in
 * the preferences, then fetch the upload from the server. The password test logs in directly over
 * OkHttp to see which password the server accepts.
 */
package com.minotia.account;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.minotia.TestSupport.*;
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
    }

    /**
     * The row's id decides which field the edit screen offers; the started intent is followed to
     * get that screen.
     */
    private ProfileEditActivity edit(int row) throws Exception {
        tap(profile.findViewById(row));
        return (ProfileEditActivity) TestSupport.follow(profile);
    }

    /** Presses the confirm item; when the screen closes, hands its result back as the system would. */
    private void done(ProfileEditActivity edit, boolean closes) throws Exception {
        shadowOf(edit).clickMenuItem(R.id.action_done);
        if (closes) {
            // Confirming may wait for a server answer, so the test polls until the screen is
            // finishing.
            TestSupport.await(() -> finishing(edit));
            // Matches the result to the request by the edit screen's intent, so the profile
            // screen's result handling runs and updates its rows and preferences.
            shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        } else {
            // On a refusal the screen must stay open; settling first lets any answer arrive before
            // that is checked.
            Start.settle();
            assertFalse(edit.isFinishing());
        }
    }

    private static String error(Activity activity) {
        // String.valueOf turns a missing error into "null", so the assertion reports a mismatch
        // instead of throwing.
        return String.valueOf(((EditText) activity.findViewById(R.id.commentEditText)).getError());
    }

    @Test
    public void nicknameEditRefusesATakenNameThenUpdates() throws Exception {
        assertEquals("nick" + account, text(profile, R.id.nicknameTv));
        // A second user whose nickname, "nick" followed by its account, is already taken.
        String other = TestSupport.newUser("other");
        ProfileEditActivity edit = edit(R.id.nicknameLayout);
        assertEquals("nick" + account, text(edit, R.id.commentEditText));
        // Confirming the unchanged nickname is refused before anything is sent.
        done(edit, false);
        assertEquals("您没有修改昵称!", error(edit));
        type(edit, R.id.commentEditText, "nick" + other);
        done(edit, false);
        assertEquals("用户名已存在，请重新输入!", error(edit));
        type(edit, R.id.commentEditText, "renamed" + account);
        done(edit, true);
        assertEquals("修改成功!", toast());
        assertEquals("renamed" + account, text(profile, R.id.nicknameTv));
        assertEquals("renamed" + account, SharedPreferencesManager.getNickname(profile));
    }

    @Test
    public void signatureEditCountsSixtyCharactersAndUpdates() throws Exception {
        ProfileEditActivity edit = edit(R.id.signatureLayout);
        assertEquals("0/60", text(edit, R.id.signatureTextNumber));
        // %70s pads "x" to 70 characters, so a counter of 60/60 shows that the field held only 60
        // of them.
        type(edit, R.id.signatureEditText, String.format("%70s", "x"));
        assertEquals("60/60", text(edit, R.id.signatureTextNumber));
        type(edit, R.id.signatureEditText, "a new signature");
        done(edit, true);
        assertEquals("a new signature", text(profile, R.id.signatureTv));
        assertEquals("a new signature", SharedPreferencesManager.getSignature(profile));
        // Reopening the row fills the field with the saved 15-character signature, so the counter
        // starts at 15/60.
        assertEquals("15/60", text(edit(R.id.signatureLayout), R.id.signatureTextNumber));
    }

    @Test
    public void phoneEditChecksTheMobileNumber() throws Exception {
        ProfileEditActivity edit = edit(R.id.phoneLayout);
        // "12345" is too short to be a mobile number; the refusal also clears the field.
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
        done(edit, false); // both fields empty
        assertEquals("输入密码不能为空!", toast());
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret3");
        done(edit, false);
        assertEquals("输入的密码不一致，请重新输入!", toast());
        // A mismatch clears only the confirm field, so both fields are typed again below.
        assertEquals("", text(edit, R.id.confirmPasswordEditText));
        type(edit, R.id.passwordEditText, "secret2");
        type(edit, R.id.confirmPasswordEditText, "secret2");
        done(edit, true);
        assertEquals("修改成功!", toast());
        // The raw logins check the server itself: the new password succeeds, and "secret1", the
        // new user's password, is refused with BAD_CREDENTIALS.
        assertTrue(login("secret2").contains("\"success\":true"));
        assertTrue(login("secret1").contains("BAD_CREDENTIALS"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsUploadedScaledDown() throws Exception {
        // an 800 x 800 photo of over 512 KB goes up as a JPEG of half its sides
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Random pixels from seed 1 compress poorly, so the lossless PNG of 800 × 800 pixels stays
        // large.
        Bitmap.createBitmap(new Random(1).ints(800 * 800).toArray(), 800, 800, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        // Guards the precondition: the photo must be over 512 KB for the scaling to be expected.
        assertTrue(png.size() > 512 * 1024);
        pickFromAlbum(photo(png.toByteArray()));
        try (InputStream in = new URL(API.URL_IMAGE_LOAD + uploaded()).openStream()) {
            // 400 is half of the 800-pixel side.
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void avatarFromTheCameraIsUploaded() throws Exception {
        tap(profile.findViewById(R.id.headPortraitLayout));
        // nanoTime makes the bytes unique, so the served content cannot be left over from an
        // earlier upload.
        String photo = "photo " + System.nanoTime();
        shoot(profile, photo.getBytes());
        // The camera photo comes back from the server byte for byte.
        assertEquals(photo, served(uploaded()));
    }

    @Test
    public void avatarRefusedByTheServerClosesTheProgressDialog() throws Exception {
        // With the cookies cleared the upload is refused, so the avatar id stays empty.
        OkHttpUtils.getInstance().clearCookie(); // the server's session is gone
        pickFromAlbum(photo("photo"));
        // Passes only once the latest dialog is the progress dialog and it has been closed.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof CustomProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SharedPreferencesManager.getAvatarId(profile));
    }

    /** Chooses the album and answers its picker with the photo from the media store. */
    private void pickFromAlbum(File photo) throws Exception {
        tap(profile.findViewById(R.id.headPortraitLayout));
        // btn2 is the album choice in the dialog opened by the avatar row.
        tapInDialog(R.id.btn2);
        pick(profile, photo);
    }

    /** Waits for the new avatar on the server, the progress dialog closed; returns its image path. */
    private String uploaded() throws Exception {
        // The avatar id is empty until the upload's answer has been stored.
        TestSupport.await(() -> !SharedPreferencesManager.getAvatarId(profile).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The path is built from the stored user detail id.
        return "user/userDetail." + SharedPreferencesManager.getUserDetailId(profile) + "/t";
    }

    private String login(String password) throws Exception {
        // A new client without the app's cookies logs in separately, leaving the app's session as
        // it is.
        FormBody form = new FormBody.Builder().add("j_username", account).add("j_password", password).build();
        // Returns the raw body, so the caller can look for success or an error code in it.
        return new OkHttpClient().newCall(new Request.Builder().url(API.URL_LOGIN).post(form).build()).execute().body().string();
    }
}
