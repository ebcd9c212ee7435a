/*
 * Shows the game name plus the account and password of the current login, and closes itself after
 * a five-second countdown or when its button is tapped. The timer is built in the constructor but
 * only started in onCreateView, and each tick rewrites the button label. Every close goes through
 * dismiss. Dismiss first captures the dialog window as a PNG, saves it and adds it to the media
 * store. It then stops the timer, tells the session manager the game is entered when loginType is
 * 3, and closes the window.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseDialog;
import com.brabevio.sdk.oversea.core.common.SDKConstants;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.floatwindow.utils.AppFileManager;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.manager.SessionManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the account and password of the current login and enters the game after a countdown.
 * A screenshot of the dialog is saved when it is dismissed.
 */
public class EnterGameDialog extends BaseDialog<EnterGameDialog> {

    private TextView gameNameText;
    private TextView accountText;
    private TextView passwordText;
    private Button enterGameButton;
    public static String accountKey = "key_account";
    public static String passwordKey = "key_password";
    private CountDownTimer countDownTimer;
    /**
     * Seconds left on the countdown; the constructor also reads it to set the timer length, so its
     * starting value of 5 gives a 5000 ms timer.
     */
    private int countdownSeconds = 5;


    public EnterGameDialog(Context context) {
        super(context);
        // Runs 5000 ms in 1000 ms steps; it is created here but not started until onCreateView.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Decremented before formatting, so the label drops from (5) to (4) on the first
                // tick.
                countdownSeconds--;
                String text = ResourcesUtils.getString("turing_sdk_entering_game",mActivity)+"(" + countdownSeconds + ")";
                enterGameButton.setText(text);
            }

            @Override
            public void onFinish() {
                // Goes through the overridden dismiss, so a timeout also saves the screenshot and
                // runs the enter-game step.
                EnterGameDialog.this.dismiss();
            }
        };
    }


    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourcesUtils.getLayoutID("turing_sdk_dialog_onekey", mContext), null);
        gameNameText = view.findViewById(ResourcesUtils.getID("tr_game_name", mActivity));
        accountText = view.findViewById(ResourcesUtils.getID("tr_account", mActivity));
        passwordText = view.findViewById(ResourcesUtils.getID("tr_passowrd", mActivity));
        enterGameButton = view.findViewById(ResourcesUtils.getID("tr_enter_game", mActivity));

        enterGameButton.setOnClickListener(this);
        // Starting label, the localized text followed by "(5)", shown before any tick changes it.
        String text = ResourcesUtils.getString("turing_sdk_entering_game",mActivity)+"(" + countdownSeconds + ")";
        enterGameButton.setText(text);
        countDownTimer.start();
        LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        String account = loginDate.getAccount();
        String password = loginDate.getPwd();
        accountText.setText(ResourcesUtils.getString("turing_sdk_account",mActivity)+":" + account);
        passwordText.setText(ResourcesUtils.getString("turing_sdk_password",mActivity)+":" + password);
        gameNameText.setText(SdkConfig.gameName);
        return view;
    }

    @Override
    public void setUiBeforeShow() {


    }

    private void saveScreenshot(Activity activity) {
        // Captures the whole dialog window, decor included, through the drawing cache; the cache
        // is torn down after the save attempt whether or not writing succeeded.
        View rootView = getWindow().getDecorView().getRootView();

        // 启用视图的绘制缓存
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache(true);
        Bitmap b = rootView.getDrawingCache(true);

        // A name built from the current milliseconds, as in screenshot<millis>.png, keeps
        // successive captures from overwriting each other.
        String screenName = "screenshot"+System.currentTimeMillis()+".png";
        // Take a screenshot and save it to the  directory
        File file = null;
        try {
            file = AppFileManager.getInstance().getFile(screenName);
            try (OutputStream out = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LogUtils.d("screenshot success");
            // Runs only after the PNG was written, so a failed write also skips the media store
            // insert.
            MediaStore.Images.Media.insertImage(getContext().getContentResolver(),  file.getAbsolutePath(),screenName,null);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("screenshot fail");
        }

        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);

        String dir = Environment.getExternalStorageDirectory().getPath();
        // Asks the media scanner to scan the external storage root so the saved image can appear
        // in galleries.
        this.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  dir)));
    }

    @Override
    public void dismiss() {
        // The capture comes first, while the window is still on screen and can still be drawn.
        saveScreenshot(mActivity);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field after cancelling means a later dismiss finds no timer to cancel.
            countDownTimer = null;
        }
        if (SdkConfig.loginType == 3) {
            SessionManager.getInstance().onEnterGame();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        // The size is set after super.show(), so it follows the orientation at the moment of
        // showing.
        super.show();

        int orientation = mActivity.getResources().getConfiguration().orientation;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Any orientation other than portrait, including an undefined one, uses the landscape
        // fractions.
        if (Configuration.ORIENTATION_PORTRAIT != orientation) {
            // The size is a fraction of the screen, truncated to an int; a scale of 0.8 on a
            // 1920-pixel width would give 1536.
            lp.width = (int) (SDKConstants.FLOW_WINDOW_LANDSCAPE_WIDTH_SCALE * ScreenUtils.getScreenWidth(mContext));
            lp.height = (int) (SDKConstants.FLOW_WINDOW_LANDSCAPE_HEIGHT_SCALE * ScreenUtils.getScreenHeight(mContext));
        } else {
            lp.width = (int) (SDKConstants.FLOW_WINDOW_PORTRAIT_WIDTH_SCALE * ScreenUtils.getScreenWidth(mContext));
            lp.height = (int) (SDKConstants.FLOW_WINDOW_PORTRAIT_HEIGHT_SCALE * ScreenUtils.getScreenHeight(mContext));
        }

        getWindow().setAttributes(lp);
    }
}
