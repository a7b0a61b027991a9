// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry):
// the platform's answers to the game.
package com.u8.sdk.platform;

import com.u8.sdk.verify.UToken;

public interface U8InitListener {

	void onInitResult(int code, String msg);

	void onPayResult(int code, String msg);

	void onLoginResult(int code, UToken userToken);

	void onLogout();

	void onSwitchAccount(UToken token);
}
