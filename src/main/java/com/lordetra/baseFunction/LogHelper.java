/*
 * Thin wrapper over android.util.Log: debugLog writes at info priority only when its level is at
 * least sLogLevel, and debugError always writes at error priority.
 */
package com.lordetra.baseFunction;

import android.util.Log;

public class LogHelper
{
	/**
	 * With the default 0 every call passes; set it to 2 or 3 to keep only printLog output.
	 */
	public static int sLogLevel = 0;
	
	private static LogHelper sLogHelper = null;
	
	public static LogHelper getInstance()
	{
		if(sLogHelper==null)
		{
			sLogHelper = new LogHelper();
		}
		return sLogHelper;
	}
	
	public static void debugLog(String tag, String aMsg, int aLevel)
	{
		if ( aLevel >= sLogLevel )
		{
			Log.i(tag, aMsg);
		}
	}

	public static void debugError(String tag, String aMsg)
	{
		Log.e(tag, aMsg);
	}

	public static void debugLog(String tag, String aMsg)
	{
		debugLog(tag, aMsg, 1);
	}

	/**
	 * Print log at the high log level (3).
	 * 
	 * @param aMsg
	 */
	public static void printLog(String tag, String aMsg)
	{
		debugLog(tag, aMsg, 3);
	}
}
