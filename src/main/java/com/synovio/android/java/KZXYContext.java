/*
 * Maps the names the ActionScript side calls to thirteen function objects. The keys start
 * lowercase and don't always match the class name, so "md5" reaches MD5Function and "setting"
 * reaches SettingFunction.
 */
package com.synovio.android.java;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension context: every function of the package, under its class name less "Function".
 */
public class KZXYContext extends FREContext {

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The map is built anew on each call; its keys are the exact, case-sensitive names a
        // caller must pass.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("closeKeyboard", new CloseKeyboardFunction());
        functions.put("getAvailMemory", new GetAvailMemoryFunction());
        functions.put("getOldApkPath", new GetOldApkPathFunction());
        functions.put("getTotalMemory", new GetTotalMemoryFunction());
        functions.put("log", new LogFunction());
        functions.put("md5", new MD5Function());
        functions.put("merge", new MergeFunction());
        functions.put("openApk", new OpenApkFunction());
        functions.put("restart", new RestartFunction());
        functions.put("setCurEditText", new SetCurEditTextFunction());
        functions.put("setting", new SettingFunction());
        functions.put("showKeyboard", new ShowKeyboardFunction());
        functions.put("toast", new ToastFunction());
        return functions;
    }

    @Override
    public void dispose() {
    }
}
