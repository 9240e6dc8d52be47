/*
 * Lets the user edit a join application's company address, description and one business licence
 * picture, with the company name shown but locked, and then submits the edit. initData takes the
 * ApplicationAccess from the intent, seeds the picture grid with an add placeholder, fills the
 * fields and asks the server for the stored licence and identity images, keeping their URLs in
 * imageUrls. Pictures from the album or camera go through addImage or progressAlbum into
 * imageList, and updateGridView rebinds that list to the grid. On upload, isVerify checks the
 * text, then apply compares the chosen licence path and the company's identity attachment with the
 * loaded URLs and picks one of four edit requests. A success response posts an event, saves a
 * submitted flag and builds a success dialog whose back action closes the screen.
 */
package com.minotia.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.Company;
import com.minotia.dialog.CustomSuccessDialog;
import com.minotia.event.SubmitApplicationAccessEvent;
import com.minotia.log.MyLog;
import com.minotia.util.FileUtils;
import com.minotia.util.RealPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 公司资料编辑界面
 */
public class ApplyJoinUnionEditStepTwoActivity extends CustomPictureActivity {


    /**
     * Caps imageList, counting the placeholder while it is there. With 1, adding a picture to
     * [placeholder] gives [pic, placeholder], then the trim leaves [pic].
     */
    private static final int IMAGE_LIMIT_COUNT = 1;

    @Bind(R.id.companyNameEditText)
    EditText companyNameEditText;
    @Bind(R.id.companyAddressEditText)
    EditText companyAddressEditText;
    @Bind(R.id.companyDescriptionEditText)
    EditText companyDescriptionEditText;
    @Bind(R.id.gridView)
    GridView gridView;

