/*
 * Stand-in for the TalkingData game analytics SDK (not served by any registry): it keeps and logs
 * each event it and TDGAAccount / TDGAVirtualCurrency get, and sends nothing.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {
    /** The events received, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    static void keep(String event) {
        events.add(event);
        Log.i("TalkingDataGA", event);
    }

    public static void onResume(Activity activity) {
        keep("resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        keep("pause " + activity.getClass().getSimpleName());
    }
}
