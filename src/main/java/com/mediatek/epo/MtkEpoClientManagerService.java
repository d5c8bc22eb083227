/*
 * Downloads an EPO data file and its MD5 digest over FTP, checks the digest, and passes the data
 * to the location service through a LocationManager method found by reflection. Remote callers
 * drive it through binder methods: enable, start or stop a download, turn on auto update, set the
 * period and set the server profile. An alarm broadcast or a connectivity change also leads into
 * checkBeforeDownload or checkBeforeStartTimer. Downloads run on a separate looper thread:
 * checkBeforeDownload marks mEpoStatus as started under mLock and posts a message, and
 * startEpoDownload retries epoDownload, then clears the status under the same lock and re-arms or
 * cancels the alarm. Progress values go to the registered listeners through update2Mmi and are
 * cached for getProgress, while mManualStop is checked between steps to end a run early.
 */
package com.mediatek.epo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;

import com.mediatek.common.epo.IMtkEpoClientManager;
import com.mediatek.common.epo.IMtkEpoStatusListener;
import com.mediatek.common.epo.MtkEpoFileInfo;
import com.mediatek.common.epo.MtkEpoXmlLoader;
import com.mediatek.xlog.Xlog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class MtkEpoClientManagerService extends IMtkEpoClientManager.Stub {

    private static final String TAG = "MtkEpoClientManagerService";
    /**
     * The temporary data file and the MD5 file are the download targets and are deleted at
     * construction and after a successful hand-off; EPO_FILE_PATH and EPOHAL_FILE_PATH are only
     * tested for existence, to decide whether a download is needed right away.
     */
    private static final String EPOTMP_FILE_PATH = "/data/misc/EPOTMP.DAT";
    private static final String EPOMD5_FILE_PATH = "/data/misc/EPO.MD5";
    private static final String EPO_FILE_PATH = "/data/misc/EPO.DAT";
    private static final String EPOHAL_FILE_PATH = "/data/misc/EPOHAL.DAT";
    /**
     * These two values are shared by both the alarm state (mTimerStatus) and the download state
     * (mEpoStatus).
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_START = 1;
    private static final int UPDATE_SUCCESS = 0;
    private static final int UPDATE_FAILURE = 1;

    private Context mContext = null;
    private boolean mEpoEnable = false;
    /**
     * Set by startTimer and cleared by stopTimer; the alarm firing does not change it, so it stays
     * STATUS_START until some path calls stopTimer.
     */
    private int mTimerStatus = STATUS_IDLE;
    private PendingIntent mTimeoutIntent;
    /**
     * Guarded by mLock; STATUS_START from the moment a download message is posted until
     * startEpoDownload finishes, so a second request during a run is refused with result 1.
     */
    private int mEpoStatus = STATUS_IDLE;
    /**
     * Set by stopDownload and disable, and read by epoDownload between steps and by the retry
     * loop; checkBeforeDownload and the end of startEpoDownload reset it to false.
     */
    private boolean mManualStop = false;
    private AlarmManager mAlarmManager;
    private Handler mDownloadHandler;
    /**
     * 3600 * 24 * 1000 = 86,400,000 ms, one day; the same value is the floor applied to periods
     * read from the XML file.
     */
    private long mUpdatePeriod = 3600 * 24 * 1000; // default update period
    private boolean mAutoUpdate = false;
    /**
     * A stored failure makes checkBeforeStartTimer start a download at once instead of arming the
     * alarm.
     */
    private int mUpdateResult = UPDATE_SUCCESS;
    /**
     * Number of download attempts per run, and the timeout in milliseconds applied to both
     * connecting and reading.
     */
    private int mRetryTimes = 5;
    private int mTimeout = 10000;
    /**
     * Last value passed to update2Mmi; it starts at 300, which is also the value every run ends
     * with.
     */
    private int mCurrentProgress = 300;
    private GpsStatusObserver mGpsStatusObserver;
    /**
     * FTP server address, port and login used by every download; setProfile replaces them.
     */
    private String mProfileAddr = "epo.vendor.example";
    private int mProfilePort = 21;
    private String mProfileUserName = "epo_user";
    private String mProfilePassword = "PASSWORD_PLACEHOLDER";
    private Object mLock = new Object();

    /**
     * Listeners are compared by binder identity and are only changed inside the synchronized
     * helpers below.
     */
    List<IMtkEpoStatusListener> mListenerList = new ArrayList<IMtkEpoStatusListener>();

    /**
     * The alarm action goes straight to a download attempt, while a connectivity change only calls
     * checkBeforeStartTimer, which downloads only after a failed update or when no EPO file exists
     * and otherwise arms the alarm.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("MTK_EPO_TIMEOUT")) {

                log("timeout");
                checkBeforeDownload();

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                log("connectivity change");
                checkBeforeStartTimer();
            }
        }
    };

    // Observes the allowed location providers setting; changes are ignored.
    private class GpsStatusObserver extends ContentObserver {
        public GpsStatusObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
        }
    }

    /**
     * Reads the secure location setting for the GPS provider; only extraCommand calls it.
     */
    private boolean isGpsAvailable() {
        return Settings.Secure.isLocationProviderEnabled(
            mContext.getContentResolver(), LocationManager.GPS_PROVIDER
        );
    }

    /**
     * A missing active network (null) and a network that is not connected both count as
     * unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Removes only the temporary data file and the MD5 file; a missing file just makes delete
     * return false, which is ignored.
     */
    private void deleteEpoFile() {
        File file = new File(EPOTMP_FILE_PATH);
        file.delete();

        file = new File(EPOMD5_FILE_PATH);
        file.delete();
    }

    private boolean fileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    private void log(String msg) {
        Xlog.d("[" + TAG + "]", msg);
    }

    private void loge(String msg) {
        Xlog.e("[" + TAG + "]", msg);
    }

    /**
     * The XML period is in minutes: 720 becomes 43,200,000 ms and is raised to the one-day floor,
     * while 2880 gives 172,800,000 ms and is kept.
     */
    public MtkEpoClientManagerService(Context context) {
        log("******** MtkEpoClientManagerService constructor ********");

        mContext = context;

        MtkEpoXmlLoader epoXmlLoader = new MtkEpoXmlLoader();

        epoXmlLoader.updateEpoProfile("/etc/epo_conf.xml");

        mUpdatePeriod = epoXmlLoader.getUpdatePeriod() * 60 * 1000;

        if (mUpdatePeriod < 3600 * 24 * 1000) {
            mUpdatePeriod = 3600 * 24 * 1000;
        }

        log("[setUpdatePeriod] interval=" + mUpdatePeriod);

        IntentFilter filter = new IntentFilter();
        filter.addAction("MTK_EPO_TIMEOUT");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // One receiver handles both the alarm action and connectivity changes.
        mContext.registerReceiver(mBroadcastReceiver, filter);

        // The observer's handler uses the looper of the thread running the constructor.
        mGpsStatusObserver = new GpsStatusObserver(new Handler(Looper.myLooper()));
        mContext.getContentResolver().registerContentObserver(
            Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false,
            mGpsStatusObserver
        );

        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // The same action and request code 0 are used each time, so AlarmManager.set replaces any
        // pending alarm and cancel in stopTimer matches it.
        mTimeoutIntent = PendingIntent.getBroadcast(mContext, 0, new Intent("MTK_EPO_TIMEOUT"), 0);
        // mDownloadHandler is assigned on the new thread once its looper exists;
        // sendMessageToStartDownload uses it.
        mDownloadThread.start();
        // Clears temporary and MD5 files left over from an earlier run.
        deleteEpoFile();
    }

    /**
     * A one-shot RTC_WAKEUP alarm measured from now, so every path that keeps auto update going
     * must call startTimer again after each run.
     */
    private void startTimer() {
        log("set timer " + mUpdatePeriod / 1000 + " sec");
        mTimerStatus = STATUS_START;
        mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mUpdatePeriod,
                          mTimeoutIntent);
    }

    private void stopTimer() {
        log("cancel timer");
        mAlarmManager.cancel(mTimeoutIntent);
        mTimerStatus = STATUS_IDLE;
    }

    /**
     * The account and password go into the URL's user-info part, and the logged URL leaves them
     * out. Any exception returns false, and a partly written destination file is left in place.
     */
    private boolean ftpDownload(final String addr, final int port, final String account,
                                final String password, final String fileName,
                                final String destination, final int timeout) {

        boolean ret = false;
        InputStream in = null;
        FileOutputStream fos = null;
        byte[] b = new byte[1024];

        try {
            URL url = new URL("ftp://" + account + ":" + password + "@" + addr + ":" +
                              port + "//" + fileName);

            log("url=ftp://" + addr + ":" + port + "//" + fileName);
            log("dest=" + destination + " timeout=" + timeout);

            URLConnection connection = url.openConnection();

            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);

            log("before connect");
            // Broadcasts events 22 and 23 around connect, and 24 and 25 after the copy, through
            // sendEpoEventToAgps.
            sendEpoEventToAgps(22);
            connection.connect();

            log("after connect");
            sendEpoEventToAgps(23);

            in = connection.getInputStream();
            fos = new FileOutputStream(new File(destination));

            int count = 0;
            int total = 0;

            // read returns -1 at end of stream, which ends the loop, so the logged count is always
            // -1 and total holds the byte count.
            while ((count = in.read(b)) >= 0) {
                total += count;
                fos.write(b, 0, count);
            }

            log("total=" + total + " count=" + count);
            sendEpoEventToAgps(24);
            sendEpoEventToAgps(25);
            // ret becomes true only after the whole stream is copied; a failure while closing in
            // finally does not change it.
            ret = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Valid only when both hashes exist and match as strings; both sides are lowercase hex,
     * because calculateHashValue writes lowercase and getHashValue lowercases.
     */
    private boolean isEPOFileValid() {
        String EPOHashValue = calculateHashValue();
        String initialHashValue = getHashValue();
        boolean ret = false;

        if (EPOHashValue != null && initialHashValue != null) {

            if (EPOHashValue.equals(initialHashValue)) {
                ret = true;
            } else {
                loge("ERR: Epo file is invalid");
            }

        } else {
            loge("ERR: Hash value is null...");
        }

        return ret;
    }

    /**
     * Streams the temporary file through MD5 and formats the 16 digest bytes as 32 lowercase hex
     * characters. If the file is missing, FileInputStream throws, the exception is logged and null
     * is returned.
     */
    private String calculateHashValue() {
        File EPOFile = new File(EPOTMP_FILE_PATH);
        MessageDigest md5;
        String MD5String = null;
        FileInputStream fis = null;

        if (EPOFile != null) {
            try {
                md5 = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(EPOFile);
                byte[] buffer = new byte[1024];
                int count = 0;

                while ((count = fis.read(buffer)) != -1) {
                    md5.update(buffer, 0, count);
                }

                byte[] md5Buf = md5.digest();
                StringBuilder sb = new StringBuilder(md5Buf.length * 2);

                for (int i = 0; i < md5Buf.length; i++) {
                    // Masking gives 0..255: byte -1 becomes 255, written as "ff", and byte 0x0A
                    // gives "a", padded to "0a" so every byte takes two characters.
                    String tmp = Integer.toHexString(md5Buf[i] & 0xff);
                    if (tmp.length() == 1) {
                        tmp = "0" + tmp;
                    }
                    sb.append(tmp);
                }

                MD5String = sb.toString();
            } catch (Exception e) {
                loge(e.toString());
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    loge(e.toString());
                }
            }
        }

        return MD5String;
    }

    /**
     * Returns null when the MD5 file is missing or cannot be read; otherwise the first 32
     * characters of the file, lowercased, are treated as the expected digest, and any text after
     * them is ignored.
     */
    private String getHashValue() {
        File MD5File = null;
        FileInputStream fis = null;
        InputStreamReader reader = null;
        String MD5String = null;

        try {
            MD5File = new File(EPOMD5_FILE_PATH);

            if (MD5File != null && MD5File.exists()) {
                fis = new FileInputStream(MD5File);
                reader = new InputStreamReader(fis);
                if (reader == null) {
                    loge("ERR: retrieve input stream reader failed...");
                } else {
                    char[] buffer = new char[70];
                    StringBuilder sb = new StringBuilder();

                    while (reader.read(buffer) != -1) {
                        sb.append(buffer);
                    }

                    MD5String = sb.substring(0, 32).toLowerCase();
                }
            }
        } catch (Exception e) {
            loge(e.toString());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                loge(e.toString());
            }
        }

        return MD5String;
    }

    /**
     * Success only when the reflected call returns 0; the -1 that callVendorMethod returns on any
     * failure counts as an error.
     */
    private boolean updateEpoFile2Mnl() {
        LocationManager locationManager;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean ret = true;

        if (callVendorMethod(locationManager, "updateEPOFile") != 0) {
            loge("ERR: updateEpoFile2Mnl failed");
            ret = false;
        }

        return ret;
    }

    // updateEPOFile/getFileTime are vendor additions to LocationManager: reached by reflection,
    // -1 where the device lacks them
    private int callVendorMethod(LocationManager locationManager, String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        try {
            return (Integer) locationManager.getClass().getMethod(name, types).invoke(locationManager, args);
        } catch (Exception e) {
            loge("ERR: " + name + " " + e);
            return -1;
        }
    }

    /**
     * Does nothing while auto update is off. After a failed update, or when neither EPO file
     * exists, it downloads now; otherwise it arms the alarm unless this class already marked it
     * running.
     */
    private void checkBeforeStartTimer() {
        if (!mAutoUpdate) {
            log("WARNING: auto update is disabled");
        } else {
            if (mUpdateResult == UPDATE_FAILURE ||
                (!fileExist(EPO_FILE_PATH) && !fileExist(EPOHAL_FILE_PATH))) {
                log("checkBeforeStartTimer: mUpdateResult=" + mUpdateResult + " file exist=" +
                    (fileExist(EPO_FILE_PATH) || fileExist(EPOHAL_FILE_PATH)));
                checkBeforeDownload();
            } else {
                if (mTimerStatus == STATUS_IDLE) {
                    startTimer();
                } else {
                    log("WARNING: the timer is already running");
                }
            }
        }
    }

    /**
     * Returns 0 when a download is posted, 1 when one is already running, 2 with no network and 3
     * when EPO is disabled. The status check and the change to STATUS_START happen under mLock, so
     * two callers cannot both post a download.
     */
    private int checkBeforeDownload() {
        int ret = 1;
        boolean isNetworkEnabled;

        mManualStop = false;

        if (!mEpoEnable) {
            log("WARNING: EPO is disabled");
            stopTimer();
            ret = 3;
        } else {
            synchronized (mLock) {
                if (mEpoStatus == STATUS_START) {
                    log("WARNING: download procedure is running");
                } else {
                    isNetworkEnabled = isNetworkAvailable();

                    if (isNetworkEnabled) {
                        mEpoStatus = STATUS_START;
                        sendMessageToStartDownload();
                        ret = 0;
                    } else {
                        // With no network the update counts as failed, so the next connectivity
                        // change goes through checkBeforeStartTimer straight to a new download
                        // attempt.
                        mUpdateResult = UPDATE_FAILURE;
                        log("WARNING: isNetworkEnabled=" + isNetworkEnabled);

                        if (mAutoUpdate) {
                            startTimer();
                        } else {
                            stopTimer();
                        }
                        ret = 2;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Removing queued what-0 messages before sending keeps at most one download request waiting on
     * the handler.
     */
    private void sendMessageToStartDownload() {
        Message msg = Message.obtain();
        mDownloadHandler.removeMessages(0);
        msg.what = 0;
        mDownloadHandler.sendMessage(msg);
    }

    /**
     * Steps run in order: data file, MD5 file, digest check, hand-off, reporting progress 0, 25,
     * 50, 75 and 100. A stop request seen between steps returns true so the retry loop ends, and a
     * failure or stop leaves the temporary files in place.
     */
    private boolean epoDownload() {
        boolean ret = true;

        update2Mmi(0);
        if (!ftpDownload(mProfileAddr, mProfilePort, mProfileUserName, mProfilePassword,
                         "EPO.DAT", EPOTMP_FILE_PATH, mTimeout)) {
            ret = false;
        } else {
            if (mManualStop) {
                ret = true;
            } else {
                update2Mmi(25);
                if (!ftpDownload(mProfileAddr, mProfilePort, mProfileUserName, mProfilePassword,
                         "EPO.MD5", EPOMD5_FILE_PATH, mTimeout)) {
                    ret = false;
                } else {
                    if (mManualStop) {
                        ret = true;
                    } else {
                        update2Mmi(50);
                        if (!isEPOFileValid()) {
                            ret = false;
                        } else {
                            if (mManualStop) {
                                ret = true;
                            } else {
                                update2Mmi(75);
                                if (!updateEpoFile2Mnl()) {
                                    ret = false;
                                } else {
                                    if (mManualStop) {
                                        ret = true;
                                    } else {
                                        update2Mmi(100);
                                        // The temporary files are removed only after the location
                                        // service has accepted the data.
                                        deleteEpoFile();
                                        sendEpoEventToAgps(26);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Runs on the download thread. The alarm is cancelled first so it cannot fire during the run.
     * With mRetryTimes 5 there are up to five attempts; with 0 or less the loop never runs, ret
     * stays true and the run is reported as a success.
     */
    private void startEpoDownload() {
        boolean ret = true;

        log("startEpoDownload ++");
        stopTimer();
        update2Mmi(200);
        for (int i = 0; i < mRetryTimes; i++) {
            ret = epoDownload();
            if (ret || mManualStop) {
                break;
            } else {
                log("WARNING: retry download=" + i);
            }
        }

        log("download ret=" + ret + " mManualStop=" + mManualStop);

        // Result, alarm and status are settled under mLock, so a checkBeforeDownload that has been
        // waiting sees STATUS_IDLE only after the alarm decision is made.
        synchronized (mLock) {
            if (mManualStop) {
                mUpdateResult = UPDATE_SUCCESS;
                update2Mmi(203);
            } else if (ret) {
                mUpdateResult = UPDATE_SUCCESS;
                update2Mmi(201);
            } else {
                mUpdateResult = UPDATE_FAILURE;
                update2Mmi(202);
            }

            if (mAutoUpdate) {
                startTimer();
            } else {
                stopTimer();
            }

            mManualStop = false;
            mEpoStatus = STATUS_IDLE;
        }
        // 300 is sent after the status is idle and outside the lock, and getProgress then returns
        // it as-is.
        update2Mmi(300);

        log("startEpoDownload --");
    }

    /**
     * Prepares a looper so that mDownloadHandler runs every download message on this thread, one
     * at a time; the message content is ignored.
     */
    private Thread mDownloadThread = new Thread() {
        @Override
        public void run() {
            Looper.prepare();

            final Looper looper = Looper.myLooper();

            if (looper != null) {
                mDownloadHandler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        startEpoDownload();
                    }
                };
            }

            Looper.loop();
        }
    };

    /**
     * Caches the value for getProgress before notifying listeners.
     */
    private void update2Mmi(final int progress) {
        mCurrentProgress = progress;
        sendDataToAllListener(mListenerList, progress);
    }

    /**
     * Broadcasts the current enable and auto-update flags after each change made by enable,
     * disable or enableAutoDownload.
     */
    private void sendStatusUpdate() {
        Intent statusIntent = new Intent("com.mediatek.epo.STATUS_UPDATED");
        statusIntent.putExtra("status", mEpoEnable);
        statusIntent.putExtra("auto", mAutoUpdate);
        mContext.sendBroadcast(statusIntent);
    }

    /**
     * Turning auto update on while EPO is disabled only stores the flag; enable later calls
     * checkBeforeStartTimer.
     */
    public void enableAutoDownload(boolean enable) {
        log("[enableAutoDownload] enable=" + enable);
        mAutoUpdate = enable;
        if (!enable || !mEpoEnable) {
            stopTimer();
        } else {
            if (mTimerStatus == STATUS_IDLE) {
                checkBeforeStartTimer();
            } else {
                log("WARNING: timer is already running");
            }
        }
        sendStatusUpdate();
    }

    /**
     * The synchronized helpers lock this instance, so adding, removing and notifying never
     * overlap; a listener whose binder is already present is not added again.
     */
    private synchronized void addListener(List<IMtkEpoStatusListener> list,
                             IMtkEpoStatusListener l) {
        int i = 0;

        for (i = 0; i < list.size(); i++) {
            if (list.get(i).asBinder().equals(l.asBinder())) {
                return;
            }
        }
        list.add(l);
    }

    /**
     * Removes only the first entry whose binder matches.
     */
    private synchronized void removeListener(List<IMtkEpoStatusListener> list,
                                IMtkEpoStatusListener l) {
        int i = 0;

        for (i = 0; i < list.size(); i++) {
            if (list.get(i).asBinder().equals(l.asBinder())) {
                list.remove(i);
                break;
            }
        }
    }

    private synchronized void dumpListener(List<IMtkEpoStatusListener> list) {
        int i = 0;

        log("===================== size=" + list.size());

        for (i = 0; i < list.size(); i++) {
            log("i=" + i + " data=" + list.get(i).asBinder());
        }
    }

    /**
     * Callbacks run while this instance's lock is held. A listener that throws RemoteException is
     * removed through the reentrant removeListener, and i is moved back so the entry that shifts
     * into its place is not skipped.
     */
    private synchronized void sendDataToAllListener(List<IMtkEpoStatusListener> list, final int data) {
        int i = 0;

        for (i = 0; i < list.size(); i++) {
            try {
                list.get(i).onStatusChanged(data);
            } catch (RemoteException e) {
                removeListener(list, list.get(i));
                i--;
                loge("WARNING: RemoteException e=" + e + " len=" + list.size());
            }
        }
    }

    public void addStatusListener(IMtkEpoStatusListener l) {
        addListener(mListenerList, l);
        log("[addStatusListener] len=" + mListenerList.size());
    }

    public void removeStatusListener(IMtkEpoStatusListener l) {
        removeListener(mListenerList, l);
        log("[removeStatusListener] len=" + mListenerList.size());
    }

    public boolean getAutoDownloadStatus() {
        return mAutoUpdate;
    }

    /**
     * The reflected getFileTime is expected to fill the three-element array in place; null is
     * returned when the call does not return 0.
     */
    public MtkEpoFileInfo getEpoFileInfo() {
        LocationManager locationManager;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        long[] info = {0, 0, 0};
        MtkEpoFileInfo obj = null;

        if (callVendorMethod(locationManager, "getFileTime", info) != 0) {
            obj = null;
            log("ERR: getFileTime failure");
        } else {
            obj = new MtkEpoFileInfo();
            obj.startTime = info[0];
            obj.downloadTime = info[1];
            obj.expireTime = info[2];
        }

        return obj;
    }

    /**
     * Returns checkBeforeDownload's code (0 to 3) to the caller.
     */
    public int startDownload() {
        log("[startDownload]");
        return checkBeforeDownload();
    }

    /**
     * Only sets the flag: a transfer in progress runs to its end or timeout, and the run stops at
     * the next check in epoDownload.
     */
    public void stopDownload() {
        log("[stopDownload]");
        mManualStop = true;
    }

    /**
     * Unlike the XML path, no one-day floor is applied here. With auto update on, the alarm is
     * re-armed from now even while EPO is disabled.
     */
    public void setUpdatePeriod(long interval) {
        log("[setUpdatePeriod] interval=" + interval);
        mUpdatePeriod = interval;

        if (mAutoUpdate) {
            startTimer();
        }
    }

    public long getUpdatePeriod() {
        return mUpdatePeriod;
    }

    public void setTimeout(int timeout) {
        log("[setTimeout] timeout=" + timeout);
        mTimeout = timeout;
    }

    public void setRetryTimes(int times) {
        log("[setRetryTimes] times=" + times);
        mRetryTimes = times;
    }

    /**
     * Requires LOCATION_HARDWARE from the caller; enforceCallingOrSelfPermission throws
     * SecurityException otherwise, before any field changes.
     */
    public void setProfile(String addr, int port, String userName, String password) {
        mContext.enforceCallingOrSelfPermission(Manifest.permission.LOCATION_HARDWARE, "setProfile");
        log("[setProfile] addr=" + addr + " port=" + port + " userName=" + userName);

        mProfileAddr = addr;
        mProfilePort = port;
        mProfileUserName = userName;
        mProfilePassword = password;
    }

    /**
     * Always returns 0, whatever the command.
     */
    public int extraCommand(String command, Bundle extra) {
        log("[extraCommand] cmd=" + command);

        if (command.equals("USING_XML")) {

            MtkEpoXmlLoader epoXmlLoader = new MtkEpoXmlLoader();

            epoXmlLoader.updateEpoProfile("/etc/epo_conf.xml");

            log("" + epoXmlLoader);

            if (epoXmlLoader.getEpoEnable()) {
                enable();
            }

            if (epoXmlLoader.getAutoEnable()) {
                enableAutoDownload(true);
            }

            // The period is read after enable and enableAutoDownload, so an alarm armed during
            // those calls still uses the previous period.
            mUpdatePeriod = epoXmlLoader.getUpdatePeriod() * 60 * 1000;

            if (mUpdatePeriod < 3600 * 24 * 1000) {
                mUpdatePeriod = 3600 * 24 * 1000;
                log("[setUpdatePeriod] interval=" + mUpdatePeriod);
            }
        } else if (command.equals("RESET_COVERAGE_DATA")) {
        } else if (command.equals("DUMP_COVERAGE_DATA")) {
        } else if (command.equals("EXTRA")) {
            // For "EXTRA" the bundle must be non-null; type 0 runs the internal helpers in turn on
            // the calling thread, including a full epoDownload.
            int type = extra.getInt("TYPE", 0);

            switch (type) {

                case 0:
                    updateEpoFile2Mnl();
                    update2Mmi(300);
                    isGpsAvailable();
                    isEPOFileValid();
                    calculateHashValue();
                    deleteEpoFile();
                    dumpListener(mListenerList);
                    getHashValue();
                    epoDownload();
                    fileExist("123");
                    sendMessageToStartDownload();
                    epoTest1();
                    epoTest2();
                    break;

                default:
                    break;
                }
            }

        return 0;
    }

    /**
     * Only with auto update on does enabling go on to download or arm the alarm.
     */
    public void enable() {
        log("[enable]");
        mEpoEnable = true;
        if (mAutoUpdate) {
            checkBeforeStartTimer();
        }
        sendStatusUpdate();
    }

    /**
     * Setting mManualStop makes a running download stop at its next check.
     */
    public void disable() {
        log("[disable]");
        mEpoEnable = false;
        mManualStop = true;
        stopTimer();
        sendStatusUpdate();
    }

    public boolean getStatus() {
        return mEpoEnable;
    }

    /**
     * Returns 204 while a stop is pending and the last reported value is not 300; for example, a
     * stop after 50 was reported gives 204 until the run ends with 300.
     */
    public int getProgress() {
        log("[getProgress] mManualStop=" + mManualStop + " mCurrentProgress=" + mCurrentProgress);

        return ((mManualStop && mCurrentProgress != 300) ? 204 : mCurrentProgress);
    }

    /**
     * Event numbers go out as the "event" extra of a broadcast; nothing here waits for a reply.
     */
    private void sendEpoEventToAgps(int event) {
        Intent epoEvent = new Intent("com.mediatek.agps.EPO_EVENT");
        epoEvent.putExtra("event", event);
        mContext.sendBroadcast(epoEvent);
    }

    public void epoTest1() {
        int data1 = 0;
        int data2 = 0;
    }

    public void epoTest2() {
        int data6 = 0;
        int data7 = 0;
    }
}
