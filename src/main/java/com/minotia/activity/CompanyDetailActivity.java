/*
 * Fills a company detail screen from a Company read out of the launching intent's extras and lets
 * the user dial its phone number. initViews reads the company first and returns right after
 * finish() when it is missing, so no view lookup or setText runs on a null company. setText then
 * copies each company field into its text view, joining the enterprise type names into one line.
 */
package com.minotia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.OnClick;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseType;
import com.minotia.log.MyLog;

import java.util.List;

/**
 * Shows the Company passed in the extras under "com.minotia.company". Without it the screen closes
 * at once.
 */
public class CompanyDetailActivity extends CustomActivity {

    private TextView   companyNameTv;
    private TextView   companyTypeTv;
    private TextView   companyCallNumberTv;
    private TextView   companyEmailTv;
    private TextView   companyLegalPerson;
    private TextView   companyAddressTv;
    private TextView   companyDescriptionTv;
    private ImageView  callCompanyBtn;
    /**
     * Set once in initViews; the click listener and setText both read it.
     */
    private Company    company;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_company_detail, true);
        setToolbarTitle(getString(R.string.infomation_union_detail));
    }

    @Override
    protected void initViews() {
        Bundle data = getIntent().getExtras();
        company = (Company) data.getSerializable("com.minotia.company");
        if (company == null) {
            finish();
            return;
        }

        companyNameTv = (TextView) findViewById(R.id.companyNameTv);
        companyTypeTv = (TextView) findViewById(R.id.companyTypeTv);
        companyCallNumberTv = (TextView) findViewById(R.id.companyCallNumberTv);
        companyEmailTv = (TextView) findViewById(R.id.companyEmailTv);
        companyLegalPerson = (TextView) findViewById(R.id.companyLegalPerson);
        companyAddressTv = (TextView) findViewById(R.id.companyAddressTv);
        companyDescriptionTv = (TextView) findViewById(R.id.companyDescriptionTv);
        callCompanyBtn = (ImageView) findViewById(R.id.callCompanyBtn);
        // Dials company.getPhone() directly, the same number setText puts into
        // companyCallNumberTv.
        callCompanyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentBuilder.startCallNumber(CompanyDetailActivity.this, company.getPhone());
            }
        });

        setText();
    }

    private void setText() {
        companyNameTv.setText(company.getName());

        List<EnterpriseType> types = company.getTypes();
        StringBuilder sb = new StringBuilder();
        // Joins names with "、" and none after the last: types A, B, C give "A、B、C", one type gives
        // just its name, an empty list gives an empty string.
        int length = types.size();
        for (int i = 0; i < length; i++) {
            if (i == length - 1) {
                sb.append(types.get(i).getName());
                break;
            }
            sb.append(types.get(i).getName()).append("、");
        }
        companyTypeTv.setText(sb.toString());

        companyCallNumberTv.setText(company.getPhone());

        MyLog.e(LOG_TAG, "email = " + company.getEmail());

        companyEmailTv.setText(company.getEmail());

        companyLegalPerson.setText(company.getLegalPerson());

        companyAddressTv.setText(company.getAddress());

        companyDescriptionTv.setText(company.getDescription());
    }

    @OnClick(R.id.callCompanyBtn)
    public void callCompany() {
        // Reads the number back from the text view, which setText filled from company.getPhone().
        IntentBuilder.startCallNumber(this, companyCallNumberTv.getText().toString());
    }
}
