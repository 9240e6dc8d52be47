/*
 * Shows a full-width comment input dialog with send and cancel buttons, built and shown inside the
 * constructor. The EditText is public, and setHint changes its hint after construction. Send
 * dismisses the dialog and hands both the send button and the EditText to the listener, which
 * reads the typed text itself. Cancel and touches on the root view only dismiss the dialog.
 */
package com.minotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.minotia.R;

public class CustomCommentDialog implements View.OnClickListener {

	private Context mContext;
	private OnOperationListener mOnOperationListener;
	private LayoutInflater mInflater;
	private View view;
	private Dialog dialog;
	/**
	 * Public so that callers can read or preset the text directly; the dialog itself never clears
	 * it.
	 */
	public EditText commentEditText;
	private View sendBtn;
	private View cancelBtn;

	public interface OnOperationListener {
		public void sendComment(View sendBtn, EditText commentV);
	}

	public void setOnOperationListener(OnOperationListener listener) {
		this.mOnOperationListener = listener;
	}

	public CustomCommentDialog(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		initDialog(context);
	}

	@SuppressLint("InflateParams")
	private void initDialog(Context context) {
		initViews();
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.dialog_animStyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A small negative vertical offset of 10 pixels shifts the window from the spot its
		// gravity would otherwise give it.
		wl.y = -10;
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	@SuppressWarnings("deprecation")
	private void initViews() {
		view = mInflater.inflate(R.layout.ui_custom_comment_dialog, null);
		sendBtn = view.findViewById(R.id.sendBtn);
		cancelBtn = view.findViewById(R.id.cancelBtn);
		commentEditText = (EditText) view.findViewById(R.id.commentEditText);
		setupClick(view, R.id.sendBtn);
		setupClick(view, R.id.cancelBtn);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return false;
			}
		});
	}

	private void setupClick(View view, int id) {
		View v = view != null ? view.findViewById(id) : null;
		if (v != null) {
			v.setOnClickListener(this);
		}
	}
	
	/**
	 * commentEditText is found during construction, so this works on the dialog while it is
	 * already shown.
	 */
	public void setHint(String hintStr){
		commentEditText.setHint(hintStr);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(mOnOperationListener!=null){
			switch (v.getId()) {
			case R.id.sendBtn:
				// The text field can still be read after dismiss, so the listener takes its
				// contents; the dialog does not check for empty input.
				mOnOperationListener.sendComment(v, commentEditText);
				break;
			default:
				break;
			}
		}
	}
}
