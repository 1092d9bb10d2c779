/*
 * Writes an AIR byte array to a caller-supplied file path and returns true on success. On an error
 * it returns null and dispatches the exception message as a status event with this tag as its
 * level.
 */
package com.mirezo.fun;

import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class ToolWriteFile implements FREFunction {
	private FREContext _context;
	public static final String TAG = "ToolWriteFile";
   
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		_context = context;
	    
		FREObject reObj = null;
		// 参数不少于3个的安全验证
		if (args == null || args.length < 3)
		{
			Log.e(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\u1e69\ufffd\ufffd\ufffd\ufffd");
			_context.dispatchStatusEventAsync("\ufffd\ufffd\ufffd\ufffd\ufffd\u1e69\ufffd\ufffd\ufffd\ufffd", TAG);
			return null;
		}
    	FileOutputStream fos = null;
    	try
    	{	   
            String path = args[0].getAsString();
            // Creates the file at the given path, or truncates it if it exists.
            fos = new FileOutputStream(path);
    		fos.write(getByteArray((FREByteArray) args[1]));
    		fos.close();
    		
    		reObj = FREObject.newObject(true);
    	}
    	catch(Exception ex)
    	{	
    		try { if (fos != null) fos.close(); } catch (Exception closeEx) { }
    		_context.dispatchStatusEventAsync(ex.getMessage(), TAG);
    		reObj = null;
    	}
    	
        // 返回FREOBJ
        return reObj;
	}

	public byte[] getByteArray(FREByteArray byteArray) throws IllegalStateException, FREInvalidObjectException, FREWrongThreadException  {
		// The buffer is valid only between acquire and release, so the bytes are copied out first;
		// getLength sets the size of the copy.
		byteArray.acquire();
		ByteBuffer buffer = byteArray.getBytes();
		byte[] bgrData = new byte[(int) byteArray.getLength()];
		buffer.get(bgrData);
		byteArray.release();
			
		return bgrData;
	}
	
}
