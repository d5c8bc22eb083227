/*
 * Checks which running packages queryKillableApps offers, on a device built by
 * KillingActivityManager. stopDevice resets that shadow after each test, so neither its static
 * state nor the app's singletons carry over.
 */
package com.zenlalio.android.secclearmaster.impl.speed;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenlalio.android.secclearmaster.manager.LogicProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class SpeedUpLogicTest {

    @After
    public void stopDevice() {
        KillingActivityManager.reset();
    }

    @Test
    public void whitelistKeepsOwnAppAndUnremovedDefaultWhitePackagesPerPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KillingActivityManager.start(100);
        KillingActivityManager.white("com.keep", false);
        KillingActivityManager.white("com.unkept", true);
        KillingActivityManager.run(IMPORTANCE_SERVICE, 1, context.getPackageName());
        KillingActivityManager.run(IMPORTANCE_CACHED, 1, "com.keep", "com.shared");
        KillingActivityManager.run(IMPORTANCE_CACHED, 1, "com.unkept");
        KillingActivityManager.run(IMPORTANCE_SERVICE, 1, "com.shared");

        // The own package and com.keep, an unremoved default-white package, are left out.
        // com.unkept is offered because its white row is marked removed. com.shared is offered
        // even though it shares a process with com.keep, because the whitelist applies per
        // package.
        LinkedHashMap<String, Boolean> apps = LogicProvider.getInstance(context).getSpeedLogic().queryKillableApps();
        LinkedHashMap<String, Boolean> expected = new LinkedHashMap<String, Boolean>();
        expected.put("com.shared", true);
        expected.put("com.unkept", false);
        assertEquals(expected, apps);
    }
}
