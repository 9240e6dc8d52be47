package com.minotia.activity.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lannoro.lib.util.KeyBoardUtils;
import com.lannoro.lib.util.PermissionUtils;
import com.minotia.consts.GlobalConsts;
import com.minotia.dialog.CustomCheckedDialog;
import com.minotia.imageloader.GalleryUtils;
import com.minotia.log.MyLog;
import com.minotia.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Base screen for choosing a picture from the camera or the album. Subclasses receive the result
 * through progressAlbum or progressCamer.
 */
public abstract class CustomPictureActivity extends CustomActivity {

	/**
	 * Holds the file the camera is told to write to. It is set by createImageFile and cleared
	 * before each capture, so a camera result is only handled when a file was prepared.
	 */
	private String mCurrentPhotoPath;

	/**
	 * The limit of the last album request, for reopening the album once the permission is granted.
	 */
	private int mAlbumMaxSize = 1;

	private final static int REQUEST_READ_EXTERNAL_STORAGE = 1001;
	private final static int REQUEST_CAMERA = 1002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		MyLog.v(LOG_TAG, "Select Picture onActivityResult >> " + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			// The picture and camera request codes are activity-result codes. They are kept apart
			// from the permission codes 1001 and 1002.
			if (requestCode == GlobalConsts.RequestCode.SELECT_PICTURE && data != null) {
				progressAlbum(data);
			} else if (requestCode == GlobalConsts.RequestCode.SELECT_CAMER && mCurrentPhotoPath != null) {
				progressCamer(mCurrentPhotoPath);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// After the storage permission is granted, the album opens with the limit the request asked
		// for.
		case REQUEST_READ_EXTERNAL_STORAGE:
			// Received permission result for storage permission.
			if (PermissionUtils.verifyPermissions(grantResults)) {
				// Storage permission has been granted, the album can be opened
				dispatchAlbumIntent(mAlbumMaxSize);
			}
			break;
		case REQUEST_CAMERA:
			// Received permission result for storage and camera permissions.
			if (PermissionUtils.verifyPermissions(grantResults)) {
				// Camera permission has been granted, the camera can be opened
				dispatchCamerIntent();
			}
			break;
		}
	}

	protected void onChoosePicture() {
		onChoosePicture(1);
	}

	protected void onChoosePicture(final int maxSize) {
		KeyBoardUtils.collapseSoftInput(this);

		CustomCheckedDialog dialog = new CustomCheckedDialog(this);
		dialog.setBtnText("拍照", "从手机相册中选择");
		dialog.setOnCheckTabsListener(new CustomCheckedDialog.OnCheckedListener() {
			@Override
			public void check1() {
				dispatchCamerIntent();
			}

			@Override
			public void check2() {
				dispatchAlbumIntent(maxSize);
			}
		});
	}

	private void dispatchAlbumIntent(int maxSize) {
		mAlbumMaxSize = maxSize;
		// When this returns false, nothing opens here. onRequestPermissionsResult reopens the
		// album once the user grants the permission.
		if (PermissionUtils.checkSelfPermission(this, REQUEST_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			// Multiple selection is turned on only when more than one image may be picked.
			GalleryUtils.openGallery(this, maxSize > 1, maxSize, new GalleryUtils.OnImageCallback() {
				@Override
				public void onResult(List<String> images) {
					progressAlbum(images);
				}
			});
		}
	}

	private void dispatchCamerIntent() {
		if (PermissionUtils.checkSelfPermission(this, REQUEST_CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
			// Cleared first, so a failed file creation leaves no earlier path for onActivityResult
			// to read.
			mCurrentPhotoPath = null;

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
				} catch (IOException ex) {
					// Error occurred while creating the File
					ex.printStackTrace();
				}
				// Continue only if the File was successfully created
				if (photoFile != null) {
					// The camera writes the image into this file. onActivityResult then hands over
					// the stored path instead of reading the returned Intent.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					startActivityForResult(takePictureIntent, GlobalConsts.RequestCode.SELECT_CAMER);
				}
			}
		}
	}

	private File createImageFile() throws IOException {
		// Falls back to the upload directory when the public DCIM directory does not exist.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (!storageDir.exists()) {
			storageDir = FileUtils.getUploadDir(this);
		}
		StringBuffer imageUrl = new StringBuffer();
		imageUrl.append(storageDir.getAbsolutePath());
		imageUrl.append("/");
		imageUrl.append("IMG_");
		// Names have one-second resolution, so two captures in the same second get the same file
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		imageUrl.append(sdf.format(new Date()));
		imageUrl.append(".jpg");
		File image = new File(imageUrl.toString());

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	protected abstract void progressAlbum(Intent data);

	protected abstract void progressAlbum(List<String> images);

	protected abstract void progressCamer(String photoPath);

}
