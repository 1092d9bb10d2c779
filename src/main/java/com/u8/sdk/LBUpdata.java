/*
 * Adapts the update service to the IUpdata interface. It supports only "queryUpdate" and forwards
 * it to the LBUpdataSDK singleton, passing the U8 SDK params at construction.
 */
package com.u8.sdk;

import android.app.Activity;

import com.u8.sdk.utils.Arrays;

public class LBUpdata implements IUpdata {
    private String[] supportedMethods = new String[]{
            "queryUpdate",
    };

    public LBUpdata(Activity activity) {
        LBUpdataSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Lets callers check the method name before invoking it.
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void queryUpdate() {
        LBUpdataSDK.getInstance().queryUpdate();
    }
}
