package com.minotia.info;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.PublishArticleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import jp.wasabeef.richeditor.RichEditor;

import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishArticleTest {

    private static final String NO_PERMISSION = "当前处于非企业用户，可参考用户须知获取权限!";

    /** The device's image store: the one picture the album offers; files it is asked to scan get an id. */
    public static class Media extends ContentProvider {
        static String path;
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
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

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void publishBoldTextWithAPhotoAndAnAlbumPicture() throws Exception {
        String account = TestSupport.newUser("pub");
        Activity main = TestSupport.startLoggedIn(account);
        add(main);
        Activity chooser = TestSupport.follow(main);
        tap(chooser.findViewById(R.id.top100TypeTv));
        assertTrue(chooser.isFinishing());
        Activity publish = TestSupport.follow(chooser);
        assertEquals("TOP100", text(publish, R.id.titleTv));
        ((EditText) publish.findViewById(R.id.articleTitleEditText)).setText("pub " + account);
        tap(publish.findViewById(R.id.textBoldBtn));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.textBoldIv).getVisibility());
        assertEquals("bold", publish.findViewById(R.id.textStyleLayout).getTag());

        shadowOf(publish.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(publish.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        ImageView insert = publish.findViewById(R.id.insertImageBtn);
        tap(insert);
        tap(dialog().findViewById(R.id.btn1));
        ShadowActivity.IntentForResult shot = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        File photo = write(new File(Media.scanned));
        shadowOf(publish).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(R.drawable.edittool_icon_img_nor, shadowOf(insert.getDrawable()).getCreatedFromResId());

        Media.path = write(new File(publish.getCacheDir(), "album.png")).getPath();
        tap(insert);
        tap(dialog().findViewById(R.id.btn2));
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertEquals(R.drawable.edittool_icon_img_nor, shadowOf(insert.getDrawable()).getCreatedFromResId());

        // The editor's script does not run here: the html is what it reports after the inserts.
        ((RichEditor) publish.findViewById(R.id.mEditor)).setHtml("<b>bold</b><img src=\"file:///" + photo.getPath()
                + "\" alt=\"image\"><img src=\"file:///" + Media.path + "\" alt=\"image\">");
        tap(publish.findViewById(R.id.publishBtn));
        TestSupport.await(() -> dialog().findViewById(R.id.successTv) != null);
        assertEquals("发表成功!", text(dialog().findViewById(R.id.successTv).getRootView(), R.id.successTv));
        tap(dialog().findViewById(R.id.exitBtn));
        assertTrue(publish.isFinishing());

        JSONObject article = newest();
        assertEquals("pub " + account, article.getString("title"));
        String content = article.getString("content");
        String images = "/image/web/images/article/TOP100." + article.getLong("id") + "/";
        assertTrue(content, content.startsWith("<b>bold</b>"));
        assertEquals(content, 3, content.split(images, -1).length);
        assertFalse(content, content.contains("file:"));
    }

    @Test
    public void whoMayPublishWhichType() throws Exception {
        String c = TestSupport.newUser("typec");
        TestSupport.operator("permission/" + c + "/TYPE_C");
        Activity main = TestSupport.startLoggedIn(c);
        add(main);
        confirm(NO_PERMISSION);
        assertNull(shadowOf(main).getNextStartedActivity());

        TestSupport.reset();
        main = TestSupport.startLoggedIn(TestSupport.newUser("typeb"));
        add(main);
        Activity chooser = TestSupport.follow(main);
        tap(chooser.findViewById(R.id.ceoTypeTv));
        confirm(NO_PERMISSION);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        tap(chooser.findViewById(R.id.top100TypeTv));
        assertEquals("TOP100", shadowOf(chooser).getNextStartedActivity().getStringExtra("com.minotia.ResourceType"));
        add(ceoList(main));
        confirm(NO_PERMISSION);

        TestSupport.reset();
        String a = TestSupport.newUser("typea");
        TestSupport.operator("permission/" + a + "/TYPE_A");
        Activity ceo = ceoList(TestSupport.startLoggedIn(a));
        add(ceo);
        Intent publish = shadowOf(ceo).getNextStartedActivity();
        assertEquals(PublishArticleActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("CEO", publish.getStringExtra("com.minotia.ResourceType"));
    }

    private static Activity ceoList(Activity main) throws Exception {
        tap(row(main.findViewById(R.id.recyclerView), 0).findViewById(R.id.ceoBtn));
        return TestSupport.follow(main);
    }

    private static File write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return file;
    }

    /** Taps the add item of the Information tab's menu. */
    private static void add(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.minotia.fragment.InfomationFragment) {
                fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
            }
        }
    }
}
