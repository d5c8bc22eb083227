/*
 * Checks StorageSpaceActivity and the two card screens it opens against sizes registered with
 * Robolectric's ShadowStatFs. volumes registers only the data directory, so the outer card reads
 * 0B, and its row is expected to be hidden. The first test taps each card row and builds the
 * started intent as a real activity. It then taps that screen's deeper-clean shortcut to check
 * which card name DeepCleanActivity receives.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.activity.DeepCleanActivity;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageSpaceActivityTest {

    /**
     * The progress of 50 is used over total: total 1000 blocks minus 500 available is 500 used.
     * The 1.95MB shown is those 500 available blocks, not the 600 free ones.
     */
    @Before
    public void volumes() {
        // 4096-byte blocks: data 3.91MB total, 1.95MB available (50% used); no second card
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 500);
    }

    /**
     * Reads a TextView's text by id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void storageScreensShowStatFsSizesAndOpenDeepCleanForTheirCard() {
        StorageSpaceActivity storage = Robolectric.setupActivity(StorageSpaceActivity.class);
        assertEquals(50, ((ProgressBar) storage.findViewById(R.id.internal_sd_progressbar)).getProgress());
        assertTrue(text(storage, R.id.internal_sd_textview).contains("3.91MB"));

        // Parallel arrays indexed by card: index 0 is the inner card and index 1 the absent outer
        // card, whose sizes therefore read 0B.
        String[] cards = { "InnerSdcard", "OuterSdcard" };
        int[] layouts = { R.id.internal_sd_progressbar_layout, R.id.external_sd_progressbar_layout };
        String[] totals = { "3.91MB", "0B" };
        String[] available = { "1.95MB", "0B" };
        for (int i = 0; i < 2; i++) {
            storage.findViewById(layouts[i]).performClick();
            Intent open = shadowOf(storage).getNextStartedActivity();
            // The started intent's storage_space_style is 102 for the inner card and 103 for the
            // outer one.
            assertEquals(102 + i, open.getIntExtra("storage_space_style", 0));
            Class<? extends Activity> screen = i == 0 ? InnerSdcardSpaceActivity.class
                    : OuterSdcardSpaceActivity.class;
            assertEquals(screen.getName(), open.getComponent().getClassName());
            // Builds the card screen from the very intent the storage screen started, so its
            // extras decide what it shows.
            Activity card = Robolectric.buildActivity(screen, open).setup().get();
            assertTrue(text(card, R.id.info_tv).endsWith(totals[i]));
            assertTrue(text(card, R.id.type_tv).endsWith(available[i]));

            ((YLSecurityShortcut) card.findViewById(R.id.deeper_clean)).getRightImage().performClick();
            // The shortcut's right image, not the shortcut itself, starts DeepCleanActivity, and
            // the extra names the card.
            Intent deep = shadowOf(card).getNextStartedActivity();
            assertEquals(DeepCleanActivity.class.getName(), deep.getComponent().getClassName());
            assertEquals(cards[i], deep.getStringExtra(
                    "com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate"));
        }
    }

    @Test
    public void withoutAnOuterCardItIsNotShown() {
        StorageSpaceActivity storage = Robolectric.setupActivity(StorageSpaceActivity.class);
        // With no outer card registered, its row is GONE, while the inner bar still shows 50.
        assertEquals(View.GONE, storage.findViewById(R.id.external_sd_progressbar_layout).getVisibility());
        assertEquals(50, ((ProgressBar) storage.findViewById(R.id.internal_sd_progressbar)).getProgress());
    }
}
