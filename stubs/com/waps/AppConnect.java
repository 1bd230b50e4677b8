// Stand-in for the Waps ad SDK's AppConnect, which no package registry serves: it keeps one instance and
// contacts no server.
package com.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	/**
	 * Unlike the SDK, connects to no server.
	 */
	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}
}
