/*
 * Shows the user's nickname, signature and avatar plus a new-version marker, and routes taps to
 * the profile, settings, login and join screens. init asks for the user detail only when logged
 * in, and it always checks the app version. Both requests answer in callbacks that move to the UI
 * thread through mActivity.runOnUiThread before they touch views. Login state is read from
 * SharedPreferencesManager at each use: onResume and LoginEvent redraw the login-dependent views,
 * and ReloadUserDetailEvent fetches the detail again.
 */
package com.minotia.fragment;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.ImageBuilder;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.UserDetail;
import com.minotia.bean.VersionValue;
import com.minotia.event.LoginEvent;
import com.minotia.event.NumberEvent;
import com.minotia.event.ReloadUserDetailEvent;
import com.minotia.fragment.lib.CustomFragment;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends CustomFragment {

  @Bind(R.id.profileLayout) View profileLayout;
  @Bind(R.id.loginTv) TextView loginTv;
  @Bind(R.id.headPortraitIv) ImageView headPortraitIv;
  @Bind(R.id.nicknameTv) TextView nicknameTv;
  @Bind(R.id.signatureTv) TextView signatureTv;
  @Bind(R.id.versionUpdateTv) TextView versionUpdateTv;

  /**
   * Replaced on each successful detail response and read later by the runnable that
   * updateDetailViews posts.
   */
  private UserDetail userDetail;

  /**
   * Set only by updateVersionView(true) and handed to the settings screen by toSetting.
   */
  private boolean hasNewVersion = false;

  public PersonalFragment() {
    super(R.layout.fragment_personal, true, true);
  }

  @Override
  protected void init() {
    super.init();
    // Guests get no detail request, but the version check below runs either way.
    if (SharedPreferencesManager.isLogined(mActivity)) {
      loadData();
      loadNumber();
    }
    loadVersionUpdateData();
  }

  @Override
  protected void onReload() {
    // A reload fetches only the user detail, not the version.
    loadData();
  }

  private void loadData() {
    loadUserDetail();
  }

  private void loadUserDetail() {
    CustomHttpClient.searchUserDetail(LOG_TAG, new JSONObjectCallback() {
      @Override
      public void onError(Throwable throwable) {
        MyLog.e(LOG_TAG, "search user detail error...", throwable);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "search user detail response " + response.toString());
System.out.println("search user detail response " + response.toString());
        JSONObject body = response.optJSONObject("body");
        boolean success = response.optBoolean("success", false);
        // A response whose success is false or absent, or that has no body object, is ignored and
        // the views keep their content.
        if (!success || body == null) return;
        try {
          // A new UserDetail is built on each response; if decoding throws, the exception is
          // printed and updateDetailViews is not reached.
          userDetail = new UserDetail();
          userDetail.decoding(body.optJSONObject("userDetail"));
          updateDetailViews();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  private void loadNumber() {}

  private void loadVersionUpdateData() {
    CustomHttpClient.checkVersion(LOG_TAG, new JSONObjectCallback() {
      @Override
      public void onError(Throwable throwable) {
        MyLog.e(LOG_TAG, "check version error...", throwable);
      }

      @Override
      public void onResponse(JSONObject response) {
        MyLog.e(LOG_TAG, "check version response " + response.toString());
System.out.println("check version response " + response.toString());
        boolean success = response.optBoolean("success", false);
        // Without success true the marker keeps its current state.
        if (!success) return;
        VersionValue value;
        try {
          value = new VersionValue();
          value.decoding(response.optJSONObject("body"));
          String version = getVersionName();
          // The comparison is plain string inequality: local "1.2.0" against server "1.2.0" shows
          // nothing, while any other server text, older or newer, calls updateVersionView(true).
          if (!version.equals(value.getVersion())) {
            updateVersionView(true);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Wrapped in runOnUiThread because the event handlers below also call it, and they run on
   * whatever thread posted the event. Logged-in users see nickname and signature in place of the
   * login prompt.
   */
  private void updateProfileView() {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (SharedPreferencesManager.isLogined(mActivity)) {
          loginTv.setVisibility(View.GONE);
          nicknameTv.setVisibility(View.VISIBLE);
          signatureTv.setVisibility(View.VISIBLE);
        } else {
          loginTv.setVisibility(View.VISIBLE);
          nicknameTv.setVisibility(View.GONE);
          signatureTv.setVisibility(View.GONE);
          // Only the guest branch resets the avatar; for a logged-in user updateDetailViews loads
          // it.
          mImageLoader.loadImage(mActivity, R.drawable.mine_icon_def_nor, headPortraitIv);
        }
      }
    });
  }

  private void updateDetailViews() {
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The URL is built from userDetail.key; the default drawable fills both fallback
        // arguments, and the avatar id stored in preferences is passed too.
        mImageLoader.loadImage(ImageBuilder.getImageUrl("user", userDetail.key), headPortraitIv,
            R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor,
            SharedPreferencesManager.getAvatarId(mActivity));
        nicknameTv.setText(userDetail.getNickname());
        signatureTv.setText(userDetail.getPersonalizedSignature());
      }
    });
  }

  /**
   * true reveals the "new" label and records hasNewVersion inside the same UI runnable; false only
   * hides the label.
   */
  private void updateVersionView(boolean showView) {
    if (showView) {
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          versionUpdateTv.setVisibility(View.VISIBLE);
          versionUpdateTv.setText("new");
          hasNewVersion = true;
        }
      });
    } else {
      mActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          versionUpdateTv.setVisibility(View.GONE);
        }
      });
    }
  }

  /**
   * Returns the installed package's versionName; if the lookup throws, the initial value is
   * returned unchanged.
   */
  private String getVersionName() {
    String versionName = "";
    try {
      PackageManager packageManager = mActivity.getPackageManager();
      PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
      versionName = packInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return versionName;
  }

  /**
   * Confirming dismisses the dialog, then opens the login screen.
   */
  private void showLoginDialog() {
    DialogUtils.showConfirmDialog(mActivity, "当前处于访客模式或未登录，请先登录!", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        IntentBuilder.startLoginActivity(mActivity);
      }
    });
  }

  /**
   * Redraws the login-dependent views each time the screen resumes, for example after returning
   * from the login screen.
   */
  @Override
  public void onResume() {
    super.onResume();
    updateProfileView();
  }

  /**
   * Guests go straight to the login screen, with no confirm dialog, unlike the two join buttons.
   */
  @OnClick(R.id.profileLayout)
  public void toProfile() {
    if (SharedPreferencesManager.isLogined(mActivity)) {
      IntentBuilder.startProfileActivity(mActivity);
    } else {
      IntentBuilder.startLoginActivity(mActivity);
    }
  }

  @OnClick(R.id.settingLayout)
  public void toSetting() {
    // Passes the marker state to settings first, then hides the label.
    IntentBuilder.startSettringActivity(mActivity, hasNewVersion);
    updateVersionView(false);
  }

  @OnClick(R.id.joinTop100Btn)
  public void toJoinTop100() {
    // Joining requires login; guests get the confirm dialog and nothing is opened.
    if (!SharedPreferencesManager.isLogined(mActivity)) {
      showLoginDialog();
      return;
    }
    IntentBuilder.startJoinTop100Activity(mActivity);
  }

  @OnClick(R.id.joinUnionBtn)
  public void toJoinUnion() {
    if (!SharedPreferencesManager.isLogined(mActivity)) {
      showLoginDialog();
      return;
    }
    IntentBuilder.startJoinUnionActivity(mActivity);
  }

  @Subscribe
  public void onEventMainThread(ReloadUserDetailEvent event) {
    if (event == null) {
      return;
    }
    if (event.reload) {
      loadUserDetail();
    }
  }

  @Subscribe
  public void onEventMainThread(LoginEvent event) {
    if (event == null) {
      return;
    }
    // Logging in fetches the detail and redraws; logging out only redraws, which brings back the
    // login prompt and the default avatar.
    if (event.loginStatus) {
      loadData();
      updateProfileView();
    } else {
      updateProfileView();
    }
  }

  @Subscribe
  public void onEventMainThread(NumberEvent event) {
    if (event == null) {
      return;
    }
    if (event.isShowNumber) {
      loadNumber();
    }
  }
}
