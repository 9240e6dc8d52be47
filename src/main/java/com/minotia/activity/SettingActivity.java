/*
 * Settings screen offering a manual version check and a logout button. The version check asks
 * CustomHttpClient.checkVersion, compares the server version with the installed versionName, and
 * on a difference stores the download URL, marks the row "new" and offers a confirm dialog that
 * starts the download service. A hasNewVersion intent extra can mark the row before any check.
 * Logout clears the application session, posts LoginEvent(false) and opens the login screen; a
 * LoginEvent with a true status, received through EventBus, reveals the logout button.
 */
package com.minotia.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.ActivityOptions;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.UserDetail;
import com.minotia.bean.VersionValue;
import com.minotia.event.LoginEvent;
import com.minotia.log.MyLog;
import com.minotia.util.DialogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends CustomActivity {

	private View versionUpdateLayout;
	private TextView versionUpdateTv;
	private View logoutBtn;
	
	/**
	 * Bound to the main looper, so posts from any thread reach the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean hasNewVersion;
	private String downloadUrl = "";
	private UserDetail userDetail;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Calls the two-argument onCreate of CustomActivity instead of the plain one, which is why
		// the lint check is suppressed; enabling EventBus here is what lets onEventMainThread
		// receive events.
		super.onCreate(savedInstanceState, ActivityOptions.build().supportEventBus(true));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_setting, true);
		setToolbarTitle(getString(R.string.personal_setting));
	}

	@Override
	protected void initViews() {
		versionUpdateLayout = findViewById(R.id.versionUpdateLayout);
		versionUpdateTv = (TextView) findViewById(R.id.versionUpdateTv);
		logoutBtn = findViewById(R.id.logoutBtn);
		
		// The logout button is shown only when the stored login flag is set.
		if(SharedPreferencesManager.isLogined(this)){
			logoutBtn.setVisibility(View.VISIBLE);
		}
		initListener();
	}
	
	@Override
	protected void initData() {
		// The extra lets the caller mark the row as having an update before any check; when false,
		// the row keeps its layout default.
		hasNewVersion = getIntent().getBooleanExtra("com.minotia.hasNewVersion", false);
		if(hasNewVersion){
			updateVersionView(true);
		} 
	}

	private void initListener() {
		versionUpdateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadVersionUpdateData();
			}
		});
	
		logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is cleared before the event is posted, so subscribers reacting to
				// the logged-out event see the cleared state.
				CustomApplication.logout();
				
				postEvent(new LoginEvent(false));
				
				IntentBuilder.startLoginActivity(SettingActivity.this);
				finish();
			}
		});
	}
	
	private void loadVersionUpdateData(){
		showProgressDialog();
		
		CustomHttpClient.checkVersion(LOG_TAG, new JSONObjectCallback() {

			@Override
			public void onError(Throwable throwable) {
				MyLog.e(LOG_TAG, "check version error...", throwable);
			}

			@Override
			public void onResponse(JSONObject response) {
				MyLog.e(LOG_TAG, "check version response " +response.toString());
				System.out.println("check version response " +response.toString());
				
				if(response.optBoolean("success", false)){
					try {
						VersionValue versionValue = new VersionValue();
						versionValue.decoding(response.optJSONObject("body"));
						
						String nowVersion = getVersionName();
						String latestVersion = versionValue.getVersion();
						// Plain string comparison: any difference counts as new. Installed "1.0.2"
						// against server "1.0.3" shows the dialog, and so does an empty installed
						// name when the package lookup fails; only identical strings give the
						// up-to-date toast.
						if(!nowVersion.equals(latestVersion)){
							downloadUrl = versionValue.getApkDownloadUrl();
							
							updateVersionView(true);
							showHasNewVersionDialog();
						} else {
							showToast("当前已是最新版本!");
							updateVersionView(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				hideProgressDialog();
			}
		});
	}
	
	private void updateVersionView(boolean show){
		if(show){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					versionUpdateTv.setVisibility(View.VISIBLE);
					versionUpdateTv.setText("new");
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					versionUpdateTv.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Returns an empty string when the package lookup throws NameNotFoundException.
	 */
	private String getVersionName(){
		String versionName = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	private void showHasNewVersionDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DialogUtils.showConfirmDialog(SettingActivity.this, "当前有最新版本，是否更新新版本?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// An empty URL makes the confirm button only dismiss the dialog without
						// starting a download.
						if(!TextUtils.isEmpty(downloadUrl)){
							IntentBuilder.startDownloadService(SettingActivity.this, downloadUrl);
						}
					}
				});
			}
		});
	}
	
	@Subscribe
	public void onEventMainThread(LoginEvent event) {
		if(event != null){
			if(event.loginStatus){
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						logoutBtn.setVisibility(View.VISIBLE);
					}
				});
			}
		}
	}

}
