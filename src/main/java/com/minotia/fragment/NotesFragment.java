/*
 * Controls two indicators on the notes screen: a number badge for new comments and likes, and a
 * dot for new friends talk. searchNotesTips fetches the counts and shows their sum in the badge.
 * It runs on login events and on number events that ask for it. The dot is set by
 * CheckNewTalkEvent, cleared when the user opens friends talk, and hidden whenever the badge is
 * visible.
 */
package com.minotia.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.IntentBuilder;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.NotesTipsValue;
import com.minotia.event.CheckNewTalkEvent;
import com.minotia.event.LoginEvent;
import com.minotia.event.NotesTipsNumberEvent;
import com.minotia.event.NumberEvent;
import com.minotia.fragment.lib.CustomFragment;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;
import com.minotia.util.JSONUtils;
import com.minotia.util.TimeUtils;

import java.text.ParseException;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class NotesFragment extends CustomFragment {

    /**
     * Both view fields are looked up again with findViewById before each use rather than being
     * cached once.
     */
    private TextView notesTipsTv;
    private ImageView newTalkIv;

    public NotesFragment() {
        super(R.layout.fragment_note, true, true);
    }

    @Override
    protected void init() {
        super.init();
    }

    @OnClick(R.id.friendsTalkLayout)
    public void toFriendsTalk() {
        // A guest gets the login prompt. A logged-in user opens friends talk, the dot is cleared,
        // and a CheckNewTalkEvent with false is posted; this class's own handler ignores false
        // events, so the dot is not shown again by it.
        if (!SharedPreferencesManager.isLogined(mActivity)) {
            showLoginDialog();
        } else {
            IntentBuilder.startFriendsTalkActivity(mActivity);
            updateNewTalkView(false);
            postEvent(new CheckNewTalkEvent(false));
        }
    }

    private void searchNotesTips() {
        CustomHttpClient.searchNotesTips(LOG_TAG, new JSONObjectCallback() {
            @Override
            public void onError(Throwable throwable) {
                MyLog.e(LOG_TAG, "search notes tips error...", throwable);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search notes tips response " + response.toString());
                System.out.println("search notes tips response " + response.toString());
                // The badge shows comments plus likes; for example, 2 comments and 3 likes show 5.
                // A decoding failure is caught and leaves the badge unchanged.
                if (response.optBoolean("success", false)) {
                    try {
                        NotesTipsValue notesTipsValue = new NotesTipsValue();
                        notesTipsValue.decoding(response.optJSONObject("body"));
                        showNotesTipsView(notesTipsValue.getCommentsNumber() + notesTipsValue.getLikesNumber());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void checkNewDate() {
        if (SharedPreferencesManager.isLogined(mActivity)) {
            CustomHttpClient.searchNewDate(LOG_TAG, new JSONObjectCallback() {
                @Override
                public void onError(Throwable throwable) {
                    MyLog.e(LOG_TAG, "search new date error...", throwable);
                }

                @Override
                public void onResponse(JSONObject response) {
                    MyLog.e(LOG_TAG, "search new date response " + response.toString());
                    System.out.println("search new date response " + response.toString());
                    if (response.optBoolean("success", false)) {
                        String newDate = JSONUtils.getString(response, "body");
                        if (!TextUtils.isEmpty(SharedPreferencesManager.getNewTalkDate(mActivity)) && !TextUtils.isEmpty(newDate)) {
                            try {
                                long lastTime = TimeUtils.stringToLong(SharedPreferencesManager.getNewTalkDate(mActivity));
                                long newTime = TimeUtils.stringToLong(newDate);
                                System.out.println("lastTime = " + lastTime);
                                System.out.println("newTime = " + newTime);
                                if (newTime > lastTime) {
                                    updateNewTalkView(true);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        SharedPreferencesManager.saveNewTalkDate(mActivity, newDate);
                    }
                }
            });
        }
    }

    private void showNotesTipsView(final int tipsNumber) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notesTipsTv = (TextView) findViewById(R.id.notesTipsTv);
                // A total of zero hides the badge instead of showing 0.
                if (tipsNumber == 0) {
                    notesTipsTv.setVisibility(View.GONE);
                } else {
                    notesTipsTv.setText(String.valueOf(tipsNumber));
                    notesTipsTv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void hideNotesTipsView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notesTipsTv = (TextView) findViewById(R.id.notesTipsTv);
                notesTipsTv.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The dot shows only when there is new talk and the badge is hidden, so the badge takes
     * priority.
     */
    private void updateNewTalkView(final boolean hasNewTalk) {
        // The views are looked up and the badge visibility is read on the caller's thread; only
        // the change to the dot is posted to the UI thread.
        newTalkIv = (ImageView) findViewById(R.id.newTalkIv);
        notesTipsTv = (TextView) findViewById(R.id.notesTipsTv);
        if (hasNewTalk && notesTipsTv.getVisibility() != View.VISIBLE) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.VISIBLE);
                }
            });
        } else if (hasNewTalk && notesTipsTv.getVisibility() == View.VISIBLE) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.GONE);
                }
            });
        } else {
            // A false input always hides the dot, whatever the badge shows.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    newTalkIv.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Confirming dismisses the dialog and opens the login screen.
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

    @Subscribe
    public void onEventMainThread(LoginEvent event) {
        if (event != null) {
            // A login starts a fresh count fetch, while logout events are ignored here.
            if (event.loginStatus) {
                //登录了
                searchNotesTips();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(NumberEvent event) {
        if (event != null) {
            // Only events with isShowNumber set refetch the counts; the others leave the badge as
            // it is.
            if (event.isShowNumber) {
                searchNotesTips();
            }
        }
    }

    @Subscribe
    public void onEventMainThread(CheckNewTalkEvent event) {
        if (event != null) {
            // Only true events set the dot; false events, such as the one toFriendsTalk posts, are
            // ignored here.
            if (event.hasNewTalk) {
                updateNewTalkView(true);
            }
        }
    }

    @Subscribe
    public void onEventMainThread(NotesTipsNumberEvent event) {
        if (event != null) {
            // The badge is hidden only when hideTips is set; showing it again requires a new count
            // fetch.
            if (event.hideTips) {
                hideNotesTipsView();
            }
        }
    }
}
