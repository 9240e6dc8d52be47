/*
 * Edits a note as HTML in a RichEditor and saves it under a tag the user picks from a
 * single-choice dialog. The editor is pre-filled from an intent extra when one is given. Toolbar
 * clicks all go through one onClick switch. The bold and underline choices keep two flags in step
 * with the editor's own toggle calls, so at most one of the two styles is marked on at a time.
 * Pictures arrive through the base class's progressAlbum and progressCamer callbacks and are
 * inserted as file URLs. Saving posts the note and, on a success reply, posts a NotesSummaryEvent
 * and finishes; the close button and back key ask for confirmation first.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.NotesTagValue;
import com.minotia.event.NotesSummaryEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.RealPathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyNotesActivity extends CustomPictureActivity implements View.OnClickListener {
    private ImageView insertImageBtn, chooseTextStyleBtn, textBoldBtn, closeBtn;
    private TextView saveBtn;
    private RichEditor mEditor;
    /**
     * Holds the src of each img found in the editor's HTML; it is created empty in initViews and
     * replaced by a new list on every fetchImages call.
     */
    private List<String> imagePaths;
    private View textStyleLayout, textBoldLayout, textUnderlineLayout;
    private TextView textBoldTv, textUnderlineTv;
    private ImageView textBoldIv, textUnderlineIv;
    // 是否选中加粗,默认未选中
    private boolean isChooseBold = false;
    // 是否选中下画线,默认未选中
    private boolean isChooseUnderline = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_notes);
    }

    @Override
    protected void initViews() {
        imagePaths = new ArrayList<>();
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        saveBtn = (TextView) findViewById(R.id.saveBtn);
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
        // initData and the click handlers all use mEditor, so it has to be looked up here, with
        // the other views.
        initEditor();

        closeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        chooseTextStyleBtn.setOnClickListener(this);
        textBoldLayout.setOnClickListener(this);
        textUnderlineLayout.setOnClickListener(this);
        insertImageBtn.setOnClickListener(this);
        textBoldBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra holds HTML; when it is missing or empty the editor stays blank.
        String notesContent = getIntent().getStringExtra("com.minotia.myNotesContent");
        if (!TextUtils.isEmpty(notesContent)) {
            mEditor.setHtml(notesContent);
        }
    }

    private void initEditor() {
        mEditor = (RichEditor) findViewById(R.id.mEditor);
        // set editor height
        mEditor.setEditorHeight(200);
        // set font size
        mEditor.setEditorFontSize(18);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                closeEditArticle();
                break;
            case R.id.saveBtn:
                // TextUtils.isEmpty counts only null and "" as empty, so content made only of
                // markup still opens the tag dialog.
                if (TextUtils.isEmpty(mEditor.getHtml())) {
                    showToast("请填写内容!");
                } else {
                    showTagDialog();
                }
                break;
            case R.id.chooseTextStyleBtn:
                showChooseTextStyleLayout();
                break;
            case R.id.insertImageBtn:
                onChoosePicture();
                // The icon stays on its selected form until one of the progress callbacks inserts
                // a picture and sets it back to the normal icon.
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
        }
    }

    /**
     * 展示标签选择的 Dialog
     */
    private void showTagDialog() {
        final String[] tags = getResources().getStringArray(R.array.tag_value); // 获取全部的标签
        // A one-slot array lets the anonymous listeners write the choice, since they may only
        // capture final locals; -1 opens the dialog with no item checked.
        final int[] checkedItem = {-1};

        new AlertDialog.Builder(this, R.style.CustomAlertDialogStyle).setTitle("标签选择")
                .setSingleChoiceItems(tags, checkedItem[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedItem[0] = which;
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // 保存摘要信息并退出; without a chosen tag nothing is saved
                        if (checkedItem[0] >= 0) {
                            // The tag's display string from the array is sent as the NotesTagValue
                            // name, for example the second item when which was 1.
                            saveNotes(tags[checkedItem[0]]);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Stores the editor's HTML as the summary of the tag of that name, then closes.
     */
    private void saveNotes(String tag) {
        // The progress dialog shown here is hidden in onFinish; an error is only logged, so the
        // editor stays open with its content.
        NotesTagValue value = new NotesTagValue();
        value.setName(tag);
        value.setContent(mEditor.getHtml());
        showProgressDialog();
        CustomHttpClient.editNotesContent(LOG_TAG, value, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "edit notes content error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "edit notes content response " + response.toString());
                // Both the success flag and a true body are required; any other reply is only
                // logged and the activity stays open.
                if (response.optBoolean("success", false) && response.optBoolean("body", false)) {
                    // The event is posted before finish, so it is sent while this activity still
                    // exists.
                    postEvent(new NotesSummaryEvent(true));
                    finish();
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void showChooseTextStyleLayout() {
        // Every branch of chooseTextStyle hides this panel again once a style is picked.
        textStyleLayout.setVisibility(View.VISIBLE);
    }

    private void setTextBold() {
        // The toolbar bold button acts exactly like picking bold in the style panel, including
        // toggling it off when it is already on.
        chooseTextStyle("bold");
    }

    /**
     * @param style 当前选中字体风格,["bold","underline"]
     */
    private void chooseTextStyle(String style) {
        // setBold and setUnderline toggle the editor's style, so each flag mirrors that toggle.
        // Turning one style on first toggles the other off if its flag is set. The panel's tag
        // records the current choice as "bold", "underline" or "". Any other style string does
        // nothing.
        if ("bold".equals(style)) {
            if (isChooseBold) {
                // 加粗已选中,当前操作为取消加粗
                textBoldIv.setVisibility(View.GONE);
                textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);
                // Called while bold is on, this toggle turns it off in the editor.
                mEditor.setBold();
                isChooseBold = false;
                isChooseUnderline = false;
            } else {
                // 加粗未选中,当前操作为加粗
                textBoldIv.setVisibility(View.VISIBLE);
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("bold");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(R.color.red1));
                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_sel);
                // Example: underline is on and bold is tapped, so setUnderline turns underline
                // off, setBold turns bold on, and the flags end as bold true and underline false.
                if (isChooseUnderline) {
                    mEditor.setUnderline();
                }
                mEditor.setBold();
                isChooseBold = true;
                isChooseUnderline = false;
            }
        } else if ("underline".equals(style)) {
            // 当前选择的是下画线
            if (isChooseUnderline) {
                // 下画线已选中,当前操作为取消下画线
                textUnderlineIv.setVisibility(View.GONE);
                textStyleLayout.setTag("");
                textStyleLayout.setVisibility(View.GONE);
                textUnderlineTv.setTextColor(getResources().getColor(android.R.color.black));
                // Called while underline is on, this toggle turns it off.
                mEditor.setUnderline();
                isChooseBold = false;
                isChooseUnderline = false;
            } else {
                // 下画线未选中,当前操作为加下画线
                textBoldIv.setVisibility(View.GONE);
                textUnderlineIv.setVisibility(View.VISIBLE);
                textStyleLayout.setTag("underline");
                textStyleLayout.setVisibility(View.GONE);
                textBoldTv.setTextColor(getResources().getColor(android.R.color.black));
                textUnderlineTv.setTextColor(getResources().getColor(R.color.red1));
                textBoldBtn.setImageResource(R.drawable.edittool_icon_font_nor);
                // Mirrors the bold case: an active bold is toggled off before underline is toggled
                // on.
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
     * 获取全部的图片地址
     */
    private void fetchImages() {
        imagePaths = new ArrayList<>();
        Elements images = Jsoup.parse(mEditor.getHtml()).getElementsByTag("img");
        for (Element image : images) {
            String imgSrc = image.attr("abs:src");
            if (!TextUtils.isEmpty(imgSrc)) {
                imagePaths.add(imgSrc);
            }
        }
        MyLog.e(LOG_TAG, "image list " + imagePaths.toString());
    }


    private void closeEditArticle() {
        DialogUtils.showConfirmDialog(this, "是否退出编辑?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive choice finishes the activity; the dialog is dismissed as well.
                MyNotesActivity.this.finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Returning true consumes the back key, so the activity closes only through the
            // confirmation dialog.
            closeEditArticle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void progressAlbum(List<String> images) {
        // Only the first picked path is inserted, with "image" as the alt text; an empty list
        // leaves both the editor and the icon unchanged.
        if (!images.isEmpty()) {
            mEditor.insertImage("file:///" + images.get(0), "image");
            mEditor.focusEditor();
            insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
        }
    }

    @Override
    protected void progressAlbum(Intent data) {
        String filepath = RealPathUtils.getRealPathFromURI(this, data.getData());
        mEditor.insertImage("file:///" + filepath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
    }

    @Override
    protected void progressCamer(String photoPath) {
        // The camera path goes into the editor the same way as an album pick.
        mEditor.insertImage("file:///" + photoPath, "image");
        mEditor.focusEditor();
        insertImageBtn.setImageResource(R.drawable.edittool_icon_img_nor);
    }

    /**
     * 从传入的内容中提取出图片连接
     */
    private String[] getImageUrl(String content) {
        // Finds each img tag, then every src value inside it. The values are joined with commas
        // and split back into an array in document order, and null is returned when no src is
        // found. Example: for <img src="a.png">, the inner pattern skips the opening quote and
        // lazily captures up to the closing quote, giving ["a.png"].
        String joinedUrls = "";
        String[] images = null;
        String img = "";
        Pattern p_image;
        Matcher m_image;
        // 提取图片路径的正则表达式
        String regEx_img = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
        p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
        m_image = p_image.matcher(content);
        while (m_image.find()) {
            // 得到<img />数据
            img = m_image.group();
            // 匹配<img>中的src数据
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find()) {
                String url = m.group(1);
                if ("".equals(joinedUrls)) {
                    joinedUrls = url;
                } else {
                    joinedUrls += "," + url;
                }
            }
        }

        // No match leaves joinedUrls at "", so images stays null rather than becoming an empty
        // array.
        if (!"".equals(joinedUrls)) {
            images = joinedUrls.split(",");
        }

        return images;
    }

}
