package com.minotia;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.minotia.activity.MainActivity;
import com.minotia.fragment.InfomationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherEndsOnMainWithInformationTabSelected() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof MainActivity);
        MainActivity main = (MainActivity) activity;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof InfomationFragment);
        assertEquals(ContextCompat.getColor(main, R.color.red1), ((TextView) main.findViewById(R.id.informationTv)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(main, R.color.bar_textcolor), ((TextView) main.findViewById(R.id.friendsTv)).getCurrentTextColor());
    }
}
