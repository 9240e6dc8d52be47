/*
 * Shows a progress loading dialog, centred on the screen, with an optional message line. Both
 * constructors set the layout and find the message view, so setMessage may be called before show.
 * A back press cancels the dialog through the base class and then reports it to an optional cancel
 * listener.
 */
package com.minotia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.minotia.R;

/**
 * 自定义自alert样式的进度Loading对话框
 */
public class CustomProgressDialog extends Dialog {

	private TextView messText;

	private OnDialogCancelListener cancelListener;

	public CustomProgressDialog(Context context) {
		this(context, R.style.ProgressDialogStyle);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.ui_custom_progress_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		messText = (TextView) findViewById(R.id.message);
	}
	
	public void setMessage(String messageStr){
		// A null or empty string hides the message view; non-empty text is set without changing
		// visibility.
		if (TextUtils.isEmpty(messageStr)) {
			messText.setVisibility(View.GONE);
		} else {
			messText.setText(messageStr);
		}
	}

	public interface OnDialogCancelListener {
		public void cancel(Dialog dialog);
	}

	public void onBackPressed() {
		super.onBackPressed();
		if (cancelListener != null) {
			cancelListener.cancel(this);
		}
	}

	public void setOnDialogCancelListener(OnDialogCancelListener listener) {
		this.cancelListener = listener;
	}

}
