package com.minotia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.minotia.activity.SharedPreferencesManager;
import com.minotia.api.API;
import com.minotia.api.CustomHttpClient;
import com.minotia.application.CustomApplication;
import com.minotia.bean.ArticleValue;
import com.minotia.bean.EnterpriseInfomationValue;
import com.minotia.bean.FriendsMessageValue;
import com.minotia.bean.Image;
import com.minotia.bean.NotesValue;
import com.minotia.bean.RegisteredValue;
import com.minotia.fragment.PersonalFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: waiting for the server's answers, users and their content made through the app's own calls
 * on the server replacement, a clean app, taps, dialogs, list rows, and the device's album and camera.
 */
public final class TestSupport {

    private static int counter;
    private static long lastMobile;

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Statics outlive a test in Robolectric's class loader: start each test logged out, with a new event bus. The
     * device's alarm sound lasts 2 s.
     */
    public static void reset() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        CustomApplication.logout();
        OkHttpUtils.getInstance().clearCookie();
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds; callbacks come from OkHttp's threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!holds(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** A row that a reloading list has not laid out yet (row() finds no holder) counts as not yet. */
    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (NullPointerException notLaidOutYet) {
            return false;
        }
    }

    /** Runs one of the app's CustomHttpClient calls and returns its answer, success or not, once it has finished. */
    public static JSONObject answer(Consumer<JSONObjectCallback> request) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        final AtomicReference<JSONObject> finished = new AtomicReference<>();
        request.accept(new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(Throwable throwable) {
                answer.set(new JSONObject());
            }

            @Override
            public void onFinish() {
                finished.set(answer.get());
            }
        });
        await(() -> finished.get() != null);
        return finished.get();
    }

    /** Runs one of the app's CustomHttpClient calls, which must succeed, and returns its answer. */
    public static JSONObject call(Consumer<JSONObjectCallback> request) throws Exception {
        JSONObject answer = answer(request);
        assertTrue(answer.toString(), answer.optBoolean("success"));
        return answer;
    }

    /** Registers a new user through the app's own call; its nickname is the account with a "nick" prefix. */
    public static String newUser(String prefix) throws Exception {
        final String account = prefix + System.currentTimeMillis() % 100000000 + (counter++);
        RegisteredValue value = new RegisteredValue();
        value.setUserName(account);
        value.setPassword("secret1");
        value.setNickname("nick" + account);
        value.setPhone("");
        value.setEmail("");
        value.setAddress("");
        call(cb -> CustomHttpClient.registered("test", value, cb));
        return account;
    }

    /** A mobile number no other test has used: 1 3..9 and nine digits. */
    public static synchronized String mobile() {
        lastMobile = Math.max(lastMobile + 1, System.currentTimeMillis());
        return "13" + String.format("%09d", lastMobile % 1000000000L);
    }

    /** Signs in through the login call alone (no screen) and returns the user's id. */
    public static long signIn(String account) throws Exception {
        OkHttpUtils.getInstance().clearCookie();
        call(cb -> CustomHttpClient.login("test", account, "secret1", cb));
        return call(cb -> CustomHttpClient.searchUserDetail("test", cb))
                .getJSONObject("body").getJSONObject("userDetail").getLong("id");
    }

    /** a asks b to be friends with the message (a stays signed in); returns b's id. */
    public static long request(String a, String b, String message) throws Exception {
        long target = signIn(b);
        FriendsMessageValue value = new FriendsMessageValue();
        value.setContent(message);
        value.setSourceUserId(signIn(a));
        value.setTargetUserDetailId(target);
        call(cb -> CustomHttpClient.addFriendsVerifyMessage("test", value, cb));
        return target;
    }

    /** The first friend request to b, as b sees it. */
    public static JSONObject firstRequestTo(String b) throws Exception {
        long id = signIn(b);
        return call(cb -> CustomHttpClient.findFriendsVerifyMessages("test", id, cb))
                .getJSONArray("body").getJSONObject(0).getJSONObject("message");
    }

    /** a asks b to be friends and b accepts; returns b's id. */
    public static long befriend(String a, String b) throws Exception {
        long target = request(a, b, "hello");
        long message = firstRequestTo(b).getLong("id");
        call(cb -> CustomHttpClient.updateFriendsVerifyMessages("test", message, "PASS", cb));
        return target;
    }

    /** Publishes an article without images as the user signed in now; returns its id. */
    public static long publish(String title, String type) throws Exception {
        ArticleValue value = new ArticleValue();
        value.setTitle(title);
        value.setContent("<p>text of " + title + "</p>");
        value.setType(type);
        return call(cb -> CustomHttpClient.createArticle("test", value, null, cb)).getJSONObject("body").getLong("id");
    }

    /** Publishes a talk (a note) with these photos as the user signed in now; returns its id. */
    public static long talk(String text, File... photos) throws Exception {
        NotesValue value = new NotesValue();
        value.setTitle("title");
        value.setContent("<p>" + text + "</p>");
        return call(cb -> CustomHttpClient.createNotes("test", value, Arrays.asList(photos), cb))
                .getJSONObject("body").getLong("id");
    }

    /** Publishes enterprise information with these images (or none) for the company, as the user signed in now. */
    public static void publishInformation(long companyId, String title, String html, Image... images) throws Exception {
        EnterpriseInfomationValue value = new EnterpriseInfomationValue();
        value.setTitle(title);
        value.setContent(html);
        value.setCompanyId(companyId);
        call(cb -> CustomHttpClient.createEnterpriseArticle("test", value, Arrays.asList(images), cb));
    }

    /** Keeps the account as a past login would, then starts the app, which logs in by itself. */
    public static Activity startLoggedIn(String account) throws Exception {
        SharedPreferencesManager.saveAccount(context(), account);
        SharedPreferencesManager.savePassword(context(), "secret1");
        Activity main = Start.launch();
        await(CustomApplication::isLogined);
        Start.settle();
        return main;
    }

    /** Opens the activity that the given one started last, as the system would, and lets its first loads arrive. */
    public static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        Activity next = Start.open(intent);
        Start.settle();
        return next;
    }

    /** The class name of the activity that the given one started last. */
    public static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The operator's part on the server replacement, e.g. "permission/NAME/TYPE_A". */
    public static void operator(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API.URL_WEBSITE + "/operator/" + path).openConnection();
        connection.setRequestMethod("POST");
        assertTrue(connection.getResponseCode() == 200);
        assertTrue(new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).optBoolean("success"));
        connection.disconnect();
    }

    /** The bytes the server serves under that image path, e.g. "company/identity.5/t", as text. */
    public static String served(String path) throws Exception {
        try (InputStream in = new URL(API.URL_IMAGE_LOAD + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Clicks the view, which must handle it, and lets what it posts run. */
    public static void tap(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last (the app's own sheets, checks and success dialogs are plain Dialogs). */
    public static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a view of the dialog shown last, e.g. btn1 or btn2 of a choice. */
    public static void tapInDialog(int id) {
        tap(dialog().findViewById(id));
    }

    /** Presses "确定" of the AlertDialog shown last. */
    public static void confirm() {
        tap(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Asserts the message of the AlertDialog shown last, then presses its "确定". */
    public static void confirm(String message) {
        assertEquals(message, shadowOf((AlertDialog) dialog()).getMessage().toString());
        confirm();
    }

    /** Waits for the success dialog, checks its message and leaves it, which closes the screen. */
    public static void leaveSuccessDialog(Activity activity, String message) throws Exception {
        await(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.successTv) != null);
        assertEquals(message, text(dialog().getWindow().getDecorView(), R.id.successTv));
        tapInDialog(R.id.exitBtn);
        assertTrue(activity.isFinishing());
    }

    /** Writes into the comment dialog shown last and sends it; returns the hint the dialog showed. */
    public static String send(String text) {
        EditText editText = dialog().findViewById(R.id.commentEditText);
        String hint = String.valueOf(editText.getHint());
        editText.setText(text);
        tapInDialog(R.id.sendBtn);
        return hint;
    }

    /** Opens the screen that a button (btn1, btn2) of the sheet that the menu item opens leads to. */
    public static Activity menu(Activity activity, int item, int button) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        tapInDialog(button);
        return follow(activity);
    }

    /** The fragment of that type that the activity holds. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the app afresh as the account and opens a footer tab (R.id.friendsBtn, R.id.notesBtn, ...). */
    public static Activity tab(String account, int button) throws Exception {
        reset();
        return tab(startLoggedIn(account), button);
    }

    /** Taps a footer tab; a second later the app looks for new talk and its badge. */
    public static Activity tab(Activity main, int button) throws Exception {
        main.findViewById(button).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Start.settle();
        return main;
    }

    /** Pulls a CustomRecyclerView down, as a finger would, which asks for the first page again. */
    public static void pull(View list) throws Exception {
        SwipeRefreshLayout swipe = find(list, SwipeRefreshLayout.class);
        java.lang.reflect.Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(swipe)).onRefresh();
    }

    /** Taps the Personal footer tab and returns the tab's view. */
    public static View personalTab(Activity main) {
        tap(main.findViewById(R.id.personalBtn));
        return fragment(main, PersonalFragment.class).getView();
    }

    /** The first view of that type in the tree, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The RecyclerView inside a list (a CustomRecyclerView), laid out. */
    public static RecyclerView rows(View list) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return find(list, RecyclerView.class);
    }

    /** The RecyclerView of the screen's list (R.id.recyclerView), laid out. */
    public static RecyclerView rows(Activity activity) {
        return rows(activity.findViewById(R.id.recyclerView));
    }

    /** The view of one adapter position of a list, scrolled to and laid out. */
    public static View row(View list, int position) {
        RecyclerView rows = rows(list);
        rows.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    public static View row(Activity activity, int position) {
        return row(activity.findViewById(R.id.recyclerView), position);
    }

    /** Writes the bytes into the file, its folder made, as a camera or whoever filled the album did. */
    public static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The device's media store, with the storage and camera permissions granted. */
    private static void mediaStore() {
        shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A photo of this content that the device's album offers: a new file in the cache folder. */
    public static File photo(String content) throws Exception {
        return photo(content.getBytes("UTF-8"));
    }

    public static File photo(byte[] content) throws Exception {
        mediaStore();
        File file = write(File.createTempFile("album", ".jpg", context().getCacheDir()), content);
        Media.paths.add(file.getAbsolutePath());
        return file;
    }

    /** Answers the album picker that the activity started last with the photos, as a gallery app does; returns its intent. */
    public static Intent pick(Activity activity, File... photos) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent().setData(Media.uri(photos[0].getAbsolutePath()));
        if (photos.length > 1) {
            ClipData clip = ClipData.newRawUri("", data.getData());
            for (int i = 1; i < photos.length; i++) {
                clip.addItem(new ClipData.Item(Media.uri(photos[i].getAbsolutePath())));
            }
            data.setClipData(clip);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return request;
    }

    /**
     * Chooses the camera in the camera/album choice shown last, from a camera app on the device, which writes the
     * photo into the file that the media store scanned for its output; returns that file.
     */
    public static File shoot(Activity activity, byte[] photo) throws Exception {
        mediaStore();
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        tapInDialog(R.id.btn1);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(Media.uri(Media.scanned), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        File file = write(new File(Media.scanned), photo);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return file;
    }

    /** A store of the device that the app only reads. */
    public abstract static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** The device's image store as far as the app asks it: the data column of an image id (1-based). */
    public static class Media extends Store {
        static final List<String> paths = new ArrayList<>();
        /** The file scanned last (MediaStore.scanFile: a camera's output file). */
        static String scanned;

        static Uri uri(String path) {
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.lastIndexOf(path) + 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            paths.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri(arg));
            return out;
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
    }
}
