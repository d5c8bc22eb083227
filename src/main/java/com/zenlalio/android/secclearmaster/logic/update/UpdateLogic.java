/*
 * Runs a version check on a new thread. When the network is up, it sends the package name and
 * versionCode as a map through SendData and inspects the raw reply text. It always posts exactly
 * one Message to the caller's Handler. No state is kept between calls, so each call starts an
 * independent request.
 */
package com.zenlalio.android.secclearmaster.logic.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.secclearmaster.util.AppLog;
import com.zenlalio.android.secclearmaster.util.AppUtils;
import com.zenlalio.seccenapi.SendData;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新：向推送平台询问最新版本，与本包的 versionCode 比较。
 * 结果发给调用者的 handler：what 为调用者给的值，obj 为 Boolean（是否有新版本），
 * arg1 为 0 表示没有网络或平台没有应答（超时），1 表示平台已应答。
 * check、startUpdate 是 checkUpdate 的另外两个名字。
 */
public class UpdateLogic {
    private static final String VERSION_URL = "http://push.example:8080/seccen/api/getversion.do";

    public void checkUpdate(final Context context, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // These defaults mean no reply and no update; they survive any exception, so the
                // handler always gets a message.
                int netStatus = 0;
                boolean newVersion = false;
                if (AppUtils.isNetworkAvailable(context)) {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        SendData sendData = new SendData();
                        sendData.setNetAddr(VERSION_URL);
                        Map<String, String> mapData = new HashMap<String, String>();
                        mapData.put("TYPE", "update");
                        mapData.put("PKG", info.packageName);
                        mapData.put("VERSION", String.valueOf(info.versionCode));
                        String result = sendData.SendDataByJson(mapData);
                        AppLog.d("update result=" + result);
                        // 平台有应答（UV0 带最新版本，其他结果码表示没有版本可给）；CRC 错误或无法解包算作没有应答
                        if (result.contains("\"RESULT\":")) {
                            netStatus = 1;
                            if (result.contains("\"RESULT\":\"UV0\"")) {
                                // Parsed only on UV0: remote VERSIONCODE 12 against local 10 gives
                                // true, and an equal code gives false. If parsing fails here,
                                // netStatus is already 1 while newVersion stays false.
                                newVersion = new JSONObject(result).getInt("VERSIONCODE") > info.versionCode;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message.obtain(handler, what, netStatus, 0, Boolean.valueOf(newVersion)).sendToTarget();
            }
        }).start();
    }

    public void check(Context context, Handler handler, int what) {
        checkUpdate(context, handler, what);
    }

    public void startUpdate(Context context, Handler handler, int what) {
        checkUpdate(context, handler, what);
    }
}
