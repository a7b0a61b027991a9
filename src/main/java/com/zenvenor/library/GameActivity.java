/*
 * Forwards each lifecycle callback by name through AFSDK, always after the matching super call.
 * onCreate must hold the only init call: Android calls it before onStart, so the activity is
 * stored and SDK's functions are bound before any forwarded callback. A callback whose name SDK
 * never bound is dropped without effect.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: hands itself to AFSDK, which starts SDK, and sends its lifecycle to the
 * functions that SDK.androidOnCreate registers. It stands where the game's Unity activity runs.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AFSDK.getInstance().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AFSDK.getInstance().callFunction("Fun_Android_On_Start");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AFSDK.getInstance().callFunction("Fun_Android_On_Stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AFSDK.getInstance().callFunction("Fun_Android_On_Destroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AFSDK.getInstance().callFunction("Fun_Android_On_Resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AFSDK.getInstance().callFunction("Fun_Android_On_Pause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AFSDK.getInstance().callFunction("Fun_Android_On_Restart");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is the only argument passed on.
		AFSDK.getInstance().callFunction("Fun_Android_On_New_Intent", intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The two ints are boxed into the Object array, and reflection unboxes them again for int
		// parameters.
		AFSDK.getInstance().callFunction("Fun_Android_On_Activity_Result", requestCode, resultCode, data);
	}
}
