/*
 * Hosts four tab fragments behind a footer of four buttons and, on start, logs in again with
 * stored credentials. A footer click goes to onSelectFragment, which hides every cached fragment,
 * then shows or creates the one for that button's id and restyles the footer. mFragments, keyed by
 * button view id, is the cache shared by these steps. Each tab switch also schedules two server
 * queries one second later, which drive the notes badge count and the new-talk dot. Login runs
 * checkAccount, doLogin, getUserDetail, then loginSuccess, posting LoginEvent results; incoming
 * bus events refresh or hide the badge and dot.
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.BaseActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.NotesTipsValue;
import com.minotia.bean.UserDetail;
import com.minotia.event.CheckNewTalkEvent;
import com.minotia.event.LoginEvent;
import com.minotia.event.NotesTipsNumberEvent;
import com.minotia.event.NumberEvent;
import com.minotia.fragment.FriendsFragment;
import com.minotia.fragment.InfomationFragment;
import com.minotia.fragment.NotesFragment;
import com.minotia.fragment.PersonalFragment;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;
import com.minotia.util.NetworkUtils;
import com.minotia.util.TimeUtils;

import java.text.ParseException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @Bind(R.id.informationBtn)
    View informationBtn;
    @Bind(R.id.informationIv)
    ImageView informationIv;
    @Bind(R.id.informationTv)
    TextView informationTv;

    @Bind(R.id.friendsBtn)
    View friendsBtn;
    @Bind(R.id.friendsIv)
    ImageView friendsIv;
    @Bind(R.id.friendsTv)
    TextView friendsTv;

    @Bind(R.id.notesBtn)
    View notesBtn;
    @Bind(R.id.notesIv)
    ImageView notesIv;
    @Bind(R.id.notesTipsTv)
    TextView notesTipsTv;
    @Bind(R.id.newTalkIv)
    ImageView newTalkIv;
    @Bind(R.id.notesTv)
    TextView notesTv;

    @Bind(R.id.personalBtn)
    View personalBtn;
    @Bind(R.id.personalIv)
    ImageView personalIv;
    @Bind(R.id.personalTv)
    TextView personalTv;

    /**
     * Centred title label inflated into the toolbar; updateFooterButtons writes to it, so
     * initToolbar must run before the first onSelectFragment, as initViews does.
     */
    private TextView mTextviewTitle;
    private Toolbar mToolbar;
    /**
     * Caches one fragment per footer button, keyed by that button's view id; only the four footer
     * ids are ever put or read.
     */
    private SparseArray<Fragment> mFragments = new SparseArray<>();

    /**
     * -1 matches no view id, so the first onSelectFragment after creation or initData always
     * proceeds instead of returning early.
     */
    private int currentFragmentId = -1;

    /**
     * Holds the fragment most recently shown or created by onSelectFragment.
     */
    private Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Event-bus support is enabled in the options handed to the base class, so the @Subscribe
        // handlers at the bottom of this class can receive LoginEvent, NotesTipsNumberEvent and
        // CheckNewTalkEvent.
        ActivityOptions options = ActivityOptions.build().supportEventBus(true);
        super.onCreate(savedInstanceState, options);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        // The base class runs first, then the toolbar is built, so mTextviewTitle exists before
        // the tab selection below restyles the footer and sets the title.
        super.initViews();
        initToolbar();
        // All four footer buttons share one listener, which forwards the clicked view's id to
        // onSelectFragment.
        informationBtn.setOnClickListener(buttonClickListener);
        personalBtn.setOnClickListener(buttonClickListener);
        friendsBtn.setOnClickListener(buttonClickListener);
        notesBtn.setOnClickListener(buttonClickListener);
        // Opens on the information tab. This creates its fragment, highlights its button and
        // schedules the first badge check.
        onSelectFragment(R.id.informationBtn);
    }

    @Override
    protected void initData() {
        // The reset means the next onSelectFragment call for any id is not skipped as a repeat.
        currentFragmentId = -1;
        // checkAccount starts the asynchronous auto-login, and checkAlarm schedules the alarm
        // service five seconds later; neither blocks this method.
        checkAccount();
        checkAlarm();
        clearFragments();
    }

    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Blanking the built-in title leaves only the inflated centred label visible once the
        // toolbar becomes the action bar.
        mToolbar.setTitle("");
        if (mToolbar != null) {
            View viewActionBar = getLayoutInflater().inflate(R.layout.common_title, null);
            // Wrap-content width, full height and centre gravity keep the custom title centred in
            // the toolbar whatever its text length.
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            mTextviewTitle = (TextView) viewActionBar.findViewById(R.id.actionbar_textview);
            mToolbar.addView(viewActionBar, params);
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * Switches tabs in one fragment transaction. For example, with information shown, a click on
     * friendsBtn hides the information fragment, finds no friends entry in mFragments, creates a
     * FriendsFragment, adds it to id_content, caches it, restyles the footer and commits. A later
     * click back on informationBtn only shows the cached fragment again.
     */
    private void onSelectFragment(int viewId) {
        // Clicking the tab that is already current does nothing, not even the delayed badge
        // refresh that updateFooterButtons schedules.
        if (currentFragmentId == viewId) {
            return;
        }
        currentFragmentId = viewId;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every cached fragment is hidden first, so after commit only the fragment chosen below is
        // visible.
        hideFragments(transaction);
        fragment = mFragments.get(viewId);
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            switch (viewId) {
                case R.id.informationBtn:
                    fragment = new InfomationFragment();
                    break;
                case R.id.friendsBtn:
                    fragment = new FriendsFragment();
                    break;
                case R.id.notesBtn:
                    fragment = new NotesFragment();
                    break;
                case R.id.personalBtn:
                    fragment = new PersonalFragment();
                    break;
            }
            // fragment stays null for an id outside the four cases, so nothing is added or cached,
            // although currentFragmentId has already moved to that id.
            if (fragment != null) {
                transaction.add(R.id.id_content, fragment);
                mFragments.put(viewId, fragment);
            }
        }
        // The footer is restyled before commit, so the highlight and title change together with
        // the fragment switch.
        updateFooterButtons(viewId);

        transaction.commit();
    }

    /**
     * Each case marks one tab as selected, with its _sel icon and red1 text, and resets the other
     * three to their _nor icons and bar_textcolor, then sets the toolbar title; an unknown id
     * changes nothing.
     */
    private void updateFooterButtons(int viewId) {
        // Every tab switch triggers a fresh badge and new-talk check one second later.
        checkNotesTips();
        switch (viewId) {
            case R.id.informationBtn:
                informationIv.setImageResource(R.drawable.toolbar_icon_message_sel);
                informationTv.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                friendsIv.setImageResource(R.drawable.toolbar_icon_friends_nor);
                friendsTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                notesIv.setImageResource(R.drawable.toolbar_icon_note_nor);
                notesTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                personalIv.setImageResource(R.drawable.toolbar_icon_mine_nor);
                personalTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                mTextviewTitle.setText(getString(R.string.infomation));
                break;
            case R.id.friendsBtn:
                friendsIv.setImageResource(R.drawable.toolbar_icon_friends_sel);
                friendsTv.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                informationIv.setImageResource(R.drawable.toolbar_icon_message_nor);
                informationTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                notesIv.setImageResource(R.drawable.toolbar_icon_note_nor);
                notesTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                personalIv.setImageResource(R.drawable.toolbar_icon_mine_nor);
                personalTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                mTextviewTitle.setText(getString(R.string.friends));
                break;
            case R.id.notesBtn:
                notesIv.setImageResource(R.drawable.toolbar_icon_note_sel);
                notesTv.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                informationIv.setImageResource(R.drawable.toolbar_icon_message_nor);
                informationTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                friendsIv.setImageResource(R.drawable.toolbar_icon_friends_nor);
                friendsTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                personalIv.setImageResource(R.drawable.toolbar_icon_mine_nor);
                personalTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                mTextviewTitle.setText(getString(R.string.note));
                break;
            case R.id.personalBtn:
                personalIv.setImageResource(R.drawable.toolbar_icon_mine_sel);
                personalTv.setTextColor(ContextCompat.getColor(mContext, R.color.red1));
                friendsIv.setImageResource(R.drawable.toolbar_icon_friends_nor);
                friendsTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                notesIv.setImageResource(R.drawable.toolbar_icon_note_nor);
                notesTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                informationIv.setImageResource(R.drawable.toolbar_icon_message_nor);
                informationTv.setTextColor(ContextCompat.getColor(mContext, R.color.bar_textcolor));
                mTextviewTitle.setText(getString(R.string.personal));
                break;
        }
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Only the four known keys are looked up; tabs never opened return null, and hideFragment
        // skips them.
        hideFragment(transaction, mFragments.get(R.id.informationBtn));
        hideFragment(transaction, mFragments.get(R.id.personalBtn));
        hideFragment(transaction, mFragments.get(R.id.friendsBtn));
        hideFragment(transaction, mFragments.get(R.id.notesBtn));
    }

    private void hideFragment(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    /**
     * Removes each non-null fragment the support manager lists, committing one transaction per
     * fragment; a null or empty list is skipped.
     */
    private void clearFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                }
            }
        }
    }

    private void checkNotesTips() {
        // The Handler is created on the calling thread, and after 1000 ms both queries run; each
        // returns immediately when the user is not logged in.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                searchNotesTips();
                checkNewDate();
            }
        }, 1000);
    }

    /**
     * Sets the notes badge to the sum of comments and likes from the server. For example, 3
     * comments and 2 likes show "5", and 0 and 0 hide the badge.
     */
    private void searchNotesTips() {
        if (SharedPreferencesManager.isLogined(mContext)) {
            CustomHttpClient.searchNotesTips(LOG_TAG, new JSONObjectCallback() {

                @Override
                public void onError(Throwable throwable) {
                    MyLog.e(LOG_TAG, "search notes tips error...", throwable);
                }

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.e(LOG_TAG, "search notes tips response " + response.toString());
                    System.out.println("search notes tips response " + response.toString());
                    boolean success = response.optBoolean("success", false);
                    // An unsuccessful response, or any exception while decoding the body, leaves
                    // the badge as it was.
                    if (success) {
                        try {
                            NotesTipsValue value = new NotesTipsValue();
                            value.decoding(response.optJSONObject("body"));
                            // NumberEvent(true) is posted before the badge is updated.
                            postEvent(new NumberEvent(true));
                            showNotesTipsView(value.getCommentsNumber() + value.getLikesNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Compares the server's latest talk date with the one stored last time. If both parse and the
     * new value is larger, for example stored 100 and new 200, the new-talk dot is shown and
     * CheckNewTalkEvent(true) is posted.
     */
    private void checkNewDate() {
        if (SharedPreferencesManager.isLogined(this)) {
            CustomHttpClient.searchNewDate(LOG_TAG, new JSONObjectCallback() {

                @Override
                public void onError(Throwable throwable) {
                    MyLog.e(LOG_TAG, "search new date error...", throwable);
                }

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.e(LOG_TAG, "search new date response " + response.toString());
                    System.out.println("search new date response " + response.toString());
                    boolean success = response.optBoolean("success", false);
                    if (success) {
                        String newDate = JSONUtils.getString(response, "body");
                        // On the first run nothing is stored yet, so no dot is shown and the
                        // server date is only saved as the baseline.
                        if (!TextUtils.isEmpty(SharedPreferencesManager.getNewTalkDate(mContext)) && !TextUtils.isEmpty(newDate)) {
                            try {
                                long lastTime = TimeUtils.stringToLong(SharedPreferencesManager.getNewTalkDate(mContext));
                                long newTime = TimeUtils.stringToLong(newDate);
                                System.out.println("lastTime = " + lastTime);
                                System.out.println("newTime = " + newTime);
                                if (newTime > lastTime) {
                                    updateNewTalkView(true);
                                    postEvent(new CheckNewTalkEvent(true));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The stored date is replaced with the server's value after every
                        // successful response, even when it is empty or failed to parse, so each
                        // check compares against the previous server answer.
                        SharedPreferencesManager.saveNewTalkDate(mContext, newDate);
                    }
                }
            });
        }
    }

    private void showNotesTipsView(final int tipsNumber) {
        // runOnUiThread lets network callbacks update views from whatever thread delivers them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tipsNumber == 0) {
                    notesTipsTv.setVisibility(View.GONE);
                } else {
                    notesTipsTv.setText(String.valueOf(tipsNumber));
                    notesTipsTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Called from the NotesTipsNumberEvent handler; it only hides the badge and leaves its last
     * number in place.
     */
    private void hideNotesTipsView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notesTipsTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dot shows only when there is new talk and the badge is hidden; in every other case it
     * is hidden.
     */
    private void updateNewTalkView(boolean hasNewTalk) {
        // The badge's visibility is read on the calling thread, before the update is posted, so
        // the decision uses the badge state at call time.
        if (hasNewTalk && notesTipsTv.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.VISIBLE);
                }
            });
        } else if (hasNewTalk && notesTipsTv.getVisibility() == View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.GONE);
                }
            });
        }
    }

    private void checkAlarm() {
        // After 5000 ms the alarm service is started with the saved reminder time when a specified
        // date is enabled, and with an empty time otherwise.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SharedPreferencesManager.isOpenSpecifiedDate(mContext)) {
                    IntentBuilder.startAlarmService(mContext, true, SharedPreferencesManager.getReminderTime(mContext));
                } else {
                    IntentBuilder.startAlarmService(mContext, true, "");
                }
            }
        }, 5000);
    }

    private void checkAccount() {
        // With neither Wi-Fi nor mobile data connected, a long toast is shown and no login is
        // attempted.
        if (!NetworkUtils.isWIFIConnected(this) && !NetworkUtils.isMobileConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "网络连接不可用，请检查网络是否正常连接!", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The shared HTTP client is set up for HTTPS and cookies before the first request of
            // the login chain is issued.
            OkHttpUtils.getInstance().supportHttps().setCookie(this);
            String account = SharedPreferencesManager.getAccount(this);
            String password = SharedPreferencesManager.getPassword(this);
            // Auto-login needs both a stored account and a stored password; if either is empty,
            // nothing happens.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                doLogin(account, password);
                // save logined time
                long loginedTime = System.currentTimeMillis();
                SharedPreferencesManager.saveLoginedTime(mContext, loginedTime);
            }
        }
    }

    private void doLogin(final String account, final String password) {
        // On any failure, the app-wide session is logged out, LoginEvent(false) is posted and the
        // retry dialog is shown, all on the UI thread.
        CustomHttpClient.login(LOG_TAG, account, password, new StringCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "login error....", throwable);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomApplication.logout();
                        postEvent(new LoginEvent(false));
                        loginFailure();
                    }
                });
            }

            // A refused login (the error codes LoginActivity checks) fails as a transport error
            // does; any other response moves on to fetching the user detail.
            @Override
            public void onResponse(String response) {
                if (response.contains("BAD_CREDENTIALS") || response.contains("ACCOUNT_LOCKED")
                        || response.contains("INVALID_CAPTCHA") || response.contains("ACCESS_DENIED")) {
                    // Calling onError directly sends a refused login down the same failure path,
                    // with the raw response text as the logged message.
                    onError(new Exception(response));
                } else {
                    getUserDetail(account, password);
                }
            }
        });

    }

    private void getUserDetail(final String account, final String password) {
        // A failed request here is only logged: the user is not logged out, no LoginEvent is
        // posted and loginSuccess is never reached.
        CustomHttpClient.searchUserDetail(LOG_TAG, new JSONObjectCallback() {

            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search user detail error....", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "user detail response " + response.toString());
                JSONObject body = response.optJSONObject("body");
                boolean success = response.optBoolean("success", false);
                try {
                    // Profile data is stored only when the response reports success and carries a
                    // body; otherwise the login chain stops here without any message.
                    if (success && body != null) {
                        UserDetail userDetail = new UserDetail();
                        userDetail.decoding(body.optJSONObject("userDetail"));
                        CustomApplication.setUserDetail(userDetail);
                        System.out.println("user id = " + (userDetail.getUser() == null ? null : userDetail.getUser().getUserId()));
                        System.out.println("user detail id = " + userDetail.getUserDetailId());
                        SharedPreferencesManager.saveUserDetailId(MainActivity.this, userDetail.getUserDetailId());
                        SharedPreferencesManager.savePhone(MainActivity.this, userDetail.getPhone());
                        SharedPreferencesManager.saveSignature(MainActivity.this, userDetail.getPersonalizedSignature());
                        SharedPreferencesManager.saveUsername(MainActivity.this, userDetail.getUser() == null ? "" : userDetail.getUser().getUserName());
                        SharedPreferencesManager.saveNickname(MainActivity.this, userDetail.getNickname());
                        SharedPreferencesManager.saveHeadPortrait(MainActivity.this, userDetail.getHeadPortrait());
                        // When the nested user object is missing, the detail id is saved as the
                        // user id, and the username is saved as an empty string.
                        SharedPreferencesManager.saveUserId(MainActivity.this, userDetail.getUser() == null ? userDetail.getUserDetailId() : userDetail.getUser().getUserId());

                        // The permission is the text after the first underscore, so "ROLE_ADMIN"
                        // stores "ADMIN". A missing value gives "", which splits into one part and
                        // leaves the stored permission unchanged.
                        String permissionStr = body.optString("permission");
                        String[] permissionParts = permissionStr.split("_");
                        if (permissionParts.length > 1) {
                            CustomApplication.setPermission(permissionParts[1]);
                            SharedPreferencesManager.savePermission(MainActivity.this, permissionParts[1]);
                        }
                        // Login only counts as finished after the profile has been saved; any
                        // exception above is caught, and loginSuccess is then skipped.
                        loginSuccess(account, password);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loginSuccess(String account, String password) {
        // LoginEvent(true) also reaches this activity's own handler, which refreshes the notes
        // badge.
        CustomApplication.login(account, password);
        postEvent(new LoginEvent(true));
        SharedPreferencesManager.saveLogined(this, true);
    }

    private void loginFailure() {
        // The dialog offers a single confirm action, which dismisses it and opens the login
        // screen.
        DialogUtils.showConfirmDialog(this, "自动登录失败，请重新登录!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntentBuilder.startLoginActivity(MainActivity.this);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        // A successful login refreshes the badge immediately, without waiting for the next tab
        // switch.
        if (event != null && event.loginStatus) {
            searchNotesTips();
        }
    }

    @Subscribe
    public void onEventMainThread(NotesTipsNumberEvent event) {
        // Other parts of the app use this event to clear the badge, for example after tips have
        // been read.
        if (event != null && event.hideTips) {
            hideNotesTipsView();
        }
    }

    @Subscribe
    public void onEventMainThread(CheckNewTalkEvent event) {
        // Only the false case is handled here, because this activity posts the true case itself
        // after showing the dot.
        if (event != null && !event.hasNewTalk) {
            updateNewTalkView(false);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's id is also the key into mFragments, so the click maps straight to
            // its tab.
            onSelectFragment(view.getId());
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every request started here is tagged with LOG_TAG, so this cancels any that are still
        // pending when the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(LOG_TAG);
    }

}
