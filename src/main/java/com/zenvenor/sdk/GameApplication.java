/*
 * Implements the U8 application listener so that each proxied application event (attach,
 * configuration change, create, terminate) only writes an error-level log line under the "Unity"
 * tag.
 */
package com.zenvenor.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.u8.sdk.IApplicationListener;

public class GameApplication implements IApplicationListener {
	
	
	@Override
	public void onProxyAttachBaseContext(Context context) {
		Log.e("Unity", "--GameApplication--onProxyAttachBaseContext");
	}

	@Override
	public void onProxyConfigurationChanged(Configuration configuration) {
		Log.e("Unity", "--GameApplication--onProxyConfigurationChanged");
	}

	@Override
	public void onProxyCreate() {
		Log.e("Unity", "--GameApplication--onProxyCreate");

	}

	@Override
	public void onProxyTerminate() {
		Log.e("Unity", "--GameApplication--onProxyTerminate");
	}

	
}
