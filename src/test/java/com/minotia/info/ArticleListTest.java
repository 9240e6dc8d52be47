/*
 * Checks the Information tab's main list after eleven articles are published. One pull shows the
 * header and the ten newest in order, scrolling to the end loads the rest, and the header's CEO
 * button opens the CEO list.
 */
package com.minotia.info;

import android.app.Activity;
import android.view.View;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.activity.InfomationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.minotia.TestSupport.*;
import static com.minotia.info.InfoSupport.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void allTabShowsEveryTypeInPagesOfTenAndTheHeaderOpensTheCeoList() throws Exception {
        String author = TestSupport.newUser("list");
        Activity main = TestSupport.startLoggedIn(author);
        publish("ceo " + author, "CEO");
        for (int i = 1; i <= 10; i++) {
            publish("top " + i + " " + author, "TOP100");
        }
        View list = main.findViewById(R.id.recyclerView);
        pull(list);
        // Eleven items are the header at row 0 plus a page of ten: the TOP100 articles with the
        // newest, top 10, at row 1. The CEO article, published first, is left out of this page.
        TestSupport.await(() -> count(list) == 11 && text(row(list, 1), R.id.titleTv).equals("top 10 " + author));
        View first = row(list, 1);
        assertEquals("nick" + author, text(first, R.id.nicknameTv));
        assertEquals("text of top 10 " + author, text(first, R.id.contentTv));
        assertEquals("0 阅读", text(first, R.id.readNumberTv));
        assertEquals("0 评论", text(first, R.id.commentTv));

        // Scrolling past the end fetches the next page, and its first row, 11, is the oldest
        // article.
        scrollToEnd(list);
        TestSupport.await(() -> count(list) > 11);
        assertEquals("ceo " + author, text(row(list, 11), R.id.titleTv));

        // In the CEO list, row 0 is already the CEO article, with no header before it.
        Activity ceo = ceoList(main);
        assertEquals(InfomationActivity.class, ceo.getClass());
        assertEquals("CEO专栏", text(ceo, R.id.toolbar_title));
        View ceoList = ceo.findViewById(R.id.recyclerView);
        TestSupport.await(() -> count(ceoList) > 0);
        assertEquals("ceo " + author, text(row(ceoList, 0), R.id.titleTv));
    }
}
