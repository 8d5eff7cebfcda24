package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob SDK's entry point. The cloud it talks to is at the address in the system
 * property bmob.server (see cn.bmob.cloud.BmobCloud).
 */
public class Bmob {
	/**
	 * Does nothing here, unlike the real SDK, which sets itself up for this application id.
	 */
	public static void initialize(Context context, String applicationId) {
	}

	public static String server() {
		return System.getProperty("bmob.server");
	}
}
