/*
 * Loads the update plugin of type 9 and runs its update query during init. Later queries do
 * nothing, and support checks return false, while no plugin is loaded.
 */
package com.u8.sdk.plugin;

import com.u8.sdk.IUpdata;
import com.u8.sdk.PluginFactory;

public class U8Updata {
	private static U8Updata instance = null;
	private IUpdata updataPlugin;

	private U8Updata() {

	}

	public static U8Updata getInstance() {
		if (null == instance) {
			instance = new U8Updata();
		}
		return instance;
	}

	public void init() {
		// 准备更新功能
		updataPlugin = (IUpdata) PluginFactory.getInstance().initPlugin(9);
		if(updataPlugin != null){
			updataPlugin.queryUpdate();
		}
	}

	public boolean isSupport(String methodName) {
		if (updataPlugin == null)
			return false;
		return updataPlugin.isSupportMethod(methodName);
	}

	public void queryUpdate(){
		if(updataPlugin != null){
			updataPlugin.queryUpdate();
		}
	}
}
