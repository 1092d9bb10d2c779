/*
 * Checks ApkPluginInfo against target/plugin.apk. Loading stores the apk path in shared
 * preferences and yields the plug-in's package info, resources and a theme. Components are found
 * by class name and by intent-filter action. Exported and launchable come from flags that the test
 * sees in ActivityInfo.logo. A path with no apk gives null package info. ContextHolder is set to
 * the Robolectric application before each test and before any ApkPluginInfo is built.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.util.TypedValue;

import com.veltevio.sdk.plugin.model.PluginConfig;
import com.veltevio.sdk.plugin.util.ContextHolder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkPluginInfoTest {

    private static final String APK = new File("target/plugin.apk").getAbsolutePath();
    /**
     * Ends with a dot so that PKG + "ShareActivity" is a full class name.
     */
    private static final String PKG = "com.veltevio.demo.";

    @Before
    public void startPluginSystem() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loadsThePluginApk() throws Exception {
        ApkPluginInfo info = new ApkPluginInfo(new PluginConfig(APK));

        // Loading records the absolute path under gp_sdk_plugin_apk_path in the gp_sdk_plugin
        // preferences.
        assertEquals(APK, RuntimeEnvironment.getApplication()
                .getSharedPreferences("gp_sdk_plugin", Context.MODE_PRIVATE)
                .getString("gp_sdk_plugin_apk_path", null));
        Resources res = info.getResources();
        // getIdentifier takes the package without PKG's trailing dot.
        assertEquals("插件示例", res.getString(res.getIdentifier("app_name", "string", "com.veltevio.demo")));
        // The theme field is private and is read by reflection; resolving windowBackground shows
        // it was built from the plug-in's resources.
        Field theme = ApkPluginInfo.class.getDeclaredField("theme");
        theme.setAccessible(true);
        assertTrue(((Resources.Theme) theme.get(info)).resolveAttribute(android.R.attr.windowBackground, new TypedValue(), true));
        assertEquals("com.veltevio.demo", info.getPackageInfo().packageName);
    }

    @Test
    public void findsComponentsByNameAndAction() {
        ApkPluginInfo info = new ApkPluginInfo(new PluginConfig(APK));

        assertEquals(PKG + "ShareActivity", info.findActivity(PKG + "ShareActivity").name);
        assertEquals(PKG + "PushReceiver", info.findReceiver(PKG + "PushReceiver").name);
        assertEquals(PKG + "SyncService", info.findService(PKG + "SyncService").name);
        assertNull(info.findActivity(PKG + "Unknown"));
        assertNull(info.findReceiver(PKG + "Unknown"));
        assertNull(info.findService(PKG + "Unknown"));

        // getActivityByName hands back the very instance findActivity returns, and null for an
        // unknown name.
        assertSame(info.findActivity(PKG + "InnerActivity"), info.getActivityByName(PKG + "InnerActivity"));
        assertNull(info.getActivityByName(PKG + "Unknown"));
        assertEquals(PKG + "ShareActivity", info.findActivityByAction("com.veltevio.demo.SHARE").name);
        assertEquals(PKG + "MainActivity", info.findActivityByAction("android.intent.action.MAIN").name);
        // An action that no activity filter declares gives null.
        assertNull(info.findActivityByAction("com.veltevio.demo.PUSH"));
    }

    @Test
    public void exportedAndLaunchableFromTheManifestFlags() {
        ApkPluginInfo info = new ApkPluginInfo(new PluginConfig(APK));
        ActivityInfo main = info.findActivity(PKG + "MainActivity");
        ActivityInfo share = info.findActivity(PKG + "ShareActivity");
        ActivityInfo inner = info.findActivity(PKG + "InnerActivity");

        // MainActivity is both exported and launchable, while ShareActivity is exported but not
        // launchable.
        assertTrue(info.isExported(main));
        assertTrue(info.isLaunchable(main));
        assertTrue(info.isExported(share));
        assertFalse(info.isLaunchable(share));
        // no filter: neither exported nor launchable, so zero flags, which count as launchable
        assertEquals(0, inner.logo);
        assertFalse(info.isExported(inner));
        assertTrue(info.isLaunchable(inner));
        // Null is treated like zero flags: not exported but launchable.
        assertFalse(info.isExported(null));
        assertTrue(info.isLaunchable(null));
    }

    @Test
    public void aPathThatIsNoApkGivesNoComponents() {
        // A missing file gives null package info and null lookups rather than an exception.
        ApkPluginInfo info = new ApkPluginInfo(new PluginConfig(new File("target/missing.apk").getAbsolutePath()));

        assertNull(info.getPackageInfo());
        assertNull(info.findActivityByAction("android.intent.action.MAIN"));
    }
}
