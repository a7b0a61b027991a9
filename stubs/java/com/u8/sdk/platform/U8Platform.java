// Stand-in for the U8 SDK (channel sign-in and billing platform, not served by any registry).
// It has no screens: init succeeds, each login signs in a new account, pay always answers
// unpaid (11), exit leaves the dialog to the game, and reports are only logged.
// The token rule, shared with stubs/game_server.py: the token of user id N is the hex SHA-256
// of "u8-stand-in:N".
package com.u8.sdk.platform;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.verify.UToken;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class U8Platform {

	private static final U8Platform instance = new U8Platform();

	/** Set by a test to play a sign-in that fails (code 5). */
	public boolean loginFails;

	private U8InitListener listener;
	private int lastUserID = 100000;

	public static U8Platform getInstance() {
		return instance;
	}

	public void init(Activity activity, U8InitListener listener) {
		this.listener = listener;
		listener.onInitResult(1, "init success");
	}

	public void login(Activity activity) {
		if (loginFails) {
			listener.onLoginResult(5, null);
			return;
		}
		int userID = ++lastUserID;
		listener.onLoginResult(4, new UToken(userID, "player" + userID, tokenFor(userID)));
	}

	public void pay(Activity activity, PayParams params) {
		Log.i("U8", "pay " + params + " answered 11, unpaid");
		listener.onPayResult(11, "unpaid");
	}

	public void exitSDK(U8ExitListener exitListener) {
		exitListener.onGameExit();
	}

	public void submitExtraData(UserExtraData data) {
		Log.i("U8", "submitExtraData " + data);
	}

	/** The floating window's log out. */
	public void logout() {
		listener.onLogout();
	}

	/** The floating window's switch account, to the account given. */
	public void switchAccount(UToken account) {
		listener.onSwitchAccount(account);
	}

	private static String tokenFor(int userID) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(("u8-stand-in:" + userID).getBytes(StandardCharsets.UTF_8));
			return String.format("%064x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
