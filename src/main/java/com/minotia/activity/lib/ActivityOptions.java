package com.minotia.activity.lib;

/**
 * Options read by BaseActivity.onCreate. ButterKnife binding is on by default, EventBus
 * registration is off.
 */
public class ActivityOptions {

	private boolean mSupportButterKnife = true;
	private boolean mSupportEventBus;

	public static ActivityOptions build() {
		return new ActivityOptions();
	}

	public ActivityOptions supportButterKnife(boolean support) {
		this.mSupportButterKnife = support;
		return this;
	}

	public ActivityOptions supportEventBus(boolean support) {
		this.mSupportEventBus = support;
		return this;
	}

	public boolean isSupportButterKnife() {
		return mSupportButterKnife;
	}

	public boolean isSupportEventBus() {
		return mSupportEventBus;
	}
}
