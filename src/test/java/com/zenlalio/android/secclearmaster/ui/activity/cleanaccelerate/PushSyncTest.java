/*
 * Runs CleanAccelerateMainActivity.syncPushMessages against a PushPlatformServer fed from a
 * tab-separated file, then checks what reached Prefs, the cache, whitelist and risk tables, and
 * which requests and reports the server logged. startPlatform writes the file and starts the
 * server before each test, and stopPlatform stops it afterwards. count and syncAndWait read the
 * server's request log. That log holds every request since the server started, so the counts
 * expected after the second sync include the first sync's requests. The one test runs a start that
 * loses its connection, then a sync with one damaged reply, then a repeat sync.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.DefaultWhiteDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.RiskInfoDao;
import com.zenlalio.android.secclearmaster.preference.Prefs;
import com.zenlalio.seccenapi.stub.PushPlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushSyncTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in startPlatform and stopped in stopPlatform; its requests() and reports() are the
     * only view the test has of what the sync sent.
     */
    private PushPlatformServer server;
    /**
     * Holds only the 31 well-formed paths, so comparing it with the stored rows also shows that
     * the separately added row climbing out with ../.. was not stored.
     */
    private final List<String> servedPaths = new ArrayList<String>();

    @Before
    public void startPlatform() throws Exception {
        // One user id line and three msg lines with ids P1 to P3; the test later expects exactly
        // three reports, naming those ids in this order.
        StringBuilder data = new StringBuilder("userid\tU7\nmsg\tP1\t1\nmsg\tP2\t2\nmsg\tP3\t3\n");
        // The assertions expect these 31 rows (i from 0 to 30) to be fetched as two
        // getcachepath.do pages, NUMBER 0 and NUMBER 1.
        for (int i = 0; i < 31; i++) {
            // Each path mixes non-ASCII text, a space, a plus and a literal %2F, and must be
            // stored unchanged; for i = 3 the path is /sdcard/app3/缓存 cache+%2F3.
            String path = "/sdcard/app" + i + "/缓存 cache+%2F" + i;
            servedPaths.add(path);
            // The root column /sdcard/appN must equal the stored path cut at "/缓存". The i % 2
            // column alternates 0 and 1, yet every stored bean is expected to have suggestDel true
            // and an empty privacy detail.
            data.append("cache\t/sdcard/app" + i + "\tdel\tnull\t" + path + "\tcom.app" + i
                    + "\tcache\titem" + i + "\t0\t1\t" + (i % 2) + "\t0\n");
        }
        // a path that climbs out of the storage card is not stored
        data.append("cache\t/sdcard/app9/../..\tdel\tnull\t/sdcard/app9/../../缓存\tcom.app9\tcache\titem9\t0\t1\t0\t0\n");
        // The trailing 0 and 1 are read back as isRemoved false and true.
        data.append("white\tcom.keep.one\t0\nwhite\tcom.keep.two\t1\n");
        // The second risk row carries the literal text null for detail and grade, which must be
        // stored as "" and 0.
        data.append("risk\tsends SMS\tcom.risk.one\t3\nrisk\tnull\tcom.risk.two\tnull\n");
        // TemporaryFolder gives each test a fresh file.
        File file = tmp.newFile("push.txt");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server = new PushPlatformServer(file);
        server.start();
    }

    @After
    public void stopPlatform() {
        server.stop();
    }

    /**
     * Counts logged requests that start with the endpoint plus a space and contain the fragment;
     * an empty fragment counts every request to that endpoint.
     */
    private int count(String endpoint, String text) {
        int n = 0;
        for (String request : server.requests()) {
            if (request.startsWith(endpoint + " ") && request.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Polls every 50 ms for up to 20 s until the log holds at least the given number of
     * getpushmsg.do requests, the fetching flag is down and at least three reports exist. The
     * extra 200 ms lets trailing work finish before the flag is asserted false. On timeout the
     * loop simply ends, and the assertions decide the result.
     */
    private void syncAndWait(int getpushmsgRequests) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CleanAccelerateMainActivity.syncPushMessages(context);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end
                && (count("getpushmsg.do", "") < getpushmsgRequests || CleanAccelerateMainActivity.isFetchingMessages
                || server.reports().size() < 3)) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        assertEquals(false, CleanAccelerateMainActivity.isFetchingMessages);
    }

    @Test
    public void syncFillsTablesFromPagesAndReusesUserId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a platform that drops the connection fails this start only, not the later ones
        String port = System.getProperty("http.proxyPort");
        // Listens on an ephemeral loopback port with a backlog of 1; while http.proxyPort points
        // at it, the sync's connection is accepted here and closed without any reply.
        ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", Integer.toString(dropping.getLocalPort()));
        CleanAccelerateMainActivity.syncPushMessages(context);
        // accept blocks until the sync connects, which also shows that the start really sent a
        // request.
        dropping.accept().close();
        dropping.close();
        // Waits up to 10 s for the failed start to lower isFetchingMessages, so that the next sync
        // does not begin while the flag is still held.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && CleanAccelerateMainActivity.isFetchingMessages) {
            Thread.sleep(50);
        }
        System.setProperty("http.proxyPort", port);

        // the first page's first reply is damaged: it comes back as RECVLOSS and is asked again
        server.corruptNextReply("getcachepath.do");
        // Every setmsgreport.do must carry this device id as its IMEI.
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // One getpushmsg.do is expected, because the dropped start never reached the server.
        syncAndWait(1);

        assertEquals("U7", Prefs.get(context, "userid"));
        // The damaged reply makes page 0 be asked for twice, while page 1 is asked for once.
        assertEquals(2, count("getcachepath.do", "\"NUMBER\":\"0\""));
        assertEquals(1, count("getcachepath.do", "\"NUMBER\":\"1\""));
        // One report per pushed message, all carrying the device id.
        assertEquals(3, count("setmsgreport.do", "\"IMEI\":\"356938035643809\""));
        List<String> stored = new ArrayList<String>();
        // The root must equal the path up to "/缓存"; with the null privacy column the detail must
        // be "", and suggestDel must be true.
        for (CacheBean bean : new CacheDao(context).dao.queryForAll()) {
            stored.add(bean.getFilePath());
            assertEquals(bean.getFilePath().substring(0, bean.getFilePath().indexOf("/缓存")), bean.getAppRootPath());
            assertEquals("", bean.getPrivacyDetail());
            assertTrue(bean.isSuggestDel());
        }
        // Both lists are sorted because the table's order is not part of the contract.
        Collections.sort(stored);
        Collections.sort(servedPaths);
        assertEquals(servedPaths, stored);

        List<DefaultWhiteBean> whites = new DefaultWhiteDao(context).dao.queryForAll();
        assertEquals(2, whites.size());
        assertEquals("com.keep.one", whites.get(0).getPkgNmae());
        assertEquals(false, whites.get(0).isRemoved());
        assertEquals(true, whites.get(1).isRemoved());
        List<RiskInfoBean> risks = new RiskInfoDao(context).dao.queryForAll();
        assertEquals(2, risks.size());
        assertEquals("sends SMS", risks.get(0).getDetail());
        assertEquals(3, risks.get(0).getGrade());
        assertEquals("", risks.get(1).getDetail());
        assertEquals(0, risks.get(1).getGrade());

        // Each report names the user id, and the push ids arrive in the order they were served.
        List<String> reported = new ArrayList<String>();
        for (java.util.Map<String, String> report : server.reports()) {
            assertEquals("U7", report.get("USERID"));
            reported.add(report.get("PUSHID"));
        }
        assertEquals(java.util.Arrays.asList("P1", "P2", "P3"), reported);

        // the next start keeps the stored id and finds no new messages
        syncAndWait(2);
        // Still only one user id request in total, and both getpushmsg.do requests carried U7, so
        // the second sync took the id from Prefs; the cache table keeps 31 rows, with nothing
        // duplicated.
        assertEquals(1, count("getpushmsguserid.do", ""));
        assertEquals(2, count("getpushmsg.do", "\"USERID\":\"U7\""));
        assertEquals(31, new CacheDao(context).dao.queryForAll().size());
    }
}
