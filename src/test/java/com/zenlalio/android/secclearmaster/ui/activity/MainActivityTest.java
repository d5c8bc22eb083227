/*
 * Exercises MainActivity on Robolectric in three areas: its four tabs with a gallery fragment
 * each, the side drawer moved by button, back key and drag, and the menu that installs the Xposed
 * module and then reboots. Background work is advanced by sleeping in real time and then idling
 * the main looper, because the gallery scroll and the drawer slide are driven by threads or timers
 * that post to the main thread. Private fields are read by reflection to reach the gallery's
 * scroll thread.
 */
package com.zenlalio.android.secclearmaster.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.ui.fragment.main.GalleryFragment;
import com.zenlalio.android.secclearmaster.ui.fragment.main.GuideGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Advances the paused main looper's clock by ms and runs every task that is due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensWithFourTabsAndTheGalleryMoves() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
        ShadowTabHost shadowTabHost = shadowOf(tabHost);
        // Tags and indicator titles are checked in the order the tabs were added.
        String[] tags = { "security_improve", "application_manager", "privacy_protect", "security_center" };
        String[] titles = { "Improve", "Apps", "Privacy", "Security" };
        for (int i = 0; i < 4; i++) {
            View indicator = shadowOf(shadowTabHost.getSpecByTag(tags[i])).getIndicatorAsView();
            assertEquals(titles[i], ((TextView) indicator.findViewById(R.id.textview)).getText().toString());
        }
        View actionBar = activity.findViewById(R.id.security_actionbar);
        GalleryFragment first = (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("security_improve");
        GuideGallery firstGallery = first.gallery;
        // The scroll thread is captured while the first tab is shown, so that it can be checked
        // after the tab is hidden.
        Thread firstThread = (Thread) field(first, "scrollThread");
        tabHost.setCurrentTabByTag("privacy_protect");
        idle(100);
        // Switching tabs also swaps the action bar background to the privacy drawable.
        assertEquals(R.drawable.privacy_project_actionbar_drawable, shadowOf(actionBar.getBackground()).getCreatedFromResId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("privacy_protect") instanceof GalleryFragment);

        GalleryFragment fragment = (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("privacy_protect");
        ViewGroup points = (ViewGroup) fragment.getView().findViewById(R.id.gallery_point_linear);
        // There is one indicator point per gallery image; the highlighted point carries the _cur
        // point drawable.
        assertEquals(4, points.getChildCount());
        assertEquals(0, highlightedPoint(points));
        // The gallery advances on its own; the wait allows up to 12 s of real time for the first
        // step.
        waitFor(() -> fragment.gallery.getSelectedItemPosition() == 1, 12000);
        idle(100);
        assertEquals(1, highlightedPoint(points));
        // the hidden tab's view is gone: its timer and thread stopped, and they start again on return
        assertEquals(0, firstGallery.getSelectedItemPosition());
        // Joins with a timeout, so a thread that never stops fails the assertion instead of
        // hanging the test.
        firstThread.join(3000);
        assertFalse(firstThread.isAlive());
        tabHost.setCurrentTabByTag("security_improve");
        idle(100);
        // The field is read again by reflection, because the thread running after the return is a
        // different object from the one that just ended.
        assertTrue(((Thread) field(first, "scrollThread")).isAlive());
    }

    /**
     * Reads a private field declared on the object's own class; getDeclaredField does not find
     * inherited fields.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Returns the index of the first point whose background came from the current-point drawable,
     * or -1 if none did.
     */
    private static int highlightedPoint(ViewGroup points) {
        for (int i = 0; i < points.getChildCount(); i++) {
            if (shadowOf(points.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.ic_appmanager_feature_point_cur) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Polls until done holds or the timeout passes, sleeping 20 ms of real time and idling 20 ms
     * of looper time on each pass. The final assert makes a timeout fail with the condition still
     * false.
     */
    private static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void drawerOpensAndClosesAndItsRowsToast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        final RelativeLayout.LayoutParams left = (RelativeLayout.LayoutParams) activity.findViewById(R.id.layout_left).getLayoutParams();
        final int width = activity.findViewById(R.id.layout_left).getWidth();
        // When closed, the drawer sits one full width off the left edge through a negative
        // leftMargin.
        assertEquals(-width, left.leftMargin);

        activity.findViewById(R.id.menu_imageview).performClick();
        waitFor(() -> left.leftMargin == 0, 5000);
        // Pressing back while the drawer is open slides it shut.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> left.leftMargin == -width, 5000);

        View right = activity.findViewById(R.id.layout_right);
        long t = SystemClock.uptimeMillis();
        // A drag: down at x 10, moves to 40, 70 and 100, then up at 150.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int x = 40; x <= 100; x += 30) {
            right.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 5, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        assertEquals(-width + 90, left.leftMargin); // three steps of 30 px move it 90 px
        // Releasing after the drag completes the opening slide.
        right.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 300, 0));
        waitFor(() -> left.leftMargin == 0, 5000);

        ListView side = (ListView) activity.findViewById(R.id.side_listview);
        // Six menu rows are laid out; row 1 is the update check, and clicking it only shows a
        // toast with its title.
        assertEquals(6, side.getChildCount());
        TextView title = (TextView) side.getChildAt(1).findViewById(R.id.center_textview);
        assertEquals("Check update", title.getText().toString());
        side.getChildAt(1).performClick();
        assertEquals("Check update", ShadowToast.getTextOfLatestToast());
        // a recycled row shows its new item
        View row = side.getAdapter().getView(0, side.getChildAt(1), side);
        assertEquals(activity.getString(R.string.text_security_setting), ((TextView) row.findViewById(R.id.center_textview)).getText().toString());
        // Item 0 leaves the right image invisible, even in a view reused from another row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.right_imgeView).getVisibility());
    }

    @Test
    public void installMenuRegistersTheModuleAndTheRebootDialogReboots() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fake Xposed installer whose data dir is a temporary folder, set up the same way as in
        // ModuleInstallerTest.
        File frameworkData = temp.newFolder("xposed");
        PackageInfo framework = new PackageInfo();
        framework.packageName = "de.robv.android.xposed.installer";
        framework.applicationInfo = new ApplicationInfo();
        framework.applicationInfo.packageName = framework.packageName;
        framework.applicationInfo.dataDir = frameworkData.getPath();
        shadowOf(context.getPackageManager()).installPackage(framework);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item installs the module at once and shows a dialog asking to reboot.
        shadowOf(activity).clickMenuItem(R.id.menu_installxpose);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        File modulesList = new File(frameworkData, "conf/modules.list");
        String apk = context.getApplicationInfo().sourceDir;
        assertEquals(apk + "\n", new String(Files.readAllBytes(modulesList.toPath())));
        // The positive button triggers the reboot through PowerManager, whose shadow counts it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        assertEquals(1, shadowOf(powerManager).getTimesRebooted());
    }
}
