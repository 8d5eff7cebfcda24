package cn.bmob.v3.datatype;

import android.content.Context;

import cn.bmob.v3.Bmob;

import java.net.URL;

/**
 * Stand-in for the Bmob SDK's file column: a file name and a url relative to the cloud's address.
 */
public class BmobFile {
	private String filename;
	private String url;

	public String getFilename() {
		return filename;
	}

	public String getFileUrl(Context context) {
		try {
			return new URL(new URL(Bmob.server()), url).toString();
		} catch (Exception e) {
			return url;
		}
	}
}
