package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;
import com.zenvenor.library.AFSDK;
import com.zenvenor.library.GameActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Each test starts the launcher activity and calls the game's functions by name through AFSDK. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {

	/** The game server's /check_token, where sdk.properties' Client_Url points. */
	private static HttpServer server;
	/**
	 * Volatile because the server's handler thread reads answer and writes lastForm while the test
	 * thread does the opposite.
	 */
	private static volatile String answer;
	private static volatile String lastForm;

	/**
	 * Kept so lifecycleReachesU8SDK can drive the activity through more lifecycle steps.
	 */
	private ActivityController<GameActivity> controller;
	private final AFSDK afsdk = AFSDK.getInstance();
	/** How many log lines there were before the test's own calls. */
	private static int start;

	@BeforeClass
	public static void startServer() throws IOException {
		// The fixed port must be free when the class starts; backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/check_token", exchange -> {
			// Keeps the raw form-encoded body for formValue to parse.
			lastForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent, so the client reads a fixed-length reply.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Starts the game as Android does and waits for the login that init starts. */
	@Before
	public void launch() {
		// Reset because some tests change it.
		answer = "{\"valid\":\"true\"}";
		// Zero lets the launch wait count messages from the beginning of the log.
		start = 0;
		// The platform is a singleton, so a failing login set by one test would otherwise carry
		// into the next.
		U8Platform.getInstance().loginFails = false;
		// Bugly's handler would end the JVM on an uncaught exception.
		Thread.UncaughtExceptionHandler kept = Thread.getDefaultUncaughtExceptionHandler();
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		Thread.setDefaultUncaughtExceptionHandler(kept);
		// Exactly one message, 1002, shows that the login init starts succeeded.
		assertEquals(Arrays.asList("1002"), awaitMessages(1));
		start = ShadowLog.getLogs().size();
	}

	@Test
	public void startLogsInWithoutTheGameAsking() {
		// The uid is the channel 7, an underscore, and the user id the token check posted: user
		// 100001 gives "7_100001".
		assertEquals("7_" + formValue("userID"), afsdk.getValue("Game_Sdk_Uid"));
	}

	@Test
	public void loginRewritesChannelValuesAndChecksToken() {
		String before = afsdk.getValue("Game_Sdk_Uid");
		afsdk.callFunction("Fun_Login");
		assertEquals(Arrays.asList("1002"), awaitMessages(1));
		// The login rewrites these three values from channel 7.
		assertEquals("Android_u8-7", afsdk.getValue("Channel"));
		assertEquals("7", afsdk.getValue("qdcode2"));
		assertEquals("zenvenor_7", afsdk.getValue("From_Id"));
		assertEquals("7_" + formValue("userID"), afsdk.getValue("Game_Sdk_Uid"));
		// Each login signs in a new user id, so the uid changes.
		assertFalse(before.equals(afsdk.getValue("Game_Sdk_Uid")));
		// A hex SHA-256 token is 64 characters.
		assertEquals(64, formValue("token").length());
	}

	@Test
	public void loginKeepsChannelThatHoldsChannelId() {
		afsdk.setValue("Channel", "Android_other-7");
		afsdk.callFunction("Fun_Login");
		awaitMessages(1);
		assertEquals("Android_other-7", afsdk.getValue("Channel"));
	}

	@Test
	public void failedLoginSends1003() {
		U8Platform.getInstance().loginFails = true;
		afsdk.callFunction("Fun_Login");
		// No wait is needed, because the failed sign-in answers at once, with no network call.
		assertEquals(Arrays.asList("1003"), messages());
	}

	@Test
	public void checkSessionSends1006WhenValid() {
		afsdk.callFunction("Fun_CheckSession");
		assertEquals(Arrays.asList("1006"), awaitMessages(1));
	}

	@Test
	public void tokenCheckFailuresSend1003And1007() {
		// A reply of valid false and a reply with no field both count as failures. Each round
		// expects 1003 from the login, then 1007 from the session check. Moving start afterwards
		// makes the next round count fresh.
		for (String reply : new String[] {"{\"valid\":\"false\"}", "{}"}) {
			answer = reply;
			afsdk.callFunction("Fun_Login");
			afsdk.callFunction("Fun_CheckSession");
			assertEquals(reply, Arrays.asList("1003", "1007"), awaitMessages(2));
			start = ShadowLog.getLogs().size();
		}
		// Nothing listens on port 1, so the request fails without any reply.
		afsdk.setValue("Client_Url", "http://127.0.0.1:1");
		afsdk.callFunction("Fun_CheckSession");
		assertEquals(Arrays.asList("1007"), awaitMessages(1));
		afsdk.callFunction("Fun_Login");
		// start is not moved here, so the earlier 1007 comes first in the list.
		assertEquals(Arrays.asList("1007", "1003"), awaitMessages(2));
	}

	@Test
	public void switchAccountSends1008ThenLogsIn() {
		afsdk.callFunction("Fun_SwitchAccount");
		// A switch reports 1008 and then logs in again, giving 1002.
		assertEquals(Arrays.asList("1008", "1002"), awaitMessages(2));
	}

	@Test
	public void platformLogoutSends1008ThenLogsIn() {
		U8Platform.getInstance().logout();
		assertEquals(Arrays.asList("1008", "1002"), awaitMessages(2));
	}

	@Test
	public void platformSwitchAccountChecksTheNewToken() {
		answer = "{\"valid\":\"false\"}";
		// The account given is checked as it stands: its id and token are posted unchanged, the
		// reply false gives 1003, and From_Id keeps channel 7's value.
		U8Platform.getInstance().switchAccount(new UToken(42, "other", "not-issued"));
		assertEquals(Arrays.asList("1003"), awaitMessages(1));
		assertEquals("42", formValue("userID"));
		assertEquals("not-issued", formValue("token"));
		assertEquals("zenvenor_7", afsdk.getValue("From_Id"));
	}

	@Test
	public void quitReportsType5AndShowsDialogThatOnlyButtonsClose() {
		setRole("(S1)Hero");
		afsdk.callFunction("Fun_QuitDialog");
		// The quit report uses data type 5.
		assertTrue(lastLog("U8").startsWith("submitExtraData {dataType=5,"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出？", shadowOf(dialog).getTitle());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The negative button must close the dialog without finishing the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the dismissal that the click queued.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void userCenterShowsToast() {
		afsdk.callFunction("Fun_EnterUserCenter");
		assertEquals("请通过悬浮窗进行操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chargePaysTheProductOfMoneyTimesRate() {
		setRole("(S1)Hero");
		charge("600", "1");
		// A money value of 600 shows up as price=6 and a 6000 product, and coinNum repeats the
		// role money of 300. The role name loses its "(S1)" prefix.
		assertEquals("pay {buyNum=1, coinNum=300, extension=cp-9, price=6, productId=com.zenvenor.diamond6000,"
				+ " productName=6000钻石, productDesc=购买6000钻石, roleId=r1, roleLevel=12, roleName=Hero,"
				+ " serverId=3, serverName=S3, vip=2, payNotifyUrl=http://127.0.0.1:8080/pay_callback} answered 11, unpaid",
				lastLog("U8"));
	}

	@Test
	public void chargeNamesFixedCoinTypes() {
		setRole("Hero");
		// With money 3000, each of these coin types gets a fixed product name built on 30000.
		String[][] cases = {{"201", "30000月卡"}, {"202", "30000至尊卡"}, {"301", "30000成长基金"}, {"401", "30000百倍返利"}};
		for (String[] c : cases) {
			charge("3000", c[0]);
			assertTrue(lastLog("U8"), lastLog("U8").contains("productName=" + c[1] + ","));
		}
	}

	@Test
	public void roleReportsSendTheirTypes() {
		setRole("Hero");
		String[] functions = {"Fun_OnRoleCreate", "Fun_OnEnterGame", "Fun_OnRoleLevelUp"};
		for (int i = 0; i < functions.length; i++) {
			afsdk.callFunction(functions[i]);
			// Create, enter and level up report data types 2, 3 and 4. serverID comes out as a
			// number.
			assertEquals("submitExtraData {dataType=" + (i + 2) + ", moneyNum=300, roleCreateTime=1700000000,"
					+ " roleID=r1, roleName=Hero, roleLevel=12, roleLevelUpTime=1700000500, serverID=3, serverName=S3}",
					lastLog("U8"));
		}
	}

	@Test
	public void unregisteredFunctionDoesNothing() {
		afsdk.callFunction("Fun_Unknown");
		// An unbound name leaves no platform call and sends no message.
		assertTrue(logs("U8").isEmpty());
		assertTrue(messages().isEmpty());
	}

	@Test
	public void lifecycleReachesU8SDK() {
		Intent request = new Intent("pick");
		controller.get().startActivityForResult(request, 5);
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
		controller.newIntent(new Intent("again"));
		// The first pause comes before the explicit calls, since newIntent on the controller
		// pauses and resumes around the intent.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		List<String> calls = new ArrayList<>();
		for (String line : logs("U8")) {
			// Only the first word of each line is compared, because the intent lines carry the
			// intent's text.
			calls.add(line.split(" ")[0]);
		}
		assertEquals(Arrays.asList("onActivityResult", "onNewIntent", "onPause", "onStop", "onRestart", "onStart",
				"onResume", "onPause", "onStop", "onDestroy"), calls);
	}

	@Test
	public void applicationProxyLogsItsCallbacks() {
		// Attach and create ran when the application started; these two calls add the other two
		// callbacks.
		RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
		RuntimeEnvironment.getApplication().onTerminate();
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("--GameApplication--")) {
				lines.add(item.msg.substring("--GameApplication--".length()));
			}
		}
		assertEquals(Arrays.asList("onProxyAttachBaseContext", "onProxyCreate", "onProxyConfigurationChanged",
				"onProxyTerminate"), lines);
	}

	private void setRole(String name) {
		afsdk.setValue("Game_Role_Id", "r1");
		afsdk.setValue("Game_Role_Name", name);
		afsdk.setValue("Game_Role_Level", "12");
		afsdk.setValue("Game_Role_Vip_Level", "2");
		afsdk.setValue("Game_Role_Money", "300");
		afsdk.setValue("Game_Role_Create_Time", "1700000000");
		afsdk.setValue("Game_Role_Previous_Level_Time", "1700000500");
		afsdk.setValue("Game_Server_Id", "3");
		afsdk.setValue("Game_Server_Name", "S3");
	}

	private void charge(String money, String coinType) {
		afsdk.setValue("Game_Charge_Money", money);
		afsdk.setValue("Game_Charge_CoinType", coinType);
		afsdk.setValue("Game_Money_Name", "钻石");
		afsdk.setValue("Game_Charge_Cpid", "cp-9");
		afsdk.callFunction("Fun_Charge");
	}

	/** The lines logged under tag since the test's own calls began. */
	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<>();
		List<ShadowLog.LogItem> all = ShadowLog.getLogs();
		// start must not exceed the log size, or subList throws.
		for (ShadowLog.LogItem item : all.subList(start, all.size())) {
			if (item.tag.equals(tag)) {
				lines.add(item.msg);
			}
		}
		return lines;
	}

	private static String lastLog(String tag) {
		List<String> lines = logs(tag);
		// Throws when the tag logged nothing since start.
		return lines.get(lines.size() - 1);
	}

	private static String formValue(String name) {
		// Returns the value still URL-encoded, or null when the name is absent. It needs a request
		// to have reached the server, since lastForm is null before one.
		for (String pair : lastForm.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	/** The message numbers that the game got, in order. */
	private static List<String> messages() {
		List<String> numbers = new ArrayList<>();
		for (String line : logs("Unity")) {
			if (line.startsWith("UnitySendMessage AFSDK.OnMessage ")) {
				numbers.add(line.substring("UnitySendMessage AFSDK.OnMessage ".length()));
			}
		}
		return numbers;
	}

	/** Runs the main looper until the game got count messages; Volley answers on its own threads. */
	private static List<String> awaitMessages(int count) {
		// The 10-second deadline returns whatever arrived, so the assertion fails with the list
		// instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (messages().size() < count && System.currentTimeMillis() < end) {
			// idle runs the responses that Volley posts back to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return messages();
	}
}
