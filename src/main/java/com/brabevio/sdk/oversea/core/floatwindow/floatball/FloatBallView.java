/*
 * Manages a draggable floating ball added through WindowManager, with a menu of up to five entries
 * beside it. attach inflates the layout and prepares the window parameters; show adds the view and
 * hide removes it. A touch listener drives three logo states: NORMAL shows the menu, MOVE shows
 * only the logo while it is dragged, and WAIT_HIDE shows an edge icon on the ball's side. A 2.5
 * second timer collapses the ball into WAIT_HIDE, and every move saves the position to SdkCore
 * preferences.
 */
package com.brabevio.sdk.oversea.core.floatwindow.floatball;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brabevio.sdk.oversea.core.config.SdkConfig;
import com.brabevio.sdk.oversea.core.core.SdkCore;
import com.brabevio.sdk.oversea.core.floatwindow.utils.ResourcesUtils;
import com.brabevio.sdk.oversea.core.utils.DimenUtils;
import com.brabevio.sdk.oversea.core.utils.LogUtils;
import com.brabevio.sdk.oversea.core.utils.ScreenUtils;

public class FloatBallView implements View.OnClickListener
{
    public static String TAG = "FloatBallView";

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private ImageView logoShowLeft, logoHideLeft, logoHideRight;
    private LinearLayout containerLeft, accountLeft, fansLeft, storedLeft,
            packageLeft, serviceLeft, emptyLeft, emptyRight;

    private Context context;
    /**
     * Bound to the looper of the thread that builds this object, so the timer's state change runs
     * on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    /**
     * True only while setLogoState holds the ball in MOVE. The touch listener reads it to decide
     * whether a drag moves the window and what a release does.
     */
    private boolean isMove = false;
    /**
     * Set by show and cleared by hide, so callers can tell whether the view is in the window.
     */
    public boolean attached;

