/*
 * Lazily creates a singleton that asks GameSdk for an update at most once. The queried flag stays
 * true after the first call, so later calls do nothing. The callback only logs the returned error
 * code.
 */
package com.u8.sdk;

import android.util.Log;

import com.galtenor.kxqp.sdk.GameSdk;
import com.galtenor.kxqp.sdk.IQueryUpdateCallback;

public class LBUpdataSDK {
    private boolean queried = false;
    private static LBUpdataSDK instance = null;

    private LBUpdataSDK() {

    }

    public static LBUpdataSDK getInstance() {
        if(instance == null) {
            instance = new LBUpdataSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams sdkParams) {

    }

    public void queryUpdate() {
        if (!queried) {
            // Set before the SDK call, so a repeated call never issues a second query, even if no
            // result has arrived yet.
            queried = true;
            IQueryUpdateCallback callback = new IQueryUpdateCallback() {
                @Override
                public void onUpdateResult(int errorCode) {
                    Log.d("U8SDK", "onResume result=" + errorCode);
                }
            };
            GameSdk.queryUpdate(U8SDK.getInstance().getContext(), callback);
        }
    }
}
