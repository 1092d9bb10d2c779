package com.belsanex.cn.ganga.base;

import android.content.Context;

import java.util.Map;

/**
 * The channel's extra commands, each named by cmd.
 */
public interface IExpand {

	String expand(Context context, String cmd, Map params);
}
