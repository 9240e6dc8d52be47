/*
 * Shows an alert dialog that previews a note's article (its title, its first image and up to 50
 * characters of tag-free text) and offers three tag buttons plus cancel. The constructor inflates
 * and wires the views, wraps them in an AlertDialog and shows it at once. A listener set right
 * after construction is therefore in place before any click can arrive. A tag button click
 * dismisses the dialog and passes one fixed label to selectTagType if a listener is set. Cancel
 * and touches on the root view only dismiss it.
 */
package com.minotia.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.minotia.R;
import com.minotia.bean.NotesAndCommentsValue;
import com.minotia.imageloader.CustomImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomAddTagDialog implements View.OnClickListener {

	private OnAddTagListener mOnAddTagListener;
	private LayoutInflater mInflater;
	private View view;
	private AlertDialog dialog;
	
	private NotesAndCommentsValue value;
	private ImageLoader mImageLoader;

	public interface OnAddTagListener {
		public void selectTagType(String tagType);
	}

	public void setOnAddTagListener(OnAddTagListener listener) {
		this.mOnAddTagListener = listener;
	}

	/**
	 * value may be null, which hides the article preview; imageLoader is used only when the note
	 * content yields at least one image URL.
	 */
	public CustomAddTagDialog(Context context, NotesAndCommentsValue value,ImageLoader imageLoader) {
		this.value=value;
		this.mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
		initDialog(context);
	}

	@SuppressLint("InflateParams")
	private void initDialog(Context context) {
		initViews();
		dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
	@SuppressWarnings("deprecation")
	private void initViews() {
		view = mInflater.inflate(R.layout.ui_custom_add_tag_dialog, null);
		View articleLayout=view.findViewById(R.id.articleLayout);
		TextView titleTv=(TextView)view.findViewById(R.id.titleTv);
		ImageView image=(ImageView)view.findViewById(R.id.image);
		View image_progress=view.findViewById(R.id.image_progress);
		TextView contentTv=(TextView)view.findViewById(R.id.contentTv);
		// The preview needs both a non-null value and a non-empty article id; otherwise the whole
		// article area is set to GONE.
		if(value!=null && !TextUtils.isEmpty(value.getNotes().getArticleId())){
			titleTv.setText(value.getNotes().getTitle());
			String[] imageUrls=getImageUrl(value.getNotes().getContent());
			if(imageUrls!=null){
				// Only the first extracted URL is loaded, with the progress view handed to the
				// loading listener and the launcher icon passed as the fallback resource.
				mImageLoader.loadImage(imageUrls[0], image, new CustomImageLoadingListener(image_progress),R.mipmap.ic_launcher);
			}
			
			//去掉HTML标记，只取出文字部分
			String regMatchTag = "<[^>]*>";
			String content=value.getNotes().getContent().replaceAll(regMatchTag, "");
			// For example, 120 characters left after stripping tags are cut to the first 50, while
			// 30 characters are shown unchanged.
			if(content.length()>50){
				content=content.substring(0, 50);
				contentTv.setText(content);
			}else{
				contentTv.setText(content);
			}
			
		}else{
			articleLayout.setVisibility(View.GONE);
		}
		
		setupClick(view, R.id.cancel);
		setupClick(view, R.id.tagABtn);
		setupClick(view, R.id.tagBBtn);
		setupClick(view, R.id.tagCBtn);
		// The listener reads the dialog field only when a touch happens, by which time initDialog
		// has assigned it; returning false lets the touch go on to the child views.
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

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the callback, so cancel and any unmatched id only close
		// it.
		dialog.dismiss();
		if(mOnAddTagListener!=null){
			switch (v.getId()) {
			case R.id.tagABtn:
				mOnAddTagListener.selectTagType("标签A");
				break;
			case R.id.tagBBtn:
				mOnAddTagListener.selectTagType("标签B");
				break;
			case R.id.tagCBtn:
				mOnAddTagListener.selectTagType("标签C");
				break;

			default:
				break;
			}
		}
	}
	
	
	/**
	 * 获取文本内的图片
	 */
	private String[] getImageUrl(String content){
		String images="";
		String[] imgArr=null;
		// Matching is case-insensitive; for each outer match, the second pattern captures every
		// src value, ending at a quote, a closing bracket or whitespace.
		String regImg="(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
	    Pattern p_image=Pattern.compile(regImg,Pattern.CASE_INSENSITIVE);
	    Matcher m_image=p_image.matcher(content);
	    while (m_image.find()) {
	    	String img=m_image.group();
		    Matcher m=Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img); //匹配src
	        while(m.find()) { 
	        	String tempSelected = m.group(1); 
				if("".equals(images)){
					images =tempSelected;
				}else{
					images +="," +tempSelected;
				}
	        }
	    } 
	    // With no src found, the method returns null rather than an empty array, which is what the
	    // caller's null check relies on.
	    if(!"".equals(images)){
	    	imgArr=images.split(",");
	    }
		return imgArr;
	}
}
