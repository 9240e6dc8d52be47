/*
 * Shows the signed-in user's avatar, nickname, signature and phone, and sends each row to an
 * editor or to the picture picker. initData fetches the user detail from the server and fills the
 * views on the UI thread. Edits come back through onActivityResult, which updates the matching
 * text and saves it to preferences. Nickname and signature edits also post a
 * ReloadUserDetailEvent. A picked or captured image is compressed and uploaded; on success the
 * avatar is reloaded with a new signature, which is also saved.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.UserDetail;
import com.minotia.consts.GlobalConsts;
import com.minotia.event.ReloadUserDetailEvent;
import com.minotia.log.MyLog;
import com.minotia.util.FileUtils;
import com.minotia.util.NetworkUtils;
import com.minotia.util.RealPathUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人资料修改窗口
 */
public class ProfileActivity extends CustomPictureActivity implements View.OnClickListener {

    private ImageView headPortraitIv;
    private TextView nicknameTv;
    private TextView signatureTv;
    private TextView phoneTv;

    private View headPortraitLayout;
    private View nicknameLayout;
    private View signatureLayout;
    private View phoneLayout;
    private View passwordLayout;

    /**
     * Null until the fetch succeeds. Both initView and the avatar refresh after an upload read it.
     */
    private UserDetail userDetail;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_profile, true);
        setToolbarTitle(getString(R.string.personal_profile_edit));
    }

    @Override
    protected void initViews() {
        headPortraitIv = (ImageView) findViewById(R.id.headPortraitIv);
        nicknameTv = (TextView) findViewById(R.id.nicknameTv);
        signatureTv = (TextView) findViewById(R.id.signatureTv);
        phoneTv = (TextView) findViewById(R.id.phoneTv);

        headPortraitLayout = findViewById(R.id.headPortraitLayout);
        nicknameLayout = findViewById(R.id.nicknameLayout);
        signatureLayout = findViewById(R.id.signatureLayout);
        phoneLayout = findViewById(R.id.phoneLayout);
        passwordLayout = findViewById(R.id.passwordLayout);

    }

    @Override
    protected void initData() {
        super.initData();

        // Listeners are set right after the fetch starts, so rows respond before the data arrives.
        // In that case the editors receive whatever text is shown when clicked.
        loadUserDetail();

        initListener();
    }

    private void loadUserDetail() {

        showProgressDialog();
        CustomHttpClient.searchUserDetail(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search user detail error...", throwable);

                // The toast appears only when neither Wi-Fi nor mobile data is connected; other
                // errors are only logged.
                if (!NetworkUtils.isWIFIConnected(ProfileActivity.this) && !NetworkUtils.isMobileConnected(ProfileActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(ProfileActivity.this, "网络连接不可用，请检查网络是否正常连接!", Toast.LENGTH_LONG).show();
                            hideProgressDialog();

                        }
                    });

                }
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search user detail response " + response.toString());

                JSONObject bodyObject = response.optJSONObject("body");

                // Both "success" and a body object are required. userDetail is decoded from the
                // nested "userDetail" object before initView reads it.
                if (response.optBoolean("success", false) && bodyObject != null) {
                    try {

                        userDetail = new UserDetail();
                        userDetail.decoding(bodyObject.optJSONObject("userDetail"));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                initView();

                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }


    private void initListener() {
        headPortraitLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }


    private void initView() {

        // The avatar URL is built from the user's key, and the avatar id saved by the last
        // successful upload is passed as the final argument.
        mImageLoader.loadImage(ImageBuilder.getImageUrl("user", userDetail.key), headPortraitIv,
                R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor, SharedPreferencesManager.getAvatarId(this));

        nicknameTv.setText(userDetail.getNickname());
        signatureTv.setText(userDetail.getPersonalizedSignature());
        phoneTv.setText(userDetail.getPhone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without result data nothing changes.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case GlobalConsts.RequestCode.PROFILE_CODE: // 从编辑返回的信息

                // The editor returns its field index (1 when the extra is absent) and the new
                // text. The index matches the one passed in onClick: 1 nickname, 2 signature, 3
                // phone. Empty text or index 0 is ignored, and index 4 matches no branch.
                int editIndex = data.getIntExtra("com.minotia.EditProfile", 1);
                String content =  data.getStringExtra("com.minotia.EditProfileData");

               if(!TextUtils.isEmpty(content) && editIndex != 0) {

                   if (editIndex == 1) {

                       nicknameTv.setText(content);
                       SharedPreferencesManager.saveNickname(this, content);
                       postEvent(new ReloadUserDetailEvent(true));

                   } else if (editIndex == 2) {
                       signatureTv.setText(content);
                       SharedPreferencesManager.saveSignature(this, content);
                       postEvent(new ReloadUserDetailEvent(true));
                   } else if (editIndex == 3) {
                       // A phone change is saved but posts no reload event.
                       phoneTv.setText(content);

                       SharedPreferencesManager.savePhone(this,content);
                   }

               }


                break;
        }
    }

    @Override
    protected void progressAlbum(List<String> images) {

        // Only the first selected image is used; an empty list does nothing.
        if (!images.isEmpty()) {
            progressImage(images.get(0));
        }
    }


    @Override
    protected void progressAlbum(Intent data) {

        // 要保存到的图片正式路径
        String filepath = RealPathUtils.getRealPathFromURI(this, data.getData());

        progressImage(filepath);
    }

    @Override
    protected void progressCamer(String photoPath) {
        progressImage(photoPath);
    }

    private void progressImage(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            // The image is compressed with 512 * 1024 (524288) as the size argument. A null or
            // missing result file means no upload happens.
            File file = FileUtils.compressUploadImage(this, filepath, 512 * 1024);
            if (file != null && file.exists()) {
                uploadHeadPortrait(file);
            }

        }
    }

    private void uploadHeadPortrait(File file) {


        // Cancelling the dialog cancels every request tagged LOG_TAG, which is the tag this upload
        // uses.
        showProgressDialog("", new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
                OkHttpUtils.getInstance().cancelTag(LOG_TAG);
            }
        });
        // The upload uses the saved user id and a fixed file name.
        CustomHttpClient.uploadUserHeadPortrait(LOG_TAG, SharedPreferencesManager.getUserDetailId(this), "001.jpg", file, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "upload head portrait error..", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {

                MyLog.e(LOG_TAG, "upload head portrait response " + response.toString());
                if (response.optBoolean("success", false)) {
                    // Only a body equal to boolean true counts as a successful upload and
                    // refreshes the avatar.
                    if (response.optBoolean("body")) {
                        hideProgressDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // If the profile fetch has not succeeded, the avatar is not
                                // reloaded and nothing is saved.
                                if (userDetail != null) {

                                    // getSignature(true) gives the value used to load the new
                                    // avatar. Saving it as the avatar id makes initView pass the
                                    // same value later.
                                    String signature = userDetail.getSignature(true);
                                    mImageLoader.loadImage(ImageBuilder.getImageUrl("user", userDetail.key), headPortraitIv,
                                            R.drawable.ic_account, R.drawable.ic_account, signature);

                                    SharedPreferencesManager.saveAvatarId(ProfileActivity.this, signature);
                                    postEvent(new ReloadUserDetailEvent(true));
                                }


                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each edit row opens the editor with its index and current text; the password row opens
        // it with index 4 and empty text.
        switch (v.getId()) {

            case R.id.headPortraitLayout:
                onChoosePicture();
                break;
            case R.id.nicknameLayout:
                IntentBuilder.startProfileEditActivity(this, 1, nicknameTv.getText().toString());
                break;
            case R.id.signatureLayout:
                IntentBuilder.startProfileEditActivity(this, 2, signatureTv.getText().toString());
                break;
            case R.id.phoneLayout:
                IntentBuilder.startProfileEditActivity(this, 3, phoneTv.getText().toString());
                break;
            case R.id.passwordLayout:
                IntentBuilder.startProfileEditActivity(this, 4, "");
                break;
        }
    }
}
