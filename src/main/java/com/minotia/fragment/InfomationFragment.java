/*
 * Shows a paged list of articles in a recycler view with pull-to-refresh and load-more, filled
 * from CustomHttpClient.searchArticle through a BaseListModel that the adapter is given. The type
 * argument is read once in init. It picks the article filter sent to the server, whether a header
 * with CEO, TOP100 and union shortcuts is added, and which publish path the add menu item opens.
 * Initial load, reload, refresh and load-more all go through loadNetworkData, which takes its page
 * number from the model. Each response either replaces or extends the model, and the request's
 * onFinish ends the refresh state. The add item is shown only while logged in, and this is
 * rechecked on resume and on login events.
 */
package com.minotia.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.recyclerview.CustomRecyclerView;
import com.lannoro.lib.recyclerview.DividerItemDecoration;
import com.lannoro.lib.recyclerview.adapter.CustomRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.CustomWrapRecyclerAdapter;
import com.lannoro.lib.recyclerview.adapter.RecyclerViewHolder;
import com.minotia.R;
import com.minotia.activity.ImageBuilder;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Article;
import com.minotia.bean.lib.BaseListModel;
import com.minotia.event.LoginEvent;
import com.minotia.fragment.lib.CustomFragment;
import com.minotia.imageloader.CustomImageLoadingListener;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfomationFragment extends CustomFragment {

    @Bind(R.id.recyclerView)
    CustomRecyclerView mRecyclerView;

    private CustomWrapRecyclerAdapter<Article> mAdapter;

    private BaseListModel<Article> mListModel;

    /**
     * Defaults to 3, the general list that has the shortcut header and no article filter; init
     * replaces it from the "type" argument when arguments exist.
     */
    private int type = 3;//1:CEO文章,2:TOP100文章
    /**
     * Read by onPrepareOptionsMenu to show or hide the add item, and set only by updateMenu from
     * the login state.
     */
    private boolean showPublishIcon = false;
    /**
     * Holds the permission code as last read; it is reloaded from SharedPreferencesManager before
     * each check instead of being kept current.
     */
    private String permission;

    /**
     * Stays null for types 1 and 2, which is how initRecyclerView knows not to add a header.
     */
    private LinearLayout mRecyclerHeader;

    public InfomationFragment() {
        super(R.layout.fragment_infomation, true, true);
    }

    /**************************
     * 菜单相关操作begin
     *************************************/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.common_add_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The null check keeps this from failing if the inflated menu has no action_add item.
        MenuItem menuItem = menu.findItem(R.id.action_add);
        if (menuItem != null) {
            menuItem.setVisible(showPublishIcon);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Permission is read again on every selection, so a change since the last check takes
        // effect here.
        permission = SharedPreferencesManager.getPermission(mActivity);
        if (item.getItemId() == R.id.action_add) {
            // Type 1 requires permission "A", while types 2 and 3 reject only "C". For example,
            // permission "B" shows the dialog on type 1 but opens the TOP100 publisher on type 2.
            // After a rejection, types 1 and 2 return false at once, while type 3 falls through to
            // the super call.
            switch (type) {
                case 1:
                    if (!permission.equals("A")) {
                        showPermissionDialog();
                        return false;
                    } else {
                        IntentBuilder.startPublishArticleActivity(mActivity, "CEO");
                    }
                    break;
                case 2:
                    if (permission.equals("C")) {
                        showPermissionDialog();
                        return false;
                    } else {
                        IntentBuilder.startPublishArticleActivity(mActivity, "TOP100");
                    }
                    break;
                case 3:
                    if (permission.equals("C")) {
                        showPermissionDialog();
                    } else {
                        IntentBuilder.startChooseArticleTypeActivity(mActivity);
                    }
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /************************** 菜单相关操作end *************************************/

    @Override
    protected void init() {
        super.init();
        // Arguments are optional; without them the fragment keeps type 3.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type", 3);
        }
        // Lets the host call onCreateOptionsMenu and onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // Only the general list gets the shortcut header. It must be built before
        // initRecyclerView, which adds it to the adapter only when it is non-null.
        if (type != 1 && type != 2) {
            initHeaderView();
        }
        initRecyclerView();
        mRecyclerView.autoRefresh();
        // Requests the model's current page as a replacing load, so the first response initialises
        // the list.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login state can change on other screens, so the add item's visibility is refreshed
        // every time the fragment resumes.
        updateMenu();
    }

    //CEO专区
    public void loadCEOArticle() {
        // Opens another information screen with type 1, which sends the "CEO" filter and has no
        // header.
        IntentBuilder.startInfomationActivity(mActivity, 1);
    }

    //TOP100专区
    public void loadTOP100Article() {
        // Type 2 opens a screen that sends the "TOP100" filter and has no header.
        IntentBuilder.startInfomationActivity(mActivity, 2);
    }

    //跳转到联盟页面
    public void toUnion() {
        // A guest gets the login prompt. A logged-in user with permission "A" goes to the union
        // screen, and every other code goes to the join screen.
        if (!SharedPreferencesManager.isLogined(mActivity)) {
            showLoginDialog();
        } else {
            permission = SharedPreferencesManager.getPermission(mActivity);
            if (!permission.equals("A")) {
                IntentBuilder.startJoinUnionActivity(mActivity);
            } else {
                IntentBuilder.startUnionActivity(mActivity);
            }
        }
    }

    private void initHeaderView() {
        // Inflated without a parent because the adapter attaches it as a list header, not as part
        // of this fragment's layout.
        mRecyclerHeader = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.infomation_header, null, false);
        View top100Btn = mRecyclerHeader.findViewById(R.id.top100Btn);
        View ceoBtn = mRecyclerHeader.findViewById(R.id.ceoBtn);
        View unionBtn = mRecyclerHeader.findViewById(R.id.unionBtn);
        top100Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTOP100Article();
            }
        });
        ceoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCEOArticle();
            }
        });
        unionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toUnion();
            }
        });
    }

    private void initRecyclerView() {
        // Pull-down reloads the first page and replaces the list, while pull-up fetches the next
        // page and appends it.
        mRecyclerView.setRefreshListener(new CustomRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mRecyclerView.setOnMoreListener(new CustomRecyclerView.OnMoreListener() {
            @Override
            public void onLoadMore() {
                pullLoadData();
            }
        });
        mListModel = new BaseListModel<Article>();
        // The adapter is given mListModel.getData(); updateListData changes the model and then
        // notifies this adapter.
        mAdapter = new CustomWrapRecyclerAdapter<Article>(mActivity, R.layout.infomation_list_item, mListModel.getData()) {
            @Override
            public void convert(RecyclerViewHolder holder, int position, Article item) {
                // Both the placeholder and the error image are the default avatar drawable.
                mImageLoader.loadImage(item.getUserDetail().getHeadPortrait(),
                        holder.getImageView(R.id.headPortraitIv),
                        R.drawable.mine_icon_def_nor,
                        R.drawable.mine_icon_def_nor);
                holder.setText(R.id.nicknameTv, item.getUserDetail().getNickname());
                holder.setText(R.id.publishTimeTv, item.getPublishTime());
                holder.setText(R.id.titleTv, item.getTitle());

                // Removes everything from '<' to the next '>', so HTML tags do not show; for
                // example "<p>Hi</p>" becomes "Hi".
                String regMatchTag = "<[^>]*>";
                String content = item.getContent().replaceAll(regMatchTag,"");

                if (content.length() > 60) {
                    holder.setText(R.id.contentTv, content.substring(0, 50));
                } else {
                    holder.setText(R.id.contentTv, content);
                }

                // Each count has a space appended before it is passed into its format string,
                // except the comment count, which is appended to an empty string.
                holder.setText(R.id.readNumberTv, getString(R.string.infomation_reading, item.getPracticalReadNumber() + " "));
                holder.setText(R.id.expectNumberTv, getString(R.string.infomation_forward, item.getForwardingNumber() + " "));
                holder.setText(R.id.collectionsTv, getString(R.string.infomation_collection, item.getCollections() + " "));
                holder.setText(R.id.commentTv, getString(R.string.infomation_comment, item.getCommentNumber() + ""));
                // The cover image URL is built from the article key, and the listener is given the
                // progress view shown beside the image.
                mImageLoader.loadImage(ImageBuilder.getImageUrl("article", item.key), holder.getImageView(R.id.image), new CustomImageLoadingListener(holder.getView(R.id.image_progress)));
            }
        };
        mAdapter.setOnItemClickListener(new CustomRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerViewHolder holder, int position) {
                Article item = mAdapter.getItem(position);
                // Clicks are ignored at positions where getItem returns no article.
                if (item != null) {
                    IntentBuilder.startArticleDetailActivity(mActivity, item);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        // With a header, the adapter is given the same layout manager the recycler view uses.
        if (mRecyclerHeader != null) {
            mAdapter.setLayoutManager(layoutManager);
            mAdapter.addHeaderView(mRecyclerHeader);
        }
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onReload() {
        loadData();
    }

    /**
     * Used on first load and on reload. It rereads the model's current page and replaces the list
     * with the response.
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

    /**
     * isPullToRefresh set to true appends the response to the model, and false replaces the
     * model's contents with it.
     */
    private void loadNetworkData(int page, final boolean isPullToRefresh) {
        // Type 1 sends "CEO", type 2 sends "TOP100", and any other type sends an empty string.
        String loadType = "";
        if(type == 1){
            loadType = "CEO";
        }else if(type == 2){
            loadType = "TOP100";
        }
        // The request is tagged with LOG_TAG so onDestroy can cancel it by that tag.
        CustomHttpClient.searchArticle(LOG_TAG, loadType, page, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "error......", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, response.toString());
                // The list changes only when the success flag is set and the body is a non-empty
                // array. Failures, empty pages and errors leave the model as it was, and the
                // refresh is ended in onFinish.
                if (response.optBoolean("success", false)) {
                    JSONArray body = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(body)) {
                        // total is the number of articles in this response; initData receives it
                        // when the list is replaced.
                        int total = body.length();
                        updateListData(total, Article.decoding(body), isPullToRefresh);
                    }
                }
            }

            @Override
            public void onFinish() {
                onRefreshComplete();
            }
        });
    }

    private void updateListData(final int total, final ArrayList<Article> list, final boolean isPullToRefresh) {
        // The model changes on the UI thread, in the same turn as the notify that follows it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPullToRefresh) {
                    // The start is read before addAll, so it reflects the list before the new rows
                    // are added and the insert notice covers exactly those rows.
                    int start = mAdapter.getValidStart();
                    mListModel.addAll(list);
                    onDataChanged(start, list.size());
                } else {
                    // A replacing load discards earlier pages, so a full data-set notify is used
                    // instead of a range insert.
                    mListModel.initData(total, list);
                    onDataChanged();
                }
                MyLog.i(LOG_TAG, "updateListData");
            }
        });
    }

    private void onDataChanged(final int positionStart, final int itemCount) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    private void onDataChanged() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void onRefreshComplete() {
        MyLog.i(LOG_TAG, "onRefreshComplete");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With data, both pull directions are enabled; with no data, only pulling from the
                // start is enabled, leaving refresh as the way to load.
                if (mListModel.isExistData()) {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.BOTH);
                } else {
                    mRecyclerView.setMode(CustomRecyclerView.Mode.PULL_FROM_START);
                }
                mRecyclerView.onRefreshComplete();
            }
        });
    }

    private void updateMenu() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // invalidateOptionsMenu makes the host call onPrepareOptionsMenu again, which
                // applies the new showPublishIcon.
                showPublishIcon = SharedPreferencesManager.isLogined(mActivity);
                mActivity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any requests still pending under this fragment's tag before the fragment is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // Only a login turns the add item on here; after a logout, the item is updated at the next
        // onResume.
        if (event != null) {
            if (event.loginStatus) {
                //登录了
                updateMenu();
            }
        }
    }

    private void showLoginDialog() {
        // Confirming dismisses the dialog and opens the login screen.
        DialogUtils.showConfirmDialog(mActivity, "当前处于访客模式或未登录，请先登录!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntentBuilder.startLoginActivity(mActivity);
            }
        });
    }

    private void showPermissionDialog() {
        // The button only dismisses the dialog and opens nothing.
        DialogUtils.showConfirmDialog(mActivity, "当前处于非企业用户，可参考用户须知获取权限!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
