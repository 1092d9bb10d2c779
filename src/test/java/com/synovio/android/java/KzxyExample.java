/*
 * Drives an AIR native extension from a Robolectric test. An AppEntry activity becomes the
 * FREContext runtime, with a listener that prints each status event. The extension class is loaded
 * by name, and its context's function map is kept in a static field. Every later step goes through
 * call, which looks a name up in that map, so the map must be filled first. The run feeds a
 * temporary file holding "abc" to md5 and merge, turns a setting on around log and merge, then
 * drains the main looper before disposing the context and the extension.
 */
package com.synovio.android.java;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.bratero.nzsgz.AppEntry;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Plays the AIR runtime: loads the KZXY extension, calls a few functions, prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class KzxyExample {

    /**
     * Filled once in run; call reads it, so it is null until run has fetched the functions.
     */
    private static Map<String, FREFunction> functions;

    @Test
    public void run() throws Exception {
        AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
        FREContext.setRuntime(activity, (ctx, code, level) -> System.out.println("status event " + level + ": " + code));
        // Loaded by class name, so a missing class fails the run with ClassNotFoundException at
        // this line.
        FREExtension extension = (FREExtension) Class.forName("com.synovio.android.java.KZXYExtension").newInstance();
        extension.initialize();
        FREContext context = extension.createContext("");
        functions = context.getFunctions();
        System.out.println("functions: " + new TreeSet<String>(functions.keySet()));

        System.out.println("getAvailMemory: " + call(context, "getAvailMemory").getAsDouble() + " KB");
        System.out.println("getOldApkPath: " + call(context, "getOldApkPath").getAsString());
        File data = File.createTempFile("kzxy", ".dat");
        Files.write(data.toPath(), "abc".getBytes("UTF-8"));
        System.out.println("md5: " + call(context, "md5", FREObject.newObject(data.getPath())).getAsString());

        call(context, "setting", FREObject.newObject("Deb.isSendEventE"), FREObject.newObject(true));
        call(context, "log", FREObject.newObject("x"), FREObject.newObject("game"));
        call(context, "merge", FREObject.newObject(data.getPath()), FREObject.newObject(data.getPath() + ".new"),
                FREObject.newObject(data.getPath()));
        // Sleeping lets background work started by merge progress, and idling the main looper then
        // runs whatever it posted, before the setting is turned back off and everything is
        // disposed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        call(context, "setting", FREObject.newObject("Deb.isSendEventE"), FREObject.newObject(false));
        data.delete();
        context.dispose();
        extension.dispose();
    }

    private static FREObject call(FREContext context, String name, FREObject... args) {
        // The map lookup returns null for an unknown name, so the call then throws
        // NullPointerException.
        return functions.get(name).call(context, args);
    }
}
