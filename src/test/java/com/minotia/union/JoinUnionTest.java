/*
 * Covers joining the union: the list of my applications with its passed count and each row's
 * state, the two-step application with identity and licence photos, step one's field checks, and
 * editing an application. Applications are made and judged through UnionSupport.apply and
 * TestSupport.operator, and uploaded photos are read back with served. Each submission is tried
 * first with the session cookie cleared, to see the failure path, and then again after signing in.
 */
package com.minotia.union;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.ApplyJoinUnionEditStepOneActivity;
import com.minotia.activity.ApplyJoinUnionEditStepTwoActivity;
import com.minotia.activity.ApplyJoinUnionStepOneActivity;
import com.minotia.activity.ApplyJoinUnionStepTwoActivity;
import com.minotia.activity.JoinUnionActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;
import com.minotia.dialog.CustomProgressDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static com.minotia.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JoinUnionTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** My applications, reached from the Personal tab. */
    private static Activity applications(Activity main) throws Exception {
        // Taps the Personal tab, then its join-union entry; follow returns the screen that
        // started.
        tap(main.findViewById(R.id.personalBtn));
        tap(main.findViewById(R.id.joinUnionBtn));
        return TestSupport.follow(main);
    }

    /** Waits until the first tile of the grid shows an image that can be deleted (not the add tile). */
    private static View loadedTile(GridView grid) throws Exception {
        // A tile is ready once its delete mark shows, which the add tile hides; the photo loads
        // asynchronously, so the test waits.
        TestSupport.await(() -> grid.getChildAt(0) != null && grid.getChildAt(0).findViewById(R.id.delete_image).getVisibility() == View.VISIBLE);
        return grid.getChildAt(0);
    }

    @Test
    public void myApplicationsShowThePassedCountAndEachState() throws Exception {
        String b = TestSupport.newUser("mine");
        Activity main = TestSupport.startLoggedIn(b);
        // Each operator call follows the apply it judges, leaving P passed, N not passed and W
        // waiting.
        UnionSupport.apply("P" + b, "Pass" + b, null, null);
        TestSupport.operator("approve/" + b + "/PASS");
        UnionSupport.apply("N" + b, "Fail" + b, null, null);
        TestSupport.operator("approve/" + b + "/NOT_PASS");
        UnionSupport.apply("W" + b, "Wait" + b, null, null);

        Activity join = applications(main);
        assertTrue(join instanceof JoinUnionActivity);
        // One of the three has passed, so the count string is formatted with 1.
        assertEquals(join.getString(R.string.personal_join_union_pass_company, "1"), text(join, R.id.passCompanyNumberTv));
        assertTrue(join.findViewById(R.id.passCompanyNumberTv).isShown());
        // The join call to action stays hidden for a user who already has applications.
        assertEquals(View.GONE, join.findViewById(R.id.unionLayout).getVisibility());
        // Rows run Wait, Fail, Pass, the reverse of applying; each triple is company prefix,
        // legal-person prefix and state text.
        String[][] expected = {{"Wait", "W", "审批中"}, {"Fail", "N", "不通过"}, {"Pass", "P", "通过"}};
        for (int i = 0; i < expected.length; i++) {
            View row = row(join, i);
            assertEquals(expected[i][0] + b, text(row, R.id.companyNameTv));
            assertEquals(expected[i][1] + b, text(row, R.id.applyUserTv));
            assertEquals(expected[i][2], text(row, R.id.approveTv));
            // None is paid, so every row shows 未支付.
            assertEquals("未支付", text(row, R.id.alreadyPayTv));
        }

        // passed meanwhile: pulled, the row and the passed count both change
        TestSupport.operator("approve/" + b + "/PASS");
        // A pull reloads both the rows and the passed count, which becomes 2.
        pull(join.findViewById(R.id.recyclerView));
        TestSupport.await(() -> text(row(join, 0), R.id.approveTv).equals("通过")
                && text(join, R.id.passCompanyNumberTv).equals(join.getString(R.string.personal_join_union_pass_company, "2")));
    }

    @Test
    public void applyingInTwoStepsUploadsBothPhotosAndReloadsTheList() throws Exception {
        String b = TestSupport.newUser("apply");
        Activity main = TestSupport.startLoggedIn(b);
        tap(main.findViewById(R.id.unionBtn));
        Activity join = TestSupport.follow(main);
        // A new user with no application sees the join call to action.
        assertEquals(View.VISIBLE, join.findViewById(R.id.unionLayout).getVisibility());
        tap(join.findViewById(R.id.joinUnionBtn));
        Activity one = TestSupport.follow(join);
        assertTrue(one instanceof ApplyJoinUnionStepOneActivity);

        type(one, R.id.legalPersonEditText, "L" + b);
        type(one, R.id.emailEditText, "boss@example.com");
        type(one, R.id.phoneEditText, "13800138000");
        GridView identityGrid = (GridView) one.findViewById(R.id.gridView);
        // pick taps the identity grid's first tile and answers the album with one photo.
        UnionSupport.pick(one, () -> UnionSupport.tapTile(identityGrid, 0), TestSupport.photo("identity of " + b));
        tap(one.findViewById(R.id.nextStepBtn));
        Activity two = TestSupport.follow(one);
        assertTrue(two instanceof ApplyJoinUnionStepTwoActivity);

        type(two, R.id.companyNameEditText, "Co" + b);
        type(two, R.id.companyAddressEditText, "Street 1");
        type(two, R.id.companyDescriptionEditText, "We make things");
        GridView licenceGrid = (GridView) two.findViewById(R.id.gridView);
        UnionSupport.pick(two, () -> UnionSupport.tapTile(licenceGrid, 0), TestSupport.photo("licence of " + b));
        OkHttpUtils.getInstance().clearCookie(); // refused without a session: the progress dialog closes
        tap(two.findViewById(R.id.uploadCompanyMessageBtn));
        // Waits until the progress dialog has closed, then for the failure toast.
        TestSupport.await(() -> dialog() instanceof CustomProgressDialog && !dialog().isShowing());
        TestSupport.await(() -> "提交失败!".equals(toast()));
        TestSupport.signIn(b);
        tap(two.findViewById(R.id.uploadCompanyMessageBtn));
        // Leaving the success dialog also finishes step one, so the whole flow closes.
        leaveSuccessDialog(two, two.getString(R.string.submit_success));
        assertTrue(one.isFinishing());

        // The join screen reloads on return and holds the one waiting application, which hides
        // unionLayout.
        TestSupport.await(() -> rows(join).getAdapter().getItemCount() == 1);
        assertEquals("Co" + b, text(row(join, 0), R.id.companyNameTv));
        assertEquals("审批中", text(row(join, 0), R.id.approveTv));
        assertEquals(View.GONE, join.findViewById(R.id.unionLayout).getVisibility());
        // Reads the record back through the app's own client; offset 0 is the first page.
        JSONObject company = TestSupport.call(cb -> CustomHttpClient.searchApplicationAccess("test", 0, cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("company");
        assertEquals("L" + b, company.getString("legalPerson"));
        // Both photos are stored under the new company's id and must read back as the ones picked.
        assertEquals("identity of " + b, served("company/identity." + company.getLong("id") + "/t"));
        assertEquals("licence of " + b, served("company/businessLicense." + company.getLong("id") + "/t"));
    }

    @Test
    public void stepOneChecksTheFieldsThePhotoAndALegalPersonUnderReview() throws Exception {
        String b = TestSupport.newUser("check");
        Activity main = TestSupport.startLoggedIn(b);
        // An application by L+b is already under review; the last check relies on it.
        UnionSupport.apply("L" + b, "Co" + b, null, null);
        Activity join = applications(main);
        join.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Activity one = TestSupport.follow(join);
        EditText legal = (EditText) one.findViewById(R.id.legalPersonEditText);
        EditText email = (EditText) one.findViewById(R.id.emailEditText);
        EditText phone = (EditText) one.findViewById(R.id.phoneEditText);
        View next = one.findViewById(R.id.nextStepBtn);

        // Each tap shows one error at a time, in order: legal person, email, phone, then the
        // identity photo.
        tap(next);
        assertEquals("法人姓名不能为空!", legal.getError().toString());
        // A different legal person gets past the review check so the later errors can be reached.
        legal.setText("Other" + b);
        email.setText("boss@");
        tap(next);
        assertEquals("邮箱格式错误!", email.getError().toString());
        email.setText("boss@example.com");
        phone.setText("12345");
        tap(next);
        assertEquals("号码格式错误!", phone.getError().toString());
        phone.setText("13800138000");
        tap(next);
        assertEquals("上传的身份证不能为空!", toast());
        // With the photo still missing, the reviewed legal person gives the review message instead
        // of the photo error, so that check comes first.
        legal.setText("L" + b);
        tap(next);
        assertEquals("当前法人公司资料审批中,请等候!", toast());
        // After these refusals no next screen has started.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    @Test
    public void editingKeepsTheServerIdentityAndReplacesTheLicence() throws Exception {
        String b = TestSupport.newUser("edit");
        Activity main = TestSupport.startLoggedIn(b);
        // By the later asserts, apply's first file is the licence and the second the identity.
        long id = UnionSupport.apply("L" + b, "Co" + b, TestSupport.photo("licence 1"), TestSupport.photo("identity 1"));
        Activity join = applications(main);
        tap(row(join, 0));
        Activity one = TestSupport.follow(join);
        assertTrue(one instanceof ApplyJoinUnionEditStepOneActivity);
        assertEquals("L" + b, text(one, R.id.legalPersonEditText));
        // Waits for the server's identity photo to fill the grid before going on, so step one has
        // its photo.
        loadedTile((GridView) one.findViewById(R.id.gridView));
        tap(one.findViewById(R.id.nextStepBtn));
        Activity two = TestSupport.follow(one);
        assertTrue(two instanceof ApplyJoinUnionEditStepTwoActivity);
        assertEquals("Co" + b, text(two, R.id.companyNameEditText));

        GridView grid = (GridView) two.findViewById(R.id.gridView);
        // Deleting the loaded licence turns tile 0 back into the add tile for the new pick.
        tap(loadedTile(grid).findViewById(R.id.delete_image));
        File licence = TestSupport.photo("licence 2");
        UnionSupport.pick(two, () -> UnionSupport.tapTile(grid, 0), licence);
        type(two, R.id.companyAddressEditText, "Street 2");
        OkHttpUtils.getInstance().clearCookie(); // refused without a session
        tap(two.findViewById(R.id.uploadCompanyMessageBtn));
        TestSupport.await(() -> "提交失败!".equals(toast()) && !dialog().isShowing());
        TestSupport.signIn(b);
        tap(two.findViewById(R.id.uploadCompanyMessageBtn));
        leaveSuccessDialog(two, two.getString(R.string.submit_success));
        assertTrue(one.isFinishing());

        // Only the licence is replaced; the identity keeps its server copy.
        assertEquals("licence 2", served("company/businessLicense." + id + "/t"));
        assertEquals("identity 1", served("company/identity." + id + "/t"));
        JSONObject company = TestSupport.call(cb -> CustomHttpClient.searchApplicationAccess("test", 0, cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("company");
        assertEquals("Street 2", company.getString("address"));

        // the one-photo edits without their photo change the data alone, and answer
        Company edited = new Company();
        // decoding fills the bean from the server JSON, so each edit sends the other fields
        // unchanged.
        edited.decoding(company);
        edited.setAddress("Street 3");
        // The (File) cast chooses one overload of editApplicationAccess for the null argument.
        TestSupport.call(cb -> CustomHttpClient.editApplicationAccess("test", edited, (File) null, cb));
        edited.setAddress("Street 4");
        TestSupport.call(cb -> CustomHttpClient.editApplicationAccesss("test", edited, null, cb));
        // Only the last edit, Street 4, is read back.
        assertEquals("Street 4", TestSupport.call(cb -> CustomHttpClient.searchApplicationAccess("test", 0, cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("company").getString("address"));
    }
}
