// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// the application proxy that U8Application hands its callbacks to.
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

	void onProxyAttachBaseContext(Context context);

	void onProxyConfigurationChanged(Configuration configuration);

	void onProxyCreate();

	void onProxyTerminate();
}
