/*
 * Drives one whole game session under Robolectric and prints the results instead of asserting
 * anything. Building the activity runs init and its start-up login. The test then waits for the
 * first message, sets the role and charge values, and calls the functions in order. After waiting
 * for one more message, it prints the "Unity" and "U8" log lines, the stored uid, the latest toast
 * and the latest dialog title.
 */
package com.zenvenor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's part: starts the launcher activity, sets the role values, calls the game's
 * functions by name and prints what comes back. Start it as the README says, with
 * stubs/game_server.py answering the token check; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

	/**
	 * The same singleton the activity initialises.
	 */
	private final AFSDK sdk = AFSDK.getInstance();

	@Test
	public void play() throws InterruptedException {
		// Bugly's handler would end the JVM on an uncaught exception.
		Thread.UncaughtExceptionHandler kept = Thread.getDefaultUncaughtExceptionHandler();
		// setup drives create, start and resume, so init and the login it starts run here.
		Robolectric.buildActivity(GameActivity.class).setup();
		Thread.setDefaultUncaughtExceptionHandler(kept);
		// Waits for the message from the login that init starts.
		awaitMessages(1);

		// The values the functions below read from the store; each pair is a key and its value.
		String[][] role = {{"Game_Role_Id", "10086"}, {"Game_Role_Name", "(S1)Hero"}, {"Game_Role_Level", "12"},
				{"Game_Role_Vip_Level", "2"}, {"Game_Role_Money", "300"}, {"Game_Role_Create_Time", "1700000000"},
				{"Game_Role_Previous_Level_Time", "1700000500"}, {"Game_Server_Id", "1"}, {"Game_Server_Name", "S1"},
				{"Game_Charge_Money", "600"}, {"Game_Charge_CoinType", "1"}, {"Game_Money_Name", "钻石"},
				{"Game_Charge_Cpid", "order-1"}};
		for (String[] value : role) {
			sdk.setValue(value[0], value[1]);
		}
		for (String function : new String[] {"Fun_OnRoleCreate", "Fun_OnEnterGame", "Fun_OnRoleLevelUp", "Fun_Charge",
				"Fun_CheckSession", "Fun_EnterUserCenter", "Fun_QuitDialog"}) {
			sdk.callFunction(function);
		}
		// awaitMessages counts every message since the run began, so 2 means one more message
		// after the calls.
		awaitMessages(2);

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Keeps only the messages the game got and the platform's calls and reports, which the
			// stubs log under these two tags.
			if (item.tag.equals("Unity") || item.tag.equals("U8")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
		System.out.println("Game_Sdk_Uid: " + sdk.getValue("Game_Sdk_Uid"));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Runs the main looper until the game got count messages, for 10 seconds at most. */
	private static void awaitMessages(int count) throws InterruptedException {
		// Counts all UnitySendMessage lines in the whole log; 1000 rounds of 10 ms bound the wait
		// at about 10 seconds. Timing out does not fail the run; it only ends the wait.
		for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("Unity").stream()
				.filter(item -> item.msg.startsWith("UnitySendMessage")).count() < count; i++) {
			// idle runs every task queued on the main looper, which is where answers from other
			// threads get delivered.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
