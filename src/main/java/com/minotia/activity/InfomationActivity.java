/*
 * Hosts an InfomationFragment for the list type given in the intent's "type" extra. Type 1 and
 * type 2 each set a different toolbar title; any other value leaves the title unset but still adds
 * the fragment with that type.
 */
package com.minotia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.fragment.InfomationFragment;

public class InfomationActivity extends CustomActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_infomation_list, true);
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initData() {
		int type = getIntent().getIntExtra("type", 0);
		if (type == 1) {
			setToolbarTitle(getString(R.string.infomation_ceo));
		} else if (type == 2) {
			setToolbarTitle(getString(R.string.infomation_top100));
		}
		updateFragment(type);
	}

	/**
	 * The fragment is added, not replaced, into frag_content, so each call stacks another fragment
	 * there.
	 */
	private void updateFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		Fragment fragment = new InfomationFragment();
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.frag_content, fragment);
		transaction.commit();
	}

}
