/*
 * Checks that CleanFilesSetting lists the clean-files whitelist and that tapping an entry drops
 * it. leftovers runs a fresh CacheCleanLogic scan and returns how many leftovers it finds. This
 * shows a whitelisted leftover disappearing from the scan and coming back once its entry is
 * removed.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanfiles;

import static com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest.addCacheRow;
import static com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest.write;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.db.cache.CacheDbHelper;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogicTest;
import com.zenlalio.android.secclearmaster.impl.cacheclean.WhiteListDataImpl;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanFilesSettingTest {

    /**
     * Runs scanSystemCache before scanLeftovers, as the other tests do; list 2 holds leftovers.
     */
    private int leftovers(Context context) {
        CacheCleanLogic logic = new CacheCleanLogic(context);
        logic.scanSystemCache();
        logic.scanLeftovers();
        return logic.getCacheList(2).size();
    }

    @Test
    public void listsTheWhitelistAndATapRemovesAPath() throws Exception {
        // Clears rows left by earlier tests, so the list holds only the two entries added here.
        CacheCleanLogicTest.resetDatabase();
        Context context = RuntimeEnvironment.getApplication();
        File sdcard = Environment.getExternalStorageDirectory();
        addCacheRow(context, "com.example.gone", "Gone app", "/gone/cache", "/gone", false, false);
        write(new File(sdcard, "gone/cache/a.bin"), 2000);
        // stored the way the item dialog's add-to-whitelist stores it
        CacheCleanLogic logic = new CacheCleanLogic(context);
        WhiteListDataImpl whiteList = new WhiteListDataImpl();
        // Adds an unrelated path and the whitelist form of the leftover's absolute root, stored as
        // the item dialog stores it.
        whiteList.insertPath(CacheDbHelper.getInstance(context).getCleanFilesWhiteListDao(), "/keep/me");
        whiteList.insertPath(CacheDbHelper.getInstance(context).getCleanFilesWhiteListDao(),
                logic.getWhiteListPath(new File(sdcard, "gone").getAbsolutePath()));
        assertEquals(0, leftovers(context));

        CleanFilesSetting activity = Robolectric.buildActivity(CleanFilesSetting.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.garbage_white_list);
        assertEquals(2, list.getAdapter().getCount());
        // The leftover's entry is listed as "/gone", not as the absolute path passed to
        // getWhiteListPath.
        assertEquals("/gone", list.getAdapter().getItem(1));

        // Tapping position 1 removes the /gone entry; only /keep/me remains, and the leftover is
        // found again by the next scan.
        list.performItemClick(null, 1, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("/keep/me", list.getAdapter().getItem(0));
        assertEquals(1, leftovers(context));
    }
}
