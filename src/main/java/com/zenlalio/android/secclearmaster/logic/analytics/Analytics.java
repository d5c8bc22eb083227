/*
 * Puts a gate in front of MobclickAgent. Every call checks the enabled flag, which starts false,
 * so nothing is reported until setEnabled(true).
 */
package com.zenlalio.android.secclearmaster.logic.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计：页面的 resume/pause 和点击事件交给 MobclickAgent。
 * onEvent、recordEvent、trackEvent 是同一个事件记录的三个名字。
 */
public class Analytics {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void init(Context context) {
        // If init runs before enabling, the online config update is skipped, and a later
        // setEnabled does not repeat it.
        if (enabled) {
            MobclickAgent.updateOnlineConfig(context);
        }
    }

    public void onResume(Context context) {
        if (enabled) {
            MobclickAgent.onResume(context);
        }
    }

    public void onPause(Context context) {
        if (enabled) {
            MobclickAgent.onPause(context);
        }
    }

    public void onEvent(Context context, String eventId) {
        if (enabled) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    public void recordEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
