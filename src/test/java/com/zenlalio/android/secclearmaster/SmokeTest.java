/*
 * Checks that R.string.white_list_setting resolves at runtime to an entry named
 * white_list_setting, so the generated ids and the packaged resources agree.
 */
package com.zenlalio.android.secclearmaster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesKeepRJavaIds() {
        assertEquals("white_list_setting", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(R.string.white_list_setting));
    }
}
