/*
 * Looks up an online configuration value by key through the Umeng MobclickAgent, asking it to
 * refresh its online config before each read.
 */
package com.zenlalio.android.secclearmaster.impl.onlineconfig;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.secclearmaster.config.online.ConfigProvider;

public class OnlineConfigProvider implements ConfigProvider {

    @Override
    public String getConfigParam(Context appContext, String key) {
        MobclickAgent.updateOnlineConfig(appContext);
        return MobclickAgent.getConfigParams(appContext, key);
    }

}
