/*
 * Holds fixed strings for a mobile checkout API: the sandbox and live endpoints, the return,
 * cancel and notify pages, the live and test merchant accounts, and a timeout value.
 */
package com.lorbevio.sdk.nganlugong.utils;

public class Constant {
    public static final String MAIN_URL_TEST = "https://sandbox.nganluong.vn:8088/nl30/mobile_checkout_api_post.php";
    public static final String MAIN_URL = "https://www.nganluong.vn/mobile_checkout_api_post.php";

    public static final String RETURN_URL = "https://www.pay-vendor.example/m/topup/nlConfirm";
    public static final String CANCEL_URL = "https://www.pay-vendor.example/m/topup/home";

    public static final String MERCHANT_ACCOUNT = "merchant@pay-vendor.example";

    public static final String MERCHANT_ACCOUNT_TEST = "merchant.test@pay-vendor.example";
    /**
     * The value ends at "order_id=", so an order id has to be appended to it before use.
     */
    public static final String NOTIFY_URL = "https://www.pay-vendor.example/m/topup/nlNotify?order_id=";

    public static final int TIMEOUT = 30000;
}
