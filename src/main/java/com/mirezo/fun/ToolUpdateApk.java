/*
 * Decides whether the app needs a newer APK, and if so downloads it and hands it to the system
 * installer. It reports "SkipUpdate" to the AIR side when it does not go ahead. call may fetch a
 * JSON version file on a worker thread, store its fields in ToolConfig and post a message. The
 * handler then applies the same decision that call makes directly when no version URL is
 * configured. Accepting the dialog creates the progress dialog and starts a download thread. That
 * thread reports start, progress, success or failure back through the handler, so all dialog work
 * stays on the handler's thread.
 */
package com.mirezo.fun;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ToolUpdateApk implements FREFunction{

	private String TAG = "ToolUpdateApk";
	private FREContext _context;

	public final int MSG_VER_GET_SUCCESS = 1;
	public final int MSG_VER_GET_FAIL = 2;
	public final int MSG_PROGRESS_UPDATE = 3;
	public final int MSG_DOWNLOAD_START = 4;
	public final int MSG_DOWNLOAD_SUCCESS = 5;
	public final int MSG_DOWNLOAD_FAIL = 6;
	public final int MSG_SKIP = 7;
	public long apkSize = 0;
	
	ProgressDialog pd = null;
	/**
	 * Built with the no-arg constructor, so it is bound to the looper of the thread that
	 * constructs this object. Worker threads reach the dialogs only through sendMsg.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_VER_GET_SUCCESS:
				//拉取新版本成功
				if(pd != null){
					pd.dismiss();
					pd = null;
				}
				Log.d(TAG,">> 版本文件拉取成功，校验是否更新[Switch:"+ToolConfig.newVerSwitch+" NewVerCode: "+ToolConfig.newVerCode+" verCode: " + ToolConfig.verCode+" IsGoto: "+ToolConfig.newVerGoto+"]");
				// An update needs switch == 1 and a higher remote code. E.g. switch 1, verCode 5,
				// newVerCode 6, goto 0 opens the download dialog; the same values with goto 1 end
				// in skip.
				if(ToolConfig.newVerSwitch != 1){
					skip();//不需要更新
				}else{
					if(ToolConfig.newVerCode>ToolConfig.verCode){
						if(ToolConfig.newVerGoto == 1){
							doNewVersionGoto();//跳转
						}else{
							doNewVersionUpdate();//下载更新
						}
					}else{
						skip();//当前是最新版本
					}
				}
				break;
				
			case MSG_VER_GET_FAIL:
				Log.d(TAG,">> 收到消息：版本拉取失败，跳过更新");
				skip();//版本拉取失败，跳过更新
				break;
				
			case MSG_PROGRESS_UPDATE:
				//下载进度更新
				if(apkSize > 0){
					// Gives an integer percent: arg1 4096 of apkSize 8192 gives 409600 / 8192 =
					// 50. The apkSize > 0 check drops updates when the content length is unknown
					// (-1) or zero.
					double count = Math.round(msg.arg1 * 100L / apkSize);
					pd.setProgress(toProgress(count));
				}
				break;
				
			case MSG_DOWNLOAD_START:
				//开始下载
				Log.d(TAG,">> 收到消息：开始下载");
				if(pd != null){
					pd.setMessage("游戏文件大小["+(int)(apkSize/1024)+"Kb]，请耐心等待...");
				}
				break;
				
			case MSG_DOWNLOAD_SUCCESS:
				//下载OK
				Log.d(TAG,">> 收到消息：下载完成");
				// The dialog is left open in a finished state while the installer is launched.
				if(pd != null){
					pd.setTitle("下载完成");
					pd.setMessage("安装完成后请重启游戏");
					pd.setProgress(100);
				}
				install();
				break;
				
			case MSG_DOWNLOAD_FAIL:
				//下载失败
				Log.d(TAG,">> 收到消息：下载失败");
				skip();
				break;
				
			default:
				
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * arg1 carries the running byte count for progress messages and 0 for the others.
	 */
	private void sendMsg(int id, int count){
    	Message msg = handler.obtainMessage();
		msg.what = id;
		msg.arg1 = count;
		handler.sendMessage(msg);
    }
	
    @Override  
    public FREObject call(FREContext context, FREObject[] args) {
    	_context = context;
    	// Clears a dialog left from an earlier run so repeated calls do not stack dialogs.
    	if(pd != null){
			pd.dismiss();
			pd = null;
		}
    	Log.d(TAG,">> 校验APK更新[Switch:"+ToolConfig.newVerSwitch+" NewVerCode: "+ToolConfig.newVerCode+" verCode: " + ToolConfig.verCode+" IsGoto: "+ToolConfig.newVerGoto+"]");
    	// True whenever apkVerUrl is non-null. The fetch runs off the calling thread and call
    	// returns null at once; the outcome arrives later through the handler.
    	if(ToolConfig.isNeedCheckUpdate()){
    		new Thread(){
    			@Override
    			public void run() {
    				try {
    					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(ToolConfig.apkVerUrl));
    					// If any of verName, verCode, downUrl, switch or goto is missing, this
    					// throws. That is treated like a network failure and leads to skip.
    					JSONObject ver = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
    					ToolConfig.newVerName = ver.getString("verName");
    					ToolConfig.newVerCode = ver.getInt("verCode");
    					ToolConfig.newVerDownUrl = ver.getString("downUrl");
    					ToolConfig.newVerSwitch = ver.getInt("switch");
    					ToolConfig.newVerGoto = ver.getInt("goto");
    					sendMsg(MSG_VER_GET_SUCCESS,0);
    				} catch (Exception e) {
    					e.printStackTrace();
    					sendMsg(MSG_VER_GET_FAIL,0);
    				}
    			}
    		}.start();
    		return null;
    	}
    	// With no version URL configured, the decision uses ToolConfig's current values. With the
    	// defaults (switch 0), that means skipping.
    	if(ToolConfig.newVerSwitch != 1){
			skip();//不需要更新
		}else{
			if(ToolConfig.newVerCode>ToolConfig.verCode){
				if(ToolConfig.newVerGoto == 1){
					doNewVersionGoto();//跳转
				}else{
					doNewVersionUpdate();//下载更新
				}
			}else{
				skip();//当前是最新版本
			}
		}
        return null;  
    }  

    /**
     * Only calls skip, so goto == 1 ends the flow with a SkipUpdate event.
     */
    public void doNewVersionGoto(){
    	skip();
    }
    public void doNewVersionUpdate(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("当前版本：").append(ToolConfig.verName)
		.append("\n发现版本：").append(ToolConfig.newVerName)
		.append("\n游戏需要更新运行（建议在WIFI环境下下载）")
		.append("\n如果已经下载，请先重新安装");
    	new AlertDialog.Builder(_context.getActivity())
		.setTitle("更新提示")
		.setMessage(sb.toString())
		.setPositiveButton("更新",
		  new DialogInterface.OnClickListener()
		{  
		   @Override  
		   public void onClick(DialogInterface dialog, int which) 
		   {  
			   // pd must exist before downFile runs, because downFile shows it and its progress
			   // messages update it.
			   pd = new ProgressDialog(_context.getActivity());
			   pd.setTitle("正在请求下载");
			   pd.setMessage("请稍等。。。");
			   pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			   pd.setIndeterminate(false);
			   pd.setCancelable(false);
			   pd.setProgress(0);
			   pd.setMax(100);
			   pd.incrementProgressBy(1);
			    
			   downFile(ToolConfig.newVerDownUrl);
		   }  
		}).create().show();
    }
    
    /**
     * Must be called after pd is created. The download runs on a new thread and is saved under the
     * fixed name in the external storage root.
     */
    public void downFile(final String url) {
		Log.d(TAG,">> 开始下载新版本APK："+url);
	    //注意新建一个线程下载  
		pd.show();
        new Thread(){  
            @Override
            public void run() {  
                HttpClient client = new DefaultHttpClient();  
                HttpGet get = new HttpGet(url);  
                HttpResponse response;  
                InputStream is = null;  
                FileOutputStream fileOutputStream = null;  
                try {  
                    response = client.execute(get);  
                    // Any status other than 200 ends the download with a failure message and no
                    // file written.
                    if (response.getStatusLine().getStatusCode() != 200) {  
                        sendMsg(MSG_DOWNLOAD_FAIL,0);
                        return;
                    }  
                    HttpEntity entity = response.getEntity();  
                    // getContentLength returns -1 when the server sends no length, which turns off
                    // percentage updates.
                    apkSize = entity.getContentLength();
                    
                    is = entity.getContent();  
                    if (is != null) {  
                    	Log.d(TAG,">> 读取下载输出流");
                        fileOutputStream = new FileOutputStream(new File(  
                                Environment.getExternalStorageDirectory(), ToolConfig.UPDATE_SERVERAPK  
                                ));  
                        byte[] buf = new byte[8192];  
                        int ch = -1;
                        int count = 0;  
                        sendMsg(MSG_DOWNLOAD_START,0);
                        while ((ch = is.read(buf)) != -1) {  
                            fileOutputStream.write(buf, 0, ch);  
                            count += ch;  
                            // Sends one progress message per read chunk of up to 8192 bytes, with
                            // the running total in arg1.
                            sendMsg(MSG_PROGRESS_UPDATE, count);
                        }  
                        Log.d(TAG,">> 读取下载输出流完成[count:"+count+"]");
                    }  
                    fileOutputStream.flush();  
                    if (fileOutputStream != null) {  
                        fileOutputStream.close();  
                        is.close();  
                    }  
                    sendMsg(MSG_DOWNLOAD_SUCCESS,0);
                } catch (Exception e) {  
                    e.printStackTrace();  
                    try {  
                        if (fileOutputStream != null) fileOutputStream.close();  
                        if (is != null) is.close();  
                    } catch (Exception ignored) {  
                    }  
                    // The streams are closed best-effort, and the failure message makes the
                    // handler call skip.
                    sendMsg(MSG_DOWNLOAD_FAIL,0);
                }  
            }  
        }.start();  
	}
    
    /**
     * Truncates to int. A negative value becomes 100 minus its magnitude (e.g. -20 becomes 80);
     * non-negative values pass through.
     */
    public int toProgress(double count){
    	int cnt = (int) count;
    	if(cnt<0){
    		cnt = 100 - Math.abs(cnt);
    	}
    	return cnt;
    }
    
    public void install(){
    	// Opens the saved file with the package-archive MIME type so the system installer handles
    	// it; the user completes the installation.
    	Intent intent = new Intent(Intent.ACTION_VIEW);  
        intent.setDataAndType(Uri.fromFile(new File(Environment  
                .getExternalStorageDirectory(), ToolConfig.UPDATE_SERVERAPK)),  
                "application/vnd.android.package-archive");
        _context.getActivity().startActivity(intent);
    }
    
    /**
     * Dismisses any progress dialog and reports SkipUpdate with code 0. This is the end point for
     * the no-update, fetch-failure and download-failure paths.
     */
    public void skip(){
    	Log.d(TAG,">> 跳过版本更新");
    	if(pd != null){
    		pd.dismiss();
    		pd = null;
    	}
        ToolConfig.callback(_context, "SkipUpdate");
    }
}
