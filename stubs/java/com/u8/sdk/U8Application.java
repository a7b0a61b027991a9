// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// the application class; it creates the proxy named by the manifest's meta-data
// U8_APPLICATION_PROXY_NAME and forwards its callbacks to it.
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

public class U8Application extends Application {

	private IApplicationListener proxy;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		try {
			String name = base.getPackageManager().getApplicationInfo(base.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("U8_APPLICATION_PROXY_NAME");
			proxy = (IApplicationListener) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no application proxy", e);
		}
		proxy.onProxyAttachBaseContext(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		proxy.onProxyCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		proxy.onProxyConfigurationChanged(newConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		proxy.onProxyTerminate();
	}
}
