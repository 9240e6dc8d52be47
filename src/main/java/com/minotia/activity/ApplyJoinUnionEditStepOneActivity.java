/*
 * Lets the user edit the legal person, email, phone and one identity image of a company
 * application, then passes the updated application to step two. initData reads the application
 * from the intent, fills the fields and asks the server for the existing identity image. The
 * picture callbacks and the delete button change imageList, and each change rebuilds the grid
 * adapter. nextStep runs isVerify, which also copies the trimmed texts into fields, and then
 * writes them onto the company. A successful submit event closes the screen, and onDestroy cancels
 * requests tagged with LOG_TAG.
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
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ApplicationAccess;
import com.minotia.bean.Company;
import com.minotia.event.SubmitApplicationAccessEvent;
import com.minotia.util.RealPathUtils;
import com.minotia.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/***
 * 修改申请加入联盟第一步界面
 */
public class ApplyJoinUnionEditStepOneActivity extends CustomPictureActivity {

    @Bind(R.id.legalPersonEditText)
    EditText legalPersonEditText;
    @Bind(R.id.emailEditText)
    EditText emailEditText;
    @Bind(R.id.phoneEditText)
    EditText phoneEditText;
    @Bind(R.id.gridView)
    GridView gridView;

    /**
     * With a limit of one, the grid holds either the add tile or one picture, never both; see
     * addImage.
     */
    private static final int IMAGE_LIMIT_COUNT = 1;

    /**
     * The application being edited; nextStep changes its company in place and forwards it to step
     * two.
     */
    private ApplicationAccess applicationAccess;

    /**
     * Trimmed inputs written by isVerify and read by nextStep right after; they are stale until
     * isVerify runs.
     */
    private String legalPerson;
    private String email;
    private String phone;

    /**
     * Items shown in the grid; the add tile, when present, is kept last.
     */
    private List<ImageItem> imageList;
    private CustomAdapter<ImageItem> imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Event bus support is turned on here so that onEventMainThread can receive the submit
        // result.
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

        // A missing application closes the screen before any image list or grid setup.
        applicationAccess = (ApplicationAccess) getIntent().getExtras().getSerializable("com.minotia.applicationAccess");
        if (applicationAccess == null) {
            finish();
            return;
        }

