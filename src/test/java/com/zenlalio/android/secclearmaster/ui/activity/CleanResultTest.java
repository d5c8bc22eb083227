/*
 * Starts CleanResult with the extras the cleaning screens send, then checks what it shows and
 * where its buttons lead. clean_type 1 with size and unit strings shows those strings and offers
 * deep clean. clean_type 2 with is_zero hides the size block and the deep clean button and shows
 * the no-cache text instead.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.CleanAccelerateMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CleanResultTest {

    /**
     * Points the intent at CleanResult and runs it through create, start and resume, so the views
     * are laid out with the extras in place.
     */
    private CleanResult start(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), CleanResult.class);
        return Robolectric.buildActivity(CleanResult.class, intent).setup().get();
    }

    private String text(CleanResult activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rubbishCleanShowsTheSizeAndLeadsToDeepCleanOrHome() {
        // Size and unit arrive as separate preformatted strings and are shown unchanged.
        Intent intent = new Intent().putExtra("clean_type", 1).putExtra("size", "56.23").putExtra("unit", "KB");
        CleanResult activity = start(intent);
        assertEquals("56.23", text(activity, R.id.tv_done_size));
        assertEquals("KB", text(activity, R.id.tv_done_units));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_zero).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clean_size).getVisibility());

        activity.findViewById(R.id.btn_depth_clear).performClick();
        assertEquals(DeepCleanActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going on to deep clean also finishes this screen.
        assertTrue(activity.isFinishing());

        // A fresh activity is needed, because the first one is already finishing.
        activity = start(intent);
        activity.findViewById(R.id.btn_clean_done_complete).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanAccelerateMainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings back the existing home screen instead of stacking a new one on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void deepCleanWithNothingFoundShowsTheZeroText() {
        CleanResult activity = start(new Intent().putExtra("clean_type", 2).putExtra("is_zero", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_zero).getVisibility());
        assertEquals(activity.getString(R.string.text_zero_cache), text(activity, R.id.tv_zero));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_clean_size).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_depth_clear).getVisibility());
    }
}
