/*
 * Asks the system to open the file at args[0] as an APK by starting an ACTION_VIEW intent with the
 * package-archive MIME type; if the path argument cannot be read, the failure is logged and
 * nothing is started.
 */
package com.synovio.android.java;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class OpenApkFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        File file;
        try {
            file = new File(args[0].getAsString());
        } catch (Exception e) {
            Deb.e("openApk", e.toString());
            return null;
        }
        Deb.d("openApk", file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.getActivity().startActivity(intent);
        return null;
    }

}
