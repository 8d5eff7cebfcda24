package Litong;

import android.content.Context;

/**
 * Stand-in for the pop-up ad service. It has no ads: showPopAd tells the no-data listener so.
 * close() ends the instance, and the next getInstance starts a new one.
 */
public class AppConnect {
	private static AppConnect instance;
	private AppListener noDataListener;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return getInstance(context);
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void initPopAd(Context context) {
	}

	public void setPopAdBack(boolean back) {
	}

	public void initUninstallAd(Context context) {
	}

	public void setPopAdNoDataListener(AppListener listener) {
		noDataListener = listener;
	}

	public void showPopAd(Context context) {
		if (noDataListener != null) {
			noDataListener.onPopNoData();
		}
	}

	public synchronized void close() {
		instance = null;
	}
}
