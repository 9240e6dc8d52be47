/*
 * Collects the legal person's name, email, phone and one identity photo as the first step of a
 * join application, then hands them to step two as a Company. initData seeds the one-slot photo
 * grid and starts a background search for existing applications. The picker callbacks and
 * removeImage edit imageList and redraw the grid through updateGridView. Tapping next runs
 * isVerify, which fills the three string fields, then refuses to continue while a matching
 * application is pending and requires a chosen photo. The screen closes itself when step two posts
 * a successful submission event.
 */
package com.minotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.Company;
import com.minotia.event.SubmitApplicationAccessEvent;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;
import com.minotia.util.RealPathUtils;
import com.minotia.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyJoinUnionStepOneActivity extends CustomPictureActivity {

    @Bind(R.id.legalPersonEditText)
    EditText legalPersonEditText;
    @Bind(R.id.emailEditText)
    EditText emailEditText;
    @Bind(R.id.phoneEditText)
    EditText phoneEditText;
    @Bind(R.id.gridView)
    GridView gridView;

    /**
     * Trimmed copies of the three inputs, refreshed by isVerify on every tap and read again when
     * the Company is built.
     */
    private String legalPerson, email, phone;
    /**
     * After initData it always holds exactly one item: the add placeholder or a single chosen
     * photo, because every insert past IMAGE_LIMIT_COUNT drops the last entry.
     */
    private List<ImageItem> imageList;
    /**
     * Replaced by every updateGridView call; the grid click listener reads whichever instance is
     * current.
     */
    private CustomAdapter<ImageItem> imageAdapter;

    private static final int IMAGE_LIMIT_COUNT = 1;

    /**
     * Existing applications from the server. It stays null until the search succeeds with a
     * non-empty body, and while null nextStep skips the pending check.
     */
    private ArrayList<ApplicationAccess> applicationAccesses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The options enable event-bus support, which onEventMainThread relies on to hear from
        // step two.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_apply_join_union_step_one, true);
        setToolbarTitle(getString(R.string.personal_join_union_edit_message));
    }

    @Override
    protected void initData() {
        super.initData();

        imageList = new ArrayList<>();
        // Seeds the placeholder and, through updateGridView, creates the first adapter that the
        // click listener below reads.
        addImage(new ImageItem(R.drawable.ic_add_image));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageItem image = imageAdapter.getItem(position);
                // Only the placeholder (imageRes > 0) opens the picker. The count passed is the
                // free slots, with the placeholder counted by getCount: for a grid holding just
                // the placeholder that is 1 - 1 + 1 = 1.
                if (image != null && image.imageRes > 0)
                    onChoosePicture(IMAGE_LIMIT_COUNT - imageAdapter.getCount() + 1);
            }
        });

        // Runs while the user types; its result is only consulted when next is tapped.
        loadApplicationAccessMessage();
    }

    private void loadApplicationAccessMessage() {
        CustomHttpClient.searchAllApplicationAccess(LOG_TAG, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search all application access error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search all application access response " + response.toString());
                System.out.println("search application access response " + response.toString());
                // A response without success true, or with an empty body, leaves
                // applicationAccesses as it was; errors are only logged.
                if (response.optBoolean("success", false)) {
                    JSONArray jsonArray = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(jsonArray))
                        applicationAccesses = ApplicationAccess.decoding(jsonArray);
                }
            }
        });
    }

    /**
     * Removes a photo and, once the list is empty, puts the placeholder back through addImage, so
     * [photo] becomes [] and then [placeholder]. The grid is redrawn even when the item was not in
     * the list.
     */
    private void removeImage(ImageItem imageItem) {

        if (imageItem != null) {
            if (imageList.remove(imageItem)) {
                if (imageList.size() == 0)
                    addImage(new ImageItem(R.drawable.ic_add_image));
            }
            updateGridView();
        }
    }

    private void addImage(ImageItem imageItem) {

        if (imageItem != null) {

            if (imageList.isEmpty())
                imageList.add(imageItem);
            else {
                // New items go just before the last entry, the placeholder, and the last entry is
                // dropped once size passes the limit. With limit 1: [placeholder] plus a photo
                // becomes [photo, placeholder], then [photo].
                imageList.add(imageList.size() - 1, imageItem);
                if (imageList.size() > IMAGE_LIMIT_COUNT)
                    imageList.remove(imageList.size() - 1);
            }

            updateGridView();
        }
    }

    private void updateGridView() {

        // A fresh adapter over the same list is built and set on each call, so the grid redraws
        // from imageList as it now stands.
        imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.common_image_item, imageList) {
            @Override
            public void convert(ViewHolder helper, int position, final ImageItem item) {

                // Both branches set the delete icon's visibility because item views can be reused:
                // the placeholder hides it, a photo shows it and binds it to removeImage for that
                // item.
                if (item.imageRes > 0) {

                    mImageLoader.loadImage(mContext, item.imageRes, helper.getImageView(R.id.image));

                    helper.setVisibility(R.id.delete_image, View.GONE);
                } else if (!TextUtils.isEmpty(item.imageUrl)) {

                    mImageLoader.loadImage(item.imageUrl, helper.getImageView(R.id.image), true);

                    View deleteIcon = helper.getView(R.id.delete_image);
                    deleteIcon.setVisibility(View.VISIBLE);
                    deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            removeImage(item);
                        }
                    });
                }
            }
        };

        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void progressAlbum(List<String> photos) {
        // Same insertion rule as addImage, applied per photo with one redraw at the end. With
        // limit 1 each photo pushes out the one before: [placeholder], then A gives [A], then B
        // gives [B, A] and finally [B].
        if (!photos.isEmpty()) {
            for (String photoUrl : photos) {
                if (imageList.isEmpty())
                    imageList.add(new ImageItem(photoUrl));
                else {
                    imageList.add(imageList.size() - 1, new ImageItem(photoUrl));
                    if (imageList.size() > IMAGE_LIMIT_COUNT)
                        imageList.remove(imageList.size() - 1);
                }
            }
            updateGridView();
        }
    }

    @Override
    protected void progressAlbum(Intent data) {

        // Turns the returned content URI into a file path; an empty result adds nothing.
        String filepath = RealPathUtils.getRealPathFromURI(mContext, data.getData());
        if (!TextUtils.isEmpty(filepath))
            addImage(new ImageItem(filepath));
    }

    @Override
    protected void progressCamer(String photoPath) {

        if (!TextUtils.isEmpty(photoPath))
            addImage(new ImageItem(photoPath));
    }

    @OnClick(R.id.nextStepBtn)
    public void nextStep() {

        // 下一步
        if (isVerify()) {

            // Stops a second application while one for the same legal person is still pending. The
            // entered name is compared after trimming, the same way isVerify reads it.
            if (applicationAccesses != null && applicationAccesses.size() > 0) {
                String enteredLegalPerson = this.legalPersonEditText.getText().toString().trim();

                for (ApplicationAccess access : applicationAccesses) {
                    String approve = access.getApprove();
                    Company company = access.getCompany();
                    if (company != null) {
                        String legalPerson = company.getLegalPerson();

                        if (legalPerson.equals(enteredLegalPerson) && approve.equals("APPROVING")) {
                            showToast("当前法人公司资料审批中,请等候!");
                            return;
                        }
                    }
                }
            }

            // Index 0 is the placeholder, which has no path, unless a photo was chosen; this
            // catches a missing identity photo.
            if (!TextUtils.isEmpty(imageList.get(0).imageUrl)) {
                Company company = new Company();
                // legalPerson here is the field set by isVerify, because the loop's local of the
                // same name is out of scope.
                company.setLegalPerson(legalPerson);
                company.setEmail(email);
                company.setPhone(phone);
                company.setIdentityAttachment(imageList.get(0).imageUrl);
                company.setId(null);

                // Step two reads this Company back as a Serializable extra and adds the company
                // details and business licence to it.
                IntentBuilder.startApplyJoinUnionStepTwoActivity(ApplyJoinUnionStepOneActivity.this, company);
            } else
                showToast("上传的身份证不能为空!");
        }
    }

    private boolean isVerify() {
        boolean isSuccess = false;

        this.legalPerson = legalPersonEditText.getText().toString().trim();
        this.email = emailEditText.getText().toString().trim();
        this.phone = phoneEditText.getText().toString().trim();

        // Errors from the previous tap are cleared first, so only the current failure shows.
        legalPersonEditText.setError(null);
        emailEditText.setError(null);
        phoneEditText.setError(null);

        // Checks run in field order and stop at the first failure, which gets the error text and
        // focus. The method returns true only when all five pass.
        if (TextUtils.isEmpty(legalPerson)) {
            legalPersonEditText.setError("法人姓名不能为空!");
            legalPersonEditText.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            emailEditText.setError("邮箱不能为空!");
            emailEditText.requestFocus();
        } else if (!StringUtils.isEmail(email)) {
            emailEditText.setError("邮箱格式错误!");
            emailEditText.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            phoneEditText.setError("号码不能为空!");
            phoneEditText.requestFocus();
        } else if (!StringUtils.isMobileNumber(phone)) {
            phoneEditText.setError("号码格式错误!");
            phoneEditText.requestFocus();
        } else
            isSuccess = true;

        return isSuccess;
    }

    @Subscribe
    public void onEventMainThread(SubmitApplicationAccessEvent event) {

        // Step two posts this after a successful submission; finishing here means the user does
        // not land back on step one.
        if (event != null && event.submitSuccess)
            finish();
    }

    @Override
    public void onDestroy() {
        // Cancels requests tagged with LOG_TAG, such as the search from initData, before the
        // activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

    /**
     * One grid entry: either the add placeholder (imageRes holds a drawable id) or a chosen photo
     * (imageUrl set, imageRes left at 0). convert and the click handlers tell them apart by
     * imageRes > 0; date is set only for placeholders.
     */
    class ImageItem {
        public Date date;
        public int imageRes;
        public String imageUrl;

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
            this.date = new Date();
        }

        public ImageItem(String imageUrl) {
            super();
            this.imageUrl = imageUrl;
        }
    }
}
