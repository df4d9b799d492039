/*
 * Shows a full-screen SDK menu with buttons for discounts, service, Facebook, account switching
 * and closing. The discounts area is wired only when the stored roleVIP is non-zero and the game
 * id is not 2136. The static init overloads should run before the menu opens, because the
 * switch-account button reads the listeners they store. The service, Facebook and close buttons
 * and the back key reset the NoDoubleClickUtil timer and finish. The discounts button instead
 * shows a progress dialog, starts a payment through PopApi and leaves the menu open.
 */
package com.lorbevio.sdk.integratedinterface;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ljoy.chatbot.utils.Log;
import com.lorbevio.sdk.ChangeAccountListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.PopSDKApi;
import com.lorbevio.sdk.R;
import com.lorbevio.sdk.ui.ProcessDialogUi;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

/**
 * pop SDK的一体化界面
 */
public class PopIntegratedInterfaceActivity extends Activity {
    /**
     * Static, so the listener set by init is shared by every later opening of the menu. It is
     * passed to sdkLogin when no change-account listener is set.
     */
    private static PopApi.LoginListener loginListener;
    /**
     * Set only by the two-argument init. While it is null, the switch-account button falls back to
     * a fresh login through sdkLogin.
     */
    private static ChangeAccountListener changeAccountListener;
    private Button popSdkIntegratedInterfaceDiscounts;//优惠商品
    private Button popSdkIntegratedInterfaceService;//客服中心
    private Button popSdkIntegratedInterfaceFacebook;//facebook
    private Button popSdkIntegratedInterfaceSwitchacc;//切换账号
    private Button popSdkIntegratedInterfaceBindAcc;//绑定账号
    private ImageButton popSdkIntegratedInterfaceClose;//关闭按钮
    private RelativeLayout popSdkIntegratedInterfaceRelativeLayout;//优惠商品的背景
    private ImageButton popSdkIntegratedInterfaceRed;//优惠商品红多领取对勾按钮

    /**
     * 用于登录的时候接口回调。
     *
     * @param loginListener_ 登录的时候回调相关
     */
    public static void init(PopApi.LoginListener loginListener_) {
        // Leaves changeAccountListener untouched, so a listener from an earlier two-argument call
        // still takes over the switch-account button.
        loginListener = loginListener_;
    }

    /**
     * 用于登录和切换账号的时候接口回调。
     *
     * @param loginListener_         登录的时候回调相关
     * @param changeAccountListener_ 切换账号的时候回调相关
     */
    public static void init(PopApi.LoginListener loginListener_, ChangeAccountListener changeAccountListener_) {
        loginListener = loginListener_;
        changeAccountListener = changeAccountListener_;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the click timer that isDoubleClick checks in the discounts handler. Every exit
        // path below resets it as well, except the change-account branch.
        NoDoubleClickUtil.initLastClickTime();
        // Without a window the flags cannot be set and no layout can be shown, so the activity
        // finishes at once and returns before setContentView.
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            finish();
            return;
        }

