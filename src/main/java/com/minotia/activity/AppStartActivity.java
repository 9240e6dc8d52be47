/*
 * Shows a full-screen launch image, then after 2.5 seconds opens MainActivity and finishes itself.
 * When the intent carries the brought-to-front flag, it finishes at once instead.
 */
package com.minotia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.ImageView;

import com.minotia.R;

import java.lang.ref.SoftReference;

public class AppStartActivity extends Activity
{
    final static String LOG_TAG = "AppStartActivity";

    /**
     * Created with the activity, on its thread; onDestroy clears the runnable posted to it.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 已有任务被带到前台时不再重复显示启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
            return;
        }

        // 全屏幕
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_appstart);

        initView();

        // MainActivity opens 2500 ms after creation unless the activity is destroyed first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toMainActivity();
            }
        }, 2500);
    }

    /*
    * 设置背景图
    */
    private void initView()
    {
        ImageView screenImage = (ImageView)findViewById(R.id.screen_image);
        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.bg_launch_screen);
        if (drawable != null) {
            SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(drawable);
            screenImage.setImageDrawable(drawableRef.get());
        }

    }

    /*
    进入主界面
     */
    private void toMainActivity()
    {
        // Finishing removes the launch screen, so back does not return to it.
        IntentBuilder.startActivity(this, MainActivity.class);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Back or a destroy before the 2.5 seconds pass: the main screen no longer opens
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
