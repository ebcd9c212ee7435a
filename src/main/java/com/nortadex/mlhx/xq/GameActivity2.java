/*
 * Gates entry to the game on runtime permissions: onCreate checks four permissions, requests any
 * missing ones with request code 321, and launches GameActivity once none are missing. The
 * permission result handler re-checks the actual grant state instead of reading grantResults. It
 * then either starts the game or shows a dialog that re-requests the permissions or exits the
 * process.
 */
package com.nortadex.mlhx.xq;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Launcher gate: GameActivity opens only after every permission in getMissingPermissions has been
 * granted.
 */
public class GameActivity2 extends Activity 
{	
	//开启游戏
	private void PlayGame()
	{
		Intent intent = new Intent(GameActivity2.this, GameActivity.class);
		startActivity(intent);
		// finish removes this gate from the back stack, so pressing back in the game does not
		// return here.
		finish();
	}
	
	//组合权限
	private String[] getMissingPermissions()
	{
		String[] permissions = new String[4];
		permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		permissions[1] = Manifest.permission.GET_ACCOUNTS;
		permissions[2] = Manifest.permission.ACCESS_FINE_LOCATION;
		permissions[3] = Manifest.permission.READ_PHONE_STATE;
		
		String missing = "";
		for(int i = 0; i < permissions.length; i++)
		{
			int grantResult = ContextCompat.checkSelfPermission(this, permissions[i]);
			if(grantResult != PackageManager.PERMISSION_GRANTED)
			{
				// == compares references; this works because missing stays the "" literal until
				// the first append. The split on "|" relies on permission names containing no "|".
				if(missing == "")
				{
					missing += permissions[i];
				}
				else
				{
					missing += "|"+permissions[i];
				}
			}
		}
		if(missing == "")
		{
			return new String[0];
		}
		else
		{
			// Splitting the joined text gives an array of only the missing names, e.g. two denied
			// permissions give "A|B" and thus two elements.
			return missing.split("\\|");
		}
	}
	
	//打开所有权限
    private void requestAllPermissions()
    {
    	// Before Android 6.0 permissions are granted at install time, so the game starts without
    	// any check.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
    	{
    		String[] missingPermissions = getMissingPermissions();
    		if(missingPermissions.length > 0)
    		{
    			// The answer comes back in onRequestPermissionsResult under the same request code,
    			// 321.
    			ActivityCompat.requestPermissions(GameActivity2.this, missingPermissions, 321);
    		}
    		else
    		{
    			PlayGame();
    		}
        }
    	else
    	{
    		PlayGame();
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	requestAllPermissions();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
    	switch (requestCode)
    	{
    		case 321:
    			// Re-queries the grant state, so after a partial grant only the remaining
    			// permissions count as missing and are asked for next time.
    			if(getMissingPermissions().length > 0)
    			{
    	    		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity2.this);  
    	            builder.setMessage("必须通过所有权限才能进入游戏");  
    	            builder.setTitle("提示");  
    	            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
    	                @Override  
    	                public void onClick(DialogInterface dialog, int which) {  
    	                	// Re-requests whatever is still missing; the answer returns to this
    	                	// same method, so the dialog can repeat until all are granted or the
    	                	// user cancels.
    	                	ActivityCompat.requestPermissions(GameActivity2.this, getMissingPermissions(), 321);
    	                }  
    	            });  
    	            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    	                @Override  
    	                public void onClick(DialogInterface dialog, int which) {  
    	                	// Declining ends the whole process, since the game cannot be entered
    	                	// without every permission.
    	                	System.exit(0);
    	                }  
    	            });  
    	            builder.create().show(); //显示 
    			}
    			else
    			{
    				PlayGame();
    			}
    			break;
    	}
    }
}
