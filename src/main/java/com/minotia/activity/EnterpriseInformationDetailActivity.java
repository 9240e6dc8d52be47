/*
 * Shows one enterprise news item received as a Serializable Intent extra. The publisher's avatar,
 * nickname and publish time fill the bound views, and the title with the HTML body is loaded into
 * a WebView. The company button searches the companies linked to the publisher's user detail id.
 * It then opens the detail screen of the first company whose name equals the news item's company
 * name.
 */
package com.minotia.activity;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseInformation;
import com.minotia.log.MyLog;
import com.minotia.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业资讯详情
 */
public class EnterpriseInformationDetailActivity extends CustomActivity {

    //企业资讯
    private EnterpriseInformation information;

    //企业资讯-发布人信息
    @Bind(R.id.headPortraitIv)
    ImageView headPortraitIv;
    @Bind(R.id.nicknameTv)
    TextView nicknameTv;
    @Bind(R.id.publishTimeTv)
    TextView publishTimeTv;

    //企业资讯-详情
    @Bind(R.id.webView)
    WebView webView;

    /**
     * 企业资讯
     */
    @Override
    protected void setContentView() {
        // The toolbar title is a fixed string resource, set together with the layout.
        setContentView(R.layout.activity_enterprise_information_detail, true);
        setToolbarTitle(getString(R.string.infomation_union_detail));
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        super.initData();
        // The views are filled only when the extra holds an EnterpriseInformation; if it is
        // missing, the layout stays in its default state.
        information = (EnterpriseInformation) getIntent().getExtras().getSerializable("com.minotia.enterpriseInformation");
        if (information != null) {
            initView();
        }
    }

    private void initView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The avatar URL, target view, -1 and a default drawable are passed to the shared
                // image loader.
                mImageLoader.loadImage(information.getUserDetail().getHeadPortrait(), headPortraitIv, -1, R.drawable.mine_icon_def_nor);
                nicknameTv.setText(information.getUserDetail().getNickname());
                publishTimeTv.setText(information.getPublishTime());
                initWebView();
            }
        });
    }

    /**
     * 拼接标题与Html正文，然后加载到WebView
     */
    private void initWebView() {
        // The title is wrapped in a left-aligned 20px h1 and placed before the content: title "T"
        // with content "<p>x</p>" becomes "<h1
        // style='text-align:left;font-size:20px;'>T</h1><p>x</p>".
        String html = "<h1 style='text-align:left;font-size:20px;'>" + information.getTitle() + "</h1>" + information.getContent();
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollBarEnabled(false);    // 水平不显示
        // A null base URL and UTF-8 encoding are used, so the HTML string itself is the page.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * 查看企业详情
     */
    @OnClick(R.id.companyDetailBtn)
    public void toCompanyDetail() {
        searchCompanyDetail();
    }

    private void searchCompanyDetail() {
        // The dialog is hidden in onFinish, whether a company is found or not.
        showProgressDialog();
        CustomHttpClient.searchByUserDetail(LOG_TAG, information.getUserDetail().getUserDetailId(), new JSONObjectCallback() {
            @Override
            public void onError(Throwable e) {
                MyLog.e(LOG_TAG, "search by user detail error...", e);
            }

            @Override
            public void onResponse(JSONObject response) {
                MyLog.e(LOG_TAG, "search by user detail response " + response.toString());
                System.out.println("search by user detail response " + response.toString());
                // A response is used only when "success" is true and "body" is a non-empty array.
                if (response.optBoolean("success", false)) {
                    JSONArray data = response.optJSONArray("body");
                    if (!JSONUtils.isEmptyArray(data)) {
                        try {
                            int length = data.length();
                            ArrayList<Company> listData = new ArrayList<Company>();
                            for (int i = 0; i < length; i++) {
                                Company company = new Company();
                                JSONObject jsonObject = data.optJSONObject(i);
                                company.decoding(jsonObject);
                                listData.add(company);
                            }
                            checkCompany(listData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                hideProgressDialog();
            }
        });
    }

    private void checkCompany(ArrayList<Company> listData) {
        if (listData != null && listData.size() > 0) {
            for (Company company : listData) {
                String name = company.getName();
                // The match is an exact, case-sensitive name comparison, and only the first
                // matching company opens; if none matches, no screen opens.
                if (name.equals(information.getCompany().getName())) {
                    IntentBuilder.startCompanyDetailActivity(EnterpriseInformationDetailActivity.this, company);
                    break;
                }
            }
        }
    }
}
