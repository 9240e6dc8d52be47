/*
 * Tests publishing an article and who may publish which type. The first test walks from the
 * Information tab's add item through the type chooser to the publish screen, styles text, and
 * inserts a shot photo and a picked picture. Publishing fails once without a session, then
 * succeeds, and the article read back from the server must have both local images replaced by
 * server paths under its id. The second test checks the permission gate: a TYPE_C user is refused
 * with a dialog, a user with no operator-given type may publish TOP100 but is refused from the CEO
 * list, and a TYPE_A user starts a CEO article from that list.
 */
package com.minotia.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.PublishArticleActivity;
import com.minotia.fragment.InfomationFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

import static com.minotia.TestSupport.*;
import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PublishArticleTest {

    /**
     * The refusal message that confirm expects to find in the dialog.
     */
    private static final String NO_PERMISSION = "当前处于非企业用户，可参考用户须知获取权限!";
    /**
     * The bytes that shoot hands over as the photo's content.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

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
        // Choosing a type closes the chooser and starts the publish screen for that type.
        assertTrue(chooser.isFinishing());
        Activity publish = TestSupport.follow(chooser);
        assertEquals("TOP100", text(publish, R.id.titleTv));
        type(publish, R.id.articleTitleEditText, "pub " + account);
        // The bold button shows its marker icon and tags the style layout with bold.
        tap(publish.findViewById(R.id.textBoldBtn));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.textBoldIv).getVisibility());
        assertEquals("bold", publish.findViewById(R.id.textStyleLayout).getTag());

        ImageView insert = publish.findViewById(R.id.insertImageBtn);
        tap(insert);
        // Once the photo is shot, the insert button turns back to its normal icon.
        File photo = shoot(publish, PNG);
        assertEquals(R.drawable.edittool_icon_img_nor, shadowOf(insert.getDrawable()).getCreatedFromResId());

        File picture = photo("picture");
        tap(insert);
        // The image dialog's second choice picks from the album, so the started intent is
        // ACTION_PICK.
        tapInDialog(R.id.btn2);
        assertEquals(Intent.ACTION_PICK, pick(publish, picture).getAction());
        assertEquals(R.drawable.edittool_icon_img_nor, shadowOf(insert.getDrawable()).getCreatedFromResId());

        // The editor's script does not run here: the html is what it reports after the inserts.
        ((RichEditor) publish.findViewById(R.id.mEditor)).setHtml("<b>bold</b><img src=\"file:///" + photo.getPath()
                + "\" alt=\"image\"><img src=\"file:///" + picture.getPath() + "\" alt=\"image\">");
        OkHttpUtils.getInstance().clearCookie(); // refused without a session: the failure is shown
        // Without a session the publish is refused and an AlertDialog shows the failure. After
        // signing in again, the same screen publishes.
        tap(publish.findViewById(R.id.publishBtn));
        TestSupport.await(() -> dialog() instanceof AlertDialog);
        confirm("文章发表失败!");
        TestSupport.signIn(account);
        tap(publish.findViewById(R.id.publishBtn));
        leaveSuccessDialog(publish, "发表成功!");

        JSONObject article = newest();
        assertEquals("pub " + account, article.getString("title"));
        String content = article.getString("content");
        // The server stores the images under a path built from the type and the new article's id.
        String images = "/image/web/images/article/TOP100." + article.getLong("id") + "/";
        assertTrue(content, content.startsWith("<b>bold</b>"));
        // Split with limit -1 keeps trailing empty pieces, so two image paths give 3 pieces. No
        // file: URL may remain.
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
        // A TYPE_C user gets the refusal dialog, and no screen starts.
        assertNull(shadowOf(main).getNextStartedActivity());

        TestSupport.reset();
        main = TestSupport.startLoggedIn(TestSupport.newUser("typeb"));
        add(main);
        Activity chooser = TestSupport.follow(main);
        tap(chooser.findViewById(R.id.top100TypeTv));
        // This user may choose TOP100, which the chooser passes on as the ResourceType extra, but
        // adding from the CEO list is refused.
        assertEquals("TOP100", shadowOf(chooser).getNextStartedActivity().getStringExtra("com.minotia.ResourceType"));
        add(ceoList(main));
        confirm(NO_PERMISSION);

        TestSupport.reset();
        String a = TestSupport.newUser("typea");
        TestSupport.operator("permission/" + a + "/TYPE_A");
        Activity ceo = ceoList(TestSupport.startLoggedIn(a));
        // For a TYPE_A user, adding from the CEO list skips the chooser and starts the publish
        // screen with CEO as its type.
        add(ceo);
        Intent publish = shadowOf(ceo).getNextStartedActivity();
        assertEquals(PublishArticleActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("CEO", publish.getStringExtra("com.minotia.ResourceType"));
    }

    /** Taps the add item of the Information tab's menu. */
    private static void add(Activity main) {
        // The fragment's menu handler is called directly with a fake item carrying the add id, as
        // a tap on the menu would.
        fragment(main, InfomationFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
    }
}
