/*
 * Runs the home screen of a cleaner app: a storage dial, a RAM dial and shortcuts to the cleaning
 * screens, all kept up to date while the screen is resumed. A one-off worker and a looping task
 * read storage and memory figures into shared fields, then post codes to the main-thread handler,
 * which redraws the dials through refreshUsage. After its first refresh while active, the screen
 * listens for media and package broadcasts to reread storage, and it stops listening in onPause. A
 * static background sync fetches a user ID and push commands from a remote platform. The commands
 * replace the local Cache, DefaultWhite and RiskInfo tables page by page.
 */
package com.zenlalio.android.secclearmaster.ui.activity.cleanaccelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zenlalio.android.secclearmaster.R;
import com.zenlalio.android.secclearmaster.data.dao.cache.CacheDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.DefaultWhiteDao;
import com.zenlalio.android.secclearmaster.data.dao.speed.RiskInfoDao;
import com.zenlalio.android.secclearmaster.bean.cacheclean.CacheBean;
import com.zenlalio.android.secclearmaster.bean.speed.DefaultWhiteBean;
import com.zenlalio.android.secclearmaster.bean.speed.RiskInfoBean;
import com.zenlalio.android.secclearmaster.manager.LogicProvider;
import com.zenlalio.android.secclearmaster.manager.UpdateManager;
import com.zenlalio.android.secclearmaster.preference.Prefs;
import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.util.Cleaner;
import com.zenlalio.android.secclearmaster.util.DbUtils;
import com.zenlalio.android.secclearmaster.impl.cacheclean.CacheCleanLogic;
import com.zenlalio.android.secclearmaster.impl.cacheclean.SystemCacheLogic;
import com.zenlalio.android.secclearmaster.impl.speed.SpeedImprover;
import com.zenlalio.android.secclearmaster.impl.speed.SpeedUpLogic;
import com.zenlalio.android.secclearmaster.impl.storage.SizeFormatter;
import com.zenlalio.android.secclearmaster.impl.storage.StorageVolumeManager;
import com.zenlalio.android.secclearmaster.ui.activity.TitleBarActivity;
import com.zenlalio.android.secclearmaster.ui.activity.cleanfiles.CleanFilesMainActivity;
import com.zenlalio.android.secclearmaster.ui.activity.improve.SpeedImproveActivity;
import com.zenlalio.android.secclearmaster.ui.activity.privacyclean.PrivacyCleanMainActivity;
import com.zenlalio.android.secclearmaster.ui.activity.romanalyst.CleanerAnalystActivity;
import com.zenlalio.android.secclearmaster.ui.view.DiskUsagePieView;
import com.zenlalio.android.secclearmaster.ui.view.DiskUsagePieViewRam;
import com.zenlalio.android.secclearmaster.ui.view.YLSecurityShortcut;
import com.zenlalio.seccenapi.CommonConfig;
import com.zenlalio.seccenapi.SendData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends TitleBarActivity, whose getAnalytics() records each shortcut click before the matching
 * screen is launched.
 */
public class CleanAccelerateMainActivity extends TitleBarActivity {

    /**
     * Shared by every caller of syncPushMessages so that only one sync thread does network work at
     * a time; it is read and set under the class lock and cleared on every exit path.
     */
    static boolean isFetchingMessages = false;

    /**
     * True between onResume and onPause; it keeps RamRefreshTask looping and lets refreshUsage
     * register the broadcast receiver.
     */
    private boolean isActive = false;
    // 当前的RAM刷新任务, 旧的任务见到它已换掉就结束
    private volatile RamRefreshTask ramRefreshTask;
    /**
     * Written by the background threads and read by refreshUsage on the main thread; usedRam is
     * derived as total minus available memory.
     */
    long totalRam;
    long usedRam;
    /**
     * Sizes in the units StorageVolumeManager returns, kept as doubles so the used-percentage
     * division does not truncate before the cast.
     */
    double totalStorage;
    double freeStorage;
    StorageVolumeManager storageStats;
    private DiskUsagePieView romPieView;
    private DiskUsagePieViewRam ramPieView;
    private YLSecurityShortcut ramAccelerateItem;
    private YLSecurityShortcut rubbishCleanItem;
    private YLSecurityShortcut privacyCleanItem;
    private YLSecurityShortcut romAnalystItem;
    private ImageView settingsIcon;
    private ImageView newVersionIcon;
    // 当前是否有新版本显示
    private boolean hasNewVersion = false;
    private Context context;
    /**
     * Non-null only while registered; the null check in both the register and unregister helpers
     * keeps the receiver from being registered twice or unregistered when absent.
     */
    private StorageChangeReceiver storageReceiver;
    /**
     * Static so that a storage load still running from an earlier instance also blocks a new load
     * in onResume.
     */
    private static Boolean isLoadingStorage = false;
    int screenWidth;

