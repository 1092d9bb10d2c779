/*
 * Holds process-wide configuration for the update and splash flow in static fields, and sends
 * results back to the AIR side as JSON status events. initConfig fills the platform and URL fields
 * from the app's manifest meta-data and the installed version, then reports them with an InitOver
 * event. It must run before isNeedCheckUpdate or isNeedSplash can give meaningful answers. The
 * newVer* fields are filled by ToolUpdateApk from the fetched version file and read by its update
 * decision.
 */
package com.mirezo.fun;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.adobe.fre.FREContext;

import org.json.JSONObject;

public class ToolConfig {
	
	public static String TAG = "ToolConfig";
	/**
	 * 游戏平台名
	 */
	public static String platform = "";
	/**
	 * 平台媒体
	 */
	public static String platformMedia = "";
	public static String resPlat = "";
	/**
	 * 启动页资源
	 */
	public static String splashRes = null;
	/**
	 * 热更链接
	 */
	public static String hotswapUrl = null;
	/**
	 * 版本文件
	 */
	public static String apkVerUrl = null;
	/**
	 * 是否需要启动页
	 */
	public static String isSplash = null;

	public static String verName = "";
	/**
	 * Stays -1 until initConfig runs, and is also -1 when getVerCode cannot find the package.
	 */
	public static int verCode = -1;
	
	public static boolean isNeedUpdate = false;
	public static String newVerName = "";
	public static int newVerCode = -1;
	public static String newVerDownUrl = "";
	/**
	 * Defaults to 0, so until a version file sets it to 1 the update decision skips.
	 */
	public static int newVerSwitch = 0;//是否开启更新
	/**
	 * Defaults to 1. When an update is due, 1 routes to doNewVersionGoto and any other value to
	 * the download dialog.
	 */
	public static int newVerGoto = 1;//是否跳转
	
	/**
	 * File name under the external storage root that the downloaded APK is written to and
	 * installed from.
	 */
	public static String UPDATE_SERVERAPK = "nzsgz.apk";
    public static String CALLBACK_CODE_SUCCESS = "0";

	public long apkSize = 0;
	ProgressDialog pd = null;
	
	/**
	 * Sends {callbackType, code:0} as the status event code with an empty level. A null context
	 * only logs, and any thrown error is logged rather than propagated.
	 */
	static public void callback(FREContext context, String callbackType){
    	try {
    		JSONObject json = new JSONObject();
    		json.put("callbackType", callbackType);
    		json.put("code", 0);
    		Log.d(TAG, "回调消息返回:"+json.toString());
    		if(context != null)
    			context.dispatchStatusEventAsync(json.toString(), "");    		
    		else
    			Log.d(TAG, "dispatchStatusEventAsync canceled: context is null");
    	} catch (Throwable e) {
    		Log.e(TAG, "", e);
    	}
	}
	
	static public void callback(FREContext context, String callbackType, int code){
		try {
			JSONObject json = new JSONObject();
			json.put("callbackType", callbackType);
			json.put("code", code);
			Log.d(TAG, "回调消息返回:"+json.toString());
			if(context != null)
				context.dispatchStatusEventAsync(json.toString(), "");    		
			else
	    		Log.d(TAG, "dispatchStatusEventAsync canceled: context is null");
		} catch (Throwable e) {
			Log.e(TAG, "", e);
		}
	}
	/**
	 * Works like the other overloads but nests a data object, e.g.
	 * {"callbackType":"InitOver","code":0,"data":{...}}.
	 */
	static public void callback(FREContext context, String callbackType, int code, JSONObject data){
    	try {
    		JSONObject json = new JSONObject();
    		json.put("callbackType", callbackType);
    		json.put("code", code);
    		json.put("data",data);
    		Log.d(TAG, "回调消息返回:"+json.toString());
    		if(context != null)
    			context.dispatchStatusEventAsync(json.toString(), "");    		
    		else
	    		Log.d(TAG, "dispatchStatusEventAsync canceled: context is null");
    	} catch (Throwable e) {
    		Log.e(TAG, "", e);
    	}
    }
	
	public static String getPackageName(FREContext context){
        return context.getActivity().getPackageName();
	}
	
	/**
	 * Returns -1 when the package cannot be found, so failure is told apart from a real version
	 * code.
	 */
	public static int getVerCode(FREContext context)
    {
        int versionCode=0;
        try {
        	versionCode = context.getActivity().getPackageManager()
        			.getPackageInfo(context.getActivity().getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {        
        	Log.e(TAG,"版本号获取异常: "+e.getMessage());
        	return -1;
        }
    	return versionCode;
    }
	
	/**
	 * Returns an empty string when the lookup fails.
	 */
	public static String getVerName(FREContext context)
    {
		String versionName="";
        try {
        	versionName = context.getActivity().getPackageManager()
        			.getPackageInfo(context.getActivity().getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {        
        	Log.e(TAG,"版本名称获取异常: "+e.getMessage());
        	return versionName;
        }
    	return versionName;
    }
	
	public static void initConfig(FREContext context){
		try {
			// GET_META_DATA is needed for metaData to be populated. If the manifest has no
			// meta-data at all, metaData is null, the resulting exception is caught below, and no
			// InitOver event is sent.
			ApplicationInfo appInfo = context.getActivity().getPackageManager().getApplicationInfo(context.getActivity().getPackageName(), PackageManager.GET_META_DATA);
			splashRes = appInfo.metaData.getString("HZ_SPLASH");
			apkVerUrl = appInfo.metaData.getString("HZ_APK_URL");
			hotswapUrl = appInfo.metaData.getString("HZ_HOTSWAP_URL");
			resPlat = appInfo.metaData.getString("HZ_RES_PLAT");
			platform = appInfo.metaData.getString("HZ_PLAT");
			platformMedia = appInfo.metaData.getString("HZ_PLAT_MEDIA");
			verCode = getVerCode(context);
			verName = getVerName(context);
			Log.d(TAG,">> init config apkVerUrl: "+apkVerUrl);
			Log.d(TAG,">> init config hotswapUrl: "+hotswapUrl);
			
			// Only these four values are reported to the AIR side; apkVerUrl and splashRes stay on
			// the Java side.
			JSONObject json = new JSONObject();
			json.put("hotswapUrl",hotswapUrl);
			json.put("resPlat",resPlat);
			json.put("platform",platform);
			json.put("platformMedia",platformMedia);
			
			
			callback(context, "InitOver", 0, json);
				
		} catch (Exception e) {
			Log.e(TAG, "getMetaData Error:" + e.toString());
		}
		
	}
	
	static public Boolean isNeedCheckUpdate(){
		Log.d(TAG,">> urlVer can update: "+ (apkVerUrl!=null));
		Log.d(TAG,">> urlVer can update: "+ (apkVerUrl != null ? apkVerUrl.indexOf("http://") : -1));
		if(apkVerUrl != null)
			return true;
		else
			return false;
	}
	/**
	 * Unlike the update check, an empty string counts as no splash.
	 */
	static public Boolean isNeedSplash(){
		if(splashRes!=null && !splashRes.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
}
