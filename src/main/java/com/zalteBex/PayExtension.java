package com.zalteBex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UToken;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Updata;

public class PayExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	/**
	 * Starts U8SDK on the AIR activity and its pay and update managers; each U8SDK result goes to
	 * AIR as a status event, the code as its code and the message as its level.
	 */
	@Override
	public FREContext createContext(String type) {
		final PayContext context = new PayContext();
		U8SDK.getInstance().init(context.getActivity());
		U8SDK.getInstance().setSDKListener(new IU8SDKListener() {

			@Override
			public void onResult(int code, String msg) {
				Deb.d(code + ":" + msg);
				context.dispatchStatusEventAsync(code + "", msg);
			}

			@Override
			public void onLoginResult(UToken authResult) {
			}

			@Override
			public void onLogout() {
			}
		});
		U8Pay.getInstance().init();
		U8Updata.getInstance().init();
		return context;
	}

	@Override
	public void dispose() {
	}
}
