package com.minotia.account;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minotia.R;
import com.minotia.Start;
import com.minotia.TestSupport;
import com.minotia.activity.ChatActivity;
import com.minotia.activity.ImagePagerActivity;
import com.minotia.activity.IntentBuilder;
import com.minotia.api.API;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.account.AccountSupport.finishing;
import static com.minotia.account.AccountSupport.tap;
import static com.minotia.account.AccountSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PagerChatTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void imagePagerSwipesWithItsIndicatorAndATapCloses() throws Exception {
        Activity main = Start.launch();
        String image = API.URL_WEBSITE_IMAGE + "/image/web/images/notes/1/";
        IntentBuilder.startImagePagerActivity(main, new String[]{image + "a.jpg", "", image + "b.jpg", image + "c.jpg"}, 1);
        Activity pager = TestSupport.follow(main);
        assertTrue(pager instanceof ImagePagerActivity);
        ViewPager images = pager.findViewById(R.id.image_pager);
        TextView indicator = pager.findViewById(R.id.indicator);
        assertEquals(3, images.getAdapter().getCount());
        assertEquals("2/3", indicator.getText().toString());
        images.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
        tap(images.getChildAt(0).findViewById(R.id.image));
        assertTrue(finishing(pager));
    }

    @Test
    public void chatSendShowsTheText() throws Exception {
        Activity main = Start.launch();
        IntentBuilder.startChatActivity(main);
        Activity chat = TestSupport.follow(main);
        assertTrue(chat instanceof ChatActivity);
        assertEquals(0, ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.messageEditText)).setText("  hello there ");
        tap(chat.findViewById(R.id.sendBtn));
        assertEquals("hello there", toast());
    }
}
