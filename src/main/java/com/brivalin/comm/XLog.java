package com.brivalin.comm;

import android.util.Log;

/**
 * SDK log, written only while debug mode is on.
 */
public class XLog
{
    private static final String TAG = "XoSdk";
    /**
     * Off by default, so nothing is logged until setDebug(true).
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug)
    {
        isDebug = debug;
    }

    public static void v(String msg)
    {
        if (isDebug)
        {
            Log.v(TAG, msg);
        }
    }
}
