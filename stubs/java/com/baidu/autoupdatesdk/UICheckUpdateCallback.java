package com.baidu.autoupdatesdk;

/** Stand-in for the update service's callback. */
public interface UICheckUpdateCallback {
	void onCheckComplete();
}
