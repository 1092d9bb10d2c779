/*
 * Combines two reads of the same APK: the archive's package info supplies the ComponentInfo
 * objects, and a pull parser over the raw manifest supplies the intent filters that the package
 * info does not carry. The walk keeps one open component at a time in tag and name. Nested tags
 * fill its IntentFilter, and its end tag pairs filter and info in a ResolveInfo and registers it
 * by kind.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;

import com.veltevio.sdk.plugin.util.LogUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析插件apk的AndroidManifest，把activity、receiver、service及其intent-filter登记到ApkPluginInfo
 */
public class ManifestParser {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public static void parse(Context context, String apkPath, ApkPluginInfo info) throws Exception {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES);
        // The package info is stored even when it is null, so the caller can see that reading
        // failed.
        info.setPackageInfo(packageInfo);
        if (packageInfo == null) {
            LogUtils.error("GPSDK_PLUGIN_ManifestParser", "无法读取apk包信息: " + apkPath);
            return;
        }

        // Reflection adds the APK to a fresh AssetManager; the returned cookie selects that APK's
        // manifest in the next call.
        AssetManager am = AssetManager.class.newInstance();
        int cookie = (Integer) am.getClass().getMethod("addAssetPath", String.class).invoke(am, apkPath);
        XmlResourceParser parser = am.openXmlResourceParser(cookie, "AndroidManifest.xml");
        String tag = null;
        String name = null;
        IntentFilter filter = null;
        // main and launcher describe the current intent-filter, and launchable records whether any
        // filter of the current component had both.
        boolean main = false, launcher = false, launchable = false;
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            String element = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("activity".equals(element) || "receiver".equals(element) || "service".equals(element)) {
                    tag = element;
                    name = parser.getAttributeValue(ANDROID_NS, "name");
                    // A relative name is made absolute: in package com.a, ".Foo" and "Foo" both
                    // become com.a.Foo, while a name with a dot elsewhere is kept as it is.
                    if (name.startsWith(".") || name.indexOf('.') < 0)
                        name = packageInfo.packageName + (name.startsWith(".") ? "" : ".") + name;
                    filter = null;
                    launchable = false;
                } else if (tag == null) {
                    continue;
                } else if ("intent-filter".equals(element)) {
                    // 一个组件的多个intent-filter合并为一个
                    if (filter == null)
                        filter = new IntentFilter();
                    // The flags reset for each filter, so MAIN and LAUNCHER count only when they
                    // sit in the same filter.
                    main = launcher = false;
                } else if ("action".equals(element)) {
                    String action = parser.getAttributeValue(ANDROID_NS, "name");
                    filter.addAction(action);
                    main |= Intent.ACTION_MAIN.equals(action);
                } else if ("category".equals(element)) {
                    String category = parser.getAttributeValue(ANDROID_NS, "name");
                    filter.addCategory(category);
                    launcher |= Intent.CATEGORY_LAUNCHER.equals(category);
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("intent-filter".equals(element)) {
                    // A filter holding both MAIN and LAUNCHER marks the component launchable for
                    // good, because the flag is only ever OR-ed, even if a later filter has
                    // neither.
                    launchable |= main && launcher;
                } else if (element.equals(tag)) {
                    ResolveInfo ri = new ResolveInfo();
                    // filter stays null for a component that declares no intent-filter.
                    ri.filter = filter;
                    if ("service".equals(tag)) {
                        ri.serviceInfo = find(packageInfo.services, name);
                        info.addService(ri);
                    } else if ("receiver".equals(tag)) {
                        ri.activityInfo = find(packageInfo.receivers, name);
                        info.addReceiver(ri);
                    } else {
                        ri.activityInfo = find(packageInfo.activities, name);
                        // 标志位保存在logo字段中：0x1 exported，0x2 launchable
                        ri.activityInfo.logo = (ri.activityInfo.exported ? 0x1 : 0) | (launchable ? 0x2 : 0);
                        info.registerActivity(ri);
                    }
                    // Clearing tag closes the component, so tags that follow are skipped until the
                    // next component starts.
                    tag = null;
                }
            }
        }
        parser.close();
        LogUtils.info("GPSDK_PLUGIN_ManifestParser", "AndroidManifest检索完成: " + apkPath);
    }

    /**
     * Linear search by fully qualified name; returns null when the array is null or nothing
     * matches.
     */
    private static <T extends ComponentInfo> T find(T[] infos, String name) {
        if (infos != null)
            for (T info : infos)
                if (info.name.equals(name))
                    return info;
        return null;
    }
}
