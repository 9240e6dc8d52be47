/*
 * Implements the screen for posting a short text note with up to nine images. imageList backs a
 * GridView and holds the picked images followed by an "add" tile, which is the only item with a
 * drawable resource. Tapping the tile opens the base class picker, limited to the remaining
 * capacity. The album and camera hooks then insert the results before the tile. When the list
 * reaches the limit the tile is dropped, and removing an image brings it back. Send compresses
 * every picked file and calls CustomHttpClient.createNotes. After a confirmed success it posts a
 * PublishTalkEvent and closes the screen.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.adapter.ViewHolder;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.minotia.R;
import com.minotia.activity.lib.CustomPictureActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.api.VerifyJSONObjectCallback;
import com.minotia.bean.NotesValue;
import com.minotia.bean.ResultValue;
import com.minotia.event.PublishTalkEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.FileUtils;
import com.minotia.util.RealPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class PublishTalkActivity extends CustomPictureActivity {
    /**
     * This limit counts grid cells, so while there is room it includes the add tile.
     */
    private static final int IMAGE_LIMIT_COUNT = 9;
    private TextView backBtn;
    private TextView titleTv;
    private TextView sendBtn;
    private EditText contentEditText;
    private GridView gridView;
    private CustomAdapter<ImageItem> imageAdapter;
    private List<ImageItem> imageList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_publish_talk);
    }

    @Override
    protected void initViews() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText(getString(R.string.note_friends_talk));
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        gridView = (GridView) findViewById(R.id.gridView);
        backBtn = (TextView) findViewById(R.id.backBtn);
        sendBtn = (TextView) findViewById(R.id.sendBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditTalk();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadNotes();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        imageList = new ArrayList<>();
        // The first item is the add tile, which addImage places at index 0 because the list is
        // empty. Every later addImage call inserts in front of it.
        addImage(new ImageItem(R.drawable.ic_add_image));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = imageAdapter.getItem(position);
                // Only the add tile has a positive imageRes, so tapping a picked image does
                // nothing here.
                if (item != null && item.imageRes > 0) {
                    // The adapter count includes the tile, so the remaining room is the limit
                    // minus the count plus one. For example, three images plus the tile give a
                    // count of 4, so 9 - 4 + 1 = 6 more images can be picked, for nine in total.
                    onChoosePicture(IMAGE_LIMIT_COUNT - imageAdapter.getCount() + 1);
                }
            }
        });
    }

    private void uploadNotes() {
        // The progress dialog is shown before validation, so the empty-content branch has to hide
        // it again.
        showProgressDialog();
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("内容不能为空！");
            hideProgressDialog();
        } else {
            NotesValue notesValue = new NotesValue();
            // The title is a fixed placeholder, since this screen only collects content.
            notesValue.setTitle("title");
            notesValue.setContent(content);
            notesValue.setUserDetailId(SharedPreferencesManager.getUserDetailId(this));
            List<File> files = null;
            if (imageList != null) {
                files = new ArrayList<>();
                for (ImageItem imageItem : imageList) {
                    // The add tile has no imageUrl and is skipped, so only picked files are
                    // compressed and sent.
                    if (!TextUtils.isEmpty(imageItem.imageUrl)) {
                        File file = FileUtils.compressUploadImage(mContext, imageItem.imageUrl);
                        files.add(file);
                    }
                }
            }

            CustomHttpClient.createNotes(LOG_TAG, notesValue, files, new VerifyJSONObjectCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    MyLog.e(LOG_TAG, "create notes response " + response.toString());
                    System.out.println("create notes response " + response.toString());
                    // Both the outer success flag and the flag inside "body" must be true before
                    // the screen closes; a false flag shows the failure dialog.
                    if (response.optBoolean("success", false)) {
                        ResultValue value = new ResultValue();
                        value.decoding(response.optJSONObject("body"));
                        if (value.isFlag()) {
                            SystemClock.sleep(3000);
                            hideProgressDialog();
                            showToast("发表成功!");
                            postEvent(new PublishTalkEvent(true));
                            finish();
                        } else {
                            // A false inner flag shows the error dialog, whose button also hides
                            // the progress dialog.
                            showErrorDialog();
                        }
                    }

                }

                @Override
                public void onError(Throwable error) {
                    MyLog.e(LOG_TAG, "create notes error....", error);
                    showErrorDialog();
                }

                @Override
                public void onFinish() {
                    hideProgressDialog();
                }
            });
        }
    }

    private void removeImage(ImageItem imageItem) {
        if (imageItem != null) {
            // ImageItem does not override equals, so this removes the exact instance bound to the
            // tapped delete button.
            if (imageList.remove(imageItem)) {
                // Puts the add tile back when it is missing: the last item went, or the grid was
                // full and had dropped it.
                if (imageList.isEmpty() || imageList.get(imageList.size() - 1).imageRes == 0) {
                    // For example, with nine images and no tile, removing one leaves eight images.
                    // The last item now has imageRes 0, so the tile is appended and picking is
                    // possible again.
                    imageList.add(new ImageItem(R.drawable.ic_add_image));
                }
                updateGridView();
            }
        }
    }

    // Inserts before the trailing "add" item and drops that item once the limit is exceeded
    private void addImage(ImageItem imageItem) {
        if (imageItem != null) {
            // The list is only empty on the first call from initData, which adds the tile itself.
            if (imageList.isEmpty()) {
                imageList.add(imageItem);
            } else {
                imageList.add(imageList.size() - 1, imageItem);
                // For example, eight images plus the tile make nine items. Adding one before the
                // tile makes ten, so the last item, the tile, is removed, leaving nine images and
                // no way to pick more.
                if (imageList.size() > IMAGE_LIMIT_COUNT) {
                    imageList.remove(imageList.size() - 1);
                }
            }
            updateGridView();
        }
    }

    private void updateGridView() {
        // A new adapter is built over the shared imageList on every change and set on the grid, so
        // the grid always reflects the list's current order.
        imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.common_image_item, imageList) {

            @Override
            public void convert(ViewHolder vh, int position, final ImageItem item) {
                // The tile shows its drawable with no delete button. Picked images load from their
                // path and get a delete button bound to their own item.
                if (item.imageRes > 0) {
                    mImageLoader.loadImage(mContext, item.imageRes, vh.getImageView(R.id.image));
                    vh.setVisibility(R.id.delete_image, View.GONE);
                } else if (!TextUtils.isEmpty(item.imageUrl)) {
                    mImageLoader.loadImage(item.imageUrl, vh.getImageView(R.id.image), true);
                    View v = vh.getView(R.id.delete_image);
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(new View.OnClickListener() {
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
    protected void progressAlbum(List<String> selectedImages) {
        if (!selectedImages.isEmpty()) {
            for (String imagePath : selectedImages) {
                // This applies the same insert-before-tile and drop-tile-at-limit rule as addImage
                // for each path, then rebuilds the grid once. For example, seven images plus the
                // tile allow two picks; the first makes nine items, the second makes ten, and the
                // tile is dropped.
                if (imageList.isEmpty()) {
                    imageList.add(new ImageItem(imagePath));
                } else {
                    imageList.add(imageList.size() - 1, new ImageItem(imagePath));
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
        String filepath = RealPathUtils.getRealPathFromURI(mContext, data.getData());
        // An unresolved content URI gives an empty path, which is ignored so no empty item enters
        // the grid.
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

    private void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtils.showConfirmDialog(PublishTalkActivity.this, "发布失败!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Hiding the progress dialog here covers the inner-flag failure path in
                        // onSuccess, which does not hide it itself.
                        hideProgressDialog();
                    }
                });
            }
        });
    }

    private void closeEditTalk() {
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
        // The back key is consumed so that leaving always goes through the exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeEditTalk();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onDestroy() {
        // This cancels a createNotes call still running under this screen's tag before the
        // activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

    /**
     * Each item is either the add tile (the resource constructor sets imageRes and date) or a
     * picked file (the String constructor sets only imageUrl, so imageRes stays 0).
     */
    class ImageItem {
        public int imageRes;
        public String imageUrl;
        public Date date;

        public ImageItem(int imageRes) {
            this.imageRes = imageRes;
            this.date = new Date();
        }

        public ImageItem(String url) {
            this.imageUrl = url;
        }
    }
}
