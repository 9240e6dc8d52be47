/*
 * Lists the notes of the user whose detail id is in shared preferences, page by page in a
 * refreshable list, and lets the user filter them by tag from a drop-down under the title and add
 * or delete a note's tag. Refresh, load-more, the tag popup and tag deletion all end in
 * loadNetworkData. It fetches one page and, when mTagFilter is set, keeps only notes whose tag
 * name matches; updateListData then replaces or appends rows in mListModel, whose data the adapter
 * shows. Two row layouts are used: an article row with a title and the first image from its HTML,
 * and a talk row with stripped text and an image grid. Network replies move their UI work onto the
 * main thread, and requests carry LOG_TAG so onDestroy can cancel them.
 */
package com.minotia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoro.lib.adapter.CustomAdapter;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.NotesAndCommentsValue;
import com.minotia.bean.NotesTag;
import com.minotia.bean.NotesTagValue;
import com.minotia.bean.ResultValue;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.dialog.CustomAddTagDialog;
import com.minotia.dialog.CustomCheckedDialog;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllTagActivity extends CustomActivity implements View.OnClickListener {
    /**
     * View types for the list: notes with an empty article id become TALK rows and all others
     * ARTICLE rows, as chosen in getItemViewType.
     */
    private static final int ARTICLE = 1;
    private static final int TALK     = 2;

    private CustomRecyclerView mRecyclerView;
    private CustomRecyclerAdapter<NotesAndCommentsValue> mAdapter;
    /**
     * Holds the rows and the paging state. The adapter is built over its getData() list, so list
     * changes go through this model and are then followed by an adapter notify.
     */
    private BaseListModel<NotesAndCommentsValue> mListModel;

    private View titleLayout;
    private ImageView closeBtn;
    private TextView titleTv;
    private ImageView checkNotesBtn;

    /************************* tabs ***************************/
    private ListView mListView;
    /**
     * Built lazily on first open and set back to null when a title tap closes it, so the next open
     * builds it again. Closing by a row click or an outside tap keeps the instance for reuse.
     */
    private PopupWindow mPopupWindow;
    /**
     * Entries shown in the popup. Position 0 is the unfiltered entry; each of the others is
     * compared with a note's tag name.
     */
    private List<String> tags;
    /**
     * The tag name whose notes are listed; null lists every note.
     */
    private String mTagFilter;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_all_tags);
    }

    @Override
    protected void initViews() {
        titleLayout = findViewById(R.id.titleLayout);
        closeBtn = (ImageView) findViewById(R.id.closeBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        checkNotesBtn = (ImageView) findViewById(R.id.checkNotesBtn);

        showcase();
        initListener();
        initTags();
        initRecyclerView();
    }

    @Override
    protected void initData() {
        super.initData();
        mRecyclerView.autoRefresh();
        loadData();
    }

    private void showcase() {
        ShowcaseBuilder.showcase(this);
    }

    private void initListener() {
        closeBtn.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        checkNotesBtn.setOnClickListener(this);
    }

    private void initTags() {
        tags = new ArrayList<>();
        tags.add("全部标签");
        tags.add("标签A");
        tags.add("标签B");
        tags.add("标签C");
    }

    private void initRecyclerView() {
        mRecyclerView = (CustomRecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });

        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Returning false leaves every touch to the list too, so it still scrolls and pulls.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where the finger went down, in pixels, for the swipe check on
                        // ACTION_UP.
                        lastX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        int newX = (int) event.getX();
                        // A leftward swipe of more than 300 pixels opens the user's own notes. For
                        // example, down at x=800 and up at x=450 gives 350, which opens them; up
                        // at x=600 gives 200, which does not.
                        if (lastX - newX > 300) {
                            IntentBuilder.startMyNotesActivity(mContext, "");
                        }
                        break;
                }
                return false;
            }
        });

        // The adapter is built over the model's data list, the same list that updateListData later
        // replaces or extends.
        mListModel = new BaseListModel<>();
        mAdapter = new CustomRecyclerAdapter<NotesAndCommentsValue>(this, R.layout.all_tag_article_item,
                mListModel.getData()) {
            @Override
            public int getItemViewType(int position) {
                NotesAndCommentsValue value = getItem(position);
                // TextUtils.isEmpty is true for null or "", so a note with no article id is a TALK
                // row. Anything else, including a null item, is an ARTICLE row.
                return value != null && TextUtils.isEmpty(value.getNotes().getArticleId()) ? TALK : ARTICLE;
            }

            @Override
            public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // TALK rows inflate their own layout; ARTICLE rows fall back to the adapter's
                // default all_tag_article_item layout.
                return viewType == TALK ?
                        new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.all_tag_textimage_item, parent, false)) :
                        super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void convert(RecyclerViewHolder holder, final int position, final NotesAndCommentsValue item) {
                // The view type decides which of the two layouts' views are filled further down.
                final int viewType = holder.getItemViewType();

                holder.setText(R.id.tagTimeTv, item.getNotes().getPublishTime());
                final TextView addTagBtn = holder.getView(R.id.addTagBtn);
                showTag(addTagBtn, item.getNotes().getTag());
                // Listeners are set again on each bind so they act on the note now shown in this
                // reused row.
                addTagBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddTagDialog(item, addTagBtn);
                    }
                });

                addTagBtn.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        DialogUtils.showConfirmDialog(AllTagActivity.this, "是否删除标签", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (item.getNotes().getTag() != null) {
                                    deleteTag(item.getNotes().getTag().getId());
                                }
                            }
                        });
                        // Consumed, so the click that would open the add dialog does not follow.
                        return true;
                    }
                });

                if (viewType == TALK) {
                    // Talk content is HTML, and this pattern strips every tag. For example,
                    // "<p>hi<br/>there</p>" becomes "hithere".
                    String regMatchTag = "<[^>]*>";
                    String content = item.getNotes().getContent().replaceAll(regMatchTag, "");
                    holder.setText(R.id.contentTv, content);

                    GridView gridView = holder.getView(R.id.gridView);
                    // The grid is hidden for notes without images and made visible again
                    // otherwise, because a recycled row may still carry the last state.
                    if (!item.getImageUrls().isEmpty()) {
                        gridView.setVisibility(View.VISIBLE);
                        // A fresh list is made per bind. addImage rebinds the grid after each url,
                        // so once the loop ends the grid shows every url in order.
                        ArrayList<ImageItem> imageList = new ArrayList<>();
                        for (int i = 0, len = item.getImageUrls().size(); i < len; i++) {
                            addImage(new ImageItem(item.getImageUrls().get(i)), imageList, gridView);
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                    }

                } else {
                    holder.setText(R.id.titleTv, item.getNotes().getTitle());
                    // Only the first image found in the HTML content is shown; null means the
                    // content has no img tag and the image view gets the default picture back.
                    final String[] imageUrls = getImageUrl(item.getNotes().getContent());
                    if(imageUrls != null) {
                        mImageLoader.loadImage(imageUrls[0], holder.getImageView(R.id.image), R.mipmap.ic_launcher, R.mipmap.ic_launcher);
                    } else {
                        mImageLoader.loadImage(mContext, R.mipmap.ic_launcher, holder.getImageView(R.id.image));
                    }
                }
            }
        };


        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * X of the last ACTION_DOWN on the list, read back on ACTION_UP.
     */
    int lastX;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeBtn:
                finish();
                break;
            case R.id.titleTv:
                // The title toggles the tag popup. It opens the popup when there is none or it is
                // hidden; otherwise it closes it, drops the instance and turns the arrow back
                // down.
                if (mPopupWindow == null || !mPopupWindow.isShowing()) {
                    showPopupWindow();
                } else {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    changeTitleIcon(false);
                }
                break;
            case R.id.checkNotesBtn:
                showCheckNotesDialog();
                break;
        }
    }

    private void showPopupWindow() {
        if (mPopupWindow == null) {
            // Built once per instance: the list gets its adapter, is sized to the full height of
            // its rows, and the popup takes the screen width and that height.
            View view = LayoutInflater.from(this).inflate(R.layout.custom_popup_view, null);
            mListView = (ListView) view.findViewById(R.id.listView);
            mListView.setAdapter(new TagAdapter(this, tags));

            // Must run before the PopupWindow is made, because the popup's height is read from the
            // layout params this call sets.
            getTotalHeightOfListView(mListView);
            mPopupWindow = new PopupWindow(view, getResources().getDisplayMetrics().widthPixels, mListView.getLayoutParams().height);
        }

        // With a background set and outside touches allowed, a tap outside the popup closes it,
        // which in turn fires PopupDismissListener.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Centres the popup under the title bar. With a popup as wide as the display, for example
        // 1080/2 - 1080/2, the offset is 0.
        @SuppressWarnings("deprecation")
        int xPos = wm.getDefaultDisplay().getWidth() / 2 - mPopupWindow.getWidth() / 2;

        // 设置该Popup窗口外区域背景为半透明
        backgroundAlpha(0.5f);
        mPopupWindow.showAsDropDown(titleLayout, xPos, 0);

        // 监听器使PopupWindow退出后背景恢复不透明
        mPopupWindow.setOnDismissListener(new PopupDismissListener());

        // The item listener is set on every show, replacing the one from the previous show.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Position 0 clears the filter; any other row filters by that tag name. Either way
                // the first page is requested again.
                mTagFilter = position == 0 ? null : tags.get(position);
                refreshData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleTv.setText(tags.get(position));
                    }
                });

                // The popup is closed only if it is still showing, and the instance is kept for
                // the next open.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    changeTitleIcon(false);
                }
            }
        });

        changeTitleIcon(true);
    }

    /**
     * Measures every row without size limits and sums their heights, then writes the total into
     * the list's layout params so the popup can size to it. With no adapter, nothing changes.
     */
    private void getTotalHeightOfListView(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View viewItem = adapter.getView(i, null, listView);
            viewItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight = totalHeight + viewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Runs on every close, whether by a row click, a title tap or an outside tap, and undoes the
     * dimming.
     */
    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1);
        }
    }

    //设置屏幕的背景透明度
    private void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the activity's whole window: 0.5 while the popup is open and 1
        // after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        System.out.println("title height = " + getTitleHeight());
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }


    // 状态栏高度与内容区顶部位置之差
    private int getTitleHeight() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int contentViewTop = getWindow().findViewById(android.R.id.content).getTop();

        return statusBarHeight - contentViewTop;
    }

    /**
     * Shows the popup's tag names, one TextView row each, reusing convertView and its holder; item
     * ids are the positions.
     */
    private class TagAdapter extends BaseAdapter {
        private List<String> tags;
        private LayoutInflater mInflater;

        public TagAdapter(Context context, List<String> tags) {
            this.tags = tags;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popup_list_item, null, false);
                viewHolder = new ViewHolder();
                viewHolder.tagTv = (TextView) convertView.findViewById(R.id.tagTv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tagTv.setText(tags.get(position));
            return convertView;
        }

        private class ViewHolder {
            TextView tagTv;
        }

    }

    private void filter(String tag) {
        changeTitleIcon(true);
        titleTv.setText(tag);
    }

    /**
     * Shows the up arrow while the popup is open and the down arrow when it is closed.
     */
    private void changeTitleIcon(boolean isShowTags) {
        if (isShowTags) {
            Drawable upDrawable = getResources().getDrawable(R.drawable.note_icon_up);
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // its size first.
            upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, upDrawable, null);
        } else {
            Drawable downDrawable = getResources().getDrawable(R.drawable.note_icon_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            titleTv.setCompoundDrawables(null, null, downDrawable, null);
        }
    }

    @Override
    protected void onReload() {
        loadData();
    }

    /**
     * loadData and refreshData replace the list with the current or the first page; pullLoadData
     * appends the next page.
     */
    private void loadData() {
        loadNetworkData(mListModel.getCurrentPage(), false);
    }

    private void refreshData() {
        loadNetworkData(mListModel.getFirstPage(), false);
    }

    private void pullLoadData() {
        loadNetworkData(mListModel.getNextPage(), true);
    }

    private void loadNetworkData(final int page, final boolean isPullToRefresh) {
        // The filter in force when the request goes out. The response is dropped if the user has
        // picked another tag in the meantime.
        final String tagFilter = mTagFilter;
        // Requests one page of the user's notes. Tag filtering is done here on the client, not by
        // the request.
        CustomHttpClient.searchUserNotes(LOG_TAG, SharedPreferencesManager.getUserDetailId(this), page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search user notes error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search notes article response " + response.toString());
                System.out.println("search notes article response " + response.toString());
                // On failure, an empty body, a parse exception or a tag filter changed since the
                // request, the list keeps its old rows. onFinish still ends the refresh.
                if (response.optBoolean("success", false) && TextUtils.equals(tagFilter, mTagFilter)) {
                    try {
                        JSONArray body = response.optJSONArray("body");
                        if(!JSONUtils.isEmptyArray(body)) {
                            int length = body.length();
                            ArrayList<NotesAndCommentsValue> values = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = body.optJSONObject(i);
                                if (jsonObject != null) {
                                    NotesAndCommentsValue value = new NotesAndCommentsValue();
                                    value.decoding(jsonObject);
                                    NotesTag tag = value.getNotes().getTag();
                                    // Without a filter every note is kept. With one, only notes
                                    // whose tag name equals it are kept, so untagged notes drop
                                    // out.
                                    if (mTagFilter == null || (tag != null && mTagFilter.equals(tag.getName()))) {
                                        values.add(value);
                                    }
                                }
                            }

                            // length is the raw page size before filtering and is passed on as the
                            // total, while values holds only the kept notes.
                            updateListData(length, values, isPullToRefresh);
                            // A tag filter goes on through the pages to the last, so all its
                            // notes show.
                            if (mTagFilter != null && length == mListModel.getPageSize()) {
                                loadNetworkData(page + length, true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Called after each request, success or error, to end the refresh and reset the
                // list mode.
                onRefreshComplete();
            }
        });
    }

    /**
     * Appending takes the start position before addAll, so the insert notice covers only the new
     * rows.
     */
    private void updateListData(final int total, final ArrayList<NotesAndCommentsValue> list, final boolean isPullToRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isPullToRefresh true means the page is appended; false replaces the list and its
                // paging state through initData.
                if (isPullToRefresh) {
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    onDataChanged(start, list.size());
                } else {
                    mListModel.initData(total, list);
                    onDataChanged();
                }
            }
        });
    }

    /**
     * Notifies only the inserted range from positionStart, so rows already shown are not rebound.
     */
    private void onDataChanged(final int positionStart, final int itemCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }


    /**
     * After a replace any row may have changed, so the whole set is rebound.
     */
    private void onDataChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onRefreshComplete() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Load-more (BOTH) is enabled only once the list holds data and no tag filter
                // (which loads all pages itself) is set; otherwise only pull from start.
                if (mListModel.isExistData() && mTagFilter == null) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }

                mRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 设置标签
     */
    private void showAddTagDialog(final NotesAndCommentsValue value, final TextView addTagBtn) {
        // Picking a tag type in the dialog calls addTag with that name, for this note and its
        // button.
        CustomAddTagDialog dialog = new CustomAddTagDialog(this, value, mImageLoader);
        dialog.setOnAddTagListener(new CustomAddTagDialog.OnAddTagListener() {
            @Override
            public void selectTagType(final String tagType) {
                // Tagged or not, the note moves to the tag of that name, which addTag finds or
                // makes.
                addTag(tagType, addTagBtn, value);
            }
        });
    }

    /**
     * Works in two server steps. It first creates a tag named tagType with empty content; on
     * success it links that tag's id to the note. The note and its button are updated locally
     * without waiting for the link's reply.
     */
    private void addTag(final String tagType, final TextView addTagBtn, final NotesAndCommentsValue item) {
        NotesTagValue value = new NotesTagValue();
        value.setName(tagType);
        value.setContent("");
        CustomHttpClient.addTag(LOG_TAG, value, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "add tag error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "add tag response " + response.toString());
                System.out.println("add tag response " + response.toString());
                // Only a success response whose body decodes to a set flag counts; otherwise
                // nothing changes and nothing is shown.
                if (response.optBoolean("success", false)) {
                    ResultValue resultValue = new ResultValue();
                    resultValue.decoding(response.optJSONObject("body"));
                    // Stores the tag and its id on the note.
                    if (resultValue.isFlag()) {
                        long notesTagId = resultValue.getId();
                        NotesTag notesTag = new NotesTag();
                        notesTag.setName(tagType);
                        notesTag.setContent("");
                        notesTag.setId(notesTagId);
                        item.getNotes().setTag(notesTag);
                        // Joins the tag to the note on the server.
                        CustomHttpClient.addFriendsTalkTag(LOG_TAG, item.getNotes().getId(), notesTagId, new JSONObjectCallback() {
                            @Override
                            public void onError(Throwable throwable) {
                                MyLog.e(LOG_TAG, "add friends talk tag error...", throwable);
                            }

                            @Override
                            public void onResponse(JSONObject response) {
                                MyLog.e(LOG_TAG, "add friends talk tag response " + response.toString());
                            }
                        });

                        // The button update is posted to the UI thread, as the other callbacks
                        // here do with their view changes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addTagBtn.setText(tagType);
                                addTagBtn.setBackgroundResource(R.drawable.textview_tag_bg);
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * Shows the note's tag on its button, or the add label when it has none; rows are recycled.
     */
    private void showTag(TextView addTagBtn, NotesTag tag) {
        if (tag == null) {
            addTagBtn.setText(R.string.note_add_tag);
            addTagBtn.setBackgroundColor(getResources().getColor(R.color.light_grey));
        } else {
            addTagBtn.setText(tag.getName());
            addTagBtn.setBackgroundResource(R.drawable.textview_tag_bg);
        }
    }

    /**
     * Deletes the tag, which leaves every note that had it, then reloads the list.
     */
    private void deleteTag(long tagId) {
        CustomHttpClient.deleteTag(LOG_TAG, tagId, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "delete tag error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "delete tag response " + response.toString());
                // Refreshes only when both success and body are true; errors are only logged.
                if (response.optBoolean("success", false) && response.optBoolean("body", false)) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Wraps one image url for the grid adapter.
     */
    private class ImageItem {
        public String imageUrl;

        public ImageItem(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Null items are skipped. Both branches append at the end, and the grid is rebound with the
     * whole list after each addition.
     */
    private void addImage(ImageItem item, List<ImageItem> imageList, GridView gridView) {
        if (item != null) {
            if (imageList.isEmpty()) {
                imageList.add(item);
            } else {
                imageList.add(imageList.size(), item);
            }
            updateGridView(imageList, gridView);
        }
    }

    private void updateGridView(List<ImageItem> imageList, GridView gridView) {
        // A new adapter over imageList is made on each call. Rows with an empty url get no image
        // load, and the row's progress view is handed to the loading listener.
        CustomAdapter<ImageItem> imageAdapter = new CustomAdapter<ImageItem>(mContext, R.layout.friends_talk_image_item, imageList) {
            @Override
            public void convert(com.lannoro.lib.adapter.ViewHolder holder, int position, ImageItem item) {
                if (!TextUtils.isEmpty(item.imageUrl)) {
                    mImageLoader.loadImage(item.imageUrl, holder.getImageView(R.id.image),
                            new CustomImageLoadingListener(holder.getView(R.id.image_progress)));
                }
            }
        };

        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 匹配图片的URL地址
     */
    private String[] getImageUrl(String htmlCode) {
        String joinedUrls = "";
        String[] images = null;

        // Finds img tags, then takes each src value up to a quote, a > or a space. For example,
        // <img src="a.jpg"> gives a.jpg and <img src=b.png> gives b.png. The urls are joined with
        // commas and split back, so a url holding a comma comes back in parts.
        Pattern p_image = Pattern
                .compile("(<img.*src\\s*=\\s*(.*?)[^>]*?>)", Pattern.CASE_INSENSITIVE);
        Matcher m_image = p_image.matcher(htmlCode);
        while (m_image.find()) {
            String img = m_image.group();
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

        // Returns null when no src was found, which convert treats as a note with no image.
        if (!"".equals(joinedUrls)) {
            images = joinedUrls.split(",");
        }

        return images;
    }

    /**
     * The first button opens all notes, the second the user's own notes.
     */
    private void showCheckNotesDialog() {
        CustomCheckedDialog dialog = new CustomCheckedDialog(this);
        dialog.setBtnText(getString(R.string.note_check_all_notes), getString(R.string.note_check_my_notes));
        dialog.setOnCheckTabsListener(new CustomCheckedDialog.OnCheckedListener() {
            @Override
            public void check1() {
                IntentBuilder.startAllNotesActivity(mContext);
            }

            @Override
            public void check2() { //my
                IntentBuilder.startMyNotesActivity(mContext, "");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Cancels the requests this screen started under LOG_TAG before the activity is torn down.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }
}
