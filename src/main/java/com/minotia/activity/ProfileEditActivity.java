/*
 * Edits one profile attribute, chosen by an integer mode passed in the launching intent: 1
 * nickname, 2 signature, 3 phone, 4 password. initData reads the mode and the current value, then
 * shows only the fields for that mode. The done menu item runs setEditResult, which validates the
 * input, stores the mode and new value in the intent field and calls uploadEdit. uploadEdit sends
 * the value to the server, checking a nickname for availability first. A successful reply returns
 * that intent with result code 3 and closes the screen.
 */
package com.minotia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.ResultValue;
import com.minotia.log.MyLog;
import com.minotia.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProfileEditActivity extends CustomActivity {

	@Bind(R.id.commentEditText)
	EditText commentEditText;
	@Bind(R.id.signatureLayout)
	View signatureLayout;
	@Bind(R.id.passwordLayout)
	View passwordLayout;
	@Bind(R.id.passwordEditText)
	EditText passwordEditText;
	@Bind(R.id.confirmPasswordEditText)
	EditText confirmPasswordEditText;
	@Bind(R.id.signatureEditText)
	EditText signatureEditText;
	@Bind(R.id.signatureTextNumber)
	TextView signatureTextNumber;

	/**
	 * Mode from the launching intent, 1 to 4. It is read in initData and used again by
	 * setEditResult and the failure callback in doUpdate.
	 */
	private int mEditIndex;

	/**
	 * Result intent built by setEditResult and returned by doUpdate's success callback, so it must
	 * be set before any upload starts.
	 */
	Intent intent;


	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_profile_edit, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.commen_confirm_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			setEditResult();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {
		// getExtras() must be non-null here. A mode outside 1 to 4 sets no title and changes no
		// field visibility.
		mEditIndex = getIntent().getExtras().getInt("com.minotia.EditProfile");
		String content = getIntent().getExtras().getString("com.minotia.EditProfileData");

		if (mEditIndex == 1) {
			setToolbarTitle(getString(R.string.personal_profile_edit_nickname));
			commentEditText.setText(TextUtils.isEmpty(content)? "" : content);
			signatureEditText.setVisibility(View.GONE);
		} else if (mEditIndex == 2) {
			setToolbarTitle(getString(R.string.personal_profile_signature));
			// initSignature must run before setText so the length filter and the watcher also act
			// on the preloaded text. For example, a 12-character signature shows 12/60.
			initSignature();
			signatureEditText.setText(TextUtils.isEmpty(content)? "" : content);
			signatureLayout.setVisibility(View.VISIBLE);
			commentEditText.setVisibility(View.GONE);
		} else if (mEditIndex == 3) {
			setToolbarTitle("修改手机号码");
			commentEditText.setText(TextUtils.isEmpty(content)? "" : content);
			signatureEditText.setVisibility(View.GONE);
		} else if (mEditIndex == 4) {
			setToolbarTitle("修改密码");
			commentEditText.setVisibility(View.GONE);
			signatureEditText.setVisibility(View.GONE);
			passwordLayout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Upper bound shown in the counter. initSignature's filter and initial text use their own
	 * literal 60, so all three must change together.
	 */
	private int max = 60;
	private void initSignature() {
		signatureTextNumber.setText("0/60");

		signatureEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });

		signatureEditText.addTextChangedListener(signatureLengthListener());

	}


	private TextWatcher signatureLengthListener() {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Called after every edit with the full text, so 25 characters shows 25/60. The
				// length filter keeps the count at 60 or below.
				int length = s.length();
				signatureTextNumber.setText(length + "/" + max);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}

	private InputFilter chineseFilter() {
		return new InputFilter() {
			String regEx = "[\\\\u4e00-\\\\u9fa5]";

			@Override
			public CharSequence filter(CharSequence source, int start,
									   int end, Spanned dest, int dstart, int dend) {

				float dest_count = dest.toString().length() + getChineseCount(dest.toString());//原输入框的内容长度包括中文
				float source_count = source.toString().length() + getChineseCount(source.toString());//输入框输入的内容长度包括中文
				if (dest_count + source_count > 60) {//控制输入框中内容的长度来控制输入框的字符输入
					return "";//输入框达到60个字符时，就不再添加。
				}
				return source;
			}

			private float getChineseCount(String str) {
				float count = 0;

				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(str);
				while (m.find()) {
					for (int i = 0; i <= m.groupCount(); i++) {
						count = count + 1;
					}
				}
				return count;
			}
		};
	}

	/**
	 * Each text mode trims the entry and stops with a field error if it is empty or equal to the
	 * original value, and nothing is uploaded then. Mode 4 instead checks both password fields and
	 * sends the confirmation text. Its intent carries only the mode.
	 */
	private void setEditResult() {
		intent = new Intent();
		intent.putExtra("com.minotia.EditProfile", mEditIndex);

		String content = getIntent().getExtras().getString("com.minotia.EditProfileData");
		String value = "";
		if (mEditIndex == 1) {
			value = commentEditText.getText().toString().trim();

			if (TextUtils.isEmpty(value)) {
				commentEditText.setError("内容不能为空!");
				return;
			} else if (value.equals(content)) {
				commentEditText.setError("您没有修改昵称!");
				return;
			} else {
				intent.putExtra("com.minotia.EditProfileData", value);
			}

		} else if (mEditIndex == 2) {
			value = signatureEditText.getText().toString().trim();

			if (TextUtils.isEmpty(value)) {
				signatureEditText.setError("内容不能为空!");
				return;
			} else if (value.equals(content)) {
				signatureEditText.setError("您没有修改个性签名!");
				return;
			} else {
				intent.putExtra("com.minotia.EditProfileData", value);
			}

		} else if (mEditIndex == 3) {
			value = commentEditText.getText().toString().trim();

			if (TextUtils.isEmpty(value)) {
				commentEditText.setError("内容不能为空!");
				return;
			} else if (value.equals(content)) {
				commentEditText.setError("您没有修改电话号码!");
				return;
			} else {
				intent.putExtra("com.minotia.EditProfileData", value);
			}

		} else if (mEditIndex == 4) {
			//修改密码
			if (!isVerify()) {
				return;
			}
			value = confirmPasswordEditText.getText().toString().trim();
		}

		uploadEdit(mEditIndex, value);
	}

	private void uploadEdit(int index, String value) {
		String type = "";
		// Mode 1 goes through doCheckNickname, which calls doUpdate only if the name is free. Mode
		// 3 uploads only after the phone format check. Any other mode sends nothing.
		switch (index) {
			case 1:
				doCheckNickname(value);
				break;
			case 2:
				//个性签名
				type = "personalizedSignature";
				doUpdate(type, value);
				break;
			case 3:
				type = "phone";
				if (isPhoneNumber(value)) {
					doUpdate(type, value);
				}
				break;
			case 4:
				type  = "password";
				doUpdate(type, value);
				break;
		}
	}

	private void doUpdate(String type, String value) {

		// onFinish hides this dialog. onError only logs, leaving the screen open so the user can
		// try again.
		showProgressDialog();
		CustomHttpClient.updatePersonalEdit(LOG_TAG,
				SharedPreferencesManager.getUserDetailId(this),
				type,
				value,
				new JSONObjectCallback() {

					@Override
					public void onError(Throwable e) {
						MyLog.e(LOG_TAG, "update personal edit error....", e);						
					}

					@Override
					public void onResponse(JSONObject jsonObject) {
						MyLog.e(LOG_TAG, "update personal edit response" + jsonObject.toString());
						// A reply without success true is ignored without any message. Otherwise
						// the body is decoded into a ResultValue, whose flag decides between
						// closing and reporting failure.
						if (jsonObject.optBoolean("success", false)) {
							ResultValue resultValue = new ResultValue();
							resultValue.decoding(jsonObject.optJSONObject("body"));

							if (resultValue.isFlag()) {
								showToast("修改成功!");
								// Returns result code 3 with the intent, which holds the mode and,
								// for modes 1 to 3, the new value.
								setResult(3, intent);
								finish();
							} else {
								// setError touches a view, so it is posted to the UI thread. Only the
								// nickname mode shows that field; the others get a toast.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (mEditIndex == 1) {
											commentEditText.setError("用户名已存在，请重新输入!");
										} else {
											showToast("修改失败!");
										}
									}
								});
							}
						}
					}

					@Override
					public void onFinish() {
						hideProgressDialog();
					}
				});
	}

	private void doCheckNickname(final String nickname) {
		CustomHttpClient.checkNickname(LOG_TAG, nickname, new JSONObjectCallback() {
			@Override
			public void onError(Throwable e) {
				MyLog.e(LOG_TAG, "check nickname error...", e);
			}

			@Override
			public void onResponse(JSONObject jsonObject) {
				MyLog.e(LOG_TAG, "check nickname response " + jsonObject.toString());
				if (jsonObject.optBoolean("success", false)) {
					// A body of true means the nickname is free, so the update proceeds. No
					// progress dialog is shown during this check.
					boolean value = jsonObject.optBoolean("body", false);

					if (value) {
						doUpdate("nickname", nickname);
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								commentEditText.setError("用户名已存在，请重新输入!");
							}
						});
					}
				}
			}
		});
	}


	private boolean isPhoneNumber(String phoneNumber) {
		// Reset errors.
		commentEditText.setError(null);

		boolean isPhone = true;
		if (!StringUtils.isMobileNumber(phoneNumber)) {
			commentEditText.setError("号码格式错误!");
			commentEditText.requestFocus();
			// On a bad format the field is cleared and focused so the user re-enters the number.
			// The false return stops uploadEdit from calling doUpdate.
			commentEditText.setText("");
			isPhone = false;
		}

		return isPhone;
	}

	private boolean isVerify() {
		//检测两次输入的密码是否一致
		String beforePassword = passwordEditText.getText().toString().trim();
		String afterPassword = confirmPasswordEditText.getText().toString().trim();

		// Compares trimmed text. On a mismatch both fields are emptied, so the user retypes both.
		// Two empty fields are equal, but an empty password is refused.
		if (!beforePassword.equals(afterPassword)) {
			showToast("输入的密码不一致，请重新输入!");
			passwordEditText.setText("");
			confirmPasswordEditText.setText("");
			return false;
		} else if (TextUtils.isEmpty(afterPassword)) {
			showToast("输入密码不能为空!");
			return false;
		} else
			return true;
	}

	@Override
	public void onDestroy() {
		// Both network calls pass LOG_TAG as their tag, so this cancels any of their requests
		// still pending when the screen is destroyed.
		OkHttpUtils.getInstance().cancelTag(LOG_TAG);
		super.onDestroy();
	}
}
