package com.minotia.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import butterknife.OnClick;

import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.util.DialogUtils;

/**
 * Picks an article type, where the permission allows it, and opens publishing with "CEO" or
 * "TOP100". It then finishes so Back does not return here.
 */
public class ChooseArticleTypeActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife must be enabled here or the @OnClick methods are never bound.
        super.onCreate(savedInstanceState, ActivityOptions.build().supportButterKnife(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_choose_article_type, true);
        setToolbarTitle("请选择文章类型");
    }

    @OnClick(R.id.ceoTypeTv)
    public void chooseCEOType() {
        // CEO articles need permission "A", as on the CEO list
        if (!SharedPreferencesManager.getPermission(this).equals("A")) {
            showPermissionDialog();
            return;
        }
        IntentBuilder.startPublishArticleActivity(this, "CEO");
        finish();
    }

    @OnClick(R.id.top100TypeTv)
    public void chooseTOP100Type() {
        if (SharedPreferencesManager.getPermission(this).equals("C")) {
            showPermissionDialog();
            return;
        }
        IntentBuilder.startPublishArticleActivity(this, "TOP100");
        finish();
    }

    private void showPermissionDialog() {
        DialogUtils.showConfirmDialog(this, "当前处于非企业用户，可参考用户须知获取权限!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
