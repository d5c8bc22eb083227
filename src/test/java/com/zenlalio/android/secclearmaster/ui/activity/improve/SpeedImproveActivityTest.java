/*
 * Runs the speed-up screens with KillingActivityManager installed as a shadow, whose killed list
 * records stopped packages in order. device starts it with 512 * MB and gives com.keep the flag
 * false and com.unkept the flag true in its whitelist; of the two, only com.unkept is later
 * stopped. It also stores a risk entry for com.app.bg and runs this app in the foreground and
 * com.keep cached. improve taps the button and returns the CleanResult intent, and reset runs
 * after every test.
 */
package com.zenlalio.android.secclearmaster.ui.activity.improve;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.data.dao.speed.RiskInfoDao;
import com.zenlalio.android.secclearmaster.impl.speed.KillingActivityManager;
import com.zenlalio.android.secclearmaster.ui.activity.CleanResult;
import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.CleanAccelerateMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class SpeedImproveActivityTest {
    /**
     * Decimal megabytes; 100 * MB is printed as "100.00", so the screen divides by the same 1000 *
     * 1000.
     */
    private static final long MB = 1000 * 1000;

    @Before
    public void device() throws Exception {
        KillingActivityManager.start(512 * MB);
        KillingActivityManager.white("com.keep", false);
        KillingActivityManager.white("com.unkept", true);
        RiskInfoBean risk = new RiskInfoBean();
        risk.setPkgNmae("com.app.bg");
        risk.setDetail("sends SMS");
        new RiskInfoDao(RuntimeEnvironment.getApplication()).dao.create(risk);
        // Neither this app's own foreground process nor com.keep ever appears in the killed lists.
        KillingActivityManager.run(IMPORTANCE_FOREGROUND, 10 * MB, RuntimeEnvironment.getApplication().getPackageName());
        KillingActivityManager.run(IMPORTANCE_CACHED, 30 * MB, "com.keep");
    }

    @After
    public void stopDevice() {
        KillingActivityManager.reset();
    }

    /**
     * The button must both start CleanResult and finish the screen.
     */
    private static Intent improve(Activity activity) {
        activity.findViewById(R.id.speed_improve_button).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanResult.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return result;
    }

    @Test
    public void ramAccelerateStopsTheStoppableAppsAndReportsWhatEachGroupFreed() {
        // Three stoppable processes: com.unkept cached at 20, com.app.fg foreground at 100, and
        // com.app.bg cached at 50 MB.
        KillingActivityManager.run(IMPORTANCE_CACHED, 20 * MB, "com.unkept");
        KillingActivityManager.run(IMPORTANCE_FOREGROUND, 100 * MB, "com.app.fg");
        KillingActivityManager.run(IMPORTANCE_CACHED, 50 * MB, "com.app.bg");
        Activity activity = Robolectric.setupActivity(SpeedImproveActivity.class);
        assertEquals(3, ((ListView) activity.findViewById(R.id.speed_improve_list)).getAdapter().getCount());
        assertEquals("Apps that can be stopped: 3", text(activity, R.id.speed_improve_total_textview));

        Intent result = improve(activity);
        // Foreground processes are stopped first, then cached ones in the order they were run.
        assertEquals(Arrays.asList("com.app.fg", "com.unkept", "com.app.bg"), KillingActivityManager.killed);
        assertEquals(3, result.getIntExtra("clean_type", 0));
        // runSize 100.00 comes from the foreground process, backSize 70.00 = 20 + 50 cached, and
        // size 170.00 is their sum.
        assertEquals("100.00", result.getStringExtra("runSize"));
        assertEquals("70.00", result.getStringExtra("backSize"));
        assertEquals("170.00", result.getStringExtra("size"));
        assertEquals("MB", result.getStringExtra("unit"));
        assertFalse(result.getBooleanExtra("is_zero", true));

        // The result intent drives CleanResult, which labels both sizes, and its done button opens
        // CleanAccelerateMainActivity.
        Activity screen = Robolectric.buildActivity(CleanResult.class, result).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_clean_improve_size).getVisibility());
        assertEquals(screen.getString(R.string.text_running_process) + "100.00MB", text(screen, R.id.tv_fore_size));
        assertEquals(screen.getString(R.string.text_back_process) + "70.00MB", text(screen, R.id.tv_back_size));
        screen.findViewById(R.id.btn_clean_done_complete).performClick();
        assertEquals(CleanAccelerateMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void deepAccelerateShowsRiskInfoAndReportsTypeFour() {
        KillingActivityManager.run(IMPORTANCE_CACHED, 50 * MB, "com.app.bg");
        Activity activity = Robolectric.setupActivity(SpeedDeepImproveActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.speed_improve_list);
        // A deep list item joins the package name and its stored risk detail.
        assertEquals("com.app.bg\nRisk: sends SMS", list.getAdapter().getItem(0));

        Intent result = improve(activity);
        // Only com.app.bg is stopped; the type is 4 and its 50 MB is reported as backSize.
        assertEquals(Arrays.asList("com.app.bg"), KillingActivityManager.killed);
        assertEquals(4, result.getIntExtra("clean_type", 0));
        assertEquals("50.00", result.getStringExtra("backSize"));
    }

    @Test
    public void nothingToStopGivesTheZeroResult() {
        // With only this app and com.keep running, nothing is killed and is_zero is true.
        Intent result = improve(Robolectric.setupActivity(SpeedImproveActivity.class));
        assertTrue(KillingActivityManager.killed.isEmpty());
        assertTrue(result.getBooleanExtra("is_zero", false));
    }
}
