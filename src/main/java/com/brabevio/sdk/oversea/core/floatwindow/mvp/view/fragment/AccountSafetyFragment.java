/*
 * Once its view is built, reads the current login from AccountManager, fills in the game name,
 * account and password, and starts a countdown on the enter button. The countdown's end and a
 * button tap both lead to enterGame. That method stops the timer, saves a PNG of the whole window
 * through AppFileManager and finishes the host activity. countdownSeconds is shared by the
 * starting label, the timer length and each tick's label.
 */
package com.brabevio.sdk.oversea.core.floatwindow.mvp.view.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brabevio.sdk.oversea.core.base.BaseFragment;
import com.brabevio.sdk.oversea.core.common.entity.LoginDate;
import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.floatwindow.utils.AppFileManager;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.manager.AccountManager;
import com.brabevio.sdk.oversea.core.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the account and password a one-key login created, saves a screenshot of them and enters
 * the game on the button or after a countdown (the page twin of EnterGameDialog).
 */
public class AccountSafetyFragment extends BaseFragment {

    private TextView gameNameText;
    private TextView accountText;
    private TextView passwordText;
    private Button enterGameButton;
    private CountDownTimer countDownTimer;
    /**
     * Seconds left in the countdown; this value sets the timer length and is lowered by one on
     * each tick.
     */
    private int countdownSeconds = 5;

    public static AccountSafetyFragment newInstance(Bundle data) {
        AccountSafetyFragment fragment = new AccountSafetyFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    private void saveScreenshot() {
        // The window's root view is drawn into a bitmap of the same size, so the saved image holds
        // what is on screen, including the account and password text.
        View rootView = getActivity().getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        rootView.draw(new Canvas(bitmap));
        // The millisecond timestamp gives each save its own name unless two saves land in the same
        // millisecond.
        String fileName = "screenshot" + System.currentTimeMillis() + ".png";
        try {
            File file = AppFileManager.getInstance().getFile(fileName);
            // try-with-resources closes the stream even when compress fails.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            LogUtils.d("screenshot success");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d("screenshot fail");
        }
    }

    private void enterGame() {
        // Cancelling first keeps a later onFinish from calling enterGame a second time after a
        // button press.
        countDownTimer.cancel();
        // The screenshot is taken before finish, while the activity and its window still exist.
        saveScreenshot();
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        enterGame();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourcesUtils.getLayoutID("turing_sdk_fragment_account_safety", getActivity()), null);
        gameNameText = contentView.findViewById(ResourcesUtils.getID("tr_game_name", getActivity()));
        accountText = contentView.findViewById(ResourcesUtils.getID("tr_account", getActivity()));
        passwordText = contentView.findViewById(ResourcesUtils.getID("tr_password", getActivity()));
        enterGameButton = contentView.findViewById(ResourcesUtils.getID("tr_enter_game", getActivity()));
        enterGameButton.setOnClickListener(this);

        // loginDate is used without a null check, so a login must already be stored when this page
        // opens.
        LoginDate loginDate = AccountManager.getInstance().getLoginDate();
        gameNameText.setText(SdkConfig.gameName);
        // Each line is the localized label, a colon, then the value from the stored login.
        accountText.setText(ResourcesUtils.getString("turing_sdk_account", getActivity()) + ":" + loginDate.getAccount());
        passwordText.setText(ResourcesUtils.getString("turing_sdk_password", getActivity()) + ":" + loginDate.getPwd());

        final String enterText = ResourcesUtils.getString("turing_sdk_entering_game", getActivity());
        enterGameButton.setText(enterText + "(" + countdownSeconds + ")");
        // The timer length is countdownSeconds times 1000, so 5000 ms with a tick every 1000 ms;
        // onFinish then enters the game without a tap.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownSeconds--;
                enterGameButton.setText(enterText + "(" + countdownSeconds + ")");
            }

            @Override
            public void onFinish() {
                enterGame();
            }
        };
        countDownTimer.start();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // No countdown may reach a page that is gone.
        countDownTimer.cancel();
    }
}