    /**
     * Main-thread handler that receives the posted codes: the full storage load redraws both dials
     * with animation, the periodic RAM poll redraws only the RAM dial without animation, and
     * UpdateManager delivers a Boolean for the new-version badge.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    // 更新fillView
                    refreshUsage(0, true);
                    break;
                case 10002:
                    // 更新fillView
                    refreshUsage(2, false);
                    break;
                case 10003:
                    // 更新是否有新版本
                    Boolean newVersion = (Boolean) msg.obj;
                    // A null or false payload leaves the badge unchanged, so once the badge is
                    // shown it stays shown for the life of this screen.
                    if (newVersion != null && newVersion) {
                        // 表明有新版本
                        hasNewVersion = true;
                        newVersionIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called from refreshUsage, so registration happens lazily after the first dial update rather
     * than in onResume.
     */
    private void registerStorageReceiver() {
        if (storageReceiver == null) {
            storageReceiver = new StorageChangeReceiver();
            IntentFilter filter = new IntentFilter();
            // Media actions are paired with the file scheme and package actions with the package
            // scheme; both schemes sit on one filter, so either kind of broadcast reaches the
            // receiver.
            filter.addAction(Intent.ACTION_CREATE_SHORTCUT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_SHARED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addDataScheme("file");

            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");

            registerReceiver(storageReceiver, filter);
        }
    }

    /**
     * Invoked from onPause inside a try block, so a failed unregister does not stop the pause.
     */
    private void unregisterStorageReceiver() {
        if (storageReceiver != null) {
            unregisterReceiver(storageReceiver);
            storageReceiver = null;
        }
    }

    /**
     * Sets up the screen in order: update listener, context, screen width, background sync, views,
     * speed logic, then a cache clean if one is due.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_accelerate_page);

        // 注册更新管理器
        UpdateManager.getInstance().attach(this)
                .register(this, updateHandler, 10003);

        // 初始化资源
        context = this;

        // 获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        // The measured width is stored in screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // 拉取云指令
        syncPushMessages(context);
        // Views must be bound before the handler can draw; refreshUsage also checks the two dials
        // for null to cover messages that arrive early.
        initViews();

        SpeedImprover.init(context);
        
        // Checks whether a cache clean is due and runs cleanAll synchronously on the main thread
        // when it is.
        CacheCleanLogic mCacheCleanLogic = new CacheCleanLogic(context);
        if(mCacheCleanLogic.needsCleaning()){
        	mCacheCleanLogic.cleanAll();
        }

    }

    /**
     * Starts a thread that makes sure a user ID exists, then hands the ID, the request object and
     * the parameter map to handlePushMessages, which reuses both objects for its own requests.
     */
    public static void syncPushMessages(final Context context) {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Checking and setting the flag under the class lock closes the gap in which two
                // threads could both see false and both start a sync.
                synchronized (CleanAccelerateMainActivity.class)
                {
                    // 已有一次同步在进行
                    if (isFetchingMessages)
                        return;
                    isFetchingMessages = true;
                }
                // 初始化数据库
                DbUtils.init(context);
                // Any exception, including a JSON or network failure, reaches the catch below,
                // which clears the flag so a later call can retry.
                try {
                    String userID = Prefs.get(context, "userid");
                    AppLog.d("local userID=" + userID);
                    SendData sendData = new SendData();
                    Map<String, String> mapData = new HashMap<String, String>();
                    // A user ID is requested from the platform only when none is stored in Prefs;
                    // once one is saved, later runs go straight to fetching messages.
                    if (null == userID || userID.isEmpty()) {

                        // 第一步获取平台提供的ID号
                        String url = "http://push.example:8080/seccen/api/getpushmsguserid.do";
                        sendData.setNetAddr(url);
                        mapData.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);
                        String result1 = sendData.SendDataByJson(mapData);
                        AppLog.d("result1=" + result1);
                        // The reply is checked by substring before it is parsed, so an error reply
                        // of any shape takes the else branch instead of throwing.
                        if (result1.contains("\"RESULT\":\"PD0\"")) {
                            JSONObject jsonObj1 = new JSONObject(result1);
                            // An empty ID from the server is not saved, so the next launch asks
                            // again; the empty value is still passed on for this run.
                            userID = jsonObj1.getString("USERID");
                            AppLog.d("net userID=" + userID);
                            // 保存ID号
                            if (null != userID && !userID.isEmpty())
                                Prefs.put(context, "userid", userID);
                        } else {
                            // Clears the flag before the early return; without this, no later sync
                            // could run in this process.
                            isFetchingMessages = false;
                            return;
                        }
                    }

                    // Runs on this same worker thread, so the whole command session stays off the
                    // main thread.
                    handlePushMessages(context, userID, sendData, mapData);
                    isFetchingMessages = false;

                } catch (Exception e) {
                    e.printStackTrace();
                    isFetchingMessages = false;
                }
            }
        }).start();
    }
    
    /**
     * Fetches pending push messages for userID and runs each one, sending every request through
     * the shared sendData and mapData. Each command carries a DO field and, for the three fetch
     * commands, a URL that is paged until a short page arrives, with the local table replaced from
     * the first non-empty page. One try block covers the whole session, so an exception in any
     * message abandons the rest of the messages.
     */
    public static void handlePushMessages(final Context context, String userID, SendData sendData, Map<String, String> mapData)
    {
    	try {
            AppLog.d("get msg");

            // 第二步获取是否有推送消息
            String userIDTemp = userID;
            String url = "http://push.example:8080/seccen/api/getpushmsg.do";
            sendData.setNetAddr(url);
            mapData.clear();
            // The map is cleared first so the TYPE key left by the user-ID request is not sent
            // twice with stale values.
            mapData.put("USERID", userIDTemp);
            mapData.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);

            // 获取当前版本号
            PackageManager pm = context.getPackageManager();
            // The app's versionCode goes to the server as VERSION, so the server can choose its
            // messages by installed version.
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            int versionCode = pinfo.versionCode;
            mapData.put("VERSION", versionCode + "");

            String result2 = sendData.SendDataByJson(mapData);
            AppLog.d("result2=" + result2);
            // Any reply without the success marker skips every command silently; nothing is
            // retried here.
            if (result2.contains("\"RESULT\":\"PS0\"")) {
                // The device ID from TelephonyManager is read once and sent as IMEI with every
                // page request of every command.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                JSONObject jsonObj2 = new JSONObject(result2);
                // COUNT is sent as a string and parsed here; messages are keyed PUSHID0..PUSHIDn-1
                // and MSG0..MSGn-1.
                int countMsg = Integer.parseInt(jsonObj2.getString("COUNT"));
                for (int i = 0; i < countMsg; i++) {
                	// 获取消息ID
                    String pushId = jsonObj2.getString("PUSHID" + Integer.toString(i));
                    
                    // 获取消息数据
                    String msgKey = "MSG" + Integer.toString(i);
                    Object msgObject = jsonObj2.get(msgKey);
                    // Going through toString lets MSGi arrive either as a nested JSON object or as
                    // a string containing JSON.
                    JSONObject jsonObj3 = new JSONObject(msgObject.toString());
                    
                    // 获取消息命令
                    String msgDo = jsonObj3.getString("DO");
                    
                    // 解析并执行消息命令
                    if (msgDo.equals(CommonConfig.CF_DO_UPDATE_SOFT)) {
                    	// The update command is only logged; nothing further runs for it.
                    	AppLog.d("CF_DO_UPDATE_SOFT");
                    } else if (msgDo.equals(CommonConfig.CF_DO_GET_PATH)) {
                    	AppLog.d("CF_DO_GET_PATH");
                        // A URL outside the platform's own prefix makes this message be skipped,
                        // with no report sent for it.
                        String msgURL = jsonObj3.getString("URL");
                        // 只向推送平台自己的地址请求
                        if (!msgURL.startsWith("http://push.example:8080/"))
                            continue;
                        // 获取垃圾路径
                        sendData.setNetAddr(msgURL);
                        // Starting at the page size of 30 makes the first request always go out.
                        // Later pages go out only while the previous page came back full. For
                        // example, pages of 30 and then 12 entries give two successful requests,
                        // NUMBER 0 and 1.
                        int countPath = 30;
                        int numberRequest = 0;
                        while (countPath >= 30) {
                            mapData.clear();
                            mapData.put("USERID", userIDTemp);
                            mapData.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);
                            mapData.put("PUSHID", pushId);
                            // NUMBER is the zero-based page index; it advances only after a
                            // successful page.
                            mapData.put("NUMBER", Integer.toString(numberRequest));
                            mapData.put("DEVICE", Build.MODEL);
                            mapData.put("IMEI", imei);
                            String result3 = sendData.SendDataByJson(mapData);
                            // On success COUNT holds the entries in this page, and these drive
                            // both the inner loop and the outer loop's stop test.
                            if (result3.contains("\"RESULT\":\"CP0\"")) {
                                JSONObject jsonObj4 = new JSONObject(result3);
                                countPath = Integer.parseInt(jsonObj4.getString("COUNT"));
                                CacheBean mCacheBean = new CacheBean();
                                // A new DAO is built per page.
                                CacheDao cacheDao = new CacheDao(context);

                                // 服务器返回了新的缓存路径数据，先清空数据库，再写入。
                                if (countPath > 0 && numberRequest == 0)
                                    cacheDao.dao.updateRaw("delete from Cache");

                                // The queried list is used only for the logged row count.
                                List<CacheBean> infos2 = cacheDao.dao.queryForAll();
                                AppLog.d("CacheBean count=" + infos2.size());

                                // Entries in a page are keyed by their index as a string, "0" to
                                // "COUNT-1", each holding fields under single-letter keys.
                                for (int j = 0; j < countPath; j++) {
                                    Object pathObject = jsonObj4.get(Integer.toString(j));
                                    JSONObject jsonObj5 = new JSONObject(pathObject.toString());
                                    String appRootPath = jsonObj5.getString("A");
                                    String deleteInfo = jsonObj5.getString("B");
                                    String privacyDetail = jsonObj5.getString("C");
                                    String filePath = jsonObj5.getString("D");
                                    String pkgName = jsonObj5.getString("E");
                                    String fileType = jsonObj5.getString("F");
                                    String itemName = jsonObj5.getString("G");
                                    String isPrivacy = jsonObj5.getString("H");
                                    String isSuggestDel = jsonObj5.getString("I");
                                    // Any missing key makes getString throw, which ends the whole
                                    // session in the outer catch with the table possibly half
                                    // rewritten.
                                    String isDeepCache = jsonObj5.getString("J");
                                    String privacyType = jsonObj5.getString("K");

                                    // Android中json对象空值为"null"
                                    if (appRootPath == null || appRootPath.equals("null"))
                                        appRootPath = "";
                                    if (deleteInfo == null || deleteInfo.equals("null"))
                                        deleteInfo = "";
                                    if (privacyDetail == null || privacyDetail.equals("null"))
                                        privacyDetail = "";
                                    if (filePath == null || filePath.equals("null"))
                                        filePath = "";
                                    if (pkgName == null || pkgName.equals("null"))
                                        pkgName = "";
                                    if (fileType == null || fileType.equals("null"))
                                        fileType = "";
                                    if (itemName == null || itemName.equals("null"))
                                        itemName = "";
                                    // The four flag-like fields default to "0" instead of the
                                    // empty string so the "1" comparisons and the integer parse
                                    // below stay valid.
                                    if (isPrivacy == null || isPrivacy.equals("null"))
                                        isPrivacy = "0";
                                    if (isDeepCache == null || isDeepCache.equals("null"))
                                        isDeepCache = "0";
                                    if (isSuggestDel == null || isSuggestDel.equals("null"))
                                        isSuggestDel = "0";
                                    if (privacyType == null || privacyType.equals("null"))
                                        privacyType = "0";
                                    // 路径是存储卡根目录下的相对路径, 带 ".." 的会指到卡外, 不存
                                    if (("/" + appRootPath + "/" + filePath + "/").contains("/../"))
                                        continue;

                                    // One bean instance is reset and written for every entry of
                                    // the page.
                                    mCacheBean.setAppRootPath(appRootPath);
                                    mCacheBean.setDeleteInfo(deleteInfo);
                                    mCacheBean.setPrivacyDetail(privacyDetail);
                                    mCacheBean.setFilePath(filePath);
                                    mCacheBean.setPkgName(pkgName);
                                    mCacheBean.setFileType(fileType);
                                    mCacheBean.setItemName(itemName);
                                    mCacheBean.setPrivacy(isPrivacy.equals("1"));
                                    mCacheBean.setDeepCache(isDeepCache.equals("1"));
                                    mCacheBean.setSuggestDel(isSuggestDel.equals("1"));
                                    // A privacy type that is not numeric throws
                                    // NumberFormatException here, which ends the session in the
                                    // outer catch.
                                    mCacheBean.setPrivacyType(Integer.parseInt(privacyType));

                                    cacheDao.dao.create(mCacheBean);
                                }

                                // Not reached for retried pages, so a resend asks for the same
                                // NUMBER again.
                                numberRequest++;
                            } else if (result3.contains("CP4") || result3.contains("RECVLOSS")) {
                                // 重发
                            } else {
                                // 平台发送异常
                                break;
                            }
                        }
                        // 向平台报告命令执行情况
                        sendData.setNetAddr("http://push.example:8080/seccen/api/setmsgreport.do");
                        // The report reuses mapData from the last page request, so USERID, TYPE,
                        // PUSHID, NUMBER, DEVICE and IMEI are all sent to the report endpoint.
                        String msgReportCache = sendData.SendDataByJson(mapData);
                        AppLog.d("msgReportCache=" + msgReportCache);
                        // A report reply without the success marker is sent once more, and the
                        // second reply is not checked.
                        if (!msgReportCache.contains("MR0")) {
                            // 重发
                            msgReportCache = sendData.SendDataByJson(mapData);
                        }
                    } else if (msgDo.equals(CommonConfig.CF_DO_GET_DEFAULT_WHITE)) {
                    	// Same paging protocol as the cache-path command, but it fills the
                    	// DefaultWhite table from two-field entries.
                    	AppLog.d("CF_DO_GET_DEFAULT_WHITE");
                        String msgURL = jsonObj3.getString("URL");
                        // 只向推送平台自己的地址请求
                        if (!msgURL.startsWith("http://push.example:8080/"))
                            continue;
                        // 获取白名单
                        sendData.setNetAddr(msgURL);
                        // Same stop rule: a page of fewer than 30 entries is taken as the last
                        // one.
                        int countPath = 30;
                        int numberRequest = 0;
                        while (countPath >= 30) {
                            mapData.clear();
                            mapData.put("USERID", userIDTemp);
                            mapData.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);
                            mapData.put("PUSHID", pushId);
                            mapData.put("NUMBER", Integer.toString(numberRequest));
                            mapData.put("DEVICE", Build.MODEL);
                            mapData.put("IMEI", imei);
                            String result3 = sendData.SendDataByJson(mapData);
                            AppLog.d("result4=" + result3);
                            // Only this success marker parses the page; the retry marker or
                            // RECVLOSS resends the same page, and any other reply leaves the loop
                            // and goes on to the report.
                            if (result3.contains("\"RESULT\":\"DW0\"")) {
                                JSONObject jsonObj4 = new JSONObject(result3);
                                countPath = Integer.parseInt(jsonObj4.getString("COUNT"));
                                DefaultWhiteBean mDefaultWhiteBean = new DefaultWhiteBean();
                                DefaultWhiteDao defaultWhiteDao = new DefaultWhiteDao(context);

                                // 服务器返回了新的白名单数据，先清空数据库，再写入。
                                if (countPath > 0 && numberRequest == 0)
                                    defaultWhiteDao.dao.updateRaw("delete from DefaultWhite");

                                List<DefaultWhiteBean> infos2 = defaultWhiteDao.dao.queryForAll();
                                AppLog.d("DefaultWhiteBean count=" + infos2.size());

                                for (int j = 0; j < countPath; j++) {
                                    Object pathObject = jsonObj4.get(Integer.toString(j));
                                    JSONObject jsonObj5 = new JSONObject(pathObject.toString());
                                    String pkgName = jsonObj5.getString("A");
                                    String isRemoved = jsonObj5.getString("B");

                                    // Android中json对象空值为"null"
                                    if (pkgName == null || pkgName.equals("null"))
                                        pkgName = "";
                                    // A missing flag is treated as "0", and any value other than
                                    // "0" marks the package as removed.
                                    if (isRemoved == null || isRemoved.equals("null"))
                                        isRemoved = "0";

                                    mDefaultWhiteBean.setPkgNmae(pkgName);
                                    // The test is inequality to "0", not equality to "1", so a
                                    // value like "2" also counts as removed.
                                    mDefaultWhiteBean.setRemoved(!isRemoved.equals("0"));

                                    defaultWhiteDao.dao.create(mDefaultWhiteBean);
                                }

                                // Advances the page index that is sent as NUMBER in the next
                                // request.
                                numberRequest++;
                            } else if (result3.contains("DW4") || result3.contains("RECVLOSS")) {
                                // 重发
                            } else {
                                // 平台发送异常
                                break;
                            }
                        }
                        // 向平台报告命令执行情况
                        sendData.setNetAddr("http://push.example:8080/seccen/api/setmsgreport.do");
                        // Reports through the same parameter map as the last page request, as the
                        // cache-path command does.
                        String msgReportDefaultWhite = sendData.SendDataByJson(mapData);
                        AppLog.d("msgReportDefaultWhite=" + msgReportDefaultWhite);
                        if (!msgReportDefaultWhite.contains("MR0")) {
                            // 重发
                            msgReportDefaultWhite = sendData.SendDataByJson(mapData);
                        }
                    } else if (msgDo.equals(CommonConfig.CF_DO_GET_RISK_INFO)) {
                    	// Same paging protocol again, filling the RiskInfo table with a detail, a
                    	// package name and an integer grade per entry.
                    	AppLog.d("CF_DO_GET_RISK_INFO");
                        String msgURL = jsonObj3.getString("URL");
                        // 只向推送平台自己的地址请求
                        if (!msgURL.startsWith("http://push.example:8080/"))
                            continue;
                        // 获取风险信息
                        sendData.setNetAddr(msgURL);
                        // Same stop rule and retry handling as the two commands above.
                        int countPath = 30;
                        int numberRequest = 0;
                        while (countPath >= 30) {
                            mapData.clear();
                            mapData.put("USERID", userIDTemp);
                            mapData.put("TYPE", CommonConfig.MSG_TYPE_CLEANER_FILE);
                            mapData.put("PUSHID", pushId);
                            mapData.put("NUMBER", Integer.toString(numberRequest));
                            mapData.put("DEVICE", Build.MODEL);
                            mapData.put("IMEI", imei);
                            String result3 = sendData.SendDataByJson(mapData);
                            AppLog.d("result5=" + result3);
                            // The success marker here is RI0; other replies either resend the same
                            // page or end the loop.
                            if (result3.contains("\"RESULT\":\"RI0\"")) {
                                JSONObject jsonObj5 = new JSONObject(result3);
                                countPath = Integer.parseInt(jsonObj5.getString("COUNT"));
                                RiskInfoBean mRiskInfoBean = new RiskInfoBean();
                                RiskInfoDao riskInfoDao = new RiskInfoDao(context);

                                // 服务器返回了新的风险信息数据，先清空数据库，再写入。
                                if (countPath > 0 && numberRequest == 0)
                                    riskInfoDao.dao.updateRaw("delete from RiskInfo");

                                List<RiskInfoBean> infos2 = riskInfoDao.dao.queryForAll();
                                AppLog.d("RiskInfoBean count=" + infos2.size());

                                for (int j = 0; j < countPath; j++) {
                                    Object pathObject = jsonObj5.get(Integer.toString(j));
                                    JSONObject jsonObj6 = new JSONObject(pathObject.toString());
                                    String detail = jsonObj6.getString("A");
                                    String pkgName = jsonObj6.getString("B");
                                    String grade = jsonObj6.getString("C");

                                    // Android中json对象空值为"null"
                                    if (detail == null || detail.equals("null"))
                                        detail = "";
                                    if (pkgName == null || pkgName.equals("null"))
                                        pkgName = "";
                                    // A missing grade defaults to "0" so the parse below does not
                                    // fail on the "null" text.
                                    if (grade == null || grade.equals("null"))
                                        grade = "0";

                                    mRiskInfoBean.setDetail(detail);
                                    mRiskInfoBean.setPkgNmae(pkgName);
                                    // A grade that is not numeric throws here and ends the session
                                    // in the outer catch.
                                    mRiskInfoBean.setGrade(Integer.parseInt(grade));

                                    riskInfoDao.dao.create(mRiskInfoBean);
                                }

                                // Advances to the next page index for the following request.
                                numberRequest++;
                            } else if (result3.contains("RI4") || result3.contains("RECVLOSS")) {
                                // 重发
                            } else {
                                // 平台发送异常
                                break;
                            }
                        }
                        // 向平台报告命令执行情况
                        sendData.setNetAddr("http://push.example:8080/seccen/api/setmsgreport.do");
                        // The report step is the same: send the last page's parameters, and resend
                        // once if the reply lacks the success marker.
                        String msgReportRiskInfo = sendData.SendDataByJson(mapData);
                        AppLog.d("msgReportRiskInfo=" + msgReportRiskInfo);
                        if (!msgReportRiskInfo.contains("MR0")) {
                            // 重发
                            msgReportRiskInfo = sendData.SendDataByJson(mapData);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // This one catch covers every message, so an error in message i skips messages i+1
            // onward, and nothing is reported for them.
            e.printStackTrace();
            AppLog.d("error = " + e.toString());
        }
    }

    /**
     * Starts a fresh storage load unless one is still running and starts a new RAM poller each
     * time; setting isActive before the poller starts makes its loop condition true from the
     * start.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 上一次加载StorageStats结束后才重新加载
        if (!isLoadingStorage) {
            // The load posts one code to the handler when done, which redraws both dials with
            // animation.
            new StorageLoadThread().start();
        }
        isActive = true;
        // Replacing the field makes any poller from an earlier resume see that it is stale and
        // exit after its current sleep.
        ramRefreshTask = new RamRefreshTask();
        new Thread(ramRefreshTask).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poller loop and the receiver registration in refreshUsage; a poller may still
        // post one more update after this.
        isActive = false;
        // Drops RAM updates already queued but not yet handled, so the dial is not redrawn after
        // the pause.
        updateHandler.removeMessages(10002);
        try {
            unregisterStorageReceiver();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets both dials to zero when the screen is no longer visible.
        romPieView.setPercent(0);
        ramPieView.setPercent(0);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        settingsIcon = (ImageView) findViewById(R.id.iv_settings);
        newVersionIcon = (ImageView) findViewById(R.id.iv_new_version);
        // Hidden until the handler gets a true new-version payload.
        newVersionIcon.setVisibility(View.GONE);
        romPieView = (DiskUsagePieView) findViewById(R.id.rom);
        ramPieView = (DiskUsagePieViewRam) findViewById(R.id.ram);
        ramAccelerateItem = (YLSecurityShortcut) findViewById(R.id.ram_accelerate);
        rubbishCleanItem = (YLSecurityShortcut) findViewById(R.id.rubbish_clean);
        privacyCleanItem = (YLSecurityShortcut) findViewById(R.id.privacy_clean);
        romAnalystItem = (YLSecurityShortcut) findViewById(R.id.rom_analyst);

        // 设置表盘文字大小
        romPieView.setTextSize(80);
        // The storage dial above gets size 80 and the RAM dial gets 40.
        ramPieView.setTextSize(40);

        // Each shortcut is filled the same way: icon, title, summary, the two text colors and a
        // right arrow.
        ramAccelerateItem.getLeftImage().setImageResource(R.drawable.ram_accelerat);
        ramAccelerateItem.getTitleText().setText(
                context.getResources().getString(R.string.ram_accelerate));
        ramAccelerateItem.getAbstractText().setText(
                context.getResources().getString(R.string.ram_accelerate_abs_text));
        ramAccelerateItem.getTitleText().setTextColor(getResources().getColor(R.color.color_list_title));
        ramAccelerateItem.getAbstractText().setTextColor(
                getResources().getColor(R.color.color_list_abstract));
        ramAccelerateItem.getRightImage().setImageResource(R.drawable.right_arrow);

        rubbishCleanItem.getLeftImage().setImageResource(R.drawable.rubbish_clean);
        rubbishCleanItem.getTitleText().setText(
                context.getResources().getString(R.string.rubbish_clean));
        rubbishCleanItem.getAbstractText().setText(
                context.getResources().getString(R.string.rubbish_clean_abs_text));
        rubbishCleanItem.getTitleText().setTextColor(getResources().getColor(R.color.color_list_title));
        rubbishCleanItem.getAbstractText().setTextColor(
                getResources().getColor(R.color.color_list_abstract));
        rubbishCleanItem.getRightImage().setImageResource(R.drawable.right_arrow);

        privacyCleanItem.getLeftImage().setImageResource(R.drawable.privacy_clean);
        privacyCleanItem.getTitleText()
                .setText(context.getResources().getString(R.string.privacy_clean));
        privacyCleanItem.getAbstractText().setText(
                context.getResources().getString(R.string.privacy_clean_abs_text));
        privacyCleanItem.getTitleText().setTextColor(getResources().getColor(R.color.color_list_title));
        privacyCleanItem.getAbstractText().setTextColor(
                getResources().getColor(R.color.color_list_abstract));
        privacyCleanItem.getRightImage().setImageResource(R.drawable.right_arrow);

        romAnalystItem.getLeftImage().setImageResource(R.drawable.cleaner_analyst);
        romAnalystItem.getTitleText().setText(
                context.getResources().getString(R.string.text_rom_analyst));
        romAnalystItem.getAbstractText().setText(
                context.getResources().getString(R.string.text_rom_analyst_abs));
        romAnalystItem.getTitleText().setTextColor(getResources().getColor(R.color.color_list_title));
        romAnalystItem.getAbstractText().setTextColor(
                getResources().getColor(R.color.color_list_abstract));
        romAnalystItem.getRightImage().setImageResource(R.drawable.right_arrow);

        // 为romPieView设置点击监听器
        romPieView.setButtomTvOneText("");
        // The first bottom line starts empty and is filled with "used/total" by refreshUsage once
        // sizes are known.
        romPieView.setButtomTvTwoText(context.getResources().getString(R.string.storage_space));
        // Taps on either dial are recorded as analytics events before the detail screen opens.
        romPieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_storage_circle");
                Intent intent = new Intent();
                intent.setClass(context, StorageSpaceActivity.class);
                startActivity(intent);
            }
        });

        // 为ramPieView设置点击监听器
        ramPieView.setButtomTvOneText("");
        ramPieView.setButtomTvTwoText(context.getResources().getString(R.string.ram));
        // The RAM dial and the RAM shortcut both open SpeedImproveActivity, with different event
        // names.
        ramPieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_ram_circle");
                Intent intent = new Intent();
                intent.setClass(context, SpeedImproveActivity.class);
                startActivity(intent);
            }
        });

        ramAccelerateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_ram_accelerate");
                Intent intent = new Intent();
                intent.setClass(context, SpeedImproveActivity.class);
                startActivity(intent);
            }
        });

        rubbishCleanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_rubbish_clean");
                Intent intent = new Intent();
                intent.setClass(context, CleanFilesMainActivity.class);
                startActivity(intent);
            }
        });

        privacyCleanItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_privacy_clean");
                Intent intent = new Intent();
                intent.setClass(context, PrivacyCleanMainActivity.class);
                startActivity(intent);
            }
        });

        romAnalystItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().recordEvent(context, "homepage_click_big_file_analyst");
                Intent intent = new Intent();
                intent.setClass(context, CleanerAnalystActivity.class);
                startActivity(intent);
            }
        });
        // 点击设置按钮
        settingsIcon.setOnClickListener(new View.OnClickListener() {

            // Passes the current badge state to the settings screen, which can then show the
            // update item.
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(),
                        SettingActivity.class);
                // hasNewVersion becomes true only after UpdateManager has delivered its result, so
                // a tap before that passes false.
                intent.putExtra("hasNewVersion", hasNewVersion);
                startActivity(intent);
            }
        });
    }

    /**
     * One-shot worker that reads storage and memory together and posts them with the code that
     * redraws both dials with animation.
     */
    class StorageLoadThread extends Thread {

        @Override
        public synchronized void run() {
            super.run();
            // The flag is raised inside run, so a resume that comes right after start() may still
            // start a second load.
            isLoadingStorage = true;
            storageStats = new StorageVolumeManager(context);
            totalStorage = storageStats.getTotalSize();
            freeStorage = storageStats.getFreeSize();

            SpeedUpLogic speedLogic = LogicProvider.getInstance(context).getSpeedLogic();
            totalRam = speedLogic.getTotalMemory(true);
            // Used RAM is derived: with a total of 4000 and 1500 available, usedRam is 2500 and
            // the dial shows 62 percent.
            usedRam = totalRam - speedLogic.getAvailableMemory(true);

            // The shared fields are written before the message is sent, so the handler reads this
            // load's values.
            Message.obtain(updateHandler, 10001).sendToTarget();
            isLoadingStorage = false;
        }
    }

    // 刷新RAM后台线程
    class RamRefreshTask implements Runnable {

        /**
         * Polls memory every 3 seconds for as long as the screen is active and this task is still
         * the current one.
         */
        @Override
        public void run() {
            // Both conditions are checked only after each sleep and post, so a stale task makes at
            // most one extra update before it exits.
            while (isActive && ramRefreshTask == this) {
                try {
                    // An interrupt is only logged; the loop carries on to the update.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                    SpeedUpLogic speedLogic = LogicProvider.getInstance(context).getSpeedLogic();
                    totalRam = speedLogic.getTotalMemory(true);
                    usedRam = totalRam - speedLogic.getAvailableMemory(true);

                    // This code leads to refreshUsage(2, false), which updates only the RAM dial
                    // without animation, so the dial does not re-animate every tick.
                    Message.obtain(updateHandler, 10002).sendToTarget();
            }
        }
    }

    // 存储设备状态监听接收器
    class StorageChangeReceiver extends BroadcastReceiver {

        /**
         * Any media or package event rereads storage on the main thread and redraws both dials
         * without animation.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取当前监听到的Action
            String action = intent.getAction();
            // Replaces the activity's context field with the one passed to the receiver; later
            // uses of context, such as the click handlers, use this one.
            CleanAccelerateMainActivity.this.context = context;
            storageStats = new StorageVolumeManager(context);
            totalStorage = storageStats.getTotalSize();
            freeStorage = storageStats.getFreeSize();
            // 更新视图
            AppLog.i("updateView!!!!!!!!!!! onReceive" + action);
            // Mode 0 takes the else branch in refreshUsage and redraws both dials, which also
            // refreshes RAM from its last stored values.
            refreshUsage(0, false);
        }
    }

    /**
     * Redraws one or both dials from the shared fields: mode 2 updates RAM only, and any mode
     * other than 1 or 2 updates both; bShowAnim chooses between setPercent and
     * setPercentWithoutAnimator.
     */
    private void refreshUsage(int updateWitch, boolean bShowAnim) {
        if (romPieView == null || ramPieView == null)
            return;

        // Used storage percent is (total − free) × 100 / total, cast to int: total 64 and free 16
        // give 75.
        if (updateWitch == 1) {
            if (bShowAnim)
                romPieView
                        .setPercent((int) ((totalStorage - freeStorage) * 100 / totalStorage));
            else
                romPieView
                        .setPercentWithoutAnimator((int) ((totalStorage - freeStorage) * 100 / totalStorage));
            romPieView.setButtomTvOneText(SizeFormatter.formatSize(totalStorage
                    - freeStorage)
                    + "/" + SizeFormatter.formatSize(totalStorage));
        } else if (updateWitch == 2) {
            // The RAM percent uses long arithmetic, so it is truncated before the cast: 2500 used
            // of 4000 total gives 62.
            if (bShowAnim)
                ramPieView.setPercent((int) (usedRam * 100 / totalRam));
            else
                ramPieView.setPercentWithoutAnimator((int) (usedRam * 100 / totalRam));
            ramPieView.setButtomTvOneText(SizeFormatter.formatSize(usedRam) + "/"
                    + SizeFormatter.formatSize(totalRam));
        } else {
            // Both the storage and RAM figures are redrawn here with the same formulas as the two
            // single-dial branches.
            if (bShowAnim)
                romPieView
                        .setPercent((int) ((totalStorage - freeStorage) * 100 / totalStorage));
            else
                romPieView
                        .setPercentWithoutAnimator((int) ((totalStorage - freeStorage) * 100 / totalStorage));
            romPieView.setButtomTvOneText(SizeFormatter.formatSize(totalStorage
                    - freeStorage)
                    + "/" + SizeFormatter.formatSize(totalStorage));

            if (bShowAnim)
                ramPieView.setPercent((int) (usedRam * 100 / totalRam));
            else
                ramPieView.setPercentWithoutAnimator((int) (usedRam * 100 / totalRam));
            ramPieView.setButtomTvOneText(SizeFormatter.formatSize(usedRam) + "/"
                    + SizeFormatter.formatSize(totalRam));
        }
        // Registers the receiver only while resumed; a redraw arriving after onPause does not
        // register it again.
        if (isActive)
            registerStorageReceiver();
    }

    /**
     * Releases the speed logic and the static caches held by other classes, then drops view
     * references before calling super.
     */
    @Override
    protected void onDestroy() {

        // getInstance returns the provider's speed logic, and release is called on it here.
        SpeedUpLogic speedLogic = LogicProvider.getInstance(context).getSpeedLogic();
        speedLogic.release();

        // Clearing the shared flag lets the next syncPushMessages call start a new sync, even if a
        // sync thread is still running.
        isFetchingMessages = false;

        // 释放在Cleaner中缓存的数据
        Cleaner.clear();

        // 释放在SystemCacheLogic中缓存的数据
        SystemCacheLogic.clearInstalledAppsCache();

        // 释放在CleanFilesMainActivity中缓存的数据
        CleanFilesMainActivity.releaseInstalledApps();

        // 释放组件
        romPieView = null;
        ramPieView = null;
        ramAccelerateItem = null;
        rubbishCleanItem = null;
        privacyCleanItem = null;
        romAnalystItem = null;
        // Only a hint to the runtime; the nulled references above are what make the views
        // collectable.
        System.gc();

        super.onDestroy();
    }
}
