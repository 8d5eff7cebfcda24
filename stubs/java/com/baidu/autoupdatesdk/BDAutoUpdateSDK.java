package com.baidu.autoupdatesdk;

import android.content.Context;

/** Stand-in for the update service: there is never a newer version, so the check completes at once. */
public class BDAutoUpdateSDK {
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		callback.onCheckComplete();
	}
}
