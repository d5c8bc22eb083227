/*
 * Checks the privacy-clean screen end to end. Rows written to the cache table decide which entries
 * the list shows. The one-key clean deletes only the checked folders, and the result screen it
 * starts shows the freed size. Each row's file sits under external storage, so the screen can test
 * whether the path exists.
 */
package com.zenlalio.android.secclearmaster.ui.activity.privacyclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.impl.speed.KillingActivityManager;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCleanMainActivityTest {

    /**
     * Stores a CacheBean for path and, only when bytes is positive, writes a zero-filled a.db of
     * that size under external storage. With zero bytes the folder is never made, so the row
     * points at a missing path. Returns the file either way.
     */
    private static File row(CacheDao dao, String path, boolean privacy, int bytes) throws Exception {
        CacheBean bean = new CacheBean();
        bean.setItemName("item" + path);
        bean.setFilePath(path);
        bean.setPrivacy(privacy);
        bean.setPrivacyDetail("records");
        dao.dao.create(bean);
        File file = new File(Environment.getExternalStorageDirectory(), path + "/a.db");
        if (bytes > 0) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[bytes]);
            out.close();
        }
        return file;
    }

    @Test
    public void privacyCleanDeletesTheCheckedExistingPrivacyPaths() throws Exception {
        KillingActivityManager.reset();
        CacheDao dao = new CacheDao(RuntimeEnvironment.getApplication());
        File checked = row(dao, "/chat/records", true, 1536);
        File unchecked = row(dao, "/browser/history", true, 500);
        row(dao, "/missing", true, 0);
        File notPrivacy = row(dao, "/app/cache", false, 700);
        // An empty path, like the missing one, must not reach the list.
        row(dao, "", true, 0);

        Activity activity = Robolectric.setupActivity(PrivacyCleanMainActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Only the two privacy rows whose files exist are listed; the missing, empty-path and
        // non-privacy rows drop out.
        assertEquals(2, list.getAdapter().getCount());
        // The header adds both listed files, 1536 + 500 = 2036 bytes, and shows the sum in decimal
        // kilobytes as 2.04 kB.
        assertEquals("2 items, 2.04 kB can be cleaned",
                ((TextView) activity.findViewById(R.id.scan_privacy_clean_tv)).getText().toString());
        // Unchecks the browser row so only the 1536-byte chat row gets cleaned.
        list.setItemChecked(1, false);
        activity.findViewById(R.id.one_key_clean).performClick();

        // The whole records folder goes, not just a.db.
        assertFalse(checked.getParentFile().exists());
        assertTrue(unchecked.exists());
        assertTrue(notPrivacy.exists());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, result.getIntExtra("clean_type", 0));
        // The result size is 1536 / 1024 = 1.50 in binary kilobytes, unlike the decimal header
        // above.
        assertEquals("1.50", result.getStringExtra("size"));
        assertEquals("KB", result.getStringExtra("unit"));
        // Feeds the captured intent to the result screen to check that the screen reads the clean
        // type and size from it.
        Activity screen = Robolectric.buildActivity(CleanResult.class, result).setup().get();
        assertEquals(screen.getString(R.string.privacy_clean), screen.getTitle().toString());
        assertEquals("1.50", ((TextView) screen.findViewById(R.id.tv_done_size)).getText().toString());
    }
}
