package com.minotia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.api.VerifyJSONObjectCallback;
import com.minotia.bean.EnterpriseInfomationValue;
import com.minotia.bean.Image;
import com.minotia.dialog.CustomSuccessDialog;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.FileUtils;
import com.minotia.util.RealPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UnionPublishActivity extends CustomPictureActivity implements View.OnClickListener {

    private TextView closeBtn;

    private TextView titleTv;

    private TextView publishBtn;

    private View textStyleLayout;

    private View textBoldLayout;

    private View textUnderlineLayout;

    private TextView textBoldTv;

    private TextView textUnderlineTv;

    private ImageView textBoldIv;

    private ImageView textUnderlineIv;

    private EditText articleTitleEditText;

    private ImageView chooseTextStyleBtn;

    private ImageView insertImageBtn;

    private ImageView textBoldBtn;

    private RichEditor mEditor;

    /**
     * Together with isChooseUnderline, records the active style; chooseTextStyle keeps at most one
     * of the two flags true at a time.
     */
    private boolean isChooseBold = false;

    private boolean isChooseUnderline = false;

    /**
     * Read from the launching intent; 0 means the extra was absent.
     */
    private Long companyId;

    private EnterpriseInfomationValue value;

    /**
     * Replaced by fetchImages on each publish with the img sources found in the editor HTML.
     */
    private List<String> imagePaths;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_union_publish);
    }


    @Override
    protected void initViews() {
        imagePaths = new ArrayList<String>();
        closeBtn = (TextView) findViewById(R.id.closeBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        publishBtn = (TextView) findViewById(R.id.publishBtn);
        articleTitleEditText = (EditText) findViewById(R.id.articleTitleEditText);
        chooseTextStyleBtn = (ImageView) findViewById(R.id.chooseTextStyleBtn);
        insertImageBtn = (ImageView) findViewById(R.id.insertImageBtn);
        textBoldBtn = (ImageView) findViewById(R.id.textBoldBtn);
        textStyleLayout = findViewById(R.id.textStyleLayout);
        textBoldLayout = findViewById(R.id.textBoldLayout);
        textUnderlineLayout = findViewById(R.id.textUnderlineLayout);
        textBoldTv = (TextView) findViewById(R.id.textBoldTv);
        textBoldIv = (ImageView) findViewById(R.id.textBoldIv);
        textUnderlineTv = (TextView) findViewById(R.id.textUnderlineTv);
        textUnderlineIv = (ImageView) findViewById(R.id.textUnderlineIv);

        initEditor();

        closeBtn.setOnClickListener(this);
        publishBtn.setOnClickListener(this);
        chooseTextStyleBtn.setOnClickListener(this);
        textBoldLayout.setOnClickListener(this);
        textUnderlineLayout.setOnClickListener(this);
        insertImageBtn.setOnClickListener(this);
        textBoldBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // getLongExtra defaults to 0, so a launch without a company id finishes the screen at
        // once.
        companyId = this.getIntent().getLongExtra("com.minotia.companyId", 0);
        if(companyId == 0){
            finish();
        }
    }

    private void initEditor(){
        mEditor = (RichEditor) findViewById(R.id.mEditor);
        // Editor height 200 and font size 18.
        mEditor.setEditorHeight(200);
        mEditor.setEditorFontSize(18);
        mEditor.setPlaceholder("请输入内容");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                closeEditArticle();
                break;
            case R.id.chooseTextStyleBtn:
                showChooseTextStyleLayout();
                break;
            case R.id.insertImageBtn:
                onChoosePicture();
                // The insert button shows its selected icon while a picture is being chosen; each
                // progress callback sets it back to the normal icon.
                insertImageBtn.setImageResource(R.drawable.edittool_icon_img_sel);
                break;
            case R.id.textBoldBtn:
                setTextBold();
                break;
            case R.id.textBoldLayout:
                chooseTextStyle("bold");
                break;
            case R.id.textUnderlineLayout:
                chooseTextStyle("underline");
                break;
            case R.id.publishBtn:
                // Content is checked before the title; both must be non-empty before uploading
                // starts.
                if(TextUtils.isEmpty(mEditor.getHtml())){
                    showToast("请填写文章内容!");
                    return ;
                }

                if(TextUtils.isEmpty(articleTitleEditText.getText().toString())){
                    showToast("请填写标题!");
                    return;
                }

                uploadArticle();

                break;
            default:
                break;
        }
    }

    private void showChooseTextStyleLayout(){
        textStyleLayout.setVisibility(View.VISIBLE);
    }

    private void setTextBold() {
        chooseTextStyle("bold");
    }

    /**
     * 选择文字样式
     * @param textStyle
     */
    private void chooseTextStyle(String textStyle){
        // Turning a style off calls the same editor method again, and switching styles first
        // reapplies the other style's method to drop it, so the editor stays in step with the two
        // flags.
        if("bold".equals(textStyle)) {
            if(isChooseBold){
                textBoldIv.setVisibility(View.GONE);
                // The panel's tag is "", "bold" or "underline" for the active style, and the panel
                // is hidden after every choice.
                textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);
                mEditor.setBold();
                isChooseBold = false;
                isChooseUnderline = false;
            }else {
                textBoldIv.setVisibility(View.VISIBLE);
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("bold");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(R.color.red1));
                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_sel);
                // Switching from underline to bold calls setUnderline to drop underline, then
                // setBold; afterwards bold is true and underline is false.
                if(isChooseUnderline){
                    mEditor.setUnderline();
                }
                mEditor.setBold();
                isChooseBold = true;
                isChooseUnderline = false;
            }
        }else if("underline".equals(textStyle)){
            if(isChooseUnderline){
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);
                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));
                mEditor.setUnderline();
                isChooseBold = false;
                isChooseUnderline = false;
            }else {
                textBoldIv.setVisibility(View.GONE);
                textUnderlineIv.setVisibility(View.VISIBLE);
                textStyleLayout.setTag("underline");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));
                textUnderlineTv.setTextColor(getResources().getColor(R.color.red1));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);
                // Mirrors the bold case: an active bold is dropped with setBold before
                // setUnderline is applied.
                if(isChooseBold){
                    mEditor.setBold();
                }
                mEditor.setUnderline();
                isChooseBold = false;
                isChooseUnderline = true;
            }
        }
    }

    /**
     * Order matters: the value is built from the current fields, and fetchImages refreshes
     * imagePaths before the files are compressed.
     */
    private void uploadArticle() {
        showProgressDialog();

        initArticleData();

        fetchImages();

        // fetchImages always sets a new list, so files becomes a list here, empty when the HTML
        // has no images.
        List<Image> files = null;
        if(imagePaths != null){
            files = new ArrayList<Image>();
            for(int i = 0; i < imagePaths.size(); i++) {
                if(!TextUtils.isEmpty(imagePaths.get(i))) {
                    File file = FileUtils.compressUploadImage(mContext,imagePaths.get(i).replaceFirst("file:///", ""));
                    Image item = new Image();
                    // Keeps the src exactly as written in the HTML alongside the compressed file.
                    item.htmlImageUrl = imagePaths.get(i);
                    item.file = file;
                    files.add(item);
                }
            }
        }

        CustomHttpClient.createEnterpriseArticle(LOG_TAG, value, files, new VerifyJSONObjectCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                MyLog.e(LOG_TAG, "success publish article");
                MyLog.e(LOG_TAG, response.toString());
                // Only a true success flag leads to the success dialog, after a 3-second wait on
                // the callback's thread.
                if (response.optBoolean("success")) {
                    SystemClock.sleep(3000);
                    showSuccessDialog();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "create article error....", throwable);
                // Shows a failure message and closes the progress dialog.
                showErrorDialog();
                hideProgressDialog();
            }
        });
    }

    private void initArticleData(){
        value = new EnterpriseInfomationValue();
        value.setTitle(articleTitleEditText.getText().toString().trim());
        value.setContent(mEditor.getHtml());
        // The author's user detail id comes from stored preferences.
        value.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
        value.setCompanyId(companyId);
    }

    /**
     * 获取图片地址
     */
    private void fetchImages(){
        imagePaths = new ArrayList<String>();
        // abs:src gives the src in absolute form and is empty when it can't be resolved; those
        // entries are skipped.
        org.jsoup.nodes.Document doc = Jsoup.parse(mEditor.getHtml());
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            String imgSrc = element.attr("abs:src");
            if(!TextUtils.isEmpty(imgSrc)){
                imagePaths.add(imgSrc);
            }
        }
        MyLog.e(LOG_TAG, "image list " + imagePaths.toString());
    }

    @Override
    protected void progressAlbum(List<String> images) {
        // Only the first selected image is inserted.
        if (!images.isEmpty()) {
            mEditor.insertImage("file:///"+ images.get(0), "image");
            mEditor.focusEditor();
            insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
        }
    }

    @Override
    protected void progressAlbum(Intent data){
        String filepath = RealPathUtils.getRealPathFromURI(UnionPublishActivity.this,data.getData());
        mEditor.insertImage("file:///" + filepath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
    }

    @Override
    protected void progressCamer(String photoPath){
        mEditor.insertImage("file:///" + photoPath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
    }

    private void showSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomSuccessDialog dialog = new CustomSuccessDialog(UnionPublishActivity.this, 0);
                dialog.setSuccessTv(getString(R.string.publish_success));
                // The back listener hides the progress dialog and finishes the screen.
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

    private void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showConfirmDialog(UnionPublishActivity.this, "文章发表失败!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 退出集团文章编辑
     */
    private void closeEditArticle(){
        DialogUtils.showConfirmDialog(UnionPublishActivity.this, "是否退出编辑?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming the dialog finishes the screen; dismissing it keeps editing.
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            closeEditArticle();
            // the confirm dialog decides whether to leave
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cancels any article upload still tagged with LOG_TAG.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }


}
