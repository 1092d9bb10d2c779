package com.zalteBex;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.zalteBex.fun.PayFunction;

import java.util.HashMap;
import java.util.Map;

public class PayContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("pay", new PayFunction());
		return functions;
	}

	@Override
	public void dispose() {
	}
}
