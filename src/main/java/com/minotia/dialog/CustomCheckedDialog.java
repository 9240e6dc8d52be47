/*
 * Shows a full-width two-choice dialog in a transparent frame style with an enter/exit animation.
 * The views are inflated and wired first, then wrapped in the Dialog and shown, all inside the
 * constructor. btn1 and btn2 call check1 or check2 on the listener after the dialog is dismissed.
 * Cancel and touches on the root view only dismiss it. setBtnText works at any time after
 * construction because the buttons are looked up during it.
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
import android.widget.Button;

import com.minotia.R;

public class CustomCheckedDialog implements View.OnClickListener {
	private Context context;
	private OnCheckedListener mOnCheckedListener;
	private LayoutInflater mInflater;
	private View view;
	private Dialog dialog;
	private Button btn1;
	private Button btn2;

	public interface OnCheckedListener {
		public void check1();
		public void check2();
	}

	public void setOnCheckTabsListener(OnCheckedListener listener) {
		this.mOnCheckedListener = listener;
	}

	public CustomCheckedDialog(Context context) {
		this.context = context;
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
		// The vertical offset is the full display height in pixels, for example 1920 on a
		// 1080x1920 screen, read through the deprecated getHeight.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Pushes the edited attributes to the window; without this call the offset and size above
		// are not applied.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	@SuppressWarnings("deprecation")
	private void initViews() {
		view = mInflater.inflate(R.layout.ui_custom_check_dialog, null);
		btn1=(Button) view.findViewById(R.id.btn1);
		btn2=(Button) view.findViewById(R.id.btn2);
		setupClick(view, R.id.btn1);
		setupClick(view, R.id.btn2);
		setupClick(view, R.id.cancel);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return false;
			}
		});
	}
	
	/**
	 * Changes the labels even while the dialog is already visible, since it is shown during
	 * construction.
	 */
	public void setBtnText(String tab1,String tab2){
		btn1.setText(tab1);
		btn2.setText(tab2);
	}

	private void setupClick(View view, int id) {
		View v = view != null ? view.findViewById(id) : null;
		if (v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes first, so every button closes the dialog even when no listener is set.
		dialog.dismiss();
		if(mOnCheckedListener!=null){
			switch (v.getId()) {
			case R.id.btn1:
				mOnCheckedListener.check1();
				break;
			case R.id.btn2:
				mOnCheckedListener.check2();
				break;

			default:
				break;
			}
		}
	}
}
