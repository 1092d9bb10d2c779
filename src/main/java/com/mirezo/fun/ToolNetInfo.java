/*
 * Reports the active network's type to the AIR caller as an object whose networkType property is
 * the platform type name, or "none" when no network is active. Returns null if building the object
 * fails.
 */
package com.mirezo.fun;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ToolNetInfo implements FREFunction{
	private FREContext _context;
	
	@Override
	public FREObject call(FREContext c, FREObject[] args) {
		_context = c;
		try
		{
			FREObject json = FREObject.newObject("Object", null); 
		    ConnectivityManager conn = (ConnectivityManager) _context.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo net = conn.getActiveNetworkInfo();
		    if (net == null)
		    {
		    	json.setProperty("networkType", FREObject.newObject("none"));
		    }
		    else
		    {
		    	json.setProperty("networkType", FREObject.newObject(net.getTypeName()));
		    }
		    return json;
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		    return null;
		}
	}
}
