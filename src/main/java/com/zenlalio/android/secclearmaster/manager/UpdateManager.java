/*
 * Lazy singleton around one UpdateLogic that keeps no state.
 */
package com.zenlalio.android.secclearmaster.manager;

import android.content.Context;
import android.os.Handler;

import com.zenlalio.android.secclearmaster.logic.update.UpdateLogic;

/**
 * 升级管理：持有唯一的 UpdateLogic。getUpdateLogic 是 getLogic 的另一个名字；
 * register 为页面做一次检查，结果发给它的 handler。
 */
public class UpdateManager {
    private static UpdateManager instance;
    private final UpdateLogic updateLogic = new UpdateLogic();

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * The context is unused; every caller gets the same UpdateLogic.
     */
    public UpdateLogic getLogic(Context context) {
        return updateLogic;
    }

    public UpdateLogic getUpdateLogic(Context context) {
        return getLogic(context);
    }

    public UpdateManager attach(Context context) {
        return this;
    }

    /**
     * Each call starts a new background request, and nothing records earlier registrations, so
     * repeated calls post repeated results to their handlers.
     */
    public void register(Context context, Handler handler, int what) {
        getLogic(context).checkUpdate(context, handler, what);
    }
}
