/*
 * Reports role events to SFOnlineHelper as a JSON string, after fetching the role's creation time
 * from a server at most once per flag setting. doInBackground runs off the UI thread and does the
 * signed POST only while the shared TimeQuestParams flag is set. It clears that flag, so tasks
 * that share the same params object skip the request afterwards. onPostExecute then builds the
 * role JSON and picks the event name from the data type.
 */
package com.u8.sdk;

import android.os.AsyncTask;

import com.belsanex.cn.ganga.helper.SFOnlineHelper;
import com.u8.sdk.utils.EncryptUtils;
import com.u8.sdk.utils.LogUtils;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android runs an AsyncTask only once, so every report creates a new instance whose mCreateTime
 * starts at 0.
 */
class CreateTimeTask extends AsyncTask<UserExtraData,Void,UserExtraData>{

    private TimeQuestParams params;
    private long mCreateTime;
    /**
     * Seconds since epoch at construction; used as the level-change time unless a level-up event
     * resets it.
     */
    private long mtime = System.currentTimeMillis()/1000;

    public CreateTimeTask(TimeQuestParams params){
        this.params = params;
    }

    /**
     * Signs "userID=<id>&dateTime=<ms>&appID=<id>" with a lowercase MD5, but posts only userID,
     * dateTime and sign.
     */
    private long getCreateTime() {
        String mDateTime = System.currentTimeMillis() + "";
        StringBuilder str = new StringBuilder();
        str.append("userID=").append(U8SDK.getInstance().getUToken().getUserID() + "&")
                .append("dateTime=").append(mDateTime + "&")
                .append("appID=").append(U8SDK.getInstance().getAppID());

        String sign = EncryptUtils.md5(str.toString()).toLowerCase();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userID", U8SDK.getInstance().getUToken().getUserID() + "");
        map.put("dateTime", mDateTime);
        map.put("sign", sign);

        String resultData = U8HttpUtils.httpPost(this.params.getCreateTimeUrl(), map);
        LogUtils.e("resultData:" + resultData);
        long createTime = 0L;
        try {
            JSONObject json = new JSONObject(resultData);
            // The server's "date" is in milliseconds; dividing by 1000 gives seconds, e.g.
            // 1700000000123 becomes 1700000000.
            createTime = Long.parseLong(json.getString("date")) / 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return createTime;
    }

    private void sendDataType(UserExtraData data, String gameinfo) {
        // Only types 1, 2 and 4 are reported; any other type sends nothing.
        switch (data.getDataType()) {
            // 进入服务器上报
            case 1:
                SFOnlineHelper.setData(U8SDK.getInstance().getContext(),
                        "enterServer",
                        gameinfo);
                break;
            // 创建角色上报
            case 2:
                SFOnlineHelper.setData(U8SDK.getInstance().getContext(),
                        "createrole",
                        gameinfo);
                break;
            // 角色升级时上报
            case 4:
                SFOnlineHelper.setData(U8SDK.getInstance().getContext(),
                        "levelup",
                        gameinfo);
                break;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected UserExtraData doInBackground(UserExtraData... args) {
        UserExtraData data = null;
        LogUtils.d("ready to start request");
        // Both branches use args[0]; the flag only decides whether the network fetch happens.
        if (this.params.isGetCreTimeFirst()) {
            mCreateTime = getCreateTime();
            this.params.setGetCreTimeFirst(false);
            data = args[0];
        }else {
            data = args[0];
        }

        return data;
    }

    @Override
    protected void onPostExecute(UserExtraData data) {
        // 角色升级时更新等级变化时间
        if (data.getDataType() == 4) {
            mtime = System.currentTimeMillis() / 1000;
        }

        // An empty or null role name is replaced with a default name before serialising.
        if ("".equals(data.getRoleName()) | data.getRoleName() == null) {
            data.setRoleName("抠脚大汉");
        }

        JSONObject gameinfo = new JSONObject();
        try {
            gameinfo.put("roleId", data.getRoleID());
            gameinfo.put("roleName", data.getRoleName());
            gameinfo.put("roleLevel", data.getRoleLevel());
            gameinfo.put("zoneId", data.getServerID());//当前分组的id
            gameinfo.put("zoneName", data.getServerName());//当前分组的名字
            // A non-positive time (never fetched, or the fetch failed) falls back to the current
            // time in seconds.
            mCreateTime = mCreateTime <= 0 ? System.currentTimeMillis() / 1000 : mCreateTime;
            gameinfo.put("roleCTime", mCreateTime);
            gameinfo.put("roleLevelMTime", mtime);

            LogUtils.e("dataType:" + data.getDataType() + "GameInfos:" + gameinfo.toString());
            sendDataType(data, gameinfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
