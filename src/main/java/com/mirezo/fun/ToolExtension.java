/*
 * Creates a ToolContext for any context type and runs ToolConfig.initConfig on it before returning
 * it.
 */
package com.mirezo.fun;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ToolExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String type) {
		ToolContext context = new ToolContext();
		ToolConfig.initConfig(context);
		return context;
	}

	@Override
	public void dispose() {
	}
}
