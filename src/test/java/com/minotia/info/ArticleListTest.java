package com.minotia.info;

import android.app.Activity;
import android.view.View;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.InfomationActivity;
import com.minotia.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void allTabPagesByTenAndHeaderOpensTheCeoList() throws Exception {
        long t0 = System.currentTimeMillis();
        String author = TestSupport.newUser("list");
        MainActivity main = (MainActivity) TestSupport.startLoggedIn(author);
        System.out.println("T started " + (System.currentTimeMillis() - t0));
        publish("ceo " + author, "CEO");
        for (int i = 1; i <= 10; i++) {
            publish("top " + i + " " + author, "TOP100");
        }
        System.out.println("T published " + (System.currentTimeMillis() - t0));
        View list = main.findViewById(R.id.recyclerView);
        pull(list);
        TestSupport.await(() -> rows(list).getAdapter().getItemCount() == 11
                && text(row(list, 1), R.id.titleTv).equals("top 10 " + author));
        System.out.println("T pulled " + (System.currentTimeMillis() - t0));
        View first = row(list, 1);
        assertEquals("nick" + author, text(first, R.id.nicknameTv));
        assertEquals("text of top 10 " + author, text(first, R.id.contentTv));
        assertEquals("0 转发", text(first, R.id.expectNumberTv));
        rows(list).scrollBy(0, 100000);
        TestSupport.await(() -> rows(list).getAdapter().getItemCount() > 11);
        System.out.println("T more " + (System.currentTimeMillis() - t0));
        assertEquals("ceo " + author, text(row(list, 11), R.id.titleTv));

        row(list, 0).findViewById(R.id.ceoBtn).performClick();
        Activity ceo = TestSupport.follow(main);
        System.out.println("T ceo " + (System.currentTimeMillis() - t0));
        assertEquals(InfomationActivity.class, ceo.getClass());
        View ceoList = ceo.findViewById(R.id.recyclerView);
        TestSupport.await(() -> rows(ceoList).getAdapter().getItemCount() > 0);
        assertEquals("ceo " + author, text(row(ceoList, 0), R.id.titleTv));
        System.out.println("T end " + (System.currentTimeMillis() - t0));
    }
}
