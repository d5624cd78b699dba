// Stands in for LeanCloud's AVAnalytics: only logs the page events.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {
    /**
     * Only logs; LeanCloud's class records these events for its analytics.
     */
    public static void onFragmentStart(String name) {
        Log.d("AVAnalytics", "start " + name);
    }

    public static void onFragmentEnd(String name) {
        Log.d("AVAnalytics", "end " + name);
    }

    public static void onResume(Context context) {
        Log.d("AVAnalytics", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("AVAnalytics", "pause " + context.getClass().getSimpleName());
    }
}