        imageList = new ArrayList<>();
        // Starts with the add tile so the grid is not empty before the server image arrives.
        addImage(new ImageItem(R.drawable.ic_add_image));
        initEditViews();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = imageAdapter.getItem(position);
                // Only the add tile has a positive imageRes, so tapping a picture does nothing
                // here. The count passed is limit minus count plus one; with only the tile shown,
                // that is 1 - 1 + 1 = 1.
                if (item != null && item.imageRes > 0) {
                    //选择图片
                    onChoosePicture(IMAGE_LIMIT_COUNT - imageAdapter.getCount() + 1);
                }
            }
        });
    }

    //初始化基础编辑框信息
    private void initEditViews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                legalPersonEditText.setText(applicationAccess.getCompany().getLegalPerson());
                emailEditText.setText(applicationAccess.getCompany().getEmail());
                phoneEditText.setText(applicationAccess.getCompany().getPhone());

                // The images are looked up under the company key with the id appended. The request
                // uses LOG_TAG, so onDestroy cancels it if the screen closes first.
                CustomHttpClient.loadImages(LOG_TAG, "company", "identity." + applicationAccess.getCompany().getId(), new CustomHttpClient.OnLoadImagesListener() {
                    @Override
                    public void onComplete(String[] images) {
                        if (images != null && images.length > 0) {
                            // Only the first returned image is kept, matching the limit of one.
                            addImage(new ImageItem(images[0]));
                        }
                    }
                });
            }
        });
    }

    private void removeImage(ImageItem item) {
        if (item != null) {
            // Re-adds the add tile when the last picture is removed, so the user can choose again.
            if (imageList.remove(item) && imageList.size() == 0) {
                addImage(new ImageItem(R.drawable.ic_add_image));
            }
            updateGridView();
        }
    }

    /**
     * Inserts before the last entry, then trims the list to the limit. For example, [tile] becomes
     * [img, tile]; size 2 exceeds 1, so the tile is dropped, leaving [img]. Adding to [img] gives
     * [new, img] and then [new], which replaces the old picture.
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

    private void updateGridView() {
        //更新GridView
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter is rebuilt on every change rather than updated in place. A chosen or
                // loaded image shows a delete button, which brings the add tile back.
                imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.common_image_item, imageList) {
                    @Override
                    public void convert(ViewHolder holder, int position, final ImageItem item) {
                        if (item.imageRes > 0) {
                            mImageLoader.loadImage(mContext, item.imageRes, holder.getImageView(R.id.image));
                            holder.setVisibility(R.id.delete_image, View.GONE);
                        } else {
                            if (!TextUtils.isEmpty(item.imageUrl)) {
                                mImageLoader.loadImage(item.imageUrl, holder.getImageView(R.id.image), true);
                                final View deleteImage = holder.getView(R.id.delete_image);
                                deleteImage.setVisibility(View.VISIBLE);
                                deleteImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        removeImage(item);
                                    }
                                });
                            }
                        }
                    }
                };
                gridView.setAdapter(imageAdapter);
                imageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void progressAlbum(List<String> images) {
        // Uses the same insert-and-trim as addImage, but rebuilds the grid once after all paths.
        // With several paths only the last survives: [tile] becomes [a], then [b, a], then [b].
        if (!images.isEmpty()) {
            for (String imageUrl : images) {
                if (imageList.isEmpty()) {
                    imageList.add(new ImageItem(imageUrl));
                } else {
                    imageList.add(imageList.size() - 1, new ImageItem(imageUrl));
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
        // Resolves the returned content URI to a file path; an empty result adds nothing.
        String filepath = RealPathUtils.getRealPathFromURI(mContext, data.getData());
        if (!TextUtils.isEmpty(filepath)) {
            addImage(new ImageItem(filepath));
        }
    }

    @Override
    protected void progressCamer(String photoPath) {
        if (!TextUtils.isEmpty(photoPath)) {
            addImage(new ImageItem(photoPath));
        }
    }

    @OnClick(R.id.nextStepBtn)
    public void nextStep() {
        if (isVerify()) {
            // The add tile has no imageUrl, so this branch also catches the case where no identity
            // image is chosen or loaded.
            if (!imageList.isEmpty() && !TextUtils.isEmpty(imageList.get(0).imageUrl)) {
                Company company = applicationAccess.getCompany();
                company.setLegalPerson(legalPerson);
                company.setEmail(email);
                company.setPhone(phone);
                company.setIdentityAttachment(imageList.get(0).imageUrl);
                company.setUser(null);
                applicationAccess.setCompany(company);

                IntentBuilder.startApplyJoinUnionEditStepTwoActivity(mContext, applicationAccess);
            } else {
                showToast("上传的身份证不能为空!");
            }

        }
    }

    private boolean isVerify() {
        boolean isValid = false;

        // The values go into fields because nextStep reads them after this returns true.
        legalPerson = legalPersonEditText.getText().toString().trim();
        email = emailEditText.getText().toString().trim();
        phone = phoneEditText.getText().toString().trim();

        // Errors from a previous attempt are cleared first so that only the current failure is
        // shown.
        legalPersonEditText.setError(null);
        emailEditText.setError(null);
        phoneEditText.setError(null);

        // Checks run in order and stop at the first failure, which gets the error and the focus.
        // An empty name is reported even if the email is also malformed.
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
        } else {
            isValid = true;
        }

        return isValid;
    }

    @Subscribe
    public void onEventMainThread(SubmitApplicationAccessEvent event) {
        // Only a successful submit closes this step; a failed one leaves it open for editing.
        if (event != null && event.submitSuccess) {
            finish();
        }
    }

    /**
     * Cancels by LOG_TAG, the same tag used for the image lookup in initEditViews.
     */
    @Override
    public void onDestroy() {
        //取消网络请求
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);

        super.onDestroy();
    }

    /**
     * One grid entry: a drawable id for the add tile, or a path or URL for a picture. imageRes
     * stays zero for pictures, which is how convert and the click handler tell the two apart.
     */
    class ImageItem {
        public int imageRes;
        public String imageUrl;
        public Date date;

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
            this.date = new Date();
        }

        public ImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
