// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// called when the platform leaves the exit to the game.
package com.u8.sdk.platform;

public interface U8ExitListener {

	void onGameExit();
}
