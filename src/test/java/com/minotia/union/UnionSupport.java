package com.minotia.union;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.minotia.R;
import com.minotia.TestSupport;
import com.minotia.api.CustomHttpClient;
import com.minotia.bean.Company;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** What the union tests share: applications through the app's own calls, and the album answering a pick. */
final class UnionSupport {

    private UnionSupport() {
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
        return TestSupport.call(cb -> CustomHttpClient.applyApplicationAccess("test", company, licence, identity, cb)).getLong("body");
    }

    /** The trigger opens the camera/album choice; this chooses the album, whose picker gets the photo. */
    static void pick(Activity activity, Runnable trigger, File photo) {
        trigger.run();
        TestSupport.tapInDialog(R.id.btn2);
        assertEquals(Intent.ACTION_PICK, TestSupport.pick(activity, photo).getAction());
    }

    /** Taps the tile of an image grid. */
    static void tapTile(GridView grid, int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }
}
