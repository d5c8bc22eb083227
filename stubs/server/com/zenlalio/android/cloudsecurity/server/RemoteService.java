/*
 * STAND-IN for the cloud-security app's service behind IRemoteService, which lives in another
 * app. It keeps the values it is given per table and key (getAllData answers those of a table
 * and key; its third argument, a file name, is not used here) and registers an SMS receiver
 * once, answering whether this call registered it. Received SMS intents are kept in smsReceived.
 */
package com.zenlalio.android.cloudsecurity.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteService extends IRemoteService.Stub {
    private final Context context;
    private final Map<String, List<String>> values = new HashMap<String, List<String>>();
    private BroadcastReceiver smsReceiver;
    public final List<Intent> smsReceived = new ArrayList<Intent>();

    public RemoteService(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void setMapValue(String keyName, String tableName, String value) {
        String k = tableName + "/" + keyName;
        if (!values.containsKey(k)) {
            values.put(k, new ArrayList<String>());
        }
        values.get(k).add(value);
    }

    @Override
    public synchronized List<String> getAllData(String keyName, String tableName, String file) {
        List<String> data = values.get(tableName + "/" + keyName);
        return data == null ? new ArrayList<String>() : new ArrayList<String>(data);
    }

    @Override
    public synchronized boolean registerSMSReceiver() {
        if (smsReceiver != null) {
            return false;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                smsReceived.add(intent);
            }
        };
        context.registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        return true;
    }
}
