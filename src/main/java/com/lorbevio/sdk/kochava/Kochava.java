/*
 * Wraps the Kochava Tracker in static helpers that send analytics events such as checkout start,
 * purchase, level, achievement, registration, view and custom events. init configures the Tracker
 * with the app GUID and stores the currency that checkoutStart, purchase and
 * onGooglePlayPurchaseResult attach. setUserId stores the id that six of the send methods attach,
 * so events sent before it is called pass a null id. All state is static, so the latest init and
 * setUserId values apply to every later event.
 */
package com.lorbevio.sdk.kochava;

import android.content.Context;
import android.util.Log;

import com.kochava.base.Tracker;

/**
 * KOCHAVA统计数据
 */
public class Kochava {
    /**
     * Stays usd until init replaces it; init overwrites it even when given null.
     */
    private static String currency = "usd";
    private static String userId;

    public static void setUserId(String userId) {
        Log.d("SDK", "Kochava-setUserId:"+userId);
        Kochava.userId = userId;
    }

    public static void openDeug(boolean errorFlag, boolean logFlag) {
    }

    /**
     * Call before the send methods so the Tracker is configured. The currency argument replaces
     * the default for every later money-related event.
     */
    public static void init(Context context, String mykochavaappguid, String currency) {
        Kochava.currency = currency;
        Tracker.configure(new Tracker.Configuration(context)
                .setAppGuid(mykochavaappguid)
                .setLogLevel(5));
    }

    /**
     * 游戏开始统计事件参数:Name必填
     *
     * @param name        名称
     * @param contentType 内容类型
     * @param contentId   内容Id
     */
    public static void checkoutStart(String name, String contentType, String contentId) {
        Log.d("SDK", "Kochava-checkoutStart");
        // The integer passed to each Event selects the standard event type: 4 is checkout start;
        // purchase and onGooglePlayPurchaseResult both use 6.
        Tracker.sendEvent(new Tracker.Event(4)
                .setName(name)
                .setUserId(userId)
                .setCurrency(currency)
                .setContentId(contentId)
                .setContentType(contentType)
        );
    }

    /**
     * 游戏支付统计事件参数:Name必填
     *
     * @param name    名称
     * @param price   付款价格
     * @param orderId 订单Id
     */
    public static void purchase(String name, float price, String orderId) {
        Log.d("SDK", "Kochava-purchase");
        Tracker.sendEvent(new Tracker.Event(6)
                .setName(name)
                .setUserId(userId)
                .setCurrency(currency)
                .setPrice(price)
                .setOrderId(orderId)
        );
    }

    /**
     * 游戏等级统计事件参数:
     *
     * @param level 等级
     */
    public static void levelComplete(String level) {
        Log.d("SDK", "Kochava-levelComplete" + level);
        Tracker.sendEvent(new Tracker.Event(5)
                .setUserId(userId)
                .setLevel(level)
        );
    }

    /**
     * 游戏成就统计事件参数:
     *
     * @param description 描述
     */
    public static void achievement(String description) {
        Log.d("SDK", "Kochava-achievement:" + description);
        Tracker.sendEvent(new Tracker.Event(1)
                .setUserId(userId)
                .setDescription(description)
        );
    }

    /**
     * 游戏注册统计事件参数:
     *
     * @param name               名称
     * @param registrationMethod 注册方法,如corp
     */
    public static void registrationComplete(String name, String registrationMethod) {
        Log.d("SDK", "Kochava-registrationComplete");
        Tracker.sendEvent(new Tracker.Event(8)
                .setName(name)
                .setUserId(userId)
                .setRegistrationMethod(registrationMethod)
        );
    }

    /**
     * 游戏浏览事件参数:
     *
     * @param name 名称
     */
    public static void view(String name) {
        Log.d("SDK", "Kochava-view()");
        Tracker.sendEvent(new Tracker.Event(11)
                .setName(name)
                .setUserId(userId));
    }

    /**
     * 游戏内购买事件参数:
     *
     * @param price             商品原始价格
     * @param googlePlayReceipt 商品的receipt字段
     * @param signature         商品的signature字段
     */
    public static void onGooglePlayPurchaseResult(float price, String googlePlayReceipt, String signature) {
        Log.d("SDK", "Kochava-onGooglePlayPurchaseResult");
        // Unlike purchase, this sends no user id or order id and uses a fixed name. The receipt
        // and signature are passed together to setGooglePlayReceipt.
        Tracker.sendEvent(new Tracker.Event(6)
                .setGooglePlayReceipt(googlePlayReceipt, signature)
                .setPrice(price)
                .setCurrency(currency)
                .setName("in app purchase")
        );
    }

    /**
     * 自定义常规事件:
     *
     * @param eventName  事件名称
     * @param eventValue 字段如：“”
     */
    public static void CustomEvents(String eventName, String eventValue) {
        Log.d("SDK", "Kochava-CustomEvents:"+eventName);
        // Built from a string name rather than a numbered type, so it is a custom event. eventName
        // serves as both the key of its single custom field and its name, with eventValue as the
        // field value, and no user id is attached.
        Tracker.sendEvent(new Tracker.Event(eventName)
                .addCustom(eventName, eventValue)
                .setName(eventName));
    }
}
