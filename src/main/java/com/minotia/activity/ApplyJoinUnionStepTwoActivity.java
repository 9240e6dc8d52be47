/*
 * Second step of the join application. It collects the company name, address, description and one
 * business licence photo, adds them to the Company passed from step one and uploads both photos
 * with it. initData reads that Company and seeds the same one-slot photo grid as step one, which
 * addImage, removeImage and the picker callbacks edit. Tapping upload runs isVerify, checks that a
 * photo was chosen, then apply compresses the photos and sends the request. On success it saves a
 * flag, posts an event that closes step one and builds a success dialog whose back action closes
 * this screen.
 */
package com.minotia.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;
import com.minotia.dialog.CustomSuccessDialog;
import com.minotia.event.SubmitApplicationAccessEvent;
import com.minotia.log.MyLog;
import com.minotia.util.FileUtils;
import com.minotia.util.RealPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ApplyJoinUnionStepTwoActivity extends CustomPictureActivity  {

    @Bind(R.id.companyNameEditText)
    EditText companyNameEditText;
    @Bind(R.id.companyAddressEditText)
    EditText companyAddressEditText;
    @Bind(R.id.companyDescriptionEditText)
    EditText companyDescriptionEditText;
    @Bind(R.id.gridView)
    GridView gridView;

    /**
     * Trimmed inputs filled by isVerify and copied into company by apply.
     */
    private String companyName, companyAddress, companyDescription;
    /**
     * After initData it holds exactly one item: the add placeholder or a single licence photo,
     * since inserts past IMAGE_LIMIT_COUNT drop the last entry.
     */
    private List<ImageItem> imageList;
    private CustomAdapter<ImageItem> imageAdapter;

    private static final int IMAGE_LIMIT_COUNT = 1;

    /**
     * Carries step one's fields; apply adds this step's fields to the same object before upload.
     */
    private Company company;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_apply_join_union_step_two, true);
        setToolbarTitle(getString(R.string.personal_join_union_edit_message));
    }

    @Override
    protected void initData() {
        super.initData();

        // Reads the Company that step one put under "com.minotia.company". It carries the legal
        // person, contact details and identity photo path.
        company = (Company) getIntent().getExtras().getSerializable("com.minotia.company");
        // finish only schedules the close, so the setup below still runs when the extra is
        // missing.
        if (company == null)
            finish();

        imageList = new ArrayList<>();
        // Seeds the placeholder and, through updateGridView, the first adapter that the click
        // listener reads.
        addImage(new ImageItem(R.drawable.ic_add_image));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ImageItem image = imageAdapter.getItem(position);
                // Only the placeholder opens the picker, asking for the free slots: with just the
                // placeholder present, 1 - 1 + 1 = 1.
                if (image != null && image.imageRes > 0)
                    onChoosePicture(IMAGE_LIMIT_COUNT - imageAdapter.getCount() + 1);
            }
        });
    }

    private void removeImage(ImageItem imageItem) {

        if (imageItem != null) {
            // Once the only photo is removed the list is empty, so the placeholder goes back in:
            // [photo] becomes [] and then [placeholder].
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
                // Inserts before the trailing placeholder, then drops the last entry past the
                // limit: [placeholder] plus a photo becomes [photo, placeholder], then [photo].
                imageList.add(imageList.size() - 1, imageItem);
                if (imageList.size() > IMAGE_LIMIT_COUNT)
                    imageList.remove(imageList.size() - 1);
            }

            updateGridView();
        }
    }

    private void updateGridView() {

        // A new adapter over the same list is set on every call, so the grid always reflects
        // imageList.
        imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.common_image_item, imageList) {
            @Override
            public void convert(ViewHolder helper, int position, final ImageItem item) {

                // The delete icon's visibility is set in both branches because item views can be
                // reused: the placeholder hides it, a photo shows it and wires it to removeImage.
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
        // Per photo the same rule as addImage, with one redraw at the end; with limit 1 the last
        // photo in the list is the one kept.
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

        // Resolves the returned content URI to a file path; nothing is added when that comes back
        // empty.
        String filepath = RealPathUtils.getRealPathFromURI(mContext, data.getData());
        if (!TextUtils.isEmpty(filepath))
            addImage(new ImageItem(filepath));
    }

    @Override
    protected void progressCamer(String photoPath) {

        if (!TextUtils.isEmpty(photoPath))
            addImage(new ImageItem(photoPath));
    }

    @OnClick(R.id.uploadCompanyMessageBtn)
    public void uploadCompanyMessage() {

        // 上传公司信息
        if (isVerify()) {

            // An empty path at index 0 means only the placeholder is there, so no licence photo
            // was chosen.
            if (!TextUtils.isEmpty(imageList.get(0).imageUrl))
                apply();
            else
                showToast("上传的营业执照不能为空!");
        }
    }

    private boolean isVerify() {
        boolean isSuccess = false;

        companyName = companyNameEditText.getText().toString().trim();
        companyAddress = companyAddressEditText.getText().toString().trim();
        companyDescription = companyDescriptionEditText.getText().toString().trim();

        companyNameEditText.setError(null);
        companyAddressEditText.setError(null);
        companyDescriptionEditText.setError(null);

        // Checks stop at the first empty field, which gets the error text and focus; the method
        // returns true only when all three are filled.
        if (TextUtils.isEmpty(companyName)) {
            companyNameEditText.setError("公司名称不能为空!");
            companyNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(companyAddress)) {
            companyAddressEditText.setError("注册地址不能为空!");
            companyAddressEditText.requestFocus();
        } else if (TextUtils.isEmpty(companyDescription)) {
            companyDescriptionEditText.setError("公司简介不能为空!");
            companyDescriptionEditText.requestFocus();
        } else
            isSuccess = true;
        return isSuccess;
    }

    private void apply() {
        // The progress dialog stays up until the error callback or the success dialog's back
        // action hides it.
        showProgressDialog();

        company.setName(companyName);
        company.setAddress(companyAddress);
        company.setDescription(companyDescription);

        // Both photos are compressed to files before upload: the identity photo path from step one
        // and the licence path from this screen's only list item.
        File identityAttachment = FileUtils.compressUploadImage(mContext, this.company.getIdentityAttachment());
        File businessLicenseAttachment = FileUtils.compressUploadImage(mContext, imageList.get(0).imageUrl);

        // The licence file is passed before the identity file, and the request is tagged with
        // LOG_TAG.
        CustomHttpClient.applyApplicationAccess(LOG_TAG, company, businessLicenseAttachment, identityAttachment, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "apply application access error...", throwable);
                hideProgressDialog();
                showToast("提交失败!");
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "apply application access response " + response.toString());
                System.out.println("apply application access response " + response.toString());

                if (response.optBoolean("success", false)) {

                    // Records the submission locally, then tells step one through the event bus to
                    // close itself.
                    SharedPreferencesManager.saveSubmit(mContext, true);
                    postEvent(new SubmitApplicationAccessEvent(true));

                    // 等待3秒
                    SystemClock.sleep(3000);

                    // showSuccessDialog switches to the UI thread itself, so it can be called from
                    // whichever thread delivers this callback.
                    showSuccessDialog();
                }
            }
        });

    }

    private void showSuccessDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                CustomSuccessDialog dialog = new CustomSuccessDialog(ApplyJoinUnionStepTwoActivity.this, 2);
                dialog.setSuccessTv(getString(R.string.submit_success));
                // The back action hides the progress dialog left from apply and then closes this
                // screen.
                dialog.setOnBackListener(new CustomSuccessDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        hideProgressDialog();

                        finish();
                    }
                });
            }
        });
    }

    /**
     * One grid entry: a placeholder holding a drawable id in imageRes, or a photo with imageUrl
     * set and imageRes at 0. imageRes > 0 is how convert and the click handler tell them apart.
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
