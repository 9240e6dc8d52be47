/*
 * Covers the union feed: the types grid and paged information, an information opening its company,
 * a type's company list with calling, publishing for a passed company, and the union button for
 * guests and plain users. feedOf prepares a permitted user with a passed type-1 company and one
 * information. Since the server may already hold rows, held counts them through the app's paged
 * calls. The tests then top each list up to a known multiple of ten before scrolling to its end.
 */
package com.minotia.union;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ChooseCompanyActivity;
import com.minotia.activity.CompanyDetailActivity;
import com.minotia.activity.CompanyListActivity;
import com.minotia.activity.EnterpriseInformationDetailActivity;
import com.minotia.activity.JoinUnionActivity;
import com.minotia.activity.UnionActivity;
import com.minotia.activity.UnionPublishActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Image;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnionFeedTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** A user of permission A with a passed company of type 1 and one published information; the feed. */
    private Activity feedOf(String account, String company, String title) throws Exception {
        TestSupport.operator("permission/" + account + "/TYPE_A");
        Activity main = TestSupport.startLoggedIn(account);
        long id = UnionSupport.apply("legal" + account, company, null, null);
        // Passes the application as type 1, the type listed in the grid's first cell.
        TestSupport.operator("approve/" + account + "/PASS/1");
        TestSupport.publishInformation(id, title, "<p>news of " + company + "</p>");
        tap(main.findViewById(R.id.unionBtn));
        return TestSupport.follow(main);
    }

    /** How many rows the server holds now for a paged list, counted a page at a time through the app's call. */
    private static int held(BiConsumer<Integer, JSONObjectCallback> page) throws Exception {
        int held = 0;
        // Fetches pages of 10 until one comes back short: 23 rows read as 10, 10, 3 give 23, and
        // 20 rows read as 10, 10, 0 give 20.
        for (int n = 10; n == 10; held += n) {
            // The offset is copied into an effectively final local so the lambda may use it.
            int offset = held;
            n = TestSupport.call(cb -> page.accept(offset, cb)).getJSONArray("body").length();
        }
        return held;
    }

    /** Scrolls to the end until the list holds all rows, then once more, which asks for the (empty) page after them. */
    private static void scrollPastTheEnd(RecyclerView rows, int all) throws Exception {
        // Each scroll must add rows before the next one, and idling the looper lets the load
        // finish.
        while (rows.getAdapter().getItemCount() < all) {
            int shown = rows.getAdapter().getItemCount();
            rows.scrollBy(0, 100000);
            TestSupport.await(() -> rows.getAdapter().getItemCount() > shown);
            ShadowLooper.idleMainLooper();
        }
        // The final scroll asks for the page after the last; settle lets that empty answer be
        // handled.
        rows.scrollBy(0, 100000);
        Start.settle();
    }

    @Test
    public void unionFeedShowsTypesAndPagesOfInformation() throws Exception {
        String a = TestSupport.newUser("feed");
        TestSupport.operator("permission/" + a + "/TYPE_A");
        Activity main = TestSupport.startLoggedIn(a);
        long id = UnionSupport.apply("legal" + a, "Co" + a, null, null);
        TestSupport.operator("approve/" + a + "/PASS/1");
        // more than a page, so that the server holds a multiple of ten
        int held = held((offset, cb) -> CustomHttpClient.searchEnterpriseInfomation("test", offset, cb));
        // Tops the server up to a multiple of ten with at least 11 of mine: held 23 gives mine 17,
        // total 40; held 20 gives mine 20, total 40.
        int mine = 20 - held % 10;
        for (int i = 0; i < mine; i++) {
            TestSupport.publishInformation(id, i + "Title" + a, "<p>news " + i + "</p>");
        }
        tap(main.findViewById(R.id.unionBtn));
        Activity union = TestSupport.follow(main);
        assertTrue(union instanceof UnionActivity);

        GridView grid = (GridView) union.findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("互联网", text(grid.getAdapter().getView(0, null, grid), R.id.companyViewTv));
        View first = row(union, 0);
        // The last published, numbered mine-1, heads the list.
        assertEquals((mine - 1) + "Title" + a, text(first, R.id.titleTv));
        assertEquals("news " + (mine - 1), text(first, R.id.contentTv));
        assertEquals("nick" + a, text(first, R.id.nicknameTv));

        RecyclerView rows = rows(union);
        assertEquals(10, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100000);
        TestSupport.await(() -> rows.getAdapter().getItemCount() > 10);
        // Row 10, the first of page two, is still mine because mine is at least 11.
        assertEquals((mine - 11) + "Title" + a, text(row(union, 10), R.id.titleTv));
        // the empty page after the last ends loading: the rows stay, with no empty-feed message
        scrollPastTheEnd(rows, held + mine);
        assertEquals(held + mine, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, union.findViewById(R.id.noSearchMessageTv).getVisibility());
    }

    @Test
    public void informationOpensItsCompany() throws Exception {
        String a = TestSupport.newUser("info");
        Activity union = feedOf(a, "Co" + a, "Title" + a);
        tap(row(union, 0).findViewById(R.id.contentLayout));
        Activity detail = TestSupport.follow(union);
        assertTrue(detail instanceof EnterpriseInformationDetailActivity);
        assertEquals("nick" + a, text(detail, R.id.nicknameTv));

        tap(detail.findViewById(R.id.companyDetailBtn));
        TestSupport.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity company = TestSupport.follow(detail);
        assertTrue(company instanceof CompanyDetailActivity);
        assertEquals("Co" + a, text(company, R.id.companyNameTv));
        assertEquals("legal" + a, text(company, R.id.companyLegalPerson));
    }

    @Test
    public void companiesOfATypeAndCallingOne() throws Exception {
        String a = TestSupport.newUser("co");
        // passed companies of type 1 up to a multiple of ten with a's own
        String other = TestSupport.newUser("other");
        TestSupport.signIn(other);
        int held = held((offset, cb) -> CustomHttpClient.searchCompany("test", "1", offset, cb));
        // Adds 9 - held % 10 companies so that, with a's one, the type holds a multiple of ten:
        // held 14 adds 5, total 20.
        for (int n = 9 - held % 10; n > 0; n--) {
            UnionSupport.apply("legal" + n + other, "Other" + n + other, null, null);
        }
        TestSupport.operator("approve/" + other + "/PASS/1");
        Activity union = feedOf(a, "Co" + a, "Title" + a);
        GridView grid = (GridView) union.findViewById(R.id.gridView);
        grid.performItemClick(null, 0, 0);
        Activity list = TestSupport.follow(union);
        assertTrue(list instanceof CompanyListActivity);
        // the empty page after the last ends loading, with no no-company message over the rows
        scrollPastTheEnd(rows(list), held + 10 - held % 10);
        assertEquals(View.GONE, list.findViewById(R.id.noSearchMessageTv).getVisibility());

        View first = row(list, 0);
        // a's company, approved last, is row 0.
        assertEquals("Co" + a, text(first, R.id.companyNameTv));
        assertEquals("互联网", text(first, R.id.companyTypeTv));
        tap(first.findViewById(R.id.callCompanyBtn));
        // The call button opens the dialer with the number rather than placing the call.
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        tap(first);
        Activity company = TestSupport.follow(list);
        assertTrue(company instanceof CompanyDetailActivity);
        assertEquals("13800138000", text(company, R.id.companyCallNumberTv));
        tap(company.findViewById(R.id.callCompanyBtn));
        assertEquals("tel:13800138000", shadowOf(company).getNextStartedActivity().getDataString());
    }

    @Test
    public void publishingForAPassedCompany() throws Exception {
        String a = TestSupport.newUser("pub");
        Activity union = feedOf(a, "Co" + a, "Old" + a);
        // A second application still waiting must not be offered, so the chooser lists one
        // company.
        UnionSupport.apply("legal" + a, "Waiting" + a, null, null);
        union.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Activity choose = TestSupport.follow(union);
        assertTrue(choose instanceof ChooseCompanyActivity);
        assertEquals(1, rows(choose).getAdapter().getItemCount());
        View first = row(choose, 0);
        assertEquals("Co" + a, text(first, R.id.companyTv));
        tap(first);
        // Choosing finishes the chooser before the publish screen opens.
        assertTrue(choose.isFinishing());
        Activity publish = TestSupport.follow(choose);
        assertTrue(publish instanceof UnionPublishActivity);

        File photo = TestSupport.photo("photo of " + a);
        UnionSupport.pick(publish, () -> tap(publish.findViewById(R.id.insertImageBtn)), photo);
        type(publish, R.id.articleTitleEditText, "New" + a);
        // the editor's script would now hold the text and the inserted image; it does not run here
        ((RichEditor) publish.findViewById(R.id.mEditor)).setHtml("<p>body</p><img src=\"file:///" + photo.getAbsolutePath() + "\" alt=\"image\">");
        tap(publish.findViewById(R.id.publishBtn));

        leaveSuccessDialog(publish, publish.getString(R.string.publish_success));

        JSONObject info = TestSupport.call(cb -> CustomHttpClient.searchEnterpriseInfomation("test", 0, cb)).getJSONArray("body").getJSONObject(0);
        assertEquals("New" + a, info.getString("title"));
        // the app's call itself ends once the images are up and the information updated
        Image image = new Image();
        image.file = photo;
        TestSupport.publishInformation(info.getJSONObject("company").getLong("id"), "Next" + a, "<p>more</p>", image);
        // Takes the stored image path from the content of the information the app published,
        // fetched before the extra publish; group 1 is the path served reads.
        Matcher src = Pattern.compile("src=\"[^\"]*/image/web/images/(enterpriseInformation/[^\"]+)\"").matcher(info.getString("content"));
        assertTrue(info.getString("content"), src.find());
        assertEquals("photo of " + a, served(src.group(1)));
    }

    @Test
    public void unionButtonSendsGuestsToLoginAndOthersToTheirApplications() throws Exception {
        // A guest gets the login alert, and no screen starts.
        Activity guest = Start.launch();
        tap(guest.findViewById(R.id.unionBtn));
        assertEquals("当前处于访客模式或未登录，请先登录!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(guest).getNextStartedActivity());

        Activity main = TestSupport.startLoggedIn(TestSupport.newUser("plain"));
        tap(main.findViewById(R.id.unionBtn));
        // A new signed-in user with no application lands on the join screen.
        assertTrue(TestSupport.follow(main) instanceof JoinUnionActivity);
    }
}
