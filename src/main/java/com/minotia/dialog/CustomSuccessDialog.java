/*
 * Shows a full-screen result dialog whose icon and hint views depend on a type of 0, 1 or 2, and
 * builds and shows it inside the constructor. Only the exit button has a click handler: it
 * dismisses the dialog and then calls onBack if a listener is set. setSuccessTv changes the main
 * text at any time after construction.
 */
package com.minotia.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.minotia.R;

public class CustomSuccessDialog implements View.OnClickListener {
	
	private Context context;
	private OnBackListener mOnBackListener;
	private LayoutInflater mInflater;
	private View view;
	private Dialog dialog;
	private View linearLayout;
	private ImageView image;
	private TextView successTv;
	private TextView successTipTv;
	private ImageView exitBtn;
	/**
	 * 显示类型(0、1、2)，决定图标和各提示的显示
	 * */
	private int type;

	public interface OnBackListener {
		public void onBack();
	}

	public void setOnBackListener(OnBackListener listener) {
		this.mOnBackListener = listener;
	}

	public CustomSuccessDialog(Context context,int type) {
		this.context = context;
		this.type=type;
		mInflater = LayoutInflater.from(context);
		initDialog(context);
	}

	@SuppressLint("InflateParams")
	private void initDialog(Context context) {
		initViews();
		dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.onWindowAttributesChanged(wl);
		// Unlike the other dialogs, no outside-touch cancel is set, and the content fills the
		// window.
		dialog.show();
	}

	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	@SuppressWarnings("deprecation")
	private void initViews() {
		view = mInflater.inflate(R.layout.ui_custom_success_dialog, null);
		linearLayout=view.findViewById(R.id.linearLayout);
		exitBtn=(ImageView)view.findViewById(R.id.exitBtn);
		image=(ImageView)view.findViewById(R.id.image);
		successTv=(TextView)view.findViewById(R.id.successTv);
		successTipTv=(TextView)view.findViewById(R.id.successTipTv);
		// Type 0 keeps linearLayout visible and hides the tip; type 1 uses a different icon, shows
		// the tip and hides linearLayout; type 2 hides both.
		if(type==0){
			image.setImageResource(R.drawable.edit_pop_note_nor);
			successTipTv.setVisibility(View.GONE);
		}else if(type==1){
			image.setImageResource(R.drawable.friends_icon_successsend);
			successTipTv.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
		}else if(type==2){
			image.setImageResource(R.drawable.edit_pop_note_nor);
			successTipTv.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
		}
		exitBtn.setOnClickListener(this);
	}
	
	public void setSuccessTv(String successStr){
		successTv.setText(successStr);
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(mOnBackListener!=null){
			// Only exitBtn is registered with this listener, so the default branch is not reached
			// through this dialog's own wiring.
			switch (v.getId()) {
			case R.id.exitBtn:
				mOnBackListener.onBack();
				break;
			default:
				break;
			}
		}
	}
}
