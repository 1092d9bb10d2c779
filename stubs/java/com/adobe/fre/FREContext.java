// Stand-in for the Adobe AIR runtime's native extension API (not served). The runtime owns one
// activity and receives the status events of every context; whoever plays the runtime (an example
// or a test) hands both in through setRuntime.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    /** What the runtime does with a context's status events. */
    public interface StatusEventListener {
        void onStatusEvent(FREContext context, String code, String level);
    }

    private static Activity runtimeActivity;
    private static StatusEventListener statusListener;

    public static void setRuntime(Activity activity, StatusEventListener listener) {
        runtimeActivity = activity;
        statusListener = listener;
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return runtimeActivity;
    }

    /** The id of the app's resource named "type.name", for example "layout.kzxywidget"; 0 when none. */
    public int getResourceId(String name) {
        int dot = name.indexOf('.');
        return runtimeActivity.getResources().getIdentifier(name.substring(dot + 1), name.substring(0, dot),
                runtimeActivity.getPackageName());
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusListener != null) {
            statusListener.onStatusEvent(this, code, level);
        }
    }
}
