/*
 * Bridges a Unity game to a third-party platform SDK through TSdkAPI's singleton. Unity calls the
 * public methods for login, payment, role events, tracking and sharing, and most of them post SDK
 * calls to the UI thread via UnityPlayer.currentActivity. The SDK answers asynchronously through
 * onResult, which turns result codes into UnitySendMessage calls on the "SDKInteraction" object.
 * The SDK must be initialised in onCreate before any of these calls, and the lifecycle methods
 * forward resume, pause, destroy and activity results to it.
 */
package com.nortadex.mlhx.xq;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brabevio.sdk.oversea.core.api.PayInfo;
import com.brabevio.sdk.oversea.core.api.SDKResult;
import com.brabevio.sdk.oversea.core.api.TSdkAPI;
import com.brabevio.sdk.oversea.core.api.TSdkCallback;
import com.brabevio.sdk.oversea.core.channel.TRChannelType;
import com.brabevio.sdk.oversea.core.common.entity.RoleData;
import com.brabevio.sdk.oversea.core.share.model.TRShareLinkContent;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity implements TSdkCallback
{
	private String TAG = "Sdk:";
	
	private PayInfo payInfo;
	/**
	 * pid and channelMark go both to init and to every PayInfo, so changing either one here
	 * affects login and payment together.
	 */
	private final int pid = 38;
	private String channelMark = "android_ml";
	
	private String[] mmSharePlatforms = {"分享到Facebook"}; 
	
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Registers this activity as the TSdkCallback, so every asynchronous SDK result arrives in
        // onResult; this must run before any other TSdkAPI call.
        TSdkAPI.getInstance().init(this,pid,channelMark,this);
    }
    
    
    
    @Override
	protected void onResume() 
    {
    	super.onResume();
    	TSdkAPI.getInstance().onResume();
	}
    
    
    
    
    
    @Override
	protected void onPause() 
    {
    	super.onPause();
    	TSdkAPI.getInstance().onPause();
	}
    
    
    
    @Override
  	protected void onStop() {
  		super.onStop();
  	}
    
    
	
	
    
    @Override
    	protected void onDestroy() {
    		// The SDK is told before super.onDestroy runs, while the activity is not yet
    		// destroyed.
    		TSdkAPI.getInstance().onDestory();
    		super.onDestroy();
    	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "requestCode -->" + requestCode + ",data -->" + data);
		// Forwards every result whatever its request code, so results of activities the SDK
		// launched itself reach it.
		TSdkAPI.getInstance().onActivityResult(requestCode,resultCode,data);
	}


	//登录
	public void login()
	{
		// The SDK login is posted to the UI thread and LoginGame2 runs right after, so the "Login"
		// tracking event is queued whether or not login later succeeds; the outcome arrives in
		// onResult.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() 
			 {
				 TSdkAPI.getInstance().login();
			 }
		});
		this.LoginGame2();
	}
	
	//登出
	public void logout()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() 
			 {
				 TSdkAPI.getInstance().userLogout();
			 }
		});
	}
	
	//支付
	public void pay(final String sid,final String pname,final String ProductId,final float price,final String payName,final String oid)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() 
			 {
				 // A new PayInfo replaces the field on each call, so only the latest order is
				 // kept.
				 payInfo = new PayInfo();

				 payInfo.setPid(pid);

				 // sid must be a decimal integer string; otherwise parseInt throws
				 // NumberFormatException on the UI thread, after pay has already returned.
				 payInfo.setSid(Integer.parseInt(sid));
				 payInfo.setRoleName(pname);

				 payInfo.setProductId(ProductId);        //商品id,商品说明
				 payInfo.setChannel_mark(channelMark);    //渠道商标识

				 payInfo.setCurrency("USD");            //货币类型
				 // The float price becomes the cost text, e.g. 4.99f gives "4.99", in the fixed
				 // currency USD set above.
				 payInfo.setCost(String.valueOf(price));                //价格
				 payInfo.setProductName(payName);   //商品名称
				 payInfo.setRemark(oid); //游戏的订单号

				 TSdkAPI.getInstance().pay(payInfo);
			 }
		});
	}
	
	//谷歌支付
		public void google_pay(String productId, String productName,
				String oid) {
		}
	
	
	public void create_role()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() 
			 {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Facebook, "fb_mobile_complete_createrole", null);
			 }
		});
	}
	
	//进入游戏
	public void login_role(final String name, String uid, final String sname)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() 
			 {	 
				RoleData roleData = new RoleData();
				roleData.setName(name);
				
				// The server id is parsed from sname, which must be an integer string; name
				// supplies only the role name.
				roleData.setSid(Integer.parseInt(sname));
				// This literal equals the channelMark field's value; changing one without the
				// other would report a different channel here than at init and payment.
				roleData.setChannel_mark("android_ml");

				TSdkAPI.getInstance().enterGame(roleData);
			 }
		});
		// As with login, the Kochava "EnterGame" event is posted whether or not enterGame
		// succeeds.
		this.EnterGame();
	}
	
	//角色升级上报
	public void update_role(String level)
	{
		// Only level exactly 20 fires the events: "20" does, "19" or "21" do nothing, and a
		// non-numeric string throws NumberFormatException on the caller's thread.
		if(Integer.parseInt(level) == 20)
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
			{
				 public void run() 
				 {
					TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "level_achieved", null);
					TSdkAPI.getInstance().eventTracking(TRChannelType.Facebook, "fb_mobile_level_achieved", null);
				 }
			});
		}
	}
	
	//退出游戏
	public void exit_game()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			 public void run() 
			 {
				TSdkAPI.getInstance().exitGame();
			 }
		});
	}
	
	
	@Override
	public void onResult(SDKResult sdkResult) 
	{
		Log.d(TAG, "result -->" + sdkResult);
		
		// Each handled code maps to one Unity message or a process exit; unlisted codes are
		// ignored.
		switch (sdkResult.code) 
		{
		case 2001:
			try 
			{
				// On this code the data is JSON with "token" and "uid", forwarded as "uid|token",
				// e.g. uid 123 and token abc give "123|abc"; if parsing fails, nothing is sent to
				// Unity.
				JSONObject jsonObject = new JSONObject(sdkResult.data);
				String token = jsonObject.getString("token");
				String uid = jsonObject.getString("uid");
				SendUnityMessage("LoginFSdk",uid + "|" + token);	
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			break;
		case 2002:
			SendUnityMessage("LoginErrorFSdk","");
			break;
		case 2003:
			SendUnityMessage("LoginErrorFSdk","");
			break;
		case 2010:
			SendUnityMessage("LogoutFSdk","");
			break;
		case 5001:
			SendUnityMessage("Message","支付成功");
			break;
		case 5002:
			SendUnityMessage("Message","支付失败");
			break;
		case 5003:
			SendUnityMessage("Message","支付被取消");
			break;
		case 5004:
			SendUnityMessage("Message","支付繁忙");
			break;
		case 5006:
			SendUnityMessage("Message","谷歌消耗商品失败");
			break;
		case 5007:
			SendUnityMessage("Message","发货失败");
			break;
		case 1002:
			// Both this code and the next end the whole process without sending Unity any message.
			System.exit(0);
			break;
		case 1003:
			System.exit(0);
			break;
		case 3001:
			SendUnityMessage("ShareOk","1");
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Calls the method named by code on the Unity GameObject "SDKInteraction", passing message as
	 * its single string argument.
	 */
	public void SendUnityMessage(String code,String message)
	{
		UnityPlayer.UnitySendMessage("SDKInteraction",code,message);
	}
	
	public void LoginGame()
	{
		
	}
	
	/**
	 * This and the tracking helpers below each post one or two eventTracking calls with a null
	 * payload to the UI thread; they report nothing back to Unity.
	 */
	public void LoginGame2()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "Login", null);
			 }
		});
	}
	
	public void EnterGame()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "EnterGame", null);
			 }
		});
	}
	
	public void FirstGame()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Facebook, "fb_mobile_activate_app", null);
			 }
		});
	}
	
	public void PayBtn()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "Paybutton", null);
				TSdkAPI.getInstance().eventTracking(TRChannelType.Facebook, "fb_mobile_add_to_cart", null);
			 }
		});
	}
	
	public void tutorialb()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "tutorial_begin", null);
			 }
		});
	}

	public void tutorialc()
	{
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			 public void run() {
				TSdkAPI.getInstance().eventTracking(TRChannelType.Kochava, "tutorial_completion", null);
				TSdkAPI.getInstance().eventTracking(TRChannelType.Facebook, "fb_mobile_tutorial_completion", null);
			 }
		});
	}

	public void FBShare(final String urlStr) {
		// 分享
		final GameActivity currentActivity = (GameActivity) UnityPlayer.currentActivity;

		// The share uses UnityPlayer.currentActivity cast to GameActivity rather than this, and
		// both parsing the link and calling share happen on the UI thread.
		currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Uri uri = Uri.parse(urlStr);
				TRShareLinkContent content = new TRShareLinkContent.Builder()
						.setLinkUri(uri).build();

				TSdkAPI.getInstance().share(currentActivity, "Facebook", content);

			}

		});
	}
	
	public void FBInvite(String urlStr) {
		// FB分享好友邀请
		Uri uri = Uri.parse(urlStr);
		// Unlike FBShare, this runs on the calling thread and opens the link in whichever app
		// handles ACTION_VIEW; if none exists, startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

}
