package com.minotia.union;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.API;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;
import com.minotia.bean.EnterpriseInfomationValue;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the union tests share: setup through the app's own calls, rows of lists, and the album answering a pick. */
final class UnionSupport {

    private UnionSupport() {
    }

    /** Runs one CustomHttpClient call and waits for its answer. */
    static JSONObject call(Consumer<JSONObjectCallback> request) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        request.accept(new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(new JSONObject());
            }
        });
        TestSupport.await(() -> answer.get() != null);
        assertTrue(answer.get().toString(), answer.get().optBoolean("success"));
        return answer.get();
    }

    /** Applies, as the user logged in now, for a company with these images (or none); returns its id. */
    static long apply(String legalPerson, String name, File licence, File identity) throws Exception {
        Company company = new Company();
        company.setLegalPerson(legalPerson);
        company.setEmail("boss@example.com");
        company.setPhone("13800138000");
        company.setName(name);
        company.setAddress("address of " + name);
        company.setDescription("about " + name);
        return call(cb -> CustomHttpClient.applyApplicationAccess("test", company, licence, identity, cb)).getLong("body");
    }

    /** Publishes enterprise information without images for the company, as the user logged in now. */
    static void publish(long companyId, String title, String html) throws Exception {
        EnterpriseInfomationValue value = new EnterpriseInfomationValue();
        value.setTitle(title);
        value.setContent(html);
        value.setCompanyId(companyId);
        call(cb -> CustomHttpClient.createEnterpriseArticle("test", value, null, cb));
    }

    /** A file the album offers: these bytes. */
    static File image(String content) throws Exception {
        File file = File.createTempFile("album", ".jpg", TestSupport.context().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    /** The bytes the server serves under that image path, e.g. "company/identity.5/t". */
    static String served(String path) throws Exception {
        try (InputStream in = new URL(API.URL_IMAGE_LOAD + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The trigger opens the camera/album choice; this chooses the album and answers the picker's intent with
     * the file, as a gallery app does (a MediaStore image uri whose data column is the file's path).
     */
    static void pick(Activity activity, Runnable trigger, File file) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        Album.paths.add(file.getAbsolutePath());
        trigger.run();
        ShadowLooper.idleMainLooper();
        Dialog choice = ShadowDialog.getLatestDialog();
        tap(choice.findViewById(R.id.btn2));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Album.paths.size());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tile of an image grid. */
    static void tapTile(GridView grid, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The RecyclerView inside a CustomRecyclerView, laid out. */
    static RecyclerView rows(Activity activity) {
        RecyclerView rv = find(activity.findViewById(R.id.recyclerView), RecyclerView.class);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv;
    }

    static View row(Activity activity, int position) {
        RecyclerView rv = rows(activity);
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's image store as far as the app asks it: the data column of an image id (1-based). */
    public static class Album extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            int id = Integer.parseInt(args[0]);
            if (id >= 1 && id <= paths.size()) {
                cursor.addRow(new Object[]{paths.get(id - 1)});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
