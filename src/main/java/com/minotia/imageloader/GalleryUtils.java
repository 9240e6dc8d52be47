/*
 * openGallery creates a PickFragment, copies the options into it and adds it to the activity under
 * a fixed tag. In onCreate, the fragment launches the system picker. onActivityResult resolves the
 * returned URIs to file paths, keeps at most maxCount of them and hands the paths to deliver.
 * deliver calls the callback and removes the fragment. init is optional: without it, paths are
 * resolved with the fragment's activity.
 */
package com.minotia.imageloader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.minotia.util.RealPathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images with the device's own picker and hands back their local file paths. The result
 * comes back through a headless fragment added to the calling activity.
 */
public class GalleryUtils {

    /**
     * Each call adds a new fragment under this same tag, so two open pickers share one tag.
     */
    private static final String FRAGMENT_TAG = "com.minotia.gallery";
    private static final int REQUEST_PICK = 1;

    /**
     * Holds the application context rather than an activity, so keeping it in a static field ties
     * no screen to it.
     */
    private static Context sContext;

    public interface OnImageCallback {
        /** Called on the main thread with at most maxCount paths; empty when nothing was picked. */
        void onResult(List<String> localPaths);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The activity must be a FragmentActivity.
     */
    public static void openGallery(Activity activity, boolean multiSelect, int maxCount, OnImageCallback callback) {
        // The options live in plain fields, not in arguments, so they are gone if the fragment is
        // recreated.
        PickFragment fragment = new PickFragment();
        fragment.multiSelect = multiSelect;
        fragment.maxCount = maxCount;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commit();
    }

    /**
     * Starts the picker when added and removes itself once the result is delivered.
     */
    public static class PickFragment extends Fragment {

        private boolean multiSelect;
        private int maxCount;
        private OnImageCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // After a recreation the picker is already open, so it is not launched a second time.
            if (savedInstanceState != null) {
                return;
            }
            Intent intent;
            // Multi-select needs API 18 or later. Older devices, or a single pick, use ACTION_PICK
            // on the media store and return one image.
            if (multiSelect && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            try {
                startActivityForResult(intent, REQUEST_PICK);
            } catch (ActivityNotFoundException e) {
                // With no app able to pick, the callback gets an empty list at once and the
                // fragment removes itself.
                deliver(new ArrayList<String>());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            List<Uri> uris = new ArrayList<Uri>();
            // A cancelled pick or empty data leaves uris empty, so the callback still runs, with
            // an empty list.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // getClipData needs API 16. Below that, only getData is read.
                ClipData clipData = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    uris.add(data.getData());
                }
            }
            List<String> paths = new ArrayList<String>();
            Context context = sContext != null ? sContext : getActivity();
            for (Uri uri : uris) {
                String path = RealPathUtils.getRealPathFromURI(context, uri);
                // A URI that resolves to no path is skipped and does not use up a slot: with 5
                // picks and maxCount 3, the first three readable paths are kept. A maxCount of 0
                // always gives an empty list.
                if (!TextUtils.isEmpty(path) && paths.size() < maxCount) {
                    paths.add(path);
                }
            }
            deliver(paths);
        }

        private void deliver(List<String> paths) {
            // A fragment restored after the activity was recreated has no callback.
            if (callback != null) {
                callback.onResult(paths);
            }
            // The result can arrive after the activity's state was saved, where a plain commit
            // would throw an IllegalStateException.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
