package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.sdk.dload.BwbxUtil;

public class GameSdk {
    /**
     * Sets the resource download up with the context and starts the background check on Wi-Fi
     * only; the callback gets 0 when the check started, 1 when it can't.
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback callback) {
        int result = 0;
        try {
            BwbxUtil.init(context);
            BwbxUtil.downloadAll(true);
        } catch (Exception e) {
            Log.d("lbplatform GameSdk", "queryUpdate failed:" + e);
            result = 1;
        }
        callback.onUpdateResult(result);
    }
}
