/*
 * Connects SdkBase to the channel SDK singletons Sdk, Platform, User, Payment and Extend. onCreate
 * registers result notifiers and forwards creation. It starts SDK init only when phone-state and
 * storage permissions are granted, either at once or after onRequestPermissionsResult. A
 * successful init opens login. Login and account-switch results become a JSON object for the base
 * onLoginSuccess, and a failed or cancelled login reopens the login view. The role stored by
 * setGameRoleInfo goes with each later payment, so it should be set before payment. Lifecycle
 * events are passed straight to Sdk.
 */
package com.brivinix.sdk.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.brivinix.main.ResUtils;
import com.brivinix.sdk.SdkBase;
import com.yaowanvivo.Extend;
import com.yaowanvivo.Payment;
import com.yaowanvivo.Platform;
import com.yaowanvivo.Sdk;
import com.yaowanvivo.User;
import com.yaowanvivo.entity.GameRoleInfo;
import com.yaowanvivo.entity.OrderInfo;
import com.yaowanvivo.entity.UserInfo;
import com.yaowanvivo.notifier.ExitNotifier;
import com.yaowanvivo.notifier.InitNotifier;
import com.yaowanvivo.notifier.LoginNotifier;
import com.yaowanvivo.notifier.LogoutNotifier;
import com.yaowanvivo.notifier.PayNotifier;
import com.yaowanvivo.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class SdkImpl extends SdkBase {

	@Override
	public void onCreate(Activity aThis) {
		super.onCreate(aThis);

		// Tells the platform the game runs in portrait.
		Platform.getInstance().setIsLandScape(false);
		// The notifiers are set before Sdk.onCreate and init, so the init callback that opens
		// login is in place when init reports.
		initQkNotifiers();
		Sdk.getInstance().onCreate(m_pMainActivity);

		try {
			// If both permissions are granted, init runs now. Otherwise they are requested with
			// code 1, and onRequestPermissionsResult then either initializes or exits.
			if (ContextCompat.checkSelfPermission(m_pMainActivity,
							Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(m_pMainActivity,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				initSDK();
			} else {
				ActivityCompat.requestPermissions(m_pMainActivity, new String[]{
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 0x01);
			}
		} catch (Exception e) {
			// If the check itself throws, the permissions are still requested, so the flow still
			// ends in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(m_pMainActivity, new String[]{
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			}, 0x01);
		}
	}

	/**
	 * Reached from onCreate or from onRequestPermissionsResult; a successful init leads to
	 * InitNotifier.onSuccess, which opens login.
	 */
	public void initSDK () {
		Log.d(TAG, "initSDK()");
		Sdk.getInstance().init(m_pMainActivity, "YOUR_PRODUCT_CODE", "YOUR_PRODUCT_KEY");
	}

	/**
	 * This and the following lifecycle overrides pass the event unchanged to the Sdk singleton and
	 * do not call the empty base method.
	 */
	@Override
	public void onStart(Activity activity) {
		Sdk.getInstance().onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Sdk.getInstance().onRestart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		Sdk.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		Sdk.getInstance().onDestroy(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
	}

	@Override
	public void onPause(Activity activity) {
		Sdk.getInstance().onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Sdk.getInstance().onResume(activity);
	}


	/**
	 * 初始化通知监听器
	 */
	private void initQkNotifiers(){

		Platform.getInstance()
				.setInitNotifier(new InitNotifier(){

					@Override
					public void onSuccess() {
						Log.d(TAG, "初始化成功");
						// Opening login right after init means the player sees the login view
						// without the game requesting it.
						showLoginView();
					}

					@Override
					public void onFailed(String message, String trace) {
						Log.d(TAG, "初始化失败:" + message);
					}
				})
				.setLoginNotifier(new LoginNotifier(){

					@Override
					public void onSuccess(UserInfo userInfo) {
						// A null user info builds no login string, so nothing is delivered.
						if (userInfo != null) {
							Log.d(TAG, "登陆成功\n\r" +
									"UserID:  "+userInfo.getUID()+"\n\r"+
									"UserName:  "+userInfo.getUserName());
							onLoginSuccess(userInfo.getUID(),userInfo.getToken(),userInfo.getUserName(),false);
						}
					}

					@Override
					public void onFailed(String message, String trace) {
						Log.d(TAG, "登陆失败:" + message);
						// Both failure and cancel reopen login, which keeps the player at the
						// login view until it succeeds.
						showLoginView();
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "取消登陆");
						showLoginView();
					}
				})
				.setLogoutNotifier(new LogoutNotifier(){

					@Override
					public void onSuccess() {
						Log.d(TAG, "注销成功");
						// logout() has already cleared m_pLoginStr, so a later notifyLoginSuccess
						// cannot send the old account.
						m_pMainActivity.onLogoutSuccess();
					}

					@Override
					public void onFailed(String message, String trace) {
						Log.d(TAG, "注销失败:" + message);
					}
				})
				.setSwitchAccountNotifier(new SwitchAccountNotifier(){

					@Override
					public void onSuccess(UserInfo userInfo) {
						if (userInfo != null) {
							Log.d(TAG, "切换账号成功\n\r" +
									"UserID:  "+userInfo.getUID()+"\n\r"+
									"UserName:  "+userInfo.getUserName());
							// Goes through the same path as login but with switch set to true;
							// m_bIsShowLogin stays true, so the new string is delivered at once.
							onLoginSuccess(userInfo.getUID(),userInfo.getToken(),userInfo.getUserName(),true);
						}
					}

					@Override
					public void onFailed(String message, String trace) {
						Log.d(TAG, "切换账号失败:" + message);
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "取消切换账号");
					}
				})
				.setPayNotifier(new PayNotifier(){

					@Override
					public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
						// Payment results are only logged; nothing here tells the game about them.
						Log.d(TAG, "支付成功，sdkOrderID:"+sdkOrderID+",cpOrderID:"+cpOrderID);
					}

					@Override
					public void onCancel(String cpOrderID) {
						Log.d(TAG, "支付取消，cpOrderID:"+cpOrderID);
					}

					@Override
					public void onFailed(String cpOrderID, String message, String trace) {
						Log.d(TAG, "支付失败:pay failed,cpOrderID:"+cpOrderID+",message:"+message);
					}
				})
				.setExitNotifier(new ExitNotifier(){

					@Override
					public void onSuccess() {
						// Reached after exitSDk when the SDK confirms the exit.
						m_pMainActivity.exitGame();
					}

					@Override
					public void onFailed(String message, String trace) {
						Log.d(TAG, "退出失败：" + message);
					}

				});
	}

	private static final String TAG = "SdkImpl";

	private String mUserId = "";
	/**
	 * The role most recently passed to the SDK by setGameRoleInfo; it is null until then and is
	 * sent with every payment.
	 */
	private GameRoleInfo m_pGameRoleInfo;
	
	public SdkImpl(){
	}
	
	@Override
	public void showLoginView(){
		Log.d(TAG, "showLoginView");
		User.getInstance().login(m_pMainActivity);
	}
	

	
	/**
	 * Opens the object with uid, userName, token and switch; the base method adds the device
	 * fields and closes it.
	 */
	private void onLoginSuccess(String uid, String token, String username, boolean isSwitch){
		try {
			JSONStringer jStr = new JSONStringer().object();
			jStr.key("uid").value(uid);
			jStr.key("userName").value(username);
			jStr.key("token").value(token);
			jStr.key("switch").value(isSwitch);
			onLoginSuccess(jStr);
     	} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the player to confirm: OK exits through exitSDk, and cancel reopens the login view.
	 */
	private void onCancelLogin(){

		AlertDialog.Builder builder = new AlertDialog.Builder(m_pMainActivity);
		builder.setMessage("您确定要退出游戏吗？");
		builder.setTitle("提示");

			//添加AlertDialog.Builder对象的setPositiveButton()方法
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							exitSDk();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showLoginView();
						}
					});
		builder.show();


	}
	
	public void logout(){
		Log.d(TAG, "logout");
		// The stored login is cleared before the SDK logout so it cannot be delivered again.
		m_pLoginStr = "";
		User.getInstance().logout(m_pMainActivity);
		
	}

	@Override
	public boolean isShowExitDialog(){
		// The platform decides whether the game shows its own exit dialog.
		return Platform.getInstance().isShowExitDialog();
	}

	public void exitSDk(){
		ResUtils.debug("exitSDk");
		// The result comes back through ExitNotifier, and on success that calls exitGame.
		Sdk.getInstance().exit(m_pMainActivity);
	}


	
	/**
	 * Expects one JSON object with keys serverID, serverName, gameRoleName, gameRoleID,
	 * gameRoleBalance, vipLevel, gameRoleLevel, partyId, partyName, roleCreateTime and sex, plus a
	 * boolean isCreate. A missing key throws JSONException, which is swallowed, so the role is
	 * neither sent nor stored.
	 */
	public void setGameRoleInfo(String jsonStr) {
		Log.d(TAG, "setGameRoleInfo:"+jsonStr);
		try {
			String serverID = "";
			String serverName = "";
			String gameRoleName = "";
			String gameRoleLevel = "";
			String vipLevel = "";
			String gameRoleID = "";
			String partyName = "";
			String partyId = "";
			String roleCreateTime = "";
			String gameRoleBalance = "";
			boolean isCreate = true;
			String sex = "";
			ResUtils.debug("setGameRoleInfo:"+jsonStr);

			
			JSONTokener jsonParser = new JSONTokener(jsonStr);
			JSONObject paramJson = (JSONObject) jsonParser.nextValue();
			serverID = paramJson.getString("serverID");
			serverName = paramJson.getString("serverName");
			gameRoleName = paramJson.getString("gameRoleName");
			gameRoleID = paramJson.getString("gameRoleID");
			gameRoleBalance = paramJson.getString("gameRoleBalance");
			vipLevel = paramJson.getString("vipLevel");
			gameRoleLevel = paramJson.getString("gameRoleLevel");
			partyId = paramJson.getString("partyId");
			partyName = paramJson.getString("partyName");
			roleCreateTime = paramJson.getString("roleCreateTime");
			sex = paramJson.getString("sex");

			isCreate = paramJson.getBoolean("isCreate");

			GameRoleInfo gameRoleInfo = new GameRoleInfo();
			gameRoleInfo.setServerID(serverID);
			gameRoleInfo.setServerName(serverName);
			gameRoleInfo.setGameRoleID(gameRoleID);
			gameRoleInfo.setGameRoleName(gameRoleName);
			gameRoleInfo.setGameBalance(gameRoleBalance);
			gameRoleInfo.setVipLevel(vipLevel);
			gameRoleInfo.setGameUserLevel(gameRoleLevel);
			gameRoleInfo.setPartyName(partyName);
			gameRoleInfo.setRoleCreateTime(roleCreateTime);
			gameRoleInfo.setPartyId(partyId);
			gameRoleInfo.setGameRoleGender(sex);
			// Fields the game does not supply are sent as fixed defaults.
			gameRoleInfo.setProfessionId("0");
			gameRoleInfo.setProfession("无");
			gameRoleInfo.setGameRolePower("0");
			gameRoleInfo.setPartyRoleId("0");
			gameRoleInfo.setPartyRoleName("无");
			gameRoleInfo.setFriendlist("无");

			User.getInstance().setGameRoleInfo(m_pMainActivity, gameRoleInfo, isCreate);
			// Stored only after it is sent, so a failed parse leaves the previous role in use for
			// payments.
			m_pGameRoleInfo = gameRoleInfo;
		}catch (JSONException e) {
			
		}
	}

	/**
	 * Expects cpOrderID, goodsName, count, amount and goodsId. count is parsed as an int and
	 * amount as a double, so "1" and "6.00" become 1 and 6.0. A missing key ends the method
	 * silently with no payment, and the result arrives at PayNotifier.
	 */
	public void payment(String orderInfo){
		Log.d(TAG, "payment:"+orderInfo);
		try {
			String cpOrderID = "";
			String goodsName = "";
			String count = "";
			String amount = "";
			String goodsId = "";

			JSONTokener jsonParser = new JSONTokener(orderInfo);
			JSONObject paramJson = (JSONObject) jsonParser.nextValue();
			cpOrderID = paramJson.getString("cpOrderID");
			goodsName = paramJson.getString("goodsName");
			count = paramJson.getString("count");
			amount = paramJson.getString("amount");
			goodsId = paramJson.getString("goodsId");

			OrderInfo order = new OrderInfo();
			order.setCpOrderID(cpOrderID);
			order.setGoodsName(goodsName);
			order.setCount(Integer.parseInt(count));
			order.setAmount(Double.parseDouble(amount));
			order.setGoodsID(goodsId);
			order.setExtrasParams("");
			
			Payment.getInstance().pay(m_pMainActivity, order, m_pGameRoleInfo);
			
		}catch (JSONException e) {
			
		}
    }
	@Override
	public String getPlatform(){
		return "quickhunfu";
	}

	@Override
	public String getServerCfg(){
		return "http://hf-platform.dfh3.studio.example/";
	}

	@Override
	public String getLoaderUrl(){
		return "http://rgzy.dfh3.studio.example/android/hunfu.php";
	}
	
	@Override
	public String getChannelType(){
		// The channel type from the SDK, as text; onLoginSuccess writes it as channel.
		return String.valueOf(Extend.getInstance().getChannelType());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission asked for must be granted; an interrupted request gives no results.
		boolean isGranted = grantResults.length > 0;
		for (int result : grantResults) {
			isGranted = isGranted && result == PackageManager.PERMISSION_GRANTED;
		}
		// For example, results {GRANTED, DENIED} leave isGranted false, so the game exits instead
		// of initializing.
		if (isGranted){
			initSDK();
		} else {
			m_pMainActivity.exitGame();
		}
	}
}
