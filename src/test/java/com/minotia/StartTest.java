/*
 * Robolectric tests of app start: one follows the launcher's chain of started activities and
 * checks that MainActivity shows InfomationFragment with its tab highlighted; the other backs out
 * of the splash and checks that nothing is started afterwards. setUp resets the shared statics
 * first.
 */
package com.minotia;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.minotia.activity.AppStartActivity;
import com.minotia.activity.MainActivity;
import com.minotia.fragment.InfomationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherEndsOnMainWithInformationTabSelected() throws Exception {
        // Start.launch follows up to three started intents, so the splash's hand-off to
        // MainActivity is included.
        Activity activity = Start.launch();
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof InfomationFragment);
        // The selected tab's label is red1, while an unselected one keeps bar_textcolor.
        assertEquals(ContextCompat.getColor(main, R.color.red1), ((TextView) main.findViewById(R.id.informationTv)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.bar_textcolor), ((TextView) main.findViewById(R.id.friendsTv)).getCurrentTextColor());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<AppStartActivity> splash = Robolectric.buildActivity(AppStartActivity.class).setup();
        // Advances the splash's clock by 1 s, then backs out and destroys it before idling 2 s
        // more, so a start posted with a delay up to that time would have run.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