        setContentView(R.layout.pop_sdk_integrated_interface);
        popSdkIntegratedInterfaceDiscounts = findViewById(R.id.pop_sdk_integrated_interface_discounts);
        popSdkIntegratedInterfaceService = findViewById(R.id.pop_sdk_integrated_interface_service);
        popSdkIntegratedInterfaceFacebook = findViewById(R.id.pop_sdk_integrated_interface_facebook);
        popSdkIntegratedInterfaceSwitchacc = findViewById(R.id.pop_sdk_integrated_interface_switchacc);
        popSdkIntegratedInterfaceBindAcc = findViewById(R.id.pop_sdk_integrated_interface_bindAcc);
        popSdkIntegratedInterfaceClose = findViewById(R.id.pop_sdk_integrated_interface_close);
        popSdkIntegratedInterfaceRelativeLayout = findViewById(R.id.pop_sdk_integrated_interface_relativeLayout);
        popSdkIntegratedInterfaceRed = findViewById(R.id.pop_sdk_integrated_interface_red);
        // For example, roleVIP 3 with game id 1001 makes the background visible and wires the
        // discounts button. Game 2136, or a stored roleVIP of 0, leaves the layout at its XML
        // visibility and the button without a listener.
        if (PreferenceUtil.getInt(PopIntegratedInterfaceActivity.this, "roleVIP") != 0 && 2136 != PopApi.getGameId()) {
            popSdkIntegratedInterfaceRelativeLayout.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setStateListAnimator exists only from API 21 (Lollipop); clearing it drops the
                // default press animation on this button.
                popSdkIntegratedInterfaceDiscounts.setStateListAnimator(null);
            }
            // Once the lorbevioPayGet flag is stored as true, the red claim mark is hidden.
            if (PreferenceUtil.getBoolean(PopIntegratedInterfaceActivity.this, "lorbevioPayGet")) {
                popSdkIntegratedInterfaceRed.setVisibility(View.GONE);
            }
            popSdkIntegratedInterfaceDiscounts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SDK", "PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceDiscounts:" + PreferenceUtil.getString(PopIntegratedInterfaceActivity.this, "newpopcountryen"));
                    // Only taps that pass the double-click check show the progress dialog and
                    // start a payment.
                    if (!NoDoubleClickUtil.isDoubleClick()) {
                        ProcessDialogUi.show(PopIntegratedInterfaceActivity.this);
                        String newpopcountryen = PreferenceUtil.getString(PopIntegratedInterfaceActivity.this, "newpopcountryen");
                        // When newpopcountryen is stored as empty, the country comes from
                        // popcountry. Any other value switches to newcountry, and newcountry
                        // itself is not checked for emptiness.
                        if ("".equals(newpopcountryen)) {
                            String popcountry = PreferenceUtil.getString(PopIntegratedInterfaceActivity.this, "popcountry");
                            PopApi.sharedInstance().payOtherChannel(PopIntegratedInterfaceActivity.this, popcountry, "-1");
                        } else {
                            String newcountry = PreferenceUtil.getString(PopIntegratedInterfaceActivity.this, "newcountry");
                            PopApi.sharedInstance().payOtherChannel(PopIntegratedInterfaceActivity.this, newcountry, "-1");
                        }
                    }
                }
            });
        }
        popSdkIntegratedInterfaceService.setVisibility(View.VISIBLE);
        popSdkIntegratedInterfaceService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SDK", "PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceService");
                // Opens the SDK social entry with code 2 before finishing; the Facebook button
                // below uses code 1.
                PopSDKApi.sdkOpenSDKSocail(PopIntegratedInterfaceActivity.this, 2);
                NoDoubleClickUtil.initLastClickTime();
                finish();
            }
        });
        popSdkIntegratedInterfaceFacebook.setVisibility(View.VISIBLE);
        popSdkIntegratedInterfaceFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SDK", "PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceFacebook");
                PopSDKApi.sdkOpenSDKSocail(PopIntegratedInterfaceActivity.this, 1);
                NoDoubleClickUtil.initLastClickTime();
                PopIntegratedInterfaceActivity.this.finish();
            }
        });
        popSdkIntegratedInterfaceSwitchacc.setVisibility(View.VISIBLE);
        popSdkIntegratedInterfaceSwitchacc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SDK", "PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceSwitchacc-changeAccountListener:" + String.valueOf(changeAccountListener));
                // A caller-supplied change-account listener takes precedence. This branch finishes
                // without resetting the click timer, unlike the login fallback.
                if (changeAccountListener != null) {
                    changeAccountListener.onClick();
                    finish();
                } else {
                    // Falls back to the SDK login flow with code 1, handing it the stored
                    // loginListener, which stays null if init never ran.
                    PopSDKApi.sdkLogin(PopIntegratedInterfaceActivity.this, 1, loginListener);
                    NoDoubleClickUtil.initLastClickTime();
                    finish();
                }
            }
        });
        popSdkIntegratedInterfaceBindAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SDK", "PopIntegratedInterfaceActivity-popSdkIntegratedInterfaceBindAcc");
            }
        });
        popSdkIntegratedInterfaceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoDoubleClickUtil.initLastClickTime();
                finish();
            }
        });
    }

    /**
     * Back behaves like the close button: it resets the click timer and finishes.
     */
    @Override
    public void onBackPressed() {
        NoDoubleClickUtil.initLastClickTime();
        finish();
    }
}
