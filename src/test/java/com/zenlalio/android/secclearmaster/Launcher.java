/*
 * Runs as a plain program: main starts the server, hands the inner Screens class to JUnitCore,
 * then prints every failure trace and every request the server logged, and exits with 0 or 1.
 * Screens does the Robolectric work. It first fills device state from the host. For each launcher
 * activity it then drives setup, waits for background work to settle, dumps the visible text and a
 * PNG, and tears the activity down before opening the next.
 */
package com.zenlalio.android.secclearmaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate.CleanAccelerateMainActivity;
import com.zenlalio.android.secclearmaster.ui.view.RoundProgressBar;
import com.zenlalio.seccenapi.stub.PushPlatformServer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start program (README): starts the push-platform stand-in of stubs/server on the given data
 * file, points the JVM's HTTP proxy at it, then opens each launcher activity of the manifest in
 * Robolectric (the host stands in for the phone: its disk and memory fill StatFs and
 * ActivityManager), prints what each screen shows and saves a PNG of it in target/screens.
 */
public class Launcher {

    public static void main(String[] args) throws Exception {
        // The first argument, when given, names the data file; otherwise the path is taken
        // relative to the working directory.
        File data = new File(args.length > 0 ? args[0] : "stubs/server/push-platform-data.txt");
        PushPlatformServer server = new PushPlatformServer(data);
        // start returns the port to report; the server stays up for the whole JUnit run and is
        // stopped only after its request log has been read.
        int port = server.start();
        // The property is set before JUnitCore creates the Robolectric runner, so it is already in
        // place when the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("push-platform stand-in on 127.0.0.1:" + port + ", data " + data);

        Result result = new JUnitCore().run(Screens.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.out.println("== push platform saw");
        for (String request : server.requests()) {
            System.out.println("  " + request);
        }
        server.stop();
        // System.exit makes the exit status follow the JUnit result and ends the process even if
        // threads started by the screens are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Screens {

        @Test
        public void launcherActivities() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // Device state is registered before any activity opens, so screens that read storage
            // or memory at creation see the host's figures.
            useHostState(context);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            boolean failed = false;
            // Only activities of this package that declare MAIN and LAUNCHER are visited, in the
            // order the package manager returns them.
            List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(launcher, 0);
            for (ResolveInfo entry : entries) {
                String name = entry.activityInfo.name;
                Intent intent = new Intent(launcher).setClassName(context, name);
                // The class is loaded by name because buildActivity needs a Class, not the name
                // string from ResolveInfo.
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
                // A failure in one activity is printed and remembered rather than thrown, so later
                // activities are still opened and the test fails once at the end.
                try {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                    settle(type);
                    show(controller.get());
                    // Tearing the activity down and then draining the main looper keeps its
                    // leftover posts from running while the next screen is open.
                    controller.pause().stop().destroy();
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (Exception e) {
                    System.out.println("== " + type.getSimpleName() + " failed to open:");
                    e.printStackTrace(System.out);
                    failed = true;
                }
            }
            assertFalse("a launcher activity failed to open", failed);
        }

        /** The host's disk and memory as the phone's data volume and RAM. */
        private static void useHostState(Context context) {
            File disk = new File(".").getAbsoluteFile();
            // StatFs counts blocks of 4096 bytes, so byte totals are divided by that; for example
            // 512,000,000,000 bytes gives 125,000,000 blocks.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                    (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
            // The com.sun extension of the MXBean is needed for total and free physical memory;
            // the plain interface has no such getters.
            com.sun.management.OperatingSystemMXBean os =
                    (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            memory.totalMem = os.getTotalMemorySize();
            memory.availMem = os.getFreeMemorySize();
            shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        }

        /** Lets the screen's background work (figures, push sync) finish and its posts run. */
        private static void settle(Class<?> type) throws Exception {
            // Only CleanAccelerateMainActivity has a flag to wait on; for other screens syncing is
            // null and the loop runs its fixed twenty rounds.
            Field syncing = type == CleanAccelerateMainActivity.class
                    ? type.getDeclaredField("isFetchingMessages") : null;
            if (syncing != null) {
                syncing.setAccessible(true);
            }
            long end = System.currentTimeMillis() + 20000;
            // At least 20 rounds of 100 ms (about 2 s) always run. For the main activity the loop
            // goes on while the static flag (hence getBoolean(null)) is true, but not past 20 s
            // from entry. For example, a flag that clears after 5 s gives about 50 rounds.
            for (int i = 0; i < 20 || (syncing != null && syncing.getBoolean(null) && System.currentTimeMillis() < end); i++) {
                // Sleeping on the test thread lets work on other threads progress, and each idle
                // then runs whatever they posted to the main looper.
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Advancing the clock one more second runs delayed posts due within it before the
            // screenshot is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        private static void show(Activity activity) throws Exception {
            View decor = activity.getWindow().getDecorView();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(decor);
            // The capture takes the decor view's laid-out size under the configured qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            // createDirectories makes target/screens on first use and does nothing when it exists;
            // a PNG from an earlier run with the same activity name is overwritten.
            Files.createDirectories(png.getParentFile().toPath());
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot " + png.getAbsolutePath());
        }

        private static void print(View view) {
            // hidden, or wholly outside the window (a closed side drawer)
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            // A TextView with no text prints nothing. RoundProgressBar is tested before ViewGroup,
            // so a gauge prints its percent and its children, if any, are not walked.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("   " + ((TextView) view).getText());
            } else if (view instanceof RoundProgressBar) {
                System.out.println("   (gauge " + ((RoundProgressBar) view).getProgress() + "%)");
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
