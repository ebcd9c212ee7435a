/*
 * Handles requests arriving from WeChat through ShareSDK's handler activity: an app-extend
 * message's extInfo is shown as a toast, and any other incoming request starts the app's own
 * launcher activity.
 */
package com.nortadex.wysj.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity 
{
	  @Override 
	  public void onShowMessageFromWXReq(WXMediaMessage msg)
	  { 
		  if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) 
		    {
		        Toast.makeText(this, ((WXAppExtendObject) msg.mediaObject).extInfo, Toast.LENGTH_SHORT).show();
		    }
	  }
	  
	  @Override
	    public void onGetMessageFromWXReq(WXMediaMessage msg) 
	    {
	        PackageManager pm = this.getPackageManager();
	        // The launch intent is looked up by this package's own name, so it starts whichever
	        // activity the manifest marks as launcher.
	        Intent launchIntent = pm.getLaunchIntentForPackage(this.getPackageName());
	        this.startActivity(launchIntent);
	    }
}
