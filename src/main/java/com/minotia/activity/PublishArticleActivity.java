/*
 * Implements the screen for writing a rich-text article with a title and publishing it, along with
 * images placed in the body. The resource type comes from the launching intent and is shown as the
 * screen title. The toolbar and the style panel toggle bold or underline in the RichEditor. The
 * album and camera hooks of the base picture activity insert images as file URIs. On publish,
 * uploadArticle builds an ArticleValue from the title and HTML, collects the img src values with
 * Jsoup, compresses each referenced file and sends everything through
 * CustomHttpClient.createArticle under LOG_TAG. onDestroy cancels requests under that tag.
 */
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
import com.minotia.bean.ArticleValue;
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PublishArticleActivity extends CustomPictureActivity implements View.OnClickListener {
    private TextView closeBtn;
    private TextView titleTv;
    private TextView publishBtn;
    private EditText articleTitleEditText;

    private ImageView chooseTextStyleBtn;
    private ImageView insertImageBtn;

    private ImageView textBoldBtn;

    private View textStyleLayout;
    private View textBoldLayout;
    private View textUnderlineLayout;
    private TextView textBoldTv;
    private ImageView textBoldIv;
    private TextView textUnderlineTv;
    private ImageView textUnderlineIv;
    /**
     * These mirror the style currently toggled on in the editor. chooseTextStyle never leaves both
     * true, so the panel checkmarks, the toolbar bold icon and the editor agree.
     */
    private boolean isChooseBold = false;
    private boolean isChooseUnderline = false;

    private RichEditor mEditor;
    /**
     * While editing this holds the display label ("CEO" is shown as 小企业). initArticleData
     * overwrites the field with the value sent to the server.
     */
    private String type;
    private ArticleValue value;
    /**
     * Holds the src of every img tag in the editor HTML. fetchImages replaces the list on each
     * publish attempt, so an image deleted from the editor before publishing is not uploaded.
     */
    private List<String> imagePaths;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_article);
    }

    @Override
    protected void initViews() {
        imagePaths = new ArrayList<>();

        closeBtn = (TextView) findViewById(R.id.closeBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        publishBtn = (TextView) findViewById(R.id.publishBtn);
        articleTitleEditText = (EditText) findViewById(R.id.articleTitleEditText);

        chooseTextStyleBtn = (ImageView) findViewById(R.id.chooseTextStyleBtn);
        insertImageBtn = (ImageView) findViewById(R.id.insertImageBtn);
        textBoldBtn =(ImageView) findViewById(R.id.textBoldBtn);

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
        type = getIntent().getStringExtra("com.minotia.ResourceType");
        // A missing or empty type closes the screen before the title is set, since the request
        // needs a type.
        if(TextUtils.isEmpty(type)) {
            finish();
            return;
        }
        // Only the label changes here. initArticleData maps 小企业 back to "CEO" before the request
        // is built.
        if(type.equals("CEO"))
            type = "小企业";
        if(type.equals("TOP100"))
            type = "TOP100";
        titleTv.setText(type);
    }

    private void initEditor() {
        mEditor = (RichEditor) findViewById(R.id.mEditor);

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
                // The icon shows as selected while picking. Only the progressAlbum and
                // progressCamer hooks reset it to normal, once an image has been inserted.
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
                //说明是空的状态
                if (TextUtils.isEmpty(mEditor.getHtml())) {
                    showToast("请填写文章内容!");
                } else if (TextUtils.isEmpty(articleTitleEditText.getText().toString())) {
                    showToast("请填写标题!");
                } else {
                    uploadArticle();
                }
                break;
            default:
                break;
        }
    }

    private void showChooseTextStyleLayout() {
        textStyleLayout.setVisibility(View.VISIBLE);
    }

    private void setTextBold() {
        chooseTextStyle("bold");
    }

    // Toggles bold or underline; only one of the two styles is active at a time
    private void chooseTextStyle(String textStyle) {
        // setBold and setUnderline toggle the editor style, so each runs only when that style's
        // state changes. For example, with bold on and underline chosen, isChooseBold is true, so
        // setBold turns bold off, then setUnderline turns underline on, and the flags end as bold
        // false and underline true.
        if ("bold".equals(textStyle)) {
            if (isChooseBold) {
                textBoldIv.setVisibility(View.GONE);
               // The panel tag records the active style: "bold", "underline" or "" when none is
               // active. The panel hides after every choice.
               textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);

                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));

                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);
                mEditor.setBold();

                isChooseBold = false;
                isChooseUnderline = false;
            } else {

                textBoldIv.setVisibility(View.VISIBLE);
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("bold");
                textStyleLayout.setVisibility(View.GONE);

                textBoldTv.setTextColor(getResources().getColor(R.color.red1));
                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_sel);

                // This clears a previously active underline first, so switching to bold never
                // leaves both styles on.
                if (isChooseUnderline) {
                    mEditor.setUnderline();
                }

                mEditor.setBold();

                isChooseBold = true;
                isChooseUnderline = false;

            }
        } else if ("underline".equals(textStyle)) {
            // Turning underline off leaves the bold icon alone, because bold is already off
            // whenever underline is on.
            if (isChooseUnderline) {
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);

                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));

                mEditor.setUnderline();

                isChooseBold = false;
                isChooseUnderline = false;
            } else {
                textBoldIv.setVisibility(View.GONE);
                textUnderlineIv.setVisibility(View.VISIBLE);
                textStyleLayout.setTag("underline");
                textStyleLayout.setVisibility(View.GONE);

                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));
                textUnderlineTv.setTextColor(getResources().getColor(R.color.red1));

                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);

                if (isChooseBold) {
                    mEditor.setBold();
                }

                mEditor.setUnderline();

                isChooseBold = false;
                isChooseUnderline = true;

            }
        }
    }

    /**
     * The progress dialog is shown first. initArticleData must run before the request is built,
     * and fetchImages reads the same editor HTML to find the images to send with it.
     */
    private void uploadArticle() {
        showProgressDialog();
        initArticleData();
        fetchImages();

        List<Image> files = null;
        if (imagePaths != null) {
            files = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                if (!TextUtils.isEmpty(imagePaths.get(i))) {
                    File file = FileUtils.compressUploadImage(mContext, imagePaths.get(i).replaceFirst("file:///", ""));
                    Image image = new Image();
                    // The src is kept exactly as written in the HTML next to its compressed file,
                    // so each uploaded file can be tied to its place in the article content.
                    image.htmlImageUrl = imagePaths.get(i);
                    image.file = file;
                    files.add(image);
                }
            }
        }

        // Passing LOG_TAG lets onDestroy cancel this upload if the screen goes away while it is
        // pending.
        CustomHttpClient.createArticle(LOG_TAG, value, files, new VerifyJSONObjectCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                MyLog.e(LOG_TAG, "success publish article");
                MyLog.e(LOG_TAG, response.toString());
                // When success is false, no dialog is shown here and only the progress dialog is
                // hidden. When it is true, the callback thread waits 3000 ms before the success
                // dialog is posted to the UI thread.
                if (response.optBoolean("success")) {
                    SystemClock.sleep(3000);
                    showSuccessDialog();
                }
            }

            @Override
            public void onError(Throwable error) {
                MyLog.e(LOG_TAG, "create article error....", error);
                // runOnUiThread inside showErrorDialog lets this run from whatever thread delivers
                // the callback.
                showErrorDialog();
                hideProgressDialog();
            }

            @Override
            public void onFinish() {
                // createArticle ends a create without an id, or a refused update, with onFinish
                // alone.
                hideProgressDialog();
            }
        });
    }

    private void initArticleData() {

        value = new ArticleValue();
        value.setTitle(articleTitleEditText.getText().toString().trim());
        value.setContent(mEditor.getHtml());
        value.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));

        // The label set in initData is turned back into the request value, and the field itself is
        // overwritten. A second attempt therefore already sees "CEO" and keeps it.
        if (type.equals("小企业"))
            type = "CEO";
        value.setType(type);
    }

    private void fetchImages() {
        imagePaths = new ArrayList<>();
        // Jsoup.parse here has no base URI, so "abs:src" returns an empty string for any src it
        // cannot make absolute, and such images are skipped.
        Document document = Jsoup.parse(mEditor.getHtml());
        Elements elements = document.getElementsByTag("img");
        for (Element element : elements) {
            String imgSrc = element.attr("abs:src");
            if (!TextUtils.isEmpty(imgSrc)) {
                imagePaths.add(imgSrc);
            }
        }
        MyLog.e(LOG_TAG, "image list " + imagePaths.toString());
    }

    @Override
    protected void progressAlbum(List<String> selectedImages) {
        if (!selectedImages.isEmpty()) {
            mEditor.insertImage("file:///" + selectedImages.get(0), "image");
            mEditor.focusEditor();
            insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);

        }
    }

    @Override
    protected void progressAlbum(Intent data) {
        // The returned content URI is resolved to a filesystem path so it can be embedded as a
        // file URI like the other insert paths.
        String filepath = RealPathUtils.getRealPathFromURI(this, data.getData());
        mEditor.insertImage("file:///" + filepath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);


    }

    @Override
    protected void progressCamer(String photoPath) {
        mEditor.insertImage("file:///" + photoPath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);

    }

    private void showSuccessDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomSuccessDialog dialog = new CustomSuccessDialog(PublishArticleActivity.this, 0);
                dialog.setSuccessTv(getString(R.string.publish_success));
                dialog.setOnBackListener(new CustomSuccessDialog.OnBackListener() {
                    @Override
                    public void onBack() {
                        // onFinish has hidden the progress dialog shown by uploadArticle by now.
                        hideProgressDialog();
                        // Closing the dialog also ends the screen, which returns the user to
                        // wherever they launched it from.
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
                DialogUtils.showConfirmDialog(PublishArticleActivity.this, "文章发表失败!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void closeEditArticle() {
        // Leaving always goes through this confirmation, both from the close button and from the
        // back key, so a draft is not dropped by a single tap.
        DialogUtils.showConfirmDialog(this, "是否退出编辑?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so the system does not finish the activity without the
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeEditArticle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // This cancels any createArticle call still running under this screen's tag before the
        // activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
