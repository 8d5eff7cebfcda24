package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for the crash-report service: it sends nothing anywhere. */
public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean debug) {
	}
}
