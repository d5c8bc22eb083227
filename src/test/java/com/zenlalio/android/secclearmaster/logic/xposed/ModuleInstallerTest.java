/*
 * Drives ModuleInstaller through its three outcomes: -1 while the Xposed installer package is
 * absent, 1 on the first install once it is present, and 0 when the app's APK is already listed.
 * The framework is faked by installing a package whose data directory is a temporary folder
 * holding conf/modules.list. The installer appends the app's sourceDir to that file and keeps the
 * lines already in it.
 */
package com.zenlalio.android.secclearmaster.logic.xposed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenlalio.android.secclearmaster.manager.XposedManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ModuleInstallerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void installNeedsTheFrameworkAndAsksForARebootOnlyOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ModuleInstaller installer = XposedManagerFactory.getInstance().getModuleInstaller();
        // No framework package is installed yet, so install reports -1.
        assertEquals(-1, installer.install(context));

        File frameworkData = temp.newFolder("xposed");
        PackageInfo framework = new PackageInfo();
        framework.packageName = "de.robv.android.xposed.installer";
        framework.applicationInfo = new ApplicationInfo();
        framework.applicationInfo.packageName = framework.packageName;
        framework.applicationInfo.dataDir = frameworkData.getPath();
        shadowOf(context.getPackageManager()).installPackage(framework);
        File modulesList = new File(frameworkData, "conf/modules.list");
        Files.createDirectories(modulesList.getParentFile().toPath());
        // An existing entry that must survive the append.
        Files.write(modulesList.toPath(), "/data/app/other.module.apk\n".getBytes());

        assertEquals(1, installer.install(context));
        // The second call finds the path already listed and adds no duplicate line, as the file
        // check below shows.
        assertEquals(0, installer.install(context));
        assertEquals("/data/app/other.module.apk\n" + context.getApplicationInfo().sourceDir + "\n",
                new String(Files.readAllBytes(modulesList.toPath())));
    }
}
