/*
 * Tests the library layer directly, with no screen. Every call gets a callback that records into
 * one shared event list, and delivered waits for exactly one result followed by one onFinish, then
 * clears the list. The session test shows the login cookie carrying later calls until clearCookie
 * drops it. The failure test shows HTTP and parse errors reaching onError and a cancelled call
 * delivering nothing. The remaining tests check header letters from nicknames, time parsing and
 * formatting, and that each image load takes only its own placeholder.
 */
package com.minotia.lib;

import android.widget.ImageView;

import com.lannoro.lib.imageloader.ImageLoader;
import com.lannoro.lib.okhttp.OkHttpUtils;
import com.lannoro.lib.okhttp.callback.JSONArrayCallback;
import com.lannoro.lib.okhttp.callback.JSONObjectCallback;
import com.lannoro.lib.okhttp.callback.StringCallback;
import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.API;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.UserDetail;
import com.minotia.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The rules of the library layer that the jobs rest on: requests and the kept session, A-Z headers, times, image loads. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /**
     * The marker the callbacks add on onFinish, told apart from any result by identity.
     */
    private static final Object FINISH = new Object();

    /**
     * Filled by the callbacks and read by delivered; a CopyOnWriteArrayList lets adds and reads
     * overlap without locking.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void loginSessionIsKeptUntilClearCookie() throws Exception {
        String account = TestSupport.newUser("lib");
        // The login answer arrives through the string callback as raw JSON text.
        CustomHttpClient.login("test", account, "secret1", strings());
        assertTrue(((String) delivered()).contains("\"success\":true"));

        // With the kept session, the signed-in user's own detail comes back.
        CustomHttpClient.searchUserDetail("test", json());
        JSONObject answer = (JSONObject) delivered();
        assertEquals("nick" + account, answer.getJSONObject("body").getJSONObject("userDetail").getString("nickname"));

        // Once the cookie is dropped, the same call still gets a JSON answer, but it carries the
        // ACCESS_DENIED error code.
        OkHttpUtils.getInstance().clearCookie();
        CustomHttpClient.searchUserDetail("test", json());
        assertEquals("ACCESS_DENIED", ((JSONObject) delivered()).optString("errorCode"));
    }

    @Test
    public void failuresReachOnErrorAndCancelledCallsDeliverNothing() throws Exception {
        // A path the server does not know answers 404, which reaches onError as an exception with
        // that message.
        OkHttpUtils.get().tag("test").url(API.URL_WEBSITE + "/servlet/api/no/such/call").build().execute(json());
        assertEquals("Unexpected code 404", ((Throwable) delivered()).getMessage());
        CustomHttpClient.searchUserDetail("test", arrays()); // an object where an array is read
        assertTrue(delivered() instanceof JSONException);

        // A listener that holds the answer back until the call is cancelled, then gives it.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The timeout keeps accept from waiting forever if the call never connects.
            held.setSoTimeout(10000);
            // Port 0 picks a free port; the request is sent to the held listener.
            OkHttpUtils.get().tag("cancelled").url("http://127.0.0.1:" + held.getLocalPort() + "/").build().execute(json());
            // accept returns once the call has connected, so the cancel below hits a call already
            // in flight.
            Socket running = held.accept();
            OkHttpUtils.getInstance().cancelTag("cancelled");
            try (OutputStream out = running.getOutputStream()) {
                // A full answer is written after the cancel, so the check below also covers a
                // reply that does come.
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes("UTF-8"));
            } catch (IOException closedByTheCancel) {
                // nothing to answer
            }
        }
        // The pause gives a late callback time to arrive; none of onResponse, onError or onFinish
        // may have run.
        Thread.sleep(300);
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void nicknameHeaderIsTheCapitalInitialOfItsSpellingOrHash() throws Exception {
        // A Chinese name goes by the first letter of its spelling, a latin name by its capitalised
        // first letter, and a name without a leading letter gets #.
        String[][] cases = {{"张三", "Z"}, {"bob", "B"}, {"9lives", "#"}, {"", "#"}};
        for (String[] nicknameAndHeader : cases) {
            UserDetail detail = new UserDetail();
            detail.decoding(new JSONObject().put("id", 1).put("nickname", nicknameAndHeader[0]));
            assertEquals(nicknameAndHeader[0], nicknameAndHeader[1], detail.getHeader());
        }
    }

    @Test
    public void serverTimesParseAndPickedDatesKeepTheirMonth() throws Exception {
        Calendar day = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the parsed server time must match to
        // the millisecond.
        day.clear();
        day.set(2016, Calendar.MARCH, 8, 21, 5, 30);
        assertEquals(day.getTimeInMillis(), TimeUtils.stringToLong("2016-03-08 21:05:30"));

        // The reminder screen and the alarm split the picked date and read its month as 1-based.
        assertEquals("2016-03-08", TimeUtils.formatDate(day.getTime()));
        // getWeek takes a 1-based month, so 3 is the month set above as Calendar.MARCH, and the
        // weekday name must match that day.
        assertEquals("星期二", TimeUtils.getWeek(2016, 3, 8));
    }

    @Test
    public void eachImageLoadTakesOnlyItsOwnPlaceholder() {
        // As a row binds its author's head portrait, then its cover, through the screen's one loader.
        ImageLoader loader = new ImageLoader(TestSupport.context(), R.mipmap.ic_launcher);
        ImageView head = new ImageView(TestSupport.context());
        ImageView cover = new ImageView(TestSupport.context());
        loader.loadImage(API.URL_WEBSITE + "/head.jpg", head, R.drawable.mine_icon_def_nor, R.drawable.mine_icon_def_nor);
        loader.loadImage(API.URL_WEBSITE + "/cover.jpg", cover);
        // The head portrait shows its placeholder at once. The cover, loaded with no placeholder
        // of its own, stays empty instead of taking the head's placeholder or the loader's
        // default.
        assertNotNull(head.getDrawable());
        assertNull(cover.getDrawable());
    }

    /** Waits for one delivery: its result, then onFinish once. */
    private Object delivered() throws Exception {
        // Once await sees onFinish, the short sleep lets any late extra event land, so the size
        // check catches a double delivery.
        TestSupport.await(() -> events.contains(FINISH));
        Thread.sleep(50);
        assertEquals(events.toString(), 2, events.size());
        assertSame(FINISH, events.get(1));
        Object result = events.get(0);
        // Clearing lets the next call's delivered start from an empty list.
        events.clear();
        return result;
    }

    /**
     * Records the string result, the error or the finish marker, in the order the callbacks fire.
     */
    private StringCallback strings() {
        return new StringCallback() {
            @Override
            public void onResponse(String response) {
                events.add(response);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onFinish() {
                events.add(FINISH);
            }
        };
    }

    /**
     * The same recording, for calls that answer a JSON object.
     */
    private JSONObjectCallback json() {
        return new JSONObjectCallback() {
            @Override
            public void onResponse(JSONObject response) {
                events.add(response);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onFinish() {
                events.add(FINISH);
            }
        };
    }

    /**
     * The same recording for JSON arrays; given an object instead, the call must end in onError.
     */
    private JSONArrayCallback arrays() {
        return new JSONArrayCallback() {
            @Override
            public void onResponse(JSONArray response) {
                events.add(response);
            }

            @Override
            public void onError(Throwable e) {
                events.add(e);
            }

            @Override
            public void onFinish() {
                events.add(FINISH);
            }
        };
    }
}
