/*
 * Returns the absolute path of the APK this app is installed from, taken from
 * ApplicationInfo.sourceDir, or null when that file is absent or any lookup fails, with failures
 * logged at error level.
 */
package com.synovio.android.java;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class GetOldApkPathFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject asPath = null;
        try {
            PackageInfo packageInfo = context.getActivity().getPackageManager().getPackageInfo(
                context.getActivity().getPackageName(), 0);
            String packageName = packageInfo.packageName;
            ApplicationInfo appInfo = context.getActivity().getPackageManager().getApplicationInfo(packageName, 0);
            File file = new File(appInfo.sourceDir);
            // A sourceDir that does not exist on disk leaves asPath null instead of returning a
            // path to nothing.
            if (file.exists()) {
                asPath = FREObject.newObject(file.getAbsolutePath());
            }
        } catch (Exception e) {
            Deb.e("getOldApkPath", e.toString());
        }
        return asPath;
    }
}
