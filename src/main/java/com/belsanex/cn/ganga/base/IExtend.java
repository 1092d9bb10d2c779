package com.belsanex.cn.ganga.base;

import android.content.Context;

/**
 * The channel's reports of the game's role and its other data.
 */
public interface IExtend {

	void setRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName);

	void setData(Context context, String key, Object value);
}
