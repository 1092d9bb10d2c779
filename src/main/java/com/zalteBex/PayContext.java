/*
 * Lists the six function names the native extension exposes and the FREFunction that serves each
 * one.
 */
package com.zalteBex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalteBex.fun.ExitFunction;
import com.zalteBex.fun.LoginFunction;
import com.zalteBex.fun.LogoutFunction;
import com.zalteBex.fun.PayFunction;
import com.zalteBex.fun.SubmitExtraDataFunction;
import com.zalteBex.fun.SwitchLoginFunction;

import java.util.HashMap;
import java.util.Map;

public class PayContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map and fresh function objects are built on each call; the keys must match the
		// names the ActionScript side calls.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("pay", new PayFunction());
		functions.put("login", new LoginFunction());
		functions.put("switchLogin", new SwitchLoginFunction());
		functions.put("logout", new LogoutFunction());
		functions.put("submitExtraData", new SubmitExtraDataFunction());
		functions.put("exit", new ExitFunction());
		return functions;
	}

	/**
	 * There is nothing to release, since the context keeps no state of its own.
	 */
	@Override
	public void dispose() {
	}
}
