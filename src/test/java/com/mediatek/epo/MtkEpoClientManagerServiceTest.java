/*
 * Robolectric tests of the EPO client manager service against a FakeFtpServer that serves EPO.DAT
 * and its MD5 line. setUp starts the server on a free port, creates the service through start,
 * points its profile at that server, and registers a listener that queues every status. Each test
 * triggers a download and then calls awaitIdle, which drains the queue until status 300 and
 * returns the whole sequence for comparison. stopAt lets a test have the listener call
 * stopDownload when a chosen status arrives.
 */
package com.mediatek.epo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Looper;

import com.mediatek.common.epo.IMtkEpoClientManager;
import com.mediatek.common.epo.IMtkEpoStatusListener;
import com.mediatek.common.epo.MtkEpoFileInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MtkEpoClientManagerServiceTest {
    private static final String EPO = "EPO data for the next 30 days";

    /**
     * Filled on the service's threads and drained on the test thread; the blocking queue lets
     * awaitIdle wait with a timeout.
     */
    private final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
    private final UnixFakeFileSystem files = new UnixFakeFileSystem();
    private FakeFtpServer ftp;
    private Context app;
    private EpoGpsDriver driver;
    private IMtkEpoClientManager service;
    /**
     * -1 matches no status, so by default the listener never stops a download.
     */
    private int stopAt = -1;

    private final IMtkEpoStatusListener listener = new ListenerBinder();

    private class ListenerBinder extends Binder implements IMtkEpoStatusListener {
        @Override
        public void onStatusChanged(int status) {
            statuses.add(status);
            if (status == stopAt) {
                // Called from inside the status callback, so the stop lands while the download is
                // at that step; stopAt 25 gives 200, 0, 25, 203, 300.
                service.stopDownload();
            }
        }

        @Override
        public Binder asBinder() {
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // the service's fixed paths
        new File("/data/misc").mkdirs();
        // Removing the stored file gives every test the no-file start that the auto download test
        // relies on.
        new File("/data/misc/EPO.DAT").delete();

        files.add(new FileEntry("/EPO.DAT", EPO));
        // The digest is followed by two spaces and the file name, as md5sum prints it.
        files.add(new FileEntry("/EPO.MD5", md5(EPO) + "  EPO.DAT\n"));
        ftp = new FakeFtpServer();
        // Port 0 lets the server pick a free port, which getServerControlPort reports after start.
        ftp.setServerControlPort(0);
        ftp.addUserAccount(new UserAccount("epo", "secret", "/"));
        ftp.setFileSystem(files);
        ftp.start();

        app = RuntimeEnvironment.getApplication();
        driver = new EpoGpsDriver(app);
        // Granted before setProfile, which the permission test expects to be refused without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.LOCATION_HARDWARE);
        service = start(driver.withDriver(app));
        service.setProfile("127.0.0.1", ftp.getServerControlPort(), "epo", "secret");
        service.setTimeout(5000);
        // The wrong-MD5 test expects two attempts in total, seeing 0, 25, 50 twice before 202.
        service.setRetryTimes(2);
        service.addStatusListener(listener);
    }

    @After
    public void tearDown() {
        ftp.stop();
    }

    // The host's part: the download job from enable() to the driver, printing what it reports.
    @Test
    public void goodFileAndMd5EndIn201WithTheDataHandedToTheDriver() throws Exception {
        service.enable();
        assertEquals(0, service.startDownload());

        List<Integer> seen = awaitIdle();
        System.out.println("EPO progress: " + seen);
        assertEquals(Arrays.asList(200, 0, 25, 50, 75, 100, 201, 300), seen);
        assertArrayEquals(EPO.getBytes(), driver.epoData);
        // The temporary download file must be gone once the data is handed to the driver.
        assertFalse(new File("/data/misc/EPOTMP.DAT").exists());

        MtkEpoFileInfo info = service.getEpoFileInfo();
        System.out.println("EPO file: start=" + info.startTime + " download=" + info.downloadTime
                + " expire=" + info.expireTime);
        // 30L keeps the product a long. Thirty days is 2,592,000,000 ms, which is above
        // Integer.MAX_VALUE, so int arithmetic would overflow.
        assertEquals(info.downloadTime + 30L * 24 * 3600 * 1000, info.expireTime);
    }

    @Test
    public void wrongMd5RetriesAndEndsIn202() throws Exception {
        files.delete("/EPO.MD5");
        // An MD5 line for other content, with no file name, so every attempt fails the check.
        files.add(new FileEntry("/EPO.MD5", md5("other data")));
        service.enable();
        service.startDownload();

        assertEquals(Arrays.asList(200, 0, 25, 50, 0, 25, 50, 202, 300), awaitIdle());
        assertNull(driver.epoData);
    }

    @Test
    public void stopDuringTheDownloadEndsIn203() throws Exception {
        stopAt = 25;
        service.enable();
        service.startDownload();

        assertEquals(Arrays.asList(200, 0, 25, 203, 300), awaitIdle());
        assertNull(driver.epoData);
    }

    @Test
    public void profileStaysWhenTheCallerLacksLocationHardware() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.LOCATION_HARDWARE);
        try {
            service.setProfile("other.example", 21, "other", "pw");
            throw new AssertionError("setProfile without LOCATION_HARDWARE");
        } catch (SecurityException expected) {
        }
        service.enable();
        service.startDownload();
        // Index 6 is the status after 200 and the five progress steps; 201 there shows the first
        // profile was still used.
        assertEquals(201, (int) awaitIdle().get(6));
    }

    @Test
    public void refusesWhenDisabledOrWithoutNetwork() throws Exception {
        service.enable();
        service.disable();
        // The service returns 3 when disabled and 2 below when there is no active network; neither
        // refusal reports any status.
        assertEquals(3, service.startDownload());

        service.enable();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(2, service.startDownload());
        assertTrue(statuses.isEmpty());
    }

    // Automatic updates: with no EPO file yet, auto download fetches one at once and sets the
    // timer; the timer's MTK_EPO_TIMEOUT broadcast downloads again.
    @Test
    public void autoDownloadFetchesAtOnceThenOnTheTimer() throws Exception {
        service.enable();
        service.enableAutoDownload(true);
        assertEquals(201, (int) awaitIdle().get(6));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Cleared so the final assert proves the timer-driven run delivered data again.
        driver.epoData = null;
        app.sendBroadcast(new Intent("MTK_EPO_TIMEOUT"));
        // Runs the main looper so the broadcast reaches the service's receiver before awaitIdle
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(201, (int) awaitIdle().get(6));
        assertArrayEquals(EPO.getBytes(), driver.epoData);
    }

    @Test
    public void fileInfoIsNullWhileTheDriverHoldsNoFileOrLacksTheCall() throws Exception {
        assertNull(service.getEpoFileInfo());
        // A service built on the plain application context, without the driver wrapper, also gives
        // null.
        assertNull(start(app).getEpoFileInfo());
    }

    private static IMtkEpoClientManager start(Context context) throws Exception {
        MtkEpoClientManagerService s = new MtkEpoClientManagerService(context);
        // the system creates the service long before it is called: wait for its download thread
        Field handler = MtkEpoClientManagerService.class.getDeclaredField("mDownloadHandler");
        handler.setAccessible(true);
        // Polls up to 200 times at 10 ms, about 2 s, for the handler field; if it never appears,
        // the service is returned anyway.
        for (int i = 0; i < 200 && handler.get(s) == null; i++) {
            Thread.sleep(10);
        }
        return s;
    }

    private List<Integer> awaitIdle() throws InterruptedException {
        List<Integer> seen = new ArrayList<Integer>();
        Integer status;
        do {
            // Each status gets 20 s; a missing one fails with the statuses seen so far.
            status = statuses.poll(20, TimeUnit.SECONDS);
            assertNotNull("no status after " + seen, status);
            seen.add(status);
        } while (status != 300);
        return seen;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // Signum 1 keeps the digest positive and %032x pads with leading zeros, so the text is
        // always 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
