/*
 * Shows one article from the server, with its title and HTML body in a WebView and its comments as
 * top-level comments with nested replies. It also lets a logged-in user follow the author, like,
 * collect and forward the article, and post or delete comments. initViews finds the views and
 * wires the listeners; initData reads the Article passed in the intent, sets the title and calls
 * loadData, which starts the detail request and the comment request one after the other without
 * waiting. Each server reply lands in a JSONObjectCallback that updates the boolean state fields
 * and then changes views through runOnUiThread. Comment rows carry ids in view tags that the
 * shared reply listener reads back, and EventBus events for login, following and forwarding
 * refresh parts of the screen.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jauker.widget.BadgeView;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.Article;
import com.minotia.bean.ArticleComment;
import com.minotia.bean.CommentValue;
import com.minotia.bean.ResultValue;
import com.minotia.dialog.CustomCommentDialog;
import com.minotia.event.CancelArticleForwardEvent;
import com.minotia.event.FriendsEvent;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 显示文章详细内容及评论
 */
public class ArticleDetailActivity extends CustomActivity {
  /**
   * Sentinel stored in tag_second of a top-level comment's reply button. It marks a reply to the
   * top-level comment itself rather than to one of its replies. The reply listener skips its
   * canReply lookup for it, and onCommentDialog turns it into a target of 0. Comment ids are
   * compared against it, so a real id of -1 would take the same path.
   */
  private static final long ONE_COMMENT_CODE = -1;
  /**
   * Starts as the article from the intent and is replaced in updateDetailViews by the decoded
   * server detail, which can be null when decoding failed.
   */
  private Article article;
  /**
   * Article id sent with every request. It is a boxed Long, so the forward event handler compares
   * it with equals, and initData's check against 0 unboxes it.
   */
  private Long resourceId;
  /**
   * Article type from the intent. "CEO" selects the CEO title and type 1; any other value gives
   * the top100 title and type 2.
   */
  private String resourceType;

  /*
   * 头部用户数据
   */
  private FancyButton attentionBtn;
  private ImageView headPortraitIv;
  /**
   * Whether the current user follows the author. It is set from the detail response, from follow
   * and unfollow replies, and from FriendsEvent, and it picks the action of the attention button
   * and the style in updateAttentionView.
   */
  private boolean isAttention = false;
  private TextView nicknameTv;
  private TextView publishTimeTv;
  private TextView likeNumberTv;
  private TextView forwardNumberTv;

  /*
   * 文章内容
   */
  private WebView webView;

  private TextView commentTv;
  /**
   * Comments decoded by the last comment load that had a non-empty body. The list is cleared and
   * refilled on each such load, and the reply listener searches it for a comment's canReply flag.
   */
  private ArrayList<ArticleComment> mCommentList;

  private TextView collectArticleBtn;
  /**
   * Created only in initBadgeView, once the article detail has arrived; the collect and forward
   * update methods set counts on these badges.
   */
  private BadgeView collectArticleNumber;
  /**
   * Whether the user has collected the article. It chooses between collect and cancel-collect when
   * the button is clicked.
   */
  private boolean isCollect = false;
  private TextView forwardArticleBtn;
  private BadgeView forwardArticleNumber;
  private TextView addCommentBtn;
  /**
   * 点赞按钮
   */
  private ImageView addLikeIv;
  /**
   * 取消点赞按钮
   */
  private ImageView unLikeIv;
  /**
   * Once true, clicks on the forward button do nothing. It is set from the detail response or from
   * a successful forward.
   */
  private boolean isForwarding = false;
  /**
   * Whether the user likes the article. It decides which of addLikeIv and unLikeIv is visible.
   */
  private boolean isLike = false;
  /*
   * 1.CEO 2.其他
   */
  private int type;
  /**
   * Holds one inflated row for each top-level comment. The rows are cleared and rebuilt on every
   * comment load that has data.
   */
  private LinearLayout commentLayout;
  /**
   * 评论的父Layout
   */
  private View commentPanel;