    /**
     * Runs 2500 ms with a tick every 1000 ms. The ticks only log; the finish collapses the ball to
     * its edge icon. Every touch-down cancels the timer, and show and several release paths start
     * it again.
     */
    private CountDownTimer hideTimer = new CountDownTimer(2500L, 1000L) {
        @Override
        public void onFinish() {
            LogUtils.d (TAG, "countDown Time Finish");

            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    setLogoState(LOGO_STATE_WAIT_HIDE);

                }
            });
        }

        @Override
        public void onTick(long l) {
            LogUtils.d (TAG, "countDown Time Tick");
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX, downY;
        private float rawX, rawY, deltaX, deltaY;
        private boolean moved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    LogUtils.d (TAG, "MotionEvent.ACTION_DOWN -->");
                    // A touch stops any pending collapse. A touch on an edge icon also expands the
                    // ball back to NORMAL before any drag begins.
                    if(hideTimer != null)
                        hideTimer.cancel();

                    if (v.getId() == logoHideLeft.getId())
                    {
                        setLogoState(LOGO_STATE_NORMAL);
                    }
                    else if (v.getId() == logoHideRight.getId())
                    {
                        setLogoState(LOGO_STATE_NORMAL);
                    }

                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    deltaX = rawX - downX;
                    deltaY = rawY - downY;
                    // The 10 pixel threshold applies to one step. A step of 6 right and 8 down has
                    // length exactly 10 and does not switch to MOVE, while 9 and 9 (about 12.7)
                    // does.
                    if (distance(deltaX, deltaY) > 10)
                    {
                        setLogoState(LOGO_STATE_MOVE);
                        moved = true;
                    }
                    // The window follows the finger only in MOVE. In NORMAL the ball stays put
                    // until one step passes the threshold.
                    if(isMove)
                    {
                        moveTo(layoutParams.x + (int) deltaX, layoutParams.y + (int) deltaY);
                    }

                    // Moving the reference point to the latest touch makes each delta the step
                    // since the previous event, not the distance since the finger went down.
                    downX = rawX;
                    downY = rawY;
                    break;
                case MotionEvent.ACTION_UP:
                    if(v.getId() == logoShowLeft.getId())
                    {
                        // Releasing the logo snaps the ball to the nearer edge. On a screen 1080
                        // pixels wide, x of 540 goes to 0 and x of 600 goes to 1080.
                        if(layoutParams.x <= (ScreenUtils.getScreenWidth(context) / 2))
                            moveTo(0, layoutParams.y);
                        else
                            moveTo(ScreenUtils.getScreenWidth(context), layoutParams.y);

                        LogUtils.d (TAG, "MotionEvent.ACTION_UP -->logoImage isMove ==" + isMove);
                        // isMove is false here when the logo was tapped while the menu was open,
                        // so the menu collapses and the timer starts. In MOVE, a release without a
                        // drag (as right after show) opens the menu with no timer, while a drag
                        // ends collapsed with the timer running.
                        if(!isMove)
                        {
                            setLogoState(LOGO_STATE_WAIT_HIDE);
                            if(hideTimer != null) hideTimer.start();
                        }
                        else
                        {
                            if (!moved)
                            {
                                setLogoState(LOGO_STATE_NORMAL);
                            }
                            else
                            {
                                setLogoState(LOGO_STATE_WAIT_HIDE);
                                if(hideTimer != null)
                                    hideTimer.start();
                            }

                        }
                    }
                    else if (v.getId() == logoHideLeft.getId())
                    {
                        LogUtils.d (TAG, "MotionEvent.ACTION_UP -->leftLogo isMove ==" + isMove);
                        // An edge icon that was only tapped stays expanded from the touch-down,
                        // with no timer. After a drag it returns to the left edge and collapses
                        // again.
                        if (isMove)
                        {
                            moveTo(0, layoutParams.y);
                            setLogoState(LOGO_STATE_WAIT_HIDE);
                            if(hideTimer != null) hideTimer.start();
                        }
                    }
                    else if (v.getId() == logoHideRight.getId())
                    {
                        LogUtils.d (TAG, "MotionEvent.ACTION_UP -->rightLogo isMove ==" + isMove);
                        if (isMove)
                        {
                            moveTo(ScreenUtils.getScreenWidth(context), layoutParams.y);
                            setLogoState(LOGO_STATE_WAIT_HIDE);
                            if(hideTimer != null)
                                hideTimer.start();
                        }
                    }

                    break;
            }
            // Returning true consumes every event, so these logo views never receive an ordinary
            // click.
            return true;
        }
    };
    private static final int LOGO_STATE_NORMAL= 1;
    private static final int LOGO_STATE_MOVE= 2;
    private static final int LOGO_STATE_WAIT_HIDE= 3;

    private FloatMenuListener listener;

    public FloatBallView(Context context)
    {
        this.context = context;
    }

    /**
     * Euclidean length of the step (x, y); it is used only for the drag threshold.
     */
    private double distance(double x, double y)
    {
        x = Math.abs(x);
        y = Math.abs(y);

        return Math.sqrt(x * x + y * y);
    }

    private void initLayoutParams()
    {
        // RGBA_8888 gives the window per-pixel alpha, so transparent areas of the layout show what
        // lies beneath.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.LAST_APPLICATION_WINDOW, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.RGBA_8888);
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // The saved x is never used as it is. At or below half the screen width it becomes 0,
        // otherwise the full width, so the ball always starts on an edge.
        layoutParams.x = SdkCore.getInstance().getPreferences().getInt("tr_float_ball_x", 0) <=
                ScreenUtils.getScreenWidth(context) / 2 ? 0 : ScreenUtils.getScreenWidth(context);
        // The saved y, which defaults to half the screen height, is kept if it fits on screen. A
        // larger value, such as 2100 on a screen 1920 pixels tall, falls back to 960.
        layoutParams.y = SdkCore.getInstance().getPreferences().getInt("tr_float_ball_y", ScreenUtils.getScreenHeight(context) / 2) <=
                ScreenUtils.getScreenHeight(context) ? SdkCore.getInstance().getPreferences().getInt("tr_float_ball_y", ScreenUtils.getScreenHeight(context) / 2) :
                ScreenUtils.getScreenHeight(context) / 2;
    }

    private void initViews()
    {
        // The WindowManager is fetched once and kept across repeated attach calls.
        if(windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        rootView = LayoutInflater.from(context).inflate(
                ResourcesUtils.getLayoutID("turing_sdk_float_window", context), null);

        logoShowLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_logo_show_left", context));
        logoHideLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_logo_hide_left", context));
        logoHideRight = rootView.findViewById(ResourcesUtils.getID("tr_fl_logo_hide_right", context));
        containerLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_contain_left", context));
        accountLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_account_left", context));
        fansLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_fans_left", context));
        storedLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_stored_left", context));
        packageLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_package_left", context));
        serviceLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_service_left", context));
        emptyLeft = rootView.findViewById(ResourcesUtils.getID("tr_fl_empty_left", context));
        emptyRight = rootView.findViewById(ResourcesUtils.getID("tr_fl_empty_right", context));

        logoShowLeft.setOnTouchListener(touchListener);
        logoHideLeft.setOnTouchListener(touchListener);
        logoHideRight.setOnTouchListener(touchListener);

        // Only the five menu entries get click listeners. The three logos are handled through the
        // touch listener.
        accountLeft.setOnClickListener(this);
        fansLeft.setOnClickListener(this);
        storedLeft.setOnClickListener(this);
        packageLeft.setOnClickListener(this);
        serviceLeft.setOnClickListener(this);

        // 账号列表
        if (SdkConfig.floatAccountSwitch != 1)
        {
            // Here and below, a menu entry stays visible only when its SdkConfig switch is exactly
            // 1. Any other value, 0 included, hides it.
            accountLeft.setVisibility(View.GONE);
        }
        else
        {
            accountLeft.setVisibility(View.VISIBLE);
        }

        // 粉丝福利
        if (SdkConfig.floatFansSwitch != 1)
        {
            fansLeft.setVisibility(View.GONE);
        }
        else
        {
            fansLeft.setVisibility(View.VISIBLE);
        }

        if (SdkConfig.floatStoredSwitch != 1)
        {
            storedLeft.setVisibility(View.GONE);
        }
        else
        {
            storedLeft.setVisibility(View.VISIBLE);
        }

        // 充值礼包
        if (SdkConfig.floatPackageSwitch != 1)
        {
            packageLeft.setVisibility(View.GONE);
        }
        else
        {
            packageLeft.setVisibility(View.VISIBLE);
        }

        // 客服中心
        if (SdkConfig.floatServiceSwitch != 1)
        {
            serviceLeft.setVisibility(View.GONE);
        }
        else
        {
            serviceLeft.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Needs attach first, because rootView and layoutParams come from it. The ball starts in MOVE,
     * showing only the logo, and the timer started here collapses it 2.5 seconds later unless it
     * is touched.
     */
    public void show()
    {
        windowManager.addView(rootView, layoutParams);
        attached = true;

        if(hideTimer != null)
            hideTimer.start();
        // The saved x is snapped to an edge again and the saved y is reused unchanged. Both go
        // through moveTo, which also writes them back to preferences.
        int x = (SdkCore.getInstance().getPreferences().getInt("tr_float_ball_x", 0) >= ScreenUtils.getScreenWidth(context) / 2) ?
                ScreenUtils.getScreenWidth(context): 0;
        int y = SdkCore.getInstance().getPreferences().getInt("tr_float_ball_y", ScreenUtils.getScreenHeight(context) / 2);
        setLogoState(LOGO_STATE_MOVE);
        moveTo(x, y);

    }

    /**
     * Does nothing until attach has created the views and parameters. The side comes from
     * layoutParams.x: at or below half the screen width counts as the left edge. Every change ends
     * with updateViewLayout, so the window fits the children that are now visible.
     */
    public void setLogoState(int state)
    {
        boolean cond1 = rootView == null;
        boolean cond2 = windowManager == null;
        boolean cond3 = layoutParams == null;
        if(cond1 | cond2 | cond3) return;

        switch(state)
        {
            // NORMAL shows the menu container and places the 50 dp logo against its left or right
            // edge, with the empty spacer on that same side visible.
            case LOGO_STATE_NORMAL:
                if (layoutParams.x <= ScreenUtils.getScreenWidth(context) / 2)
                {
                    emptyLeft.setVisibility(View.VISIBLE);
                    emptyRight.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams rp_left = new RelativeLayout.LayoutParams(
                            DimenUtils.dp2px(50F), DimenUtils.dp2px(50F));
                    rp_left.addRule(RelativeLayout.ALIGN_LEFT, containerLeft.getId());
                    logoShowLeft.setLayoutParams(rp_left);
                }
                else
                {
                    emptyLeft.setVisibility(View.GONE);
                    emptyRight.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams rp_right = new RelativeLayout.LayoutParams(
                            DimenUtils.dp2px(50F), DimenUtils.dp2px(50F));
                    rp_right.addRule(RelativeLayout.ALIGN_RIGHT, containerLeft.getId());
                    logoShowLeft.setLayoutParams(rp_right);
                }
                logoHideLeft.setVisibility(View.GONE);
                logoHideRight.setVisibility(View.GONE);
                logoShowLeft.setVisibility(View.VISIBLE);
                containerLeft.setVisibility(View.VISIBLE);

                isMove = false;
                break;
            // MOVE hides the menu and both edge icons, leaving only the logo to drag.
            case LOGO_STATE_MOVE:
                logoHideLeft.setVisibility(View.GONE);
                logoHideRight.setVisibility(View.GONE);
                containerLeft.setVisibility(View.GONE);
                logoShowLeft.setVisibility(View.VISIBLE);

                isMove = true;
                break;
            // WAIT_HIDE shows only the edge icon for the current side. A touch-down on either edge
            // icon returns the ball to NORMAL.
            case LOGO_STATE_WAIT_HIDE:
                if (layoutParams.x <= ScreenUtils.getScreenWidth(context) / 2)
                {
                    logoHideLeft.setVisibility(View.VISIBLE);
                    logoHideRight.setVisibility(View.GONE);
                    containerLeft.setVisibility(View.GONE);
                    logoShowLeft.setVisibility(View.GONE);

                    isMove = false;
                }
                else
                {
                    logoHideRight.setVisibility(View.VISIBLE);
                    logoHideLeft.setVisibility(View.GONE);
                    containerLeft.setVisibility(View.GONE);
                    logoShowLeft.setVisibility(View.GONE);

                    isMove = false;
                }
                break;
        }
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * Stores the position in the window parameters and in preferences on every call, drag steps
     * included, so the last position is restored the next time the ball is set up. No bounds are
     * applied here; releases pass edge values.
     */
    public void moveTo(int x, int y)
    {
        boolean cond1 = windowManager == null;
        boolean cond2 = layoutParams == null;
        boolean cond3 = rootView == null;
        if(cond1 | cond2 | cond3) return;

        layoutParams.x = x;
        layoutParams.y = y;
        SdkCore.getInstance().getPreferences().put("tr_float_ball_x", x);
        SdkCore.getInstance().getPreferences().put("tr_float_ball_y", y);
        windowManager.updateViewLayout(rootView, layoutParams);

    }

    /**
     * Must run before show. Each call inflates a fresh root view and rebuilds the window
     * parameters from the saved position.
     */
    public void attach(FloatMenuListener listener)
    {
        this.listener = listener;

        initViews();
        initLayoutParams();
    }

    /**
     * Also writes the switch back to SdkConfig, so a later attach keeps the same visibility. Needs
     * attach to have run.
     */
    public void setStoredVisible(boolean visible)
    {
        if (!visible)
        {
            SdkConfig.floatStoredSwitch = 0;
            storedLeft.setVisibility(View.GONE);
        }
        else
        {
            SdkConfig.floatStoredSwitch = 1;
            storedLeft.setVisibility(View.VISIBLE);
        }
    }

    /**
     * removeViewImmediate detaches the view at once. Cancelling the timer keeps a pending collapse
     * from being posted after removal.
     */
    public void hide()
    {
        windowManager.removeViewImmediate(rootView);
        attached = false;

        if(hideTimer != null)
            hideTimer.cancel();
    }

    /**
     * Menu taps are sent on as numbers: 1 account, 2 fans, 3 stored, 4 package, 5 service. The
     * listener comes from attach and is called without a null check.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == accountLeft.getId())
        {
            listener.onMenuSelected(1);
        }
        else if (v.getId() == fansLeft.getId())
        {
            listener.onMenuSelected(2);
        }
        else if (v.getId() == storedLeft.getId())
        {
            listener.onMenuSelected(3);
        }
        else if (v.getId() == packageLeft.getId())
        {
            listener.onMenuSelected(4);
        }
        else if (v.getId() == serviceLeft.getId())
        {
            listener.onMenuSelected(5);
        }
    }

    /**
     * The host implements this to act on a chosen menu entry; the number follows the mapping in
     * onClick.
     */
    public interface FloatMenuListener
    {
        void onMenuSelected(int menu);
    }
}
