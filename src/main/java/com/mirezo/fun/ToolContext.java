/*
 * Exposes four native functions to the ActionScript side under the names used as keys. Each
 * getFunctions call builds a new map with new function objects.
 */
package com.mirezo.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ToolContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("ToolNetInfo", new ToolNetInfo());
		functions.put("ToolReboot", new ToolReboot());
		functions.put("ToolUpdateApk", new ToolUpdateApk());
		functions.put("ToolWriteFile", new ToolWriteFile());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