  /**
   * 回复评论
   */
  private View.OnClickListener replyToCommentListener = new View.OnClickListener() {

    // Tags read here: tag_first is the top-level comment id, tag_second is the comment being
    // answered (or ONE_COMMENT_CODE), and tag_name is the nickname being answered. The canReply
    // flag is checked first, then the stored permission, then login. Only after those does the
    // reply dialog open.
    @Override
    public void onClick(View v) {
      String permission = getPermission();
      // The cast unboxes, so the tag must have been stored as a Long. The loop stops at the first
      // id match. With ONE_COMMENT_CODE it finds no match, so only the answerBtn visibility rules
      // in addParentComment apply.
      long targetId = (Long) v.getTag(R.id.tag_second);
      for (ArticleComment articleComment : mCommentList) {
        long replyToCommentId = articleComment.getId();
        if (targetId != ONE_COMMENT_CODE && targetId == replyToCommentId) {
          if (!articleComment.isCanReply()) {
            showToast("用户已设置不可回复!");
            return;
          }
          break;
        }
      }
      // Permission "C" blocks replying before login is even checked.
      if (permission.equals("C")) {
        showPermissionDialog();
      } else {
        if (!SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          showLoginDialog();
        } else {
          long parentCommentId = (Long) v.getTag(R.id.tag_first);
          long targetCommentId = (Long) v.getTag(R.id.tag_second);
          String targetNickname = (String) v.getTag(R.id.tag_name);
          // A reply to the current user's own nickname does nothing and shows no message.
          if (!targetNickname.equals(SharedPreferencesManager.getNickname(mContext))) {
            ArticleDetailActivity.this.onCommentDialog(parentCommentId, targetCommentId, targetNickname);
          }
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Asks the base activity for EventBus support, which the @Subscribe handlers at the end rely
    // on.
    super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.activity_article_detail, true);
  }

  @Override
  protected void initViews() {
    headPortraitIv = (ImageView) findViewById(R.id.headPortraitIv);
    nicknameTv = (TextView) findViewById(R.id.nicknameTv);
    publishTimeTv = (TextView) findViewById(R.id.publishTimeTv);
    webView = (WebView) findViewById(R.id.webView);
    likeNumberTv = (TextView) findViewById(R.id.likeNumberTv);
    forwardNumberTv = (TextView) findViewById(R.id.forwardNumberTv);
    commentTv = (TextView) findViewById(R.id.commentTv);
    commentPanel = findViewById(R.id.commentPanel);
    commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
    collectArticleBtn = (TextView) findViewById(R.id.collectArticleBtn);
    forwardArticleBtn = (TextView) findViewById(R.id.forwardArticleBtn);
    attentionBtn = (FancyButton) findViewById(R.id.attentionBtn);
    addCommentBtn = (TextView) findViewById(R.id.addCommentBtn);
    addLikeIv = (ImageView) findViewById(R.id.addLikeIv);
    unLikeIv = (ImageView) findViewById(R.id.unLikeIv);
    // Created here, before any comment response can add to it.
    mCommentList = new ArrayList<ArticleComment>();
    // Called last because the listeners attach to the views found above.
    initListener();
  }

  @Override
  protected void initData() {
    super.initData();
    // The article must come in as a Serializable extra under this key. When it is null, neither
    // the title nor any data is loaded.
    article = (Article) getIntent().getExtras().getSerializable("com.minotia.article");
    if (article != null) {
      resourceType = article.getType();
      // Closes the screen when the article has no type.
      if (TextUtils.isEmpty(resourceType)) {
        finish();
      }
      resourceId = article.getResourceId();
      // Unboxes resourceId for the comparison with 0.
      if (resourceId == 0) {
        finish();
      }
      // The title comes from the intent's type, so it appears before the network detail arrives.
      initTitle();
      loadData();
    }
  }

  /**
   * Each action button below except the like icons checks login first and shows the login dialog
   * otherwise.
   */
  private void initListener() {
    headPortraitIv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Uses the current article field, which updateDetailViews may have replaced with the
        // server detail.
        IntentBuilder.startFriendsDetailAcivity(ArticleDetailActivity.this, article.getUserDetail());
      }
    });
    attentionBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          showLoginDialog();
        } else if (!isAttention) {
          addAttention();
        } else {
          cancelAttention();
        }
      }
    });
    collectArticleBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          showLoginDialog();
        } else if (!isCollect) {
          collectArticle();
        } else {
          cancelCollectArticle();
        }
      }
    });
    forwardArticleBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          showLoginDialog();
        } else if (!isForwarding) {
          uploadForward();
        }
      }
    });
    addCommentBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          String permission = getPermission();
          // type is set by setPermission only after the detail loads. Before that it is 0, no case
          // matches, and a logged-in click does nothing.
          switch (ArticleDetailActivity.this.type) {
          case 1:
          case 2:
            if (permission.equals("C")) {
              showPermissionDialog();
            } else {
              showAddCommentDialog();
            }
            break;
          }
        } else {
          showLoginDialog();
        }
      }
    });
    addLikeIv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // addLikeIv is the icon visible while liked, so clicking it removes the like, but only
        // when logged in.
        if (isLike && SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
          removeArticleLike();
        }
      }
    });
    unLikeIv.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Clicking the not-liked icon sends a like request directly.
        addArticleLike();
      }
    });
  }

  private void initTitle() {
    // Null-safe check. "CEO" gives the CEO title; null or any other value gives the top100 title.
    if (resourceType != null && resourceType.equals("CEO")) {
      setToolbarTitle(getString(R.string.infomation_ceo));
    } else {
      setToolbarTitle(getString(R.string.infomation_top100));
    }
  }

  /**
   * @param resourceId
   * @function 更新阅读文章
   */
  private void readArticle(long resourceId) {
    // Reports the article as read. Both callbacks are empty, so the result and any error are
    // ignored.
    CustomHttpClient.readArticle(LOG_TAG, resourceId, new StringCallback() {

      @Override
      public void onResponse(String response) {
      }

      @Override
      public void onError(Throwable e) {
      }
    });
  }

  /**
   * An empty head portrait URL sets the default drawable directly. Otherwise the image loader gets
   * the same drawable for its two drawable arguments.
   */
  private void initAccount() {
    if (TextUtils.isEmpty(article.getUserDetail().getHeadPortrait())) {
      headPortraitIv.setImageResource(R.drawable.mine_icon_def_nor);
    } else {
      mImageLoader.loadImage(article.getUserDetail().getHeadPortrait(), headPortraitIv, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
    }
    nicknameTv.setText(article.getUserDetail().getNickname());
    publishTimeTv.setText(article.getPublishTime());
  }

  @SuppressWarnings("deprecation")
  private void initWebView() {
    // The page is the article title as a left-aligned 20px heading followed by the article's own
    // HTML content.
    String html = "<h1 style='text-align:left;font-size:20px;'>" + article.getTitle() + "</h1>" + article.getContent();
    MyLog.e(LOG_TAG, "url = " + article.getContent());
    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setDefaultTextEncodingName("utf-8");
    webView.setHorizontalScrollBarEnabled(false);
    // Picks the WebView default zoom from screen density. High, xhigh and tv give FAR, low gives
    // CLOSE, and medium gives MEDIUM. Any other density, such as a 480 dpi xxhigh screen, falls to
    // the last branch and also gets MEDIUM.
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int density = metrics.densityDpi;
    if (density == DisplayMetrics.DENSITY_HIGH) {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
    else if (density == DisplayMetrics.DENSITY_MEDIUM) {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }
    else if (density == DisplayMetrics.DENSITY_LOW) {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    }
    else if (density == DisplayMetrics.DENSITY_XHIGH) {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
    else if (density == DisplayMetrics.DENSITY_TV) {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
    }
    else {
      webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    }
    // The HTML is loaded as a string with UTF-8 encoding and no base URL, so nothing is fetched
    // for the page itself.
    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
  }

  /**
   * Attaches count badges to the collect and forward buttons. It runs on every detail update, so a
   * reload creates new BadgeView objects.
   */
  private void initBadgeView() {
    collectArticleNumber = new BadgeView(this);
    collectArticleNumber.setTargetView(collectArticleBtn);
    collectArticleNumber.setBadgeCount(article.getCollections());
    forwardArticleNumber = new BadgeView(this);
    forwardArticleNumber.setTargetView(forwardArticleBtn);
    forwardArticleNumber.setBadgeCount(article.getForwardingNumber());
  }

  /**
   * Writes the like and forward counts from the article. updateLikeView and updateForwardView
   * later write the same text views with the same values.
   */
  private void initNumber() {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        likeNumberTv.setText(String.valueOf(article.getLikeNumber()));
        forwardNumberTv.setText(String.valueOf(article.getForwardingNumber()));
      }
    });
  }

  /**
   * @function 更新文章详情
   */
  private void updateDetailViews(Article detail) {
    // The field is assigned before posting, so the runnable reads the new detail. A null detail
    // shows the error view instead.
    this.article = detail;
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (article == null) {
          showErrorView();
        } else {
          // 更新已阅读文章
          readArticle(article.getResourceId());
          // 更新头部用户数据
          initAccount();
          // 更新文章内容
          initWebView();
          // The badges must exist before updateCollectView and updateForwardView below call
          // setBadgeCount on them.
          initBadgeView();
          updateAttentionView();
          initNumber();
          // isLike and the other flags were set in the detail response before this runnable was
          // posted.
          updateLikeView(article.getLikeNumber(), isLike);
          updateCollectView(article.getCollections(), isCollect);
          updateForwardView(article.getForwardingNumber());
          // 设置权限
          setPermission();
        }
      }
    });
  }

  @Override
  protected void onReload() {
    // Reloads both the detail and the comments, for example after the error view.
    loadData();
  }

  /**
   * @function 加载数据
   */
  private void loadData() {
    // The two requests run independently, so the comments can be shown before or after the detail.
    loadArticleDetail();
    loadArticleComment();
  }

  /**
   * @function 加载文章详情
   */
  private void loadArticleDetail() {
    // The loading view is hidden in onFinish. A request error shows the error view, and so does a
    // detail that fails to decode.
    showLoadingView();
    CustomHttpClient.searchArticleDetail(LOG_TAG, resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "search article comment error....", e);
        showErrorView();
      }

      @Override
      public void onResponse(JSONObject jsonObject) {
        MyLog.e(LOG_TAG, "article comment response " + jsonObject.toString());
        JSONObject bodyObject = jsonObject.optJSONObject("body");
        // Requires both a success flag and a body object. Otherwise no view is updated beyond
        // hiding the loading view.
        if (bodyObject != null && jsonObject.optBoolean("success", false)) {
          Article detail = null;
          try {
            detail = new Article();
            // If decoding throws, the flags below keep their earlier values and detail becomes
            // null.
            detail.decoding(bodyObject.optJSONObject("article"));
            // Each optBoolean gives false when its key is missing.
            isAttention = bodyObject.optBoolean("attention");
            isCollect = bodyObject.optBoolean("collect");
            isForwarding = bodyObject.optBoolean("forwarding");
            isLike = bodyObject.optBoolean("like");
          } catch (JSONException e) {
            detail = null;
          }
          updateDetailViews(detail);
        }
      }

      @Override
      public void onFinish() {
        hideLoadingView();
      }
    });
  }

  /**
   * @function 加载文章评论
   */
  private void loadArticleComment() {
    // Sends the stored user detail id along with the article id.
    CustomHttpClient.searchArticleComment(LOG_TAG, resourceId, SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this),
        new JSONObjectCallback() {

          @Override
          public void onError(Throwable e) {
            MyLog.e(LOG_TAG, "search article comment error....", e);
          }

          @Override
          public void onResponse(JSONObject jsonObject) {
            MyLog.e(LOG_TAG, "article comment response " + jsonObject.toString());
            System.out.println("article comment response " + jsonObject.toString());
            // Only a successful response with a non-empty body array rebuilds the list. An empty
            // or missing array leaves the previous list and rows as they were.
            if (jsonObject.optBoolean("success", false)) {
              JSONArray body;
              try {
                body = jsonObject.optJSONArray("body");
                if (!JSONUtils.isEmptyArray(body)) {
                  mCommentList.clear();
                  for (int i = 0; i < body.length(); i++) {
                    JSONObject object = body.optJSONObject(i);
                    // Entries that are not objects, or that lack an articleComment object, are
                    // skipped.
                    if (object != null) {
                      JSONObject articleCommentObject = object.optJSONObject("articleComment");
                      if (articleCommentObject != null) {
                        // Each comment is built with the article's type and id before decoding its
                        // own fields.
                        ArticleComment articleComment = new ArticleComment(resourceType, resourceId);
                        articleComment.decoding(articleCommentObject);
                        mCommentList.add(articleComment);
                      }
                    }
                  }
                  // The header count shown is list.size(); for example, three decoded comments
                  // show 3.
                  updateArticleComments(10, mCommentList);
                }
              } catch (JSONException e) {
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

  /**
   * @param list
   * @Title: updateArticleComments
   * @Description: 更新评论调用方法
   */
  private void updateArticleComments(int count, final ArrayList<ArticleComment> list) {
    // Shows the comment panel, sets the count header, shows the divider line when there is at
    // least one comment, and rebuilds the rows.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        commentPanel.setVisibility(View.VISIBLE);
        commentTv.setText(getString(R.string.infomation_comment, list.size()));
        if (list.size() > 0) {
          findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
        // Clearing first makes each reload replace the rows instead of appending duplicates.
        commentLayout.removeAllViews();
        addArticleComments(commentLayout, list);

      }
    });
  }

  /**
   * Sets the header to a count reported by the server, used after a delete.
   */
  private void updateCommentCount(final int count) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        commentTv.setText(getString(R.string.infomation_comment, count));
      }
    });
  }

  /**
   * Groups comments two levels deep. Comments with no parent are top-level, and the rest are
   * collected under their parent's id, keeping list order. For example, A(top), B(parent A),
   * C(top), D(parent A) gives A with [B, D], then C with none. A reply whose parent id matches no
   * top-level comment in the list is not shown.
   */
  private void addArticleComments(LinearLayout commentLayout, List<ArticleComment> list) {
    Map<Long, List<ArticleComment>> commentMap = new HashMap<Long, List<ArticleComment>>();
    List<ArticleComment> parentComments = new ArrayList<ArticleComment>();
    for (ArticleComment item : list) {
      ArticleComment parent = (ArticleComment) item.getParentComment();
      if (parent == null) {
        parentComments.add(item);
      } else {
        List<ArticleComment> child = commentMap.get(parent.getId());
        if (child == null) {
          child = new ArrayList<ArticleComment>();
          commentMap.put(parent.getId(), child);
        }
        child.add(item);
      }
    }
    LayoutInflater inflater = LayoutInflater.from(this);
    for (ArticleComment item : parentComments) {
      // Comments with no replies get null from the map, which addArticleComment accepts.
      addArticleComment(inflater, commentLayout, item, commentMap.get(item.getId()));
    }
  }

  /**
   * Inflates and adds one top-level row, fills it, then adds one reply row per child to its
   * childCommentLayout. Each reply row gets click-to-reply and long-press-to-delete.
   */
  private void addArticleComment(LayoutInflater inflater, LinearLayout commentLayout, final ArticleComment parent, List<ArticleComment> child) {
    final View commentView = inflater.inflate(R.layout.article_comment_list_item, null);
    commentLayout.addView(commentView);
    addParentComment(commentView, parent);
    LinearLayout childCommentLayout = (LinearLayout) commentView.findViewById(R.id.childCommentLayout);
    if (child != null && !child.isEmpty()) {
      for (final ArticleComment articleComment : child) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_comment_reply, null);
        TextView commentReplyWriterTv = (TextView) view.findViewById(R.id.commentReplyWriterTv);
        // Reply text reads "writer 回复 target: comment". The target is the reply's target user when
        // one is present, otherwise the author of the top-level comment.
        if (articleComment.getTargetUserDetail() != null) {
          commentReplyWriterTv.setText(getCommentText(articleComment.getUserDetail().getNickname(), articleComment.getTargetUserDetail().getNickname(),
              articleComment.getComment()));
        } else {
          commentReplyWriterTv.setText(getCommentText(articleComment.getUserDetail().getNickname(), parent.getUserDetail().getNickname(),
              articleComment.getComment()));
        }
        childCommentLayout.addView(view);
        // These tags feed replyToCommentListener: the parent comment id, this reply's id, and the
        // nickname replied to.
        view.setTag(R.id.tag_first, parent.getId());
        view.setTag(R.id.tag_second, articleComment.getId());
        // tag_name is the reply writer's nickname, so answering a reply addresses its writer, and
        // the listener ignores it when that writer is the current user.
        view.setTag(R.id.tag_name, articleComment.getUserDetail().getNickname());
        view.setOnClickListener(replyToCommentListener);
        // A long press lets a logged-in user delete their own reply after confirming. Returning
        // true consumes the press in every case, so it never also triggers the click.
        view.setOnLongClickListener(new View.OnLongClickListener() {

          @Override
          public boolean onLongClick(View v) {
            if (!SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
              showLoginDialog();
            } else if (articleComment.getUserDetail().getUserDetailId() == SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this)) {
              DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  // A successful delete also reloads the comment list, which rebuilds the rows.
                  deleteArticleComment(view, articleComment.getId());
                }
              });
            }
            return true;
          }
        });
      }
    }
  }

  /**
   * Fills a top-level comment row and sets up its delete and reply buttons. The delete button is
   * made visible for a logged-in user, then hidden unless the comment's author id equals the
   * stored user detail id. The click handler checks ownership again before confirming.
   */
  private void addParentComment(final View commentView, final ArticleComment item) {
    final ImageView headPortraitIv = (ImageView) commentView.findViewById(R.id.headPortraitIv);
    mImageLoader.loadImage(item.getUserDetail().getHeadPortrait(), headPortraitIv, -1, R.drawable.mine_icon_def_nor);
    TextView nicknameTv = (TextView) commentView.findViewById(R.id.nicknameTv);
    nicknameTv.setText(item.getUserDetail().getNickname());
    TextView commentTimeTv = (TextView) commentView.findViewById(R.id.commentTimeTv);
    commentTimeTv.setText(item.getCommentTime());
    TextView contentTv = (TextView) commentView.findViewById(R.id.contentTv);
    contentTv.setText(item.getComment());
    ImageView deleteCommentBtn = (ImageView) commentView.findViewById(R.id.deleteCommentBtn);
    if (SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
      deleteCommentBtn.setVisibility(View.VISIBLE);
    }
    if (item.getUserDetail().getUserDetailId() != SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this)) {
      deleteCommentBtn.setVisibility(View.GONE);
    }
    deleteCommentBtn.setTag(R.id.tag_first, item.getId());
    deleteCommentBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (item.getUserDetail().getUserDetailId() == SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this)) {
          DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "是否删除评论?", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              deleteArticleComment(commentView, item.getId());
            }
          });
        }
      }
    });
    // The reply button is made visible when logged in, then hidden when the comment disallows
    // replies or its author's nickname matches the current user's. Any of the hide checks wins.
    ImageView answerBtn = (ImageView) commentView.findViewById(R.id.answerBtn);
    if (SharedPreferencesManager.isLogined(ArticleDetailActivity.this)) {
      answerBtn.setVisibility(View.VISIBLE);
    }
    if (!item.isCanReply()) {
      answerBtn.setVisibility(View.GONE);
    }
    if (item.getUserDetail().getNickname().equals(SharedPreferencesManager.getNickname(ArticleDetailActivity.this))) {
      answerBtn.setVisibility(View.GONE);
    }
    answerBtn.setTag(R.id.tag_first, item.getId());
    // ONE_COMMENT_CODE marks a reply to this top-level comment itself rather than to a nested
    // reply.
    answerBtn.setTag(R.id.tag_second, ONE_COMMENT_CODE);
    answerBtn.setTag(R.id.tag_name, item.getUserDetail().getNickname());
    answerBtn.setOnClickListener(replyToCommentListener);
  }

  /**
   * @param parentCommentId
   * @Title: onCommentDialog
   * @Description: 回复评论dialog
   */
  public void onCommentDialog(final long parentCommentId, final long targetCommentId, String targetNickname) {
    // Opens a reply box whose hint names the user being answered. Trimmed empty text shows a
    // toast. Otherwise the text uploads with the top-level id and a target. For example, answerBtn
    // on comment 42 gives parent 42 and target -1, which becomes uploadComment(text, 42, 0). A
    // reply row 57 under 42 gives parent 42 and target 57.
    final CustomCommentDialog dialog = new CustomCommentDialog(ArticleDetailActivity.this);
    dialog.setHint("回复" + targetNickname + ".....");
    dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {

      @Override
      public void sendComment(View v, final EditText commentEditText) {
        if (targetCommentId != ONE_COMMENT_CODE)
        {
          if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
            showToast("内容不能为空!");
          } else {
            uploadComment(commentEditText.getText().toString().trim(), parentCommentId, targetCommentId);
          }
        } else if (TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
          showToast("内容不能为空!");
        } else {
          uploadComment(commentEditText.getText().toString().trim(), parentCommentId, 0);
        }
      }
    });
  }

  /**
   * Uploads only when CustomApplication reports a login; otherwise nothing happens and no message
   * is shown. The target value is passed to setTargetUserDetailId as received.
   */
  private void uploadComment(String content, long parentCommentId, long targetCommentId) {
    if (CustomApplication.isLogined()) {
      CommentValue comment = new CommentValue();
      comment.setArticleId(resourceId);
      comment.setUserDetailId(SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this));
      comment.setContent(content);
      comment.setParentCommentId(parentCommentId);
      comment.setTargetUserDetailId(targetCommentId);

      uploadArticleComment(comment);
    }
  }

  /**
   * Builds a top-level comment, with parent 0 and target 0.
   */
  private void uploadSingleComment(String content) {
    CommentValue comment = new CommentValue();
    comment.setArticleId(resourceId);
    comment.setUserDetailId(SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this));
    comment.setContent(content);
    comment.setParentCommentId(0l);
    comment.setTargetUserDetailId(0l);

    uploadArticleComment(comment);
  }

  /**
   * @param comment
   * @Title: uploadArticleComment
   * @Description: 上传评论
   */
  private void uploadArticleComment(CommentValue comment) {
    // The progress dialog is hidden in onFinish after either a success or an error.
    showProgressDialog();
    CustomHttpClient.addArticleComment(LOG_TAG, comment, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "add article comment error", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "add article comment response " + response.toString());
        if (response.optBoolean("success", false)) {
          ResultValue resultValue = new ResultValue();
          resultValue.decoding(response.optJSONObject("body"));
          // Both the response success and the body flag must be true. Only then is the toast shown
          // and the comments reloaded to include the new one. Errors are only logged.
          if (resultValue.isFlag()) {
            showToast("发表评论成功!");
              loadArticleComment();
          }
        }
      }

      @Override
      public void onFinish() {
        hideProgressDialog();
      }
    });
  }

  /**
   * Removes the given view from commentLayout on the UI thread.
   */
  private void removeCommentView(final View commentView) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        commentLayout.removeView(commentView);
      }
    });
  }

  /**
   * @param commentId
   * @Title: deleteArticleComment
   * @Description: 删除文章评论
   */
  private void deleteArticleComment(final View commentView, long commentId) {
    // On success it shows a toast, updates the header from the server's number, removes the row
    // and reloads the comments.
    showProgressDialog();
    CustomHttpClient.deleteArticleComment(LOG_TAG, commentId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "delete article comment error....", e);
        showToast("删除评论失败!");
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "delete article comment response " + response.toString());
        if (response.optBoolean("success", false)) {
          ResultValue resultValue = new ResultValue();
          resultValue.decoding(response.optJSONObject("body"));
          showToast("删除评论成功!");
          int count = resultValue.getNumber();
          // A number of -1 leaves the header count unchanged.
          if (count != -1) {
            updateCommentCount(count);
          }
          removeCommentView(commentView);
            loadArticleComment();
        }
      }

      @Override
      public void onFinish() {
        hideProgressDialog();
      }
    });
  }

  /**
   * @Title: addAttention
   * @Description: 添加关注
   */
  private void addAttention() {
    // Sends the stored user id and the author's user detail id. A request error shows a dialog; a
    // confirmed follow sets isAttention and restyles the button.
    CustomHttpClient.addAttention(LOG_TAG, SharedPreferencesManager.getUserid(ArticleDetailActivity.this), article.getUserDetail().getUserDetailId(),
        new JSONObjectCallback() {

          @Override
          public void onError(Throwable e) {
            MyLog.e(LOG_TAG, "add attention error....", e);
            // Shown through runOnUiThread, like the other view changes made from callbacks.
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "连接服务器失败!", new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
              }
            });
          }

          @Override
          public void onResponse(JSONObject response) {
            MyLog.e(LOG_TAG, "add attention response " + response.toString());
            if (response.optBoolean("success", false)) {
              ResultValue resultValue = new ResultValue();
              resultValue.decoding(response.optJSONObject("body"));
              if (resultValue.isFlag()) {
                isAttention = true;
                updateAttentionView();
              }
            }
          }
        });
  }

  /**
   * @Title: cancelAttention
   * @Description: 取消关注
   */
  private void cancelAttention() {
    // Same as addAttention but unfollows; a confirmed result clears isAttention.
    CustomHttpClient.deleteAttention(LOG_TAG, SharedPreferencesManager.getUserid(ArticleDetailActivity.this), article.getUserDetail().getUserDetailId(),
        new JSONObjectCallback() {

          @Override
          public void onError(Throwable e) {
            MyLog.e(LOG_TAG, "delete attention error....", e);
            runOnUiThread(new Runnable() {

              @Override
              public void run() {
                DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "取消关注失败!", new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                });
              }
            });
          }

          @Override
          public void onResponse(JSONObject response) {
            MyLog.e(LOG_TAG, "delete attention response " + response.toString());
            if (response.optBoolean("success", false)) {
              ResultValue resultValue = new ResultValue();
              resultValue.decoding(response.optJSONObject("body"));
              if (resultValue.isFlag()) {
                isAttention = false;
                updateAttentionView();
              }
            }
          }
        });
  }

  /**
   * Followed shows "已关注" in red on light grey. Not followed shows "+关注" in white on red.
   */
  private void updateAttentionView() {
    if (isAttention) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          attentionBtn.setText("已关注");
          attentionBtn.setTextColor(getResources().getColor(R.color.red1));
          attentionBtn.setBackgroundColor(getResources().getColor(R.color.light_grey));
        }
      });
    } else {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          attentionBtn.setText("+关注");
          attentionBtn.setTextColor(getResources().getColor(R.color.white));
          attentionBtn.setBackgroundColor(getResources().getColor(R.color.red1));
        }
      });

    }
  }

  /**
   * @Title: addArticleLike
   * @Description: 添加文章点赞
   */
  private void addArticleLike() {
    // A successful like sets isLike and swaps the icons using the count the server returns in
    // body.
    CustomHttpClient.addLikeArticle(LOG_TAG, SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this), resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "like article error....", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "like article response " + response.toString());
        if (response.optBoolean("success", false)) {
          // body is read as an int. If it is missing or not numeric, optInt gives 0, and 0 is
          // displayed.
          int likeNumber = response.optInt("body", 0);
          isLike = true;
          updateLikeView(likeNumber, true);
        }
      }
    });
  }

  /**
   * @Title: removeArticleLike
   * @Description: 取消文章点赞
   */
  private void removeArticleLike() {
    // Mirror of addArticleLike: a successful unlike clears isLike and shows the returned count.
    CustomHttpClient.removeLikeArticle(LOG_TAG, SharedPreferencesManager.getUserDetailId(ArticleDetailActivity.this), resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "like article error....", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "remove like article response " + response.toString());
        if (response.optBoolean("success", false)) {
          int likeNumber = response.optInt("body", 0);
          isLike = false;
          updateLikeView(likeNumber, false);
        }
      }
    });
  }

  /**
   * @param likeNumber
   * @param isLike
   * @Title: updateLikeView
   * @Description: 更新点赞状态及点赞数
   */
  private void updateLikeView(final int likeNumber, boolean isLike) {
    // The isLike parameter shadows the field and alone decides the icons. Liked shows addLikeIv
    // and hides unLikeIv; not liked does the reverse. The count text is set in both cases.
    if (isLike) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          addLikeIv.setVisibility(View.VISIBLE);
          unLikeIv.setVisibility(View.GONE);
          likeNumberTv.setText(String.valueOf(likeNumber));
        }
      });
    } else {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          addLikeIv.setVisibility(View.GONE);
          unLikeIv.setVisibility(View.VISIBLE);
          likeNumberTv.setText(String.valueOf(likeNumber));
        }
      });
    }
  }

  /**
   * @Title: uploadForward
   * @Description: 转发文章
   */
  private void uploadForward() {
    // Forwards the article. A success sets isForwarding, which blocks further forwards, and shows
    // the new count from the body.
    CustomHttpClient.forwardArticle(LOG_TAG, resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "forward article error....", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "forward article response " + response.toString());
        // optBoolean without a default also gives false when the key is missing.
        if (response.optBoolean("success")) {
          ResultValue resultValue = new ResultValue();
          resultValue.decoding(response.optJSONObject("body"));
          int forwardNumber = resultValue.getNumber();
          isForwarding = true;
          updateForwardView(forwardNumber);
        }
      }

    });
  }

  /**
   * @param forwardNumber
   * @Title: updateForwardView
   * @Description: 更新转发状态及转发数
   */
  private void updateForwardView(final int forwardNumber) {
    // "已转发" is set only while isForwarding is true. The count text and the forward badge are
    // always updated with the same number.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (isForwarding) {
          forwardArticleBtn.setText("已转发");
        }
        forwardNumberTv.setText(String.valueOf(forwardNumber));
        forwardArticleNumber.setBadgeCount(forwardNumber);
      }
    });
  }

  /**
   * @Title: changeUnForwardView
   * @Description: 恢复未转发状态
   */
  private void changeUnForwardView() {
    // Restores only the button text; isForwarding is left as it is.
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        forwardArticleBtn.setText("转发一下");
      }
    });
  }

  /**
   * @Title: collectArticle
   * @Description: 期待文章
   */
  private void collectArticle() {
    // Collects the article using the stored user id. A success sets isCollect and shows the count
    // from the body. Errors are only logged.
    CustomHttpClient.collectArticle(LOG_TAG, SharedPreferencesManager.getUserid(ArticleDetailActivity.this), resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "collect article error....", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "collect article response " + response.toString());
        if (response.optBoolean("success", false)) {
          ResultValue resultValue = new ResultValue();
          resultValue.decoding(response.optJSONObject("body"));
          int collectNumber = resultValue.getNumber();
          isCollect = true;
          updateCollectView(collectNumber, true);
        }
      }

      @Override
      public void onFinish() {
        hideProgressDialog();
      }
    });
  }

  /**
   * @Title: cancelCollectArticle
   * @Description: 取消期待文章
   */
  private void cancelCollectArticle() {
    // Mirror of collectArticle: a success clears isCollect and shows the new count.
    CustomHttpClient.cancelCollectArticle(LOG_TAG, SharedPreferencesManager.getUserid(ArticleDetailActivity.this), resourceId, new JSONObjectCallback() {

      @Override
      public void onError(Throwable e) {
        MyLog.e(LOG_TAG, "delete collect article error...", e);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "delete collect article response " + response.toString());
        if (response.optBoolean("success", false)) {
          ResultValue resultValue = new ResultValue();
          resultValue.decoding(response.optJSONObject("body"));
          int collectNumber = resultValue.getNumber();
          isCollect = false;
          updateCollectView(collectNumber, false);
        }
      }

      @Override
      public void onFinish() {
        hideProgressDialog();
      }
    });
  }

  /**
   * @param collectNumber
   * @param isCollect
   * @Title: updateCollectView
   * @Description: 更新期待状态及期待数
   */
  private void updateCollectView(final int collectNumber, boolean isCollect) {
    // Collected shows "已期待". Not collected shows "期待下篇" and resets the background to
    // textview_tag_bg. Both set the badge count.
    if (isCollect) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          collectArticleBtn.setText("已期待");
          collectArticleNumber.setBadgeCount(collectNumber);
        }
      });
    } else {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          collectArticleBtn.setText("期待下篇");
          collectArticleBtn.setBackgroundResource(R.drawable.textview_tag_bg);
          collectArticleNumber.setBadgeCount(collectNumber);
        }
      });
    }
  }

  /**
   * @return String
   * @Title: getPermission
   * @Description: 获取权限
   */
  private String getPermission() {
    // Returns the stored permission string. Callers call equals on it, so it must not be null; "C"
    // blocks commenting and replying.
    return SharedPreferencesManager.getPermission(this);
  }

  /**
   * @Title: setPermission
   * @Description: 设置权限
   */
  private void setPermission() {
    // Runs at the end of updateDetailViews. type decides whether the add-comment button acts at
    // all.
    if (resourceType.equals("CEO")) {
      type = 1;
    } else {
      type = 2;
    }
  }

  /**
   * @param nickname
   * @param targetNickname
   * @param comment
   * @return SpannableStringBuilder
   * @Title: getCommentText
   * @Description: 生成带昵称颜色的回复文本
   */
  private SpannableStringBuilder getCommentText(String nickname, String targetNickname, String comment) {
    // Builds "nickname 回复 target: comment" with only the two nicknames colored. For "abc", "xy"
    // and "hi" the text is 13 characters long. Both nicknames must be non-null, since their
    // lengths are read.
    SpannableStringBuilder newText = new SpannableStringBuilder();
    // append returns the same builder, so each setSpan uses offsets into the whole text built so
    // far.
    newText.append(nickname).setSpan(new ForegroundColorSpan(getNicknameColor()), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    newText.append(" 回复 ");
    // The separator " 回复 " is four characters, so the second nickname starts at nickname.length()
    // + 4. For "abc" and "xy" the second span covers offsets 7 to 9. Changing the separator text
    // means changing this 4 as well.
    newText.append(targetNickname).setSpan(new ForegroundColorSpan(getNicknameColor()), nickname.length() + 4,
        nickname.length() + 4 + targetNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    newText.append(": ");
    newText.append(comment);
    return newText;
  }

  /**
   * @return int
   * @Title: getNicknameColor
   * @Description: 获取昵称颜色
   */
  private int getNicknameColor() {
    // Looks up nickname_color through ContextCompat, which works across API levels.
    return ContextCompat.getColor(mContext, R.color.nickname_color);
  }

  /**
   * Posts a top-level comment from the trimmed text, or shows a toast when it is empty.
   */
  private void showAddCommentDialog() {
    CustomCommentDialog dialog = new CustomCommentDialog(ArticleDetailActivity.this);
    dialog.setOnOperationListener(new CustomCommentDialog.OnOperationListener() {

      @Override
      public void sendComment(View v, EditText commentEditText) {
        String content = commentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
          showToast("内容不能为空");
        } else {
          uploadSingleComment(content);
        }
      }
    });
  }

  /**
   * Confirming dismisses the dialog and opens the login screen. A later LoginEvent with
   * loginStatus true reloads the comments.
   */
  private void showLoginDialog() {
    DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "当前处于访客模式或未登录，请先登录!", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        IntentBuilder.startLoginActivity(ArticleDetailActivity.this);
      }
    });
  }

  /**
   * @Title: showPermissionDialog
   * @Description: 显示权限信息
   */
  private void showPermissionDialog() {
    // Only informs the user; confirming just dismisses.
    DialogUtils.showConfirmDialog(ArticleDetailActivity.this, "当前处于非评论用户，可参考用户须知获取权限!", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
  }

  @Subscribe
  public void onEventMainThread(LoginEvent event) {
    // A successful login reloads only the comments. The follow, like, collect and forward flags
    // keep their values.
    if (event != null) {
      if (event.loginStatus) {
        // Reloads the comments, so every comment's buttons follow the new login.
        loadArticleComment();
      }
    }
  }

  @Subscribe
  public void onEventMainThread(FriendsEvent event) {
    if (event != null) {
      // isAdd true marks the author as followed. A false event leaves isAttention unchanged but
      // still redraws the button.
      if (event.isAdd) {
        isAttention = true;
      }
      updateAttentionView();
    }
  }

  @Subscribe
  public void onEventMainThread(CancelArticleForwardEvent event) {
    if (event != null) {
      if (!TextUtils.isEmpty(event.articleId)) {
        // Long.valueOf throws NumberFormatException for a non-numeric id. A matching id restores
        // the forward button text.
        if (resourceId.equals(Long.valueOf(event.articleId))) {
          changeUnForwardView();
        }
      }
    }
  }

  @Override
  public void onDestroy() {
    // Cancels pending requests tagged LOG_TAG, the tag passed to every CustomHttpClient call in
    // this activity.
    OkHttpUtils.getInstance().cancelTag(LOG_TAG);
    super.onDestroy();
  }
}
