/*
 * Exercises update checks against a PushPlatformServer that serves lines of the form version,
 * code, name. SettingActivity runs a silent check when it opens. openAndTap waits for that check
 * to be handled, taps the check-update shortcut, and waits until the shortcut is clickable again,
 * so each test sees only the tapped check's outcome: badge, toast or request fields. Other tests
 * cover the badge on CleanAccelerateMainActivity, MainActivity's menu item, and UpdateManager's
 * reply message. waitFor advances the paused main looper while it polls, so that replies posted
 * from background work get handled.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.manager.UpdateManager;
import com.zenlalio.android.secclearmaster.ui.activity.MainActivity;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;
import com.zenlalio.seccenapi.stub.PushPlatformServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Stays null when a test serves no platform; openAndTap and stopPlatform both check for that.
     */
    private PushPlatformServer server;

    /** The stand-in platform serving these versions (this package is versionCode 1, "1.0"). */
    private void servePlatform(String versions) throws Exception {
        File file = tmp.newFile("push.txt");
        Files.write(file.toPath(), versions.getBytes("UTF-8"));
        server = new PushPlatformServer(file);
        server.start();
    }

    @After
    public void stopPlatform() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * getversion.do requests in logged order: index 0 is the silent check on open, and index 1 is
     * the tapped one.
     */
    private List<String> versionRequests() {
        return server.requests().stream().filter(r -> r.startsWith("getversion.do ")).collect(Collectors.toList());
    }

    /**
     * Sleeps 20 ms and idles the main looper 20 ms per round, for up to 10 s; the final assert
     * fails the test on timeout.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private YLSecurityShortcut openAndTap() throws Exception {
        return openAndTap(null);
    }

    /** Opens the about screen, waits for its silent check, then taps "check update". */
    private YLSecurityShortcut openAndTap(Runnable beforeTap) throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The label shows this package's version name, "1.0".
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // Without a server there is no silent reply to wait for.
        if (server != null) {
            // the silent check's reply, logged just before it is posted, is handled before the tap
            waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("update result=")));
            // The log line comes just before the post, so this pause lets the post happen before
            // the looper is idled.
            Thread.sleep(100);
        }
        // Idling 200 ms and then finding no toast shows that the silent check never toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(ShadowToast.getLatestToast());
        if (beforeTap != null) {
            beforeTap.run();
        }
        final YLSecurityShortcut shortcut = (YLSecurityShortcut) activity.findViewById(R.id.check_update);
        shortcut.performClick();
        // The title changes as soon as the shortcut is clicked. The shortcut stays unclickable
        // until the result is handled, so its becoming clickable marks the end of the check.
        assertEquals("Checking…", shortcut.getTitleText().getText().toString());
        waitFor(() -> shortcut.isClickable());
        assertEquals("Check update", shortcut.getTitleText().getText().toString());
        return shortcut;
    }

    @Test
    public void newerVersionShowsTheBadge() throws Exception {
        // Served code 2 is above versionCode 1, so the extra image is shown and no toast appears.
        servePlatform("version\t1\t1.0\nversion\t2\t1.1\n");
        YLSecurityShortcut shortcut = openAndTap();
        assertEquals(View.VISIBLE, shortcut.getExtraImage().getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // The tapped request must carry TYPE update, this package and the current versionCode 1.
        String request = versionRequests().get(1);
        assertTrue(request, request.contains("\"TYPE\":\"update\"")
                && request.contains("\"PKG\":\"com.zenlalio.android.secclearmaster\"") && request.contains("\"VERSION\":\"1\""));
    }

    @Test
    public void sameVersionToastsNoNewVersion() throws Exception {
        // Only code 1 is served, equal to the installed code.
        servePlatform("version\t1\t1.0\n");
        YLSecurityShortcut shortcut = openAndTap();
        assertEquals("This is the newest version", ShadowToast.getTextOfLatestToast());
        assertTrue(shortcut.getExtraImage().getVisibility() != View.VISIBLE);
    }

    @Test
    public void noNetworkToastsCheckTheConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the tap toast without any request; no server is started
        // here.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openAndTap();
        assertEquals("No network, please check the connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void platformThatDoesNotAnswerToastsTimeOut() throws Exception {
        servePlatform("version\t2\t1.1\n");
        // The damage is armed only after the silent check, so only the tapped reply is damaged,
        // and the app reports it as a timeout.
        openAndTap(() -> server.corruptNextReply("getversion.do"));
        assertEquals("Connection timed out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreenShowsTheBadgeWhenANewerVersionIsServed() throws Exception {
        servePlatform("version\t3\t1.2\n");
        // Sets 4 GiB total and 1 GiB available memory before the home screen is built.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ActivityController<CleanAccelerateMainActivity> controller = Robolectric.buildActivity(CleanAccelerateMainActivity.class).setup();
        final CleanAccelerateMainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.iv_new_version).getVisibility() == View.VISIBLE);
        // Ends the activity's lifecycle within the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void checkUpdateMenuOfTheMainScreenAsksThePlatform() throws Exception {
        servePlatform("version\t2\t1.1\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_checkupdate);
        // The menu path is checked only through the "has newversion" log line.
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("has newversion")));
    }

    @Test
    public void platformWithoutVersionsAnswersNoNewVersion() throws Exception {
        // The file has a user id line but no version lines.
        servePlatform("userid\tU1\n");
        final Message[] reply = new Message[1];
        Context context = RuntimeEnvironment.getApplication();
        // A main-looper handler is registered for what 10003; the message is copied with
        // Message.obtain because the looper recycles the original once handleMessage returns.
        UpdateManager.getInstance().attach(context).register(context, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        }, 10003);
        waitFor(() -> reply[0] != null);
        // The reply echoes 10003 as what, with arg1 1 and obj Boolean.FALSE.
        assertEquals(10003, reply[0].what);
        assertEquals(1, reply[0].arg1);
        assertEquals(Boolean.FALSE, reply[0].obj);
    }
}
