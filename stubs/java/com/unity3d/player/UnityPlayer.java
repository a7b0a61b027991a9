// Stand-in for Unity's player: the game that receives messages. It only logs what the game
// receives, under the "Unity" tag.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * This stub only logs the message, while Unity's own call delivers it to the named method of
	 * the named game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + " " + message);
	}
}
