// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// the channel this build is made for, and the activity lifecycle, which it only logs.
package com.u8.sdk;

import android.content.Intent;
import android.util.Log;

public class U8SDK {

	/** The channel number that this build is made for. */
	public static final int CHANNEL = 7;

	private static final U8SDK instance = new U8SDK();

	public static U8SDK getInstance() {
		return instance;
	}

	public int getCurrChannel() {
		return CHANNEL;
	}

	public void onStart() { Log.i("U8", "onStart"); }
	public void onStop() { Log.i("U8", "onStop"); }
	public void onResume() { Log.i("U8", "onResume"); }
	public void onPause() { Log.i("U8", "onPause"); }
	public void onRestart() { Log.i("U8", "onRestart"); }
	public void onDestroy() { Log.i("U8", "onDestroy"); }
	public void onNewIntent(Intent intent) { Log.i("U8", "onNewIntent " + intent); }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("U8", "onActivityResult " + requestCode + " " + resultCode);
	}
}
