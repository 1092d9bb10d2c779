/*
 * Routes a game's SDK calls to a channel adapter that is chosen at run time. A config class, named
 * through StringTable, is loaded with the context's class loader. Its static getters return class
 * names, and those classes are instantiated by reflection and cached in fields. Public UI entry
 * points post task objects to the activity's UI thread, and those tasks reach back through the
 * static package-level helpers to get the activity stub, exiter, charger or user manager. The
 * proxy also serves as the login listener: it keeps the current user in UserSession and forwards
 * each event to the game's listener.
 */
package com.belsanex.cn.ganga.proxy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belsanex.cn.ganga.base.IActivityStub;
import com.belsanex.cn.ganga.base.IAdapterFactory;
import com.belsanex.cn.ganga.base.ICharger;
import com.belsanex.cn.ganga.base.IExiter;
import com.belsanex.cn.ganga.base.IExpand;
import com.belsanex.cn.ganga.base.IInitListener;
import com.belsanex.cn.ganga.base.IPayExtend;
import com.belsanex.cn.ganga.base.IUserManager;
import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.LoginInfo;
import com.belsanex.cn.ganga.base.PayExtendInfo;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.strings.StringTable;
import com.belsanex.cn.ganga.helper.SFOnlineExitListener;
import com.belsanex.cn.ganga.helper.SFOnlineInitListener;
import com.belsanex.cn.ganga.helper.SFOnlineLoginListener;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.helper.SFOnlineUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public final class SdkProxy 
	implements SFOnlineLoginListener
{	
	/**
	 * Single shared proxy, created on the first getInstance call.
	 */
	private static SdkProxy instance = null;
	
	/**
	 * Set to true only inside getAdapterFactory, when the configured factory class name matches
	 * StringTable.bypassAdapterName ignoring case. checkAndLoadPlugin and initPlugin then return
	 * at once. It stays false until the factory lookup has run at least once.
	 */
	private boolean adapterBypass = false;
	/**
	 * Cached after the first successful getAdapterFactory call. It is left null when loading
	 * fails, so a later call retries.
	 */
	private IAdapterFactory adapterFactory;
	/**
	 * Cached by getPayExtend. It stays null when no extension class can be loaded, and that makes
	 * payExtended fall back to payByUnit.
	 */
	private IPayExtend payExtend;
	private IInitListener initListener;
	/**
	 * The game's login listener. onLogout, onLoginSuccess and onLoginFailed forward to it when it
	 * is set, and only log otherwise.
	 */
	private SFOnlineLoginListener listener;
	/**
	 * Loaded on the first expand call that finds a configured class, then reused by later calls.
	 */
	private IExpand expand;
	Handler handler = null;
	
	/**
	 * Being synchronized, concurrent first calls cannot create two proxies.
	 */
	public synchronized static SdkProxy getInstance()
	{
		if (instance == null)
			instance = new SdkProxy();
		
		return instance;
	}
	
	// 供同包的任务类访问私有成员
	static IActivityStub activityStubOf(SdkProxy proxy, Context context)
	{
		return proxy.getActivityStub(context);
	}
	
	/**
	 * Loads the adapter factory on first use and propagates its IllegalStateException when loading
	 * fails.
	 */
	private IActivityStub getActivityStub(Context context)
	{
		return getAdapterFactory(context).activityStub();
	}

	/**
	 * The work runs later inside InitTask on the UI thread, so this can return before
	 * initialization has happened.
	 */
	public final void init(final Activity activity)
	{
		activity.runOnUiThread(new InitTask(this, activity));
	}
	
	/**
	 * Loads the plugin class named in StringTable through the activity's class loader and calls
	 * its static load method with the activity. It then requires the named asset to be present and
	 * ends the process with System.exit(0) when it is absent. Exceptions from the reflection steps
	 * land in the catch and are only logged, so in those cases the method returns normally and
	 * skips the asset check.
	 */
	protected final void checkAndLoadPlugin(Activity activity)
	{
		try
		{
			if(this.adapterBypass)
				return;
			Class c = activity.getClassLoader().loadClass(IUtils.bytesToString(StringTable.pluginClassName));
			if(c!=null)
			{
				Method m = c.getMethod(IUtils.bytesToString(StringTable.pluginLoadMethod), new Class[]{Context.class});
				if(m!=null)
				{
					// The null target makes this a static call, with the activity as the single
					// Context argument.
					m.invoke(null, new Object[]{activity}); 
					Log.w(this.logTag, IUtils.bytesToString(StringTable.pluginLoadedLog));
				}
				else
				{//method == null
					Log.w(this.logTag, IUtils.bytesToString(StringTable.loadMethodMissingLog));
				}
			}
			else
			{//c == null
				Log.w(this.logTag, IUtils.bytesToString(StringTable.pluginClassMissingLog));
				System.exit(0);
			}
			if(!containsAsset(activity))
			{
				Log.w(this.logTag, IUtils.bytesToString(StringTable.assetMissingLog));
				System.exit(0);
			}
		}
		catch(Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.pluginLoadErrorLog)+ " e = " + e.toString());
		}
	}
	
	/**
	 * Lists the configured asset directory and compares each entry with the expected asset name
	 * ignoring case, stopping at the first match. An IOException is logged and gives false, which
	 * leads checkAndLoadPlugin to exit the process.
	 */
	private boolean containsAsset(Activity activity)
	{
		boolean found = false;
		try
		{
			String[] assets = activity.getAssets().list(IUtils.bytesToString(StringTable.assetDir));
			for(int i = 0; i < assets.length; i++)
			{
				if(assets[i].equalsIgnoreCase(IUtils.bytesToString(StringTable.assetName)))
				{
					found = true;
					break;
				}
			}			
		}
		catch(java.io.IOException e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.assetName)+ " e =" + e.toString());
		}
		return found;
	}
		
	/**
	 * Uses the same class lookup as checkAndLoadPlugin, but calls the plugin's init method and
	 * performs no asset check. Reflection errors are logged and swallowed.
	 */
	protected final void initPlugin(Activity activity)
	{
		try
		{
			if(this.adapterBypass)
				return;
			Class c = activity.getClassLoader().loadClass(IUtils.bytesToString(StringTable.pluginClassName));
			if(c!=null)
			{
				Method m = c.getMethod(IUtils.bytesToString(StringTable.pluginInitMethod), new Class[]{Context.class});
				if(m!=null)
					m.invoke(null, new Object[]{activity}); 
				else
					Log.w(this.logTag, IUtils.bytesToString(StringTable.initMethodMissingLog));
			}
			else
			{
				Log.w(this.logTag, IUtils.bytesToString(StringTable.pluginClassMissingLog));
				System.exit(0);
			}
		}
		catch(Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.pluginInitMethod)+ " e =" + e.toString());
		}
	}
	
	/**
	 * Like the other UI entry points below, this only queues a task on the activity's UI thread,
	 * so it may be called from any thread.
	 */
	public final void showFloatButton(final Activity activity)
	{
		activity.runOnUiThread(new ShowFloatButtonTask(this, activity));
	}
	
	public final void hideFloatButton(final Activity activity)
	{
		activity.runOnUiThread(new HideFloatButtonTask(this, activity));
	}
	
	public final void openUserCenter(final Activity activity)
	{
		activity.runOnUiThread(new OpenUserCenterTask(this, activity));
	}

	public final void openForum(final Activity activity)
	{
		activity.runOnUiThread(new OpenForumTask(this, activity));
	}
	
	public final void openCustomerService(final Activity activity)
	{
		activity.runOnUiThread(new OpenCustomerServiceTask(this, activity));
	}	
	
	/**
	 * Package-level access for the task classes. Like the other helpers ending in Of, it loads the
	 * adapter factory on first use.
	 */
	static IExiter exiterOf(SdkProxy proxy, Context context)
	{
		return proxy.getAdapterFactory(context).exiter();
	}
	
	public final void exitGame(final Activity activity, final SFOnlineExitListener listener)
	{
		activity.runOnUiThread(new ExitGameTask(this, activity, listener));
	}
	
	static ICharger chargerOf(SdkProxy proxy, Context context)
	{
		return proxy.getAdapterFactory(context).charger();
	}
	
	/**
	 * Logs the request, bundles the arguments into a PayInfo and runs PayItemTask on the UI
	 * thread. The context is cast to Activity without a check, so it must be an Activity or a
	 * ClassCastException is thrown.
	 */
	public final void payItem(Context context, String itemName, int price, int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payItemTag) + " itemName = " + (itemName == null ? "null" : itemName) + " price = " + price + " count = " + count);
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payItemTag) + " callBackInfo = " + (callBackInfo == null ? "null" : callBackInfo) + " callBackUrl = " + (callBackUrl == null ? "null" : callBackUrl));
		// PayInfo takes callBackUrl before callBackInfo, the reverse of this method's parameter
		// order.
		final PayInfo info = new PayInfo(itemName, price, count, callBackUrl, callBackInfo, listener);
		((Activity)context).runOnUiThread(new PayItemTask(this, context, info));
	}
	
	/**
	 * Follows the same flow as payItem, with the unit name in place of the item name and
	 * PayByUnitTask as the task. payExtended also falls back to this method.
	 */
	public final void payByUnit(Context context, int price, String unitName, int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payByUnitTag) + " price =" + price + " unitName = " + (unitName == null ? "null" : unitName) + " count = " + count);
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payByUnitTag) + " callBackInfo = " + (callBackInfo == null ? "null" : callBackInfo) + " callBackUrl = " + (callBackUrl == null ? "null" : callBackUrl));
		final PayInfo info = new PayInfo(unitName, price, count, callBackUrl, callBackInfo, listener);
		((Activity)context).runOnUiThread(new PayByUnitTask(this, context, info));
	}
	
	/**
	 * Loads the adapter factory once and caches it. Its class name comes from a static getter on
	 * the config class. On any failure it throws with the cause and nothing is cached, so the next
	 * call tries again.
	 */
	private IAdapterFactory getAdapterFactory(Context context)
	{
		if(this.adapterFactory != null)
			return this.adapterFactory;
		
		try
		{
			Class c = context.getClassLoader().loadClass(IUtils.bytesToString(StringTable.configClassName));
			Method m = c.getMethod(IUtils.bytesToString(StringTable.adapterFactoryGetter), new Class[0]);
			String adapterFactoryClassName = (String)m.invoke(null, new Object[0]);
			// The bypass flag is set before the factory class is loaded, so it stays true even if
			// instantiating that class then fails.
			if(adapterFactoryClassName.equalsIgnoreCase(IUtils.bytesToString(StringTable.bypassAdapterName)))
				this.adapterBypass = true;
			c = context.getClassLoader().loadClass(adapterFactoryClassName);
			this.adapterFactory = (IAdapterFactory)c.newInstance();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Wrapping the failure in an unchecked exception lets callers such as submitRoleData
			// propagate it without declaring it.
			throw new IllegalStateException(e);
		}
		return this.adapterFactory;
	}
	
	static IUserManager userManagerOf(SdkProxy proxy, Context context)
	{
		return proxy.getAdapterFactory(context).userManager();
	}
	
	/**
	 * The obj argument is handed to LoginTask unchanged.
	 */
	public final void login(Activity activity, Object obj)
	{
		activity.runOnUiThread(new LoginTask(this, activity, obj));
	}
	
	public final void switchAccount(Activity activity, Object obj)
	{
		activity.runOnUiThread(new SwitchAccountTask(this, activity, obj));
	}
	
	/**
	 * Null is accepted, and login events are then only logged.
	 */
	public final void setLoginListener(SFOnlineLoginListener lis)
	{
		this.listener = lis;
		Log.w(this.logTag, IUtils.bytesToString(StringTable.setLoginListenerTag) + " lis = " + ((lis == null) ? "null" : lis));
	}
	
	/**
	 * Tag used by every Log.w call in this class.
	 */
	String logTag = "sfwarning";
	@Override
	public final void onLogout(Object obj)
	{
		// The session user is cleared before the listener runs, so the listener already sees no
		// current user.
		UserSession.getInstance().user = null;
		
		if(listener != null)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.logoutTag));
			listener.onLogout(obj);
		}
		else
			Log.w(this.logTag, IUtils.bytesToString(StringTable.logoutTag) + IUtils.bytesToString(StringTable.noListenerSuffix));				
	}

	@Override
	public final void onLoginSuccess(SFOnlineUser user, Object obj)
	{
		// The user is stored in the session before the game's listener is notified.
		UserSession.getInstance().user = user;
		
		if(listener != null)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.loginSuccessTag));
			listener.onLoginSuccess(user, obj);
		}
		else
			Log.w(this.logTag, IUtils.bytesToString(StringTable.loginSuccessTag) + IUtils.bytesToString(StringTable.noListenerSuffix));	
		
		// Runs whether or not a listener is set. It sends the product code, channel id and channel
		// user id through a new LoginReporter after the listener returns.
		LoginInfo info = new LoginInfo(user.getProductCode(), user.getChannelId(), user.getChannelUserId());
		LoginReporter reporter = new LoginReporter();
		reporter.report(info);	
	}	
	
	@Override
	public final void onLoginFailed(String msg, Object obj)
	{
		// Clears the session user the same way as onLogout.
		UserSession.getInstance().user = null;
		
		if(listener != null)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.loginFailedTag));
			listener.onLoginFailed(msg, obj);	
		}
		else
			Log.w(this.logTag, IUtils.bytesToString(StringTable.loginFailedTag) + IUtils.bytesToString(StringTable.noListenerSuffix));	
	}
	
	/**
	 * Runs on the caller's thread rather than the UI thread. It loads the adapter factory if
	 * needed and passes the role values to the adapter's extend object unchanged.
	 */
	public final void submitRoleData(Context context, String roleId, String roleName, String roleLevel, String zoneId, String zoneName)
	{
		Log.w(this.logTag, IUtils.bytesToString(StringTable.roleDataTag) + " roleId = " + (roleId == null ? "null" : roleId) + " roleName = " + (roleName == null ? "null" : roleName) + " roleLevel = " + (roleLevel == null ? "null" : roleLevel) + " zoneId = " + (zoneId == null ? "null" : zoneId) + " zoneName = " + (zoneName == null ? "null" : zoneName));
		getAdapterFactory(context).extend().setRoleData(context, roleId, roleName, roleLevel, zoneId, zoneName);
	}
	
	public final void submitData(Context context, String key, Object value)
	{
		Log.w(this.logTag, IUtils.bytesToString(StringTable.dataTag) + " key = " + (key == null ? "null" : key) + " value = " + (value == null ? "null" : value));
		// Same path as submitRoleData, with one key and value pair instead of role fields.
		getAdapterFactory(context).extend().setData(context, key, value);
	}
	
	/**
	 * Calls the stub's no-argument method named in StringTable by reflection, so stubs that lack
	 * it still work. The method returns that call's Boolean result. When the method is missing or
	 * the invocation fails, it logs the error and returns true, treating the stub as enabled.
	 */
	public final boolean isStubEnabled(Activity activity)
	{
		IActivityStub stub = getActivityStub(activity);
		Class c = stub.getClass();
		try
		{
			Method m = c.getMethod(IUtils.bytesToString(StringTable.stubEnabledMethod), new Class[0]);
			Boolean r = (Boolean)m.invoke(stub, new Object[0]);
			Log.w(this.logTag, IUtils.bytesToString(StringTable.stubEnabledMethod) + " r = " + r);
			return r.booleanValue();
		}
		catch (IllegalAccessException e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.stubEnabledMethod) + " e = " + e.toString());
		}
		catch (IllegalArgumentException e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.stubEnabledMethod) + " e = " + e.toString());
		}
		catch (InvocationTargetException e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.stubEnabledMethod) + " e = " + e.toString());
		}
		catch (NoSuchMethodException e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.stubEnabledMethod) + " e = " + e.toString());
		}
		return true;
	}
	
	/**
	 * When no IPayExtend class can be loaded, this delegates to payByUnit and drops itemCode and
	 * remain. Otherwise it wraps every value in a PayExtendInfo and runs PayExtendedTask on the UI
	 * thread.
	 */
	public final void payExtended(Context context, int price, String unitName, String itemCode, String remain, int count, String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener)
	{
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payExtendTag) + " price =" + price + " unitName = " + (unitName == null ? "null" : unitName) + " itemCode = " + (itemCode == null ? "null" : itemCode) + " remain = " + (remain == null ? "null" : remain) + " count = " + count);
		Log.w(this.logTag, IUtils.bytesToString(StringTable.payExtendTag) + " callBackInfo = " + (callBackInfo == null ? "null" : callBackInfo) + " callBackUrl = " + (callBackUrl == null ? "null" : callBackUrl));
		// The lookup here also caches the extension instance, so the task reuses it through
		// doPayExtend.
		if(getPayExtend(context) == null)
			payByUnit(context, price, unitName, count, callBackInfo, callBackUrl, listener);
		else
		{
			PayExtendInfo info = new PayExtendInfo(price, unitName, itemCode, remain, count, callBackUrl, callBackInfo, listener);
			((Activity)context).runOnUiThread(new PayExtendedTask(this, context, info));
		}
	}
	
	/**
	 * Unlike getAdapterFactory, this returns null instead of throwing when the getter or class is
	 * missing. The failure is not cached, so each call tries again.
	 */
	private IPayExtend getPayExtend(Context context)
	{
		if(payExtend != null)
			return payExtend;
		try
		{
			Class c = context.getClassLoader().loadClass(IUtils.bytesToString(StringTable.configClassName));
			Method m = c.getMethod(IUtils.bytesToString(StringTable.payExtendGetter), new Class[0]);
			String payExtendClassName = (String)m.invoke(null, new Object[0]);			
			c = context.getClassLoader().loadClass(payExtendClassName);
			payExtend = (IPayExtend)c.newInstance();
		}
		catch (Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.payExtendMissingLog));		
			return null;
		}
		return payExtend;
	}
	
	protected final void doPayExtend(Context context, PayExtendInfo info)
	{
		try
		{
			// Any exception from the extension, including one caused by getPayExtend returning
			// null, is logged and swallowed here.
			getPayExtend(context).payExtend(context, info);
		}
		catch (Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.payExtendFailedLog));	
		}
	}
	
	public final void initSdk(final Activity activity, final SFOnlineInitListener listener)
	{
		activity.runOnUiThread(new InitSdkTask(this, activity, listener));
	}	
	
	/**
	 * Same load-and-cache pattern as getPayExtend: the result is null on any failure, and the next
	 * call retries.
	 */
	private IInitListener getInitListener(Context context)
	{
		if(initListener != null)
			return initListener;
		try
		{
			Class c = context.getClassLoader().loadClass(IUtils.bytesToString(StringTable.configClassName));
			Method m = c.getMethod(IUtils.bytesToString(StringTable.initListenerGetter), new Class[0]);
			String className = (String)m.invoke(null, new Object[0]);
			c = context.getClassLoader().loadClass(className);
			initListener = (IInitListener)c.newInstance();
		}
		catch (Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.initListenerGetter) + " not found");		
			return null;
		}
		return initListener;
	}
	
	/**
	 * Returns true only when an IInitListener was loaded and its setInitListener call completed.
	 * It returns false when none is configured or that call throws.
	 */
	protected final boolean registerInitListener(Context context, SFOnlineInitListener listener)
	{
		boolean r = false;
		try
		{
			if(getInitListener(context) != null)
			{
				// This second lookup returns the instance cached by the check above.
				getInitListener(context).setInitListener(context, listener);
				r = true;
			}
		}
		catch (Exception e)
		{
			Log.w(this.logTag, IUtils.bytesToString(StringTable.initListenerGetter) + " not support");		
		}
		return r;
	}
	
	/**
	 * Forwards a command and its parameters to the configured IExpand and returns that object's
	 * string result. The method returns null when no expand class is configured or any step
	 * throws. The field then stays null, so loading is retried on the next call.
	 */
	public final String expand(Context context, String cmd, Map params)
	{
		String ret = null;
		if(this.expand != null)
			ret = expand.expand(context, cmd, params);
		else
		{
			try
			{
				Class c = context.getClassLoader().loadClass(IUtils.bytesToString(StringTable.configClassName));
				Method m = c.getMethod(IUtils.bytesToString(StringTable.expandGetter), new Class[0]);
				String expandClassName = (String)m.invoke(null, new Object[0]);
				c = context.getClassLoader().loadClass(expandClassName);
				this.expand = (IExpand)c.newInstance();
				if(this.expand != null)
					ret = expand.expand(context, cmd, params);
			}
			catch (Exception e)
			{
				Log.w(this.logTag, IUtils.bytesToString(StringTable.expandGetter) + " not found");		
			}
		}
		return ret;
	}
}
