/*
 * Lets the user pick an article type, CEO or TOP100, and opens the publish screen with that type
 * string.
 */
package com.minotia.activity;

import android.os.Bundle;

import butterknife.OnClick;

import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;

public class ChooseArticleTypeActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, ActivityOptions.build().supportButterKnife(true));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_choose_article_type, true);
        setToolbarTitle("请选择文章类型");
    }

    /**
     * Called through the view binder, which maps ceoTypeTv and top100TypeTv to these two methods.
     */
    @OnClick(R.id.ceoTypeTv)
    public void chooseCEOType() {
        IntentBuilder.startPublishArticleActivity(this, "CEO");
        // Finishes after starting the publish screen, so going back from there skips this chooser.
        finish();
    }

    @OnClick(R.id.top100TypeTv)
    public void chooseTOP100Type() {
        IntentBuilder.startPublishArticleActivity(this, "TOP100");
        finish();
    }
}
