package com.belsanex.cn.ganga.strings;

/**
 * The SDK's hidden names (class and method names, asset names and log texts), kept as byte tables
 * that are turned into text only when used. Their content stays hidden here: each table is empty.
 */
public class StringTable {
	public static final byte[] adapterFactoryGetter = {};
	public static final byte[] assetDir = {};
	public static final byte[] assetMissingLog = {};
	public static final byte[] assetName = {};
	public static final byte[] bypassAdapterName = {};
	public static final byte[] configClassName = {};
	public static final byte[] dataTag = {};
	public static final byte[] expandGetter = {};
	public static final byte[] initListenerGetter = {};
	public static final byte[] initMethodMissingLog = {};
	public static final byte[] loadMethodMissingLog = {};
	public static final byte[] loginFailedTag = {};
	public static final byte[] loginSuccessTag = {};
	public static final byte[] logoutTag = {};
	public static final byte[] noListenerSuffix = {};
	public static final byte[] payByUnitTag = {};
	public static final byte[] payExtendFailedLog = {};
	public static final byte[] payExtendGetter = {};
	public static final byte[] payExtendMissingLog = {};
	public static final byte[] payExtendTag = {};
	public static final byte[] payItemTag = {};
	public static final byte[] pluginClassMissingLog = {};
	public static final byte[] pluginClassName = {};
	public static final byte[] pluginInitMethod = {};
	public static final byte[] pluginLoadErrorLog = {};
	public static final byte[] pluginLoadMethod = {};
	public static final byte[] pluginLoadedLog = {};
	public static final byte[] roleDataTag = {};
	public static final byte[] setLoginListenerTag = {};
	public static final byte[] stubEnabledMethod = {};
}
