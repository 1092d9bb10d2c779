/*
 * Holds what is needed to run a plugin APK inside the host: an AssetManager pointed at the APK
 * path, Resources and a Theme built on it, and the activities, receivers and services registered
 * from its manifest. The constructor builds these in order and then hands this object to
 * ManifestParser, so the collections must exist before that call. The find methods search the
 * stored PackageInfo by class name and need setPackageInfo to have run first. getActivityByName
 * and findActivityByAction use the map filled by registerActivity.
 */
package com.veltevio.sdk.plugin.main.dynamic;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.veltevio.sdk.plugin.model.PluginConfig;
import com.veltevio.sdk.plugin.util.ContextHolder;
import com.veltevio.sdk.plugin.util.LogUtils;
import com.veltevio.sdk.plugin.util.PreferenceUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本类负责维护被代理的apk的相关注册信息
 * PackageManager、resources等等
 */
public class ApkPluginInfo {

    private AssetManager assetManager;
    private Resources resources;
    private Resources.Theme theme;
    private List receiverInfos;
    private Map activityInfos;
    private List serviceInfos;
    private PackageInfo packageInfo;
    private PluginHelper helper;

    /**
     * Parse failures are only printed, leaving the object with whatever the parser registered
     * before it failed.
     */
    public ApkPluginInfo(PluginConfig configInfo) {
        // 保存apk路径
        PreferenceUtils.putString("gp_sdk_plugin_apk_path", configInfo.getApkPath());

        assetManager = createAssetManager(configInfo.getApkPath());
        resources = createResources(assetManager);
        theme = createTheme(resources);
        receiverInfos = new ArrayList();
        activityInfos = new HashMap(20);
        serviceInfos = new ArrayList();
        helper = new PluginHelper(ContextHolder.getContext());
        try {
            LogUtils.info("GPSDK_PLUGIN_ProxyPluginInfo", "开始检索AndroidManifest");
            ManifestParser.parse(ContextHolder.getContext(), configInfo.getApkPath(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * Creates an empty AssetManager and adds the APK as an asset path by calling addAssetPath
     * through reflection; any failure is logged and yields null.
     */
    private AssetManager createAssetManager(String dexPath) {
        AssetManager am = null;
        try {
            // 实例化AssetManager
            am = AssetManager.class.newInstance();
            // 获取addAssetPath()方法，并向里面传入路径
            Method m = am.getClass().getMethod("addAssetPath", String.class);
            m.invoke(am, dexPath);
        } catch (Exception e) {
            LogUtils.error("GPSDK_PLUGIN_ProxyPluginInfo", "createAssetManager fail " + e.toString());
            e.printStackTrace();
            am = null;
        }
        return am;
    }

    /**
     * The new Resources take the host context's display metrics and configuration, so plugin
     * resources resolve for the current screen and locale.
     */
    private Resources createResources(AssetManager assetManager) {
        Resources superRes = ContextHolder.getContext().getResources();
        return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
    }

    private Resources.Theme createTheme(Resources resources) {
        // Theme_DeviceDefault exists only from API 14, so older devices fall back to Theme;
        // applyStyle with force false leaves attributes already set in the theme unchanged.
        int themeResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? android.R.style.Theme_DeviceDefault
                : android.R.style.Theme;
        Resources.Theme theme = resources.newTheme();
        try {
            theme.applyStyle(themeResId, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theme;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public void registerActivity(ResolveInfo ri) {
        // Keyed by activity class name, so a second registration under the same name replaces the
        // first.
        activityInfos.put(ri.activityInfo.name, ri);
    }

    public void addReceiver(ResolveInfo ri) {
        receiverInfos.add(ri);
    }

    public void addService(ResolveInfo ri) {
        serviceInfos.add(ri);
    }

    /**
     * Linear search over packageInfo.activities by exact class name, returning null when the array
     * is null or nothing matches; findReceiver and findService follow the same pattern on their
     * own arrays.
     */
    public ActivityInfo findActivity(String className) {
        ActivityInfo result = null;

        if (packageInfo.activities == null)
            return result;

        for (ActivityInfo activity : packageInfo.activities) {
            if (activity.name.equals(className)) {
                result = activity;
                break;
            }
        }
        return result;
    }

    public ActivityInfo findReceiver(String className) {
        ActivityInfo result = null;

        if (packageInfo.receivers == null)
            return result;

        for (ActivityInfo receiver : packageInfo.receivers) {
            if (receiver.name.equals(className)) {
                result = receiver;
                break;
            }
        }
        return result;
    }

    public ServiceInfo findService(String className) {
        ServiceInfo result = null;

        if (packageInfo.services == null)
            return result;

        for (ServiceInfo service : packageInfo.services) {
            if (service.name.equals(className)) {
                result = service;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the activity registered under className, but only when the stored PackageInfo lists
     * activities; otherwise it returns null even if one was registered.
     */
    public ActivityInfo getActivityByName(String className) {
        ActivityInfo result = null;

        if (packageInfo.activities == null)
            return result;

        ResolveInfo ri = (ResolveInfo) activityInfos.get(className);
        result = ri == null ? null : ri.activityInfo;
        return result;
    }

    public ActivityInfo findActivityByAction(String action) {
        if (activityInfos == null || activityInfos.isEmpty()) return null;

        // HashMap iteration order is unspecified, so when several registered activities declare
        // the action, which one is returned is not fixed.
        Iterator iterator = activityInfos.values().iterator();
        while (iterator.hasNext()) {
            ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
            if (resolveInfo.filter != null && resolveInfo.filter.hasAction(action)) {
                return resolveInfo.activityInfo;
            }
        }
        return null;
    }

    public PluginHelper getHelper() {
        return helper;
    }

    /**
     * Bit 0x1 of the flags marks an activity as exported; a null activity counts as not exported.
     */
    public boolean isExported(ActivityInfo activityInfo) {
        if (activityInfo == null)
            return false;
        return hasFlag(getFlags(activityInfo), 0x1);
    }

    /**
     * A null activity or a flags value of 0 counts as launchable, otherwise bit 0x2 must be set.
     * For example, flags 3 is exported and launchable, while flags 1 is exported but not
     * launchable.
     */
    public boolean isLaunchable(ActivityInfo activityInfo) {
        if (activityInfo == null)
            return true;
        int flags = getFlags(activityInfo);
        if (flags == 0)
            return true;
        return hasFlag(flags, 2);
    }

    // 标志位保存在logo字段中
    private static synchronized int getFlags(ActivityInfo activityInfo) {
        return activityInfo.logo;
    }

    private static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

}
