/*
 * Points the plug-in system at the Robolectric application and loads target/plugin.apk through
 * ApkPluginInfo. It then prints the package name, the app_name string, each activity with its
 * exported and launchable flags, each receiver and service, and the activity for the MAIN action.
 * Each component is looked up by the name listed in the parsed package info, so every printed name
 * comes back from ApkPluginInfo's own lookup. The apk must exist, because the package info and its
 * arrays are used without null checks.
 */
package com.veltevio.sdk.plugin;

import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;

import com.veltevio.sdk.plugin.main.dynamic.ApkPluginInfo;
import com.veltevio.sdk.plugin.model.PluginConfig;
import com.veltevio.sdk.plugin.util.ContextHolder;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays the host that starts the plug-in system, reads target/plugin.apk and prints what it found. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void readPluginApk() {
        // Set before ApkPluginInfo is built, matching the order in the tests.
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        ApkPluginInfo info = new ApkPluginInfo(new PluginConfig(new File("target/plugin.apk").getAbsolutePath()));

        String pkg = info.getPackageInfo().packageName;
        Resources res = info.getResources();
        System.out.println("package: " + pkg + ", app_name: "
                + res.getString(res.getIdentifier("app_name", "string", pkg)));
        for (ActivityInfo a : info.getPackageInfo().activities) {
            ActivityInfo registered = info.getActivityByName(a.name);
            System.out.println("activity: " + registered.name + " exported=" + info.isExported(registered)
                    + " launchable=" + info.isLaunchable(registered));
        }
        for (ActivityInfo r : info.getPackageInfo().receivers)
            System.out.println("receiver: " + info.findReceiver(r.name).name);
        for (ServiceInfo s : info.getPackageInfo().services)
            System.out.println("service: " + info.findService(s.name).name);
        ActivityInfo main = info.findActivityByAction("android.intent.action.MAIN");
        // Prints null when no activity filter declares MAIN.
        System.out.println("MAIN action: " + (main == null ? null : main.name));
    }
}
