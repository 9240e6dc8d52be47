/*
 * Binds the company edit screen's three text fields and picture grid to the activity's fields and
 * routes the upload button to uploadCompanyMessage. bind has to run before the activity touches
 * those fields, and unbind clears them again afterwards.
 */
package com.minotia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.minotia.R;

public class ApplyJoinUnionEditStepTwoActivity$$ViewBinder<T extends ApplyJoinUnionEditStepTwoActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView reports a missing id using the quoted description, so each of these ids
        // must exist in the layout passed as source.
        view = finder.findRequiredView(source, R.id.companyNameEditText, "field 'companyNameEditText'");
        target.companyNameEditText = finder.castView(view, R.id.companyNameEditText, "field 'companyNameEditText'");
        view = finder.findRequiredView(source, R.id.companyAddressEditText, "field 'companyAddressEditText'");
        target.companyAddressEditText = finder.castView(view, R.id.companyAddressEditText, "field 'companyAddressEditText'");
        view = finder.findRequiredView(source, R.id.companyDescriptionEditText, "field 'companyDescriptionEditText'");
        target.companyDescriptionEditText = finder.castView(view, R.id.companyDescriptionEditText, "field 'companyDescriptionEditText'");
        view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
        target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
        view = finder.findRequiredView(source, R.id.uploadCompanyMessageBtn, "method 'uploadCompanyMessage'");
        // The debouncing listener drops a click that comes in before the previous click has been
        // handled, so a quick double tap starts only one upload.
        view.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.uploadCompanyMessage();
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the four view fields are cleared; the button listener set in bind is held by the
        // button view, not by a field of the target.
        target.companyNameEditText = null;
        target.companyAddressEditText = null;
        target.companyDescriptionEditText = null;
        target.gridView = null;
    }


}
