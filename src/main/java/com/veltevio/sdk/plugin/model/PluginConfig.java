/*
 * Holds one APK path, set in the constructor and afterwards only read through getApkPath.
 */
package com.veltevio.sdk.plugin.model;

/**
 * 插件配置：被代理的apk所在路径
 */
public class PluginConfig {

    private String apkPath;

    public PluginConfig(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }
}
