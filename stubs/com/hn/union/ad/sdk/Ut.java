// Stand-in for the host ad SDK, the program that loads this adapter: its log and helper calls, and
// its tracking reports, which here only log what they report.
package com.hn.union.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Ut {
    private static final String TAG = "HNAd";

    public static void logD(String msg) {
        Log.d(TAG, msg);
    }

    public static void logI(String msg) {
        Log.i(TAG, msg);
    }

    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void vShow(Activity activity, String platform, String version, String adType, String adPosId) {
        report("vShow " + platform + " " + version + " " + adType, adPosId);
    }

    public static void vOnReady(String adPosId) {
        report("vOnReady", adPosId);
    }

    public static void vOnFail(String adPosId) {
        report("vOnFail", adPosId);
    }

    public static void vOnShow(String adPosId) {
        report("vOnShow", adPosId);
    }

    public static void vOnClick(String adPosId) {
        report("vOnClick", adPosId);
    }

    public static void vOnClose(String adPosId) {
        report("vOnClose", adPosId);
    }

    private static void report(String event, String adPosId) {
        Log.i(TAG + ".track", event + " " + adPosId);
    }
}