    /**
     * These three hold the trimmed text captured by isVerify, and apply copies them into the
     * company.
     */
    private String companyName;
    private String companyAddress;
    private String companyDescription;
    private ApplicationAccess applicationAccess;
    /**
     * The grid's contents: either the single placeholder item or the single picture currently
     * chosen or loaded.
     */
    private List<ImageItem> imageList;
    private CustomAdapter<ImageItem> imageAdapter;
    /**
     * apply compares against these loaded URLs to tell which attachments changed. A slot still ""
     * because its load never answered counts as changed whenever the compared value is not empty.
     */
    private List<String> imageUrls;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_apply_join_union_step_two, true);
        setToolbarTitle(getString(R.string.personal_join_union_edit_message));
    }

    /**
     * Reads the application passed in under "com.minotia.applicationAccess"; every later step reads
     * the company from it.
     */
    @Override
    protected void initData() {

        super.initData();
        Bundle bundle = getIntent().getExtras();
        applicationAccess = (ApplicationAccess) bundle.getSerializable("com.minotia.applicationAccess");

        // Without an application there is no company to edit, so the screen closes; the return
        // keeps the rest of setup from dereferencing null.
        if (applicationAccess == null) {
            finish();
            return;
        }

        imageList = new ArrayList<>();
        // one slot each for the loaded licence and identity URLs, whichever answer comes first
        imageUrls = new ArrayList<>(Arrays.asList("", ""));
        // The placeholder is the only item whose tap opens the picker, so the grid starts with it.
        addImage(new ImageItem(R.drawable.ic_add_image));
        initEditViews();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ImageItem item = imageAdapter.getItem(position);
                // A positive imageRes marks the placeholder; tapping an actual picture does
                // nothing here.
                if ((item != null) && item.imageRes > 0) {
                    // Passes how many more pictures may be picked: with the limit 1 and only the
                    // placeholder in the adapter, 1 - 1 + 1 = 1.
                    onChoosePicture(IMAGE_LIMIT_COUNT - imageAdapter.getCount() + 1);
                }
            }
        });
    }

    /**
     * 初始化编辑框
     */
    private void initEditViews() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                companyNameEditText.setText(applicationAccess.getCompany().getName());
                // The name stays visible but cannot be edited, yet isVerify still requires it to
                // be non-empty.
                companyNameEditText.setEnabled(false);

                companyAddressEditText.setText(applicationAccess.getCompany().getAddress());
                companyDescriptionEditText.setText(applicationAccess.getCompany().getDescription());

                // Only the first returned licence image is used. Storing it at index 0 and showing
                // it in the grid means it counts as unchanged at submit until the user replaces
                // it.
                CustomHttpClient.loadImages(LOG_TAG, "company",
                        "businessLicense." + applicationAccess.getCompany().getId(),
                        new CustomHttpClient.OnLoadImagesListener() {
                            @Override
                            public void onComplete(String[] images) {

                                if (images != null && images.length > 0) {
                                    imageUrls.set(0, images[0]);
                                    // Goes through addImage, so it replaces the placeholder; if it
                                    // arrives after the user has picked a picture, it displaces
                                    // that picture too.
                                    addImage(new ImageItem(images[0]));
                                }
                            }
                        });

                // The identity image is never shown in the grid; its URL serves only for the
                // comparison in apply.
                CustomHttpClient.loadImages(LOG_TAG, "company",
                        "identity." + applicationAccess.getCompany().getId(),
                        new CustomHttpClient.OnLoadImagesListener() {
                            @Override
                            public void onComplete(String[] images) {

                                if (images != null && images.length > 0) {
                                    // The identity URL goes to index 1. apply() reads both indices.
                                    imageUrls.set(1, images[0]);
                                }
                            }
                        });

            }
        });
    }

    /**
     * When the removed item was the last one in the list, the placeholder is added back so the
     * picker can be reached again. The grid is rebuilt either way.
     */
    private void removeImage(ImageItem item) {

        if (item != null) {

            if (imageList.remove(item) && imageList.size() == 0) {
                addImage(new ImageItem(R.drawable.ic_add_image));
            }

            updateGridView();
        }
    }

    /**
     * Each new item is inserted before the last element, which is the placeholder when present.
     * Overflow is trimmed from the end, so the placeholder goes first and after that the older
     * picture goes.
     */
    private void addImage(ImageItem item) {

        if (item != null) {
            if (imageList.isEmpty()) {
                imageList.add(item);
            } else {
                imageList.add(imageList.size() - 1, item);

                if (imageList.size() > IMAGE_LIMIT_COUNT) {
                    imageList.remove(imageList.size() - 1);
                }
            }
            updateGridView();
        }
    }

    //更新GridView View
    private void updateGridView() {

        // A new adapter is built over imageList on each change and set on the grid on the main
        // thread, since callers include network callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.common_image_item, imageList) {
                    @Override
                    public void convert(ViewHolder holder, int position, final ImageItem item) {
                        // A positive imageRes marks the placeholder; anything else is drawn from
                        // its URL or file path and can be deleted, which brings the placeholder back.
                        if (item.imageRes > 0) {
                            mImageLoader.loadImage(mContext, item.imageRes, holder.getImageView(R.id.image));
                            holder.setVisibility(R.id.delete_image, View.GONE);
                        } else if (!TextUtils.isEmpty(item.imageUrl)) {
                            mImageLoader.loadImage(item.imageUrl, holder.getImageView(R.id.image), true);
                            View deleteImage = holder.getView(R.id.delete_image);
                            deleteImage.setVisibility(View.VISIBLE);
                            deleteImage.setOnClickListener(new View.OnClickListener() {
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
        });
    }

    @Override
    protected void progressAlbum(List<String> paths) {

        if (!paths.isEmpty()) {

            for (String path : paths) {
                if (imageList.isEmpty()) {
                    imageList.add(new ImageItem(path));
                } else {
                    imageList.add(imageList.size() - 1, new ImageItem(path));

                    if (imageList.size() > IMAGE_LIMIT_COUNT) {
                        imageList.remove(imageList.size() - 1);
                    }
                }
            }

            updateGridView();
        }
    }

    @Override
    protected void progressAlbum(Intent data) {

        // Turns the returned content URI into a file path; a null or empty path adds nothing.
        String filepath = RealPathUtils.getRealPathFromURI(mContext, data.getData());

        if (!TextUtils.isEmpty(filepath)) {
            addImage(new ImageItem(filepath));
        }

    }

    @Override
    protected void progressCamer(String filepath) {

        // A null or empty camera path adds nothing, otherwise it is inserted like any picked
        // picture.
        if (!TextUtils.isEmpty(filepath)) {
            addImage(new ImageItem(filepath));
        }
    }

    @OnClick(R.id.uploadCompanyMessageBtn)
    public void uploadCompanyMessage() {

        if (isVerify()) {
            // The placeholder has no imageUrl, so with no licence picked or loaded this shows the
            // empty-licence toast instead of submitting.
            if (!imageList.isEmpty() && !TextUtils.isEmpty(imageList.get(0).imageUrl)) {
                apply();
            } else {
                showToast("上传的营业执照不能为空!");
            }
        }
    }

    /**
     * Captures the trimmed text into the fields apply reads, clears old errors, and marks and
     * focuses only the first empty field, checked in the order name, address, description. Returns
     * true only when all three are non-empty.
     */
    private boolean isVerify() {
        companyName = companyNameEditText.getText().toString().trim();
        companyAddress = companyAddressEditText.getText().toString().trim();
        companyDescription = companyDescriptionEditText.getText().toString().trim();

        boolean cancel = false;

        companyNameEditText.setError(null);
        companyAddressEditText.setError(null);
        companyDescriptionEditText.setError(null);

        if (TextUtils.isEmpty(companyName)) {
            cancel = true;
            companyNameEditText.setError("公司名称不能为空!");
            companyNameEditText.requestFocus();
        } else if (TextUtils.isEmpty(companyAddress)) {
            cancel = true;
            companyAddressEditText.setError("注册地址不能为空!");
            companyAddressEditText.requestFocus();
        } else if (TextUtils.isEmpty(companyDescription)) {
            cancel = true;
            companyDescriptionEditText.setError("公司简介不能为空!");
            companyDescriptionEditText.requestFocus();
        }

        return !cancel;
    }

    private void apply() {

        // The progress dialog stays up until an error callback or the success dialog's back action
        // hides it.
        showProgressDialog();

        // The company taken from the application gets the edited text before any request is sent.
        Company company = applicationAccess.getCompany();
        company.setName(companyName);
        company.setAddress(companyAddress);
        company.setDescription(companyDescription);

        // Both attachments are prepared before the request is chosen: identity from the company's
        // stored attachment, licence from the grid's single picture.
        File identityAttachment = FileUtils.compressUploadImage(mContext,
                applicationAccess.getCompany().getIdentityAttachment());

        File businessLicenseAttachment = FileUtils.compressUploadImage(mContext, imageList.get(0).imageUrl);

        // Exactly one of these four branches runs. Identity counts as changed when the stored
        // attachment differs from imageUrls[1], and the licence counts as changed when the grid
        // path differs from imageUrls[0]. Both changed sends both files, one changed sends just
        // that file, and neither changed sends only the text. For example, keeping the loaded
        // licence and an identity equal to the loaded URL leads to editMessage.
        if (!applicationAccess.getCompany().getIdentityAttachment().equals(imageUrls.get(1)) &&
                !imageList.get(0).imageUrl.equals(imageUrls.get(0))) {
            editMessageAndPic(company, businessLicenseAttachment, identityAttachment);
        }
        if (!applicationAccess.getCompany().getIdentityAttachment().equals(imageUrls.get(1)) &&
                imageList.get(0).imageUrl.equals(imageUrls.get(0))) {
            editMessageAndIdentity(company, identityAttachment);
        }
        if (applicationAccess.getCompany().getIdentityAttachment().equals(imageUrls.get(1)) &&
                !imageList.get(0).imageUrl.equals(imageUrls.get(0))) {
            editMessageAndLicense(company, businessLicenseAttachment);
        }
        if (applicationAccess.getCompany().getIdentityAttachment().equals(imageUrls.get(1)) &&
                imageList.get(0).imageUrl.equals(imageUrls.get(0))) {
            editMessage(company);
        }

    }

    /**
     * Sends the company with only the identity file. A missing or false "success" in the response
     * counts as not successful, so no event, flag or dialog follows.
     */
    private void editMessageAndIdentity(Company company, File identityAttachment) {
        CustomHttpClient.editApplicationAccess(LOG_TAG, company, identityAttachment,
                new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable e) {
                        // Failure logs the error, hides the progress dialog and tells the user the
                        // submit failed; nothing is retried.
                        MyLog.e(LOG_TAG, "edit application access error...", e);
                        hideProgressDialog();
                        showToast("提交失败!");
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        MyLog.e(LOG_TAG, "edit application access response " + response.toString());
                        System.out.println("edit application access response " + response.toString());
                        if (response.optBoolean("success", false)) {
                            postEvent(new SubmitApplicationAccessEvent(true));
                            SharedPreferencesManager.saveSubmit(ApplyJoinUnionEditStepTwoActivity.this, true);
                            // Blocks the calling thread for 3000 ms before the dialog is posted to
                            // the main thread.
                            SystemClock.sleep(3000);
                            showSuccessDialog();
                        }
                    }
                });
    }

    /**
     * Sends the licence file through editApplicationAccesss, a different client method from the
     * identity upload, with the same response handling.
     */
    private void editMessageAndLicense(Company company, File businessLicenseAttachment) {
        CustomHttpClient.editApplicationAccesss(LOG_TAG, company, businessLicenseAttachment,
                new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(LOG_TAG, "edit application access error...", e);
                        hideProgressDialog();
                        showToast("提交失败!");
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        MyLog.e(LOG_TAG, "edit application access response " + response.toString());
                        System.out.println("edit application access response " + response.toString());
                        if (response.optBoolean("success", false)) {
                            postEvent(new SubmitApplicationAccessEvent(true));
                            SharedPreferencesManager.saveSubmit(ApplyJoinUnionEditStepTwoActivity.this, true);
                            SystemClock.sleep(3000);
                            showSuccessDialog();
                        }
                    }
                });
    }

    /**
     * Text-only request, used when neither attachment differs from what was loaded.
     */
    private void editMessage(Company company) {
        CustomHttpClient.editApplicationAccess(LOG_TAG, company,
                new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(LOG_TAG, "edit application access error...", e);
                        hideProgressDialog();
                        showToast("提交失败!");
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        MyLog.e(LOG_TAG, "edit application access response " + response.toString());
                        System.out.println("edit application access response " + response.toString());
                        if (response.optBoolean("success", false)) {
                            postEvent(new SubmitApplicationAccessEvent(true));
                            SharedPreferencesManager.saveSubmit(ApplyJoinUnionEditStepTwoActivity.this, true);
                            SystemClock.sleep(3000);
                            showSuccessDialog();
                        }
                    }
                });
    }

    /**
     * Sends both files, licence before identity, in one request.
     */
    private void editMessageAndPic(Company company, File businessLicenseAttachment, File identityAttachment) {
        CustomHttpClient.editApplicationAccess(LOG_TAG, company, businessLicenseAttachment, identityAttachment,
                new JSONObjectCallback() {
                    @Override
                    public void onError(Throwable e) {
                        MyLog.e(LOG_TAG, "edit application access error...", e);
                        hideProgressDialog();
                        showToast("提交失败!");
                    }

                    @Override
                    public void onResponse(final JSONObject response) {
                        MyLog.e(LOG_TAG, "edit application access response " + response.toString());
                        System.out.println("edit application access response " + response.toString());
                        if (response.optBoolean("success", false)) {
                            postEvent(new SubmitApplicationAccessEvent(true));
                            SharedPreferencesManager.saveSubmit(ApplyJoinUnionEditStepTwoActivity.this, true);
                            SystemClock.sleep(3000);
                            showSuccessDialog();
                        }
                    }
                });
    }

    private void showSuccessDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is not hidden here; the dialog's back action hides it and
                // finishes the activity.
                CustomSuccessDialog successDialog = new CustomSuccessDialog(ApplyJoinUnionEditStepTwoActivity.this,
                        2);
                successDialog.setSuccessTv(getString(R.string.submit_success));
                successDialog.setOnBackListener(new CustomSuccessDialog.OnBackListener() {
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
     * A resource item is the placeholder and gets a creation date. A URL item has imageRes 0,
     * which convert and the click handler treat as a real picture.
     */
    class ImageItem {
        public Date date;
        public String imageUrl;
        public int imageRes;

        public ImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
            this.date = new Date();
        }
    }
}
