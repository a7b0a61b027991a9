/*
 * Connects the game to the U8 platform for initialization, login, payment, role reporting and
 * exit. The game reaches this class through AFSDK's string-keyed function registry and key-value
 * store, and this class reports outcomes back by sending numeric codes through
 * AFSDK.sendEmptyMessage. androidOnCreate must run before anything that uses the activity, context
 * or HTTP queue, because those static fields are only assigned there. It starts platform init, and
 * init success posts LOGIN to a main-thread handler that opens the login UI. A successful login or
 * account switch stores the channel id, user id and token in static fields and rewrites channel
 * keys in AFSDK. It then POSTs the id and token to Client_Url plus /check_token, and the
 * response's "valid" field decides which code is sent to the game.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.zenvenor.library.AFSDK;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tencent.bugly.crashreport.CrashReport;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.platform.U8ExitListener;
import com.u8.sdk.platform.U8InitListener;
import com.u8.sdk.platform.U8Platform;
import com.u8.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK {

	/**
	 * Handler message codes; CHECK_LOGIN is LOGIN + 1, so 1001.
	 */
	private static final int LOGIN = 1000;
	private static final int CHECK_LOGIN = LOGIN + 1;

	private static Context mContext = null;
	/**
	 * Holds the same object as mContext cast to Activity, so the AFSDK context must be an Activity
	 * or androidOnCreate throws ClassCastException.
	 */
	private static Activity mActivity = null;

	private static String mChannelId = null;
	/**
	 * Created in androidOnCreate; SDK_CheckSession and tryEnterGame add requests to it, so they
	 * throw NullPointerException if called earlier.
	 */
	private static RequestQueue mHttpQueue = null;

	/**
	 * Set by the login-success branch and onSwitchAccount, and sent as the userID form field.
	 * Until then it and token are null.
	 */
	private static String openId = null;
	private static String token = null;

	/**
	 * Bound to the main looper, so LOGIN and CHECK_LOGIN posted from the init callback run
	 * SDK_Login or tryEnterGame on the UI thread. Other codes are ignored.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				SDK_Login();
				break;
			case CHECK_LOGIN:
				tryEnterGame();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Builds a purchase from AFSDK values. For example, with Game_Charge_Money "650" and Rate
	 * "10", price is 650 / 100 = 6 after integer division, and value is 6500.0. Any non-numeric
	 * money, coin type, role level or role money value throws NumberFormatException.
	 */
	public static void SDK_ChargeCoin() {
		String moneyString = AFSDK.getInstance().getValue("Game_Charge_Money");
		int price = Integer.parseInt(moneyString) / 100;
		String rateString = AFSDK.getInstance().getValue("Rate");
		float rate = Float.parseFloat(rateString);
		float value = Integer.parseInt(moneyString) * rate;
		int coinType = Integer.parseInt(AFSDK.getInstance().getValue("Game_Charge_CoinType"));
		String coinName;
		// Four coin types map to fixed names; any other type uses Game_Money_Name.
		switch (coinType) {
		case 201:
			coinName = "月卡";
			break;
		case 202:
			coinName = "至尊卡";
			break;
		case 301:
			coinName = "成长基金";
			break;
		case 401:
			coinName = "百倍返利";
			break;
		default:
			coinName = AFSDK.getInstance().getValue("Game_Money_Name");
			break;
		}
		// The cast truncates, so 99.9 becomes "99". The resulting name is also the AFSDK key used
		// to look up the product id.
		String productName = String.valueOf((int) value) + coinName;
		String productDesc = "购买" + productName;
		String productId = AFSDK.getInstance().getValue(productName);
		String serverId = AFSDK.getInstance().getValue("Game_Server_Id");
		String serverName = AFSDK.getInstance().getValue("Game_Server_Name");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		// Drops everything up to and including the first ")", so "(S1)Hero" becomes "Hero". With
		// no ")", indexOf gives -1, substring(0) keeps the whole name.
		roleName = roleName.substring(roleName.indexOf(")")+1);
		String roleLevel = AFSDK.getInstance().getValue("Game_Role_Level");
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String roleIDString = AFSDK.getInstance().getValue("Game_Role_Id");
		String vipLevel = AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		String callbackUrl = AFSDK.getInstance().getValue("Pay_Callback_Url");
		String roleMoney = AFSDK.getInstance().getValue("Game_Role_Money");
		int coinNum = Integer.parseInt(roleMoney);
		PayParams p = new PayParams();
		p.setBuyNum(1);//购买数量
		p.setCoinNum(coinNum);//账号中的游戏币数量
		p.setExtension(cpid);
		p.setPrice(price);
		p.setProductId(productId);
		p.setProductName(productName);
		p.setProductDesc(productDesc);
		p.setRoleId(roleIDString);
		p.setRoleLevel(Integer.parseInt(roleLevel));
		p.setRoleName(roleName);
		p.setServerId(serverId);
		p.setServerName(serverName);
		p.setVip(vipLevel);
		p.setPayNotifyUrl(callbackUrl);
		// The result arrives in onPayResult of the listener registered in initSDK.
		U8Platform.getInstance().pay(mActivity, p);
	}

	/**
	 * POSTs the stored id and token to check_token and sends 1006 only when "valid" is the string
	 * "true". Any other value, an unparseable body or a network error sends 1007.
	 */
	public static void SDK_CheckSession() {
		log("!!!! SDK_CheckSession");

		String domain = AFSDK.getInstance().getValue("Client_Url");
		String url = domain + "/check_token";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				boolean valid = false;
				try {
					System.out.println("!!!! SDK_CheckSession:"+response);
					JSONObject jObject = new JSONObject(response);
					// getString throws when the key is absent. The catch below swallows it, so
					// valid stays false.
					String state = jObject.getString("valid");
					if (state.equals("true")) {
						valid = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!valid) {
					AFSDK.getInstance().sendEmptyMessage(1007);
				} else {
					AFSDK.getInstance().sendEmptyMessage(1006);
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				log("uid:"+openId+" token:"+token);
				map.put("userID", openId);
				map.put("token", token);
				return map;
			}
		};

		mHttpQueue.add(request);

	}

	/**
	 * Only shows a toast; no platform user-center call is made.
	 */
	public static void SDK_EnterUserCenter() {
		AFSDK.getInstance().ToastMessage("请通过悬浮窗进行操作");
	}

	public static void SDK_Init() {
		log("!!!! SDK_Init");
	}
	
	public static void SDK_Login() {
		log("-----sdk_Login");
		U8Platform.getInstance().login(mActivity);
	}

	/**
	 * The role events below report the same role snapshot and differ only in data type: 3 for
	 * entering the game, 2 for role creation, 4 for level up, and 5 on quit.
	 */
	public static void SDK_OnEnterGame() {
		submitExtendData(3);
	}

	public static void SDK_OnRoleCreate() {
		submitExtendData(2);
	}

	public static void SDK_OnRoleLevelUp() {
		submitExtendData(4);
	}

	/**
	 * Reports type 5 before asking the platform to exit. The confirm dialog appears only if the
	 * platform calls onGameExit.
	 */
	public static void SDK_QuitDialog() {
		log("---------SDK_QuitDialog");
		submitExtendData(5);
		U8Platform.getInstance().exitSDK(new U8ExitListener() {

			@Override
			public void onGameExit() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("退出？");
				builder.setMessage("是否退出游戏？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mActivity.finish();
						// Runs after finish() and ends the whole process.
						System.exit(0);

					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// 创建AlertDialog对话框
				AlertDialog dialog = builder.create();
				// Outside taps no longer dismiss the dialog. The back key still can, since
				// setCancelable is left at its default.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
	}

	public static void SDK_SwitchAccount() {
		log("--------SDK_SwitchAccount");
		// Sends the same 1008 code that onLogout sends, then reopens login.
		AFSDK.getInstance().sendEmptyMessage(1008);
		SDK.SDK_Login();
	}

	public static void androidOnActivityResult(int requestCode, int resultCode, Intent data) {
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		log("androidOnActivityResult");
	}

	public static void androidOnConfigurationChanged(Configuration newConfig) {

	}

	/**
	 * Order matters here: mContext and mActivity must be set before initBugly and initSDK read
	 * them, and the queue must exist before any login verification is queued.
	 */
	public static void androidOnCreate() {
		System.out.println("!!!! androidOnCreate");
		mContext = AFSDK.getInstance().getContext();
		mActivity = (Activity) mContext;
		mHttpQueue = Volley.newRequestQueue(mContext);

		// Each key maps to a forwarder of the same method name in this class, so renaming a
		// forwarder requires changing its string here.
		AFSDK.getInstance().registerFunction("Fun_Android_On_Start", "androidOnStart");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Stop", "androidOnStop");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Resume", "androidOnResume");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Restart", "androidOnRestart");
		AFSDK.getInstance().registerFunction("Fun_Android_On_New_Intent", "androidOnNewIntent");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Activity_Result", "androidOnActivityResult");



		doInit();
		initSDK();
	}

	public static void androidOnDestroy() {
		// Each lifecycle forwarder passes the event to U8SDK and then calls log.
		U8SDK.getInstance().onDestroy();
		log("androidOnDestroy");
	}

	public static void androidOnNewIntent(Intent intent) {
		U8SDK.getInstance().onNewIntent(intent);
		log("androidOnNewIntent");
	}

	public static void androidOnPause() {
		U8SDK.getInstance().onPause();
		log("androidOnPause");
	}

	public static void androidOnRestart() {
		U8SDK.getInstance().onRestart();
		log("androidOnRestart");
	}

	public static void androidOnRestoreInstanceState(Bundle savedInstanceState) {
		
	}

	public static void androidOnResume() {
		U8SDK.getInstance().onResume();
		log("androidOnResume");
	}

	public static void androidOnSaveInstanceState(Bundle outState) {
	}

	public static void androidOnStart() {
		U8SDK.getInstance().onStart();
		log("androidOnStart");
	}

	public static void androidOnStop() {
		U8SDK.getInstance().onStop();
		log("androidOnStop");
	}

	public static void androidOnWindowAttributesChanged(WindowManager.LayoutParams params) {

	}

	public static void androidOnWindowFocusChanged(boolean hasFocus) {

	}
	
	private static void doInit() {
		// Initializes only crash reporting; platform init happens in initSDK.
		initBugly();
	}

	/**
	 * Each second argument matches a public static method name in this class, so renaming one of
	 * those methods requires changing its string here.
	 */
	public static void globalInit() {
		System.out.println("!!!! globalInit");
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnRoleCreate", "SDK_OnRoleCreate");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
		AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
	}

	private static void initBugly(){
		// The false argument turns off Bugly's debug mode.
		CrashReport.initCrashReport(mContext, "YOUR_BUGLY_APP_ID", false);
	}
	private static void initSDK() {
		log("=------init SDK ");
		U8Platform.getInstance().init(mActivity, new U8InitListener() {

			@Override
			public void onInitResult(int code, String msg) {
				log("init result.code:" + code + ";msg:" + msg);
				// Code 1 posts LOGIN and code 2 posts CHECK_LOGIN, which goes straight to
				// tryEnterGame without a login. Other codes do nothing.
				switch (code) {
				case 1://初始化成功
					log("初始化成功");
					// Posting through the handler runs the login on the main thread whatever
					// thread delivers this callback.
					handler.sendEmptyMessage(LOGIN);
					break;
				case 2://初始化失败
					log("初始化失败");
					handler.sendEmptyMessage(CHECK_LOGIN);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPayResult(int code, String msg) {
				log("pay result. code:" + code + ";msg:" + msg);
				switch (code) {
				case 10:
					log("支付成功");
					break;
				case 11:
					log("支付失败");
					break;
				case 33:
					log("支付取消");
					break;
				case 34:
					log("未知错误");
					break;
				default:
					break;
				}
			}

			@Override
			public void onLoginResult(int code, UToken userToken) {
				switch (code) {
				case 5://登录失败
					log("--U8Code.CODE_LOGIN_FAIL---登录失败");
					// Uses the same failure code 1003 that tryEnterGame sends when verification
					// fails.
					AFSDK.getInstance().sendEmptyMessage(1003);
					break;
				case 4://登录成功
					mChannelId = String.valueOf(U8SDK.getInstance().getCurrChannel());
					openId = String.valueOf(userToken.getUserID());
					token = userToken.getToken();
					String userName = userToken.getUsername();
					log("------mchannelID = " + mChannelId + " --- getUserID = " + openId +
							" ---- getToken = " + token + "---getUserName = " + userName);
					String channelString = AFSDK.getInstance().getValue("Channel");
					String sdkString =  AFSDK.getInstance().getValue("Sdk");
					//第一个拼接 //把SDK参数重新拼接下
					if(!channelString.contains(mChannelId)){
						AFSDK.getInstance().setValue("Channel","Android_"+sdkString+"-"+mChannelId);
					}

					Log.e("Unity","第一个拼接完成后的ChannelId:"+AFSDK.getInstance().getValue("Channel"));

					AFSDK.getInstance().setValue("qdcode2",mChannelId);
					Log.e("Unity","第二个拼接完成后的qdCode2:"+AFSDK.getInstance().getValue("qdcode2"));

					//From_Id 加下
					String qdcode1 = AFSDK.getInstance().getValue("qdcode1");
					String qdcode2 = AFSDK.getInstance().getValue("qdcode2");
					log("qdcode1-----"+qdcode1+"------qdcode2:"+qdcode2);
					// For example, qdcode1 "7" and channel 12 give From_Id "7_12".
					AFSDK.getInstance().setValue("From_Id",qdcode1+"_"+qdcode2);
					Log.e("Unity","From_id:"+AFSDK.getInstance().getValue("From_Id"));

					//获取后向服务器验证token
					tryEnterGame();
					break;
				default:
					break;
				}
			}
			@Override
			public void onLogout() {
				log("-----onLogout");
				AFSDK.getInstance().sendEmptyMessage(1008);
				SDK_Login();
			}

			@Override
			public void onSwitchAccount(UToken userToken) {

				log("游戏中通过SDK切换到新账号的回调，游戏收到该回调，需要引导用户重新登录，重新加载该新用户对应的角色数据");
				mChannelId = String.valueOf(U8SDK.getInstance().getCurrChannel());
				openId = String.valueOf(userToken.getUserID());
				token = userToken.getToken();
				String userName = userToken.getUsername();
				log("------mchannelID = " + mChannelId + " --- getUserID = " + openId +
						" ---- getToken = " + token + "---getUserName = " + userName);
				String channelString = AFSDK.getInstance().getValue("Channel");
				String sdkString =  AFSDK.getInstance().getValue("Sdk");
				//第一个拼接 //把SDK参数重新拼接下
				if(!channelString.contains(mChannelId)){
					AFSDK.getInstance().setValue("Channel","Android_"+sdkString+"-"+mChannelId);
				}

				Log.e("Unity","第一个拼接完成后的ChannelId:"+AFSDK.getInstance().getValue("Channel"));

				AFSDK.getInstance().setValue("qdcode2",mChannelId);
				Log.e("Unity","第二个拼接完成后的qdCode2:"+AFSDK.getInstance().getValue("qdcode2"));

				//From_Id 加下
				String qdcode1 = AFSDK.getInstance().getValue("qdcode1");
				String qdcode2 = AFSDK.getInstance().getValue("qdcode2");
				log("qdcode1-----"+qdcode1+"------qdcode2:"+qdcode2);
				AFSDK.getInstance().setValue("From_Id",qdcode1+"_"+qdcode2);
				Log.e("Unity","From_id:"+AFSDK.getInstance().getValue("From_Id"));

				tryEnterGame();
			}
		});
	}

	/**
	 * The body is empty, so every log call in this class prints nothing; only System.out and Log.e
	 * output appears.
	 */
	private static void log(String str) {
	}

	/**
	 * Snapshots the current role from AFSDK for the platform. The server id, create time, previous
	 * level time and money must parse as numbers, or NumberFormatException is thrown before
	 * anything is submitted.
	 */
	private static void submitExtendData(int type) {
		log("!!! type=" + type);
		String id = AFSDK.getInstance().getValue("Game_Role_Id");
		String level = AFSDK.getInstance().getValue("Game_Role_Level");
		String roleName = AFSDK.getInstance().getValue("Game_Role_Name");
		roleName = roleName.substring(roleName.indexOf(")")+1);
		int serverID = Integer.parseInt(AFSDK.getInstance().getValue("Game_Server_Id"));
		String serverName = AFSDK.getInstance().getValue("Game_Server_Name");
		AFSDK.getInstance().getValue("Game_Role_Vip_Level");
		Long createTime = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		Long levelUpTime = Long.parseLong(AFSDK.getInstance().getValue("Game_Role_Previous_Level_Time"));

		String moneyString = AFSDK.getInstance().getValue("Game_Role_Money");
		int moneyNum = Integer.parseInt(moneyString);
		UserExtraData data = new UserExtraData();
		data.setDataType(type);
		data.setMoneyNum(moneyNum);
		data.setRoleCreateTime(createTime);
		data.setRoleID(id);
		data.setRoleName(roleName);
		data.setRoleLevel(level);
		data.setRoleLevelUpTime(levelUpTime);
		data.setServerID(serverID);
		data.setServerName(serverName);
		U8Platform.getInstance().submitExtraData(data);
	}


	/**
	 * Hits the same endpoint as SDK_CheckSession but sends 1002 on success and 1003 on failure,
	 * and records the SDK uid first.
	 */
	private static void tryEnterGame() {
		log("!!!! tryEnterGame");
		String domain = AFSDK.getInstance().getValue("Client_Url");
		String url = domain + "/check_token";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						log("Unity :tryEnterGame::" + response);
						boolean valid = false;
						try {
							JSONObject jObject = new JSONObject(response);
							String state = jObject.getString("valid");
							System.out.println("!!!! 成功" + response);
							if (state.equals("true")) {
								valid = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (!valid) {
							AFSDK.getInstance().sendEmptyMessage(1003);
						} else {
							// For example, channel 12 and user 34567 give "12_34567". A null or
							// empty channel id stores the user id alone.
							if (mChannelId != null && mChannelId.length() > 0) {
								AFSDK.getInstance().setValue("Game_Sdk_Uid", mChannelId + "_" + openId);
							} else {
								AFSDK.getInstance().setValue("Game_Sdk_Uid", openId);
							}
							 AFSDK.getInstance().sendEmptyMessage(1002);
						}
					}
				}, new Response.ErrorListener()

				{
					@Override
					public void onErrorResponse(VolleyError error) {
						log("!!!! 失败---onErrorResponse");
						AFSDK.getInstance().sendEmptyMessage(1003);
					}
				}

		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				log("uid:"+openId+" token:"+token);
				map.put("userID", openId);
				map.put("token", token);
				return map;
			}

		};
		// The request runs asynchronously; Volley delivers the listeners on the main thread.
		mHttpQueue.add(request);
	}

}
