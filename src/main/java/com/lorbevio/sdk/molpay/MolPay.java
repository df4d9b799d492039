/*
 * Starts and completes MOL payments. onBuyPressed and onSDKBuyPressed choose a sandbox or
 * production secret key and application code by PopApi's test flag. They keep the currency,
 * description and product id in static fields and ask PopApi to create a pay order. showMolPay
 * then uses that stored state to build the payment Bundle, with the amount in cents, and hands it
 * to MOLPayment. Its callback logs the returned data, records analytics on success and then swaps
 * the activity for PayBlankLandScapeActivity.
 */
package com.lorbevio.sdk.molpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;
import com.lorbevio.sdk.PopApi;
import com.lorbevio.sdk.facebook.FacebookLog;
import com.lorbevio.sdk.kochava.Kochava;
import com.lorbevio.sdk.payinterface.PayBlankLandScapeActivity;
import com.lorbevio.sdk.util.NoDoubleClickUtil;
import com.lorbevio.sdk.util.PreferenceUtil;

import java.math.BigDecimal;

public class MolPay{

    /**
     * Shared between calls: a buy method sets these and showMolPay reads them later on the UI
     * thread, so a buy method must run first or the key and code are still null.
     */
    private static String application_code = null;
    private static String secret_key = null;
    private static String currencyCode;
    private static String description;
    private static String productId;

    public static void onBuyPressed(Activity activity, String molSanboxSecretKey, String molSanboxApplicationCode, String molProductSecretKey, String molProductApplicationCode, String serverId, String orderId, String price, String currencyCode, String description, String roleId, String productId, String otherCurrencyCode, Float otherCurrrencyPrice){

        Log.d("SDK", "MolPay-onBuyPressed-price:"+price+"-----productId:"+productId+"-----roleId:"+roleId);

        // Test mode picks the sandbox key pair; otherwise the production pair is used.
        if (PopApi.isTestflag()) {
            secret_key = molSanboxSecretKey;
            application_code = molSanboxApplicationCode;
        } else {
            secret_key = molProductSecretKey;
            application_code = molProductApplicationCode;
        }

        MolPay.currencyCode = currencyCode;
        MolPay.description = description;
        MolPay.productId = productId;

        PopApi.sharedInstance().initPayOrder(activity, 16, serverId, productId, price, roleId, orderId, 0, otherCurrencyCode, otherCurrrencyPrice);

    }

    /**
     * Works like onBuyPressed, but the keys come from preferences stored earlier and no server or
     * role id is sent.
     */
    public static void onSDKBuyPressed(Activity activity, String orderId, String price, String currencyCode, String description, String productId, String otherCurrencyCode, Float otherCurrrencyPrice){
        Log.d("SDK", "MolPay-onBuyPressed-price:"+price+"-----productId:"+productId);

        if (PopApi.isTestflag()) {
            secret_key = PreferenceUtil.getString(activity, "molSanboxSecretKey");
            application_code = PreferenceUtil.getString(activity, "molSanboxApplicationCode");
        } else {
            secret_key = PreferenceUtil.getString(activity, "molProductSecretKey");
            application_code = PreferenceUtil.getString(activity, "molProductApplicationCode");
        }
        MolPay.currencyCode = currencyCode;
        MolPay.description = description;
        MolPay.productId = productId;

        PopApi.sharedInstance().initSDKPayOrder(activity, 16, productId, price,  orderId, 0, otherCurrencyCode, otherCurrrencyPrice);
    }

    public static void showMolPay(final Activity activity, final String orderId, final String cpOrderId, final Float productPrice, final  String roleId, final String otherCurrencyCode, final Float otherCurrrencyPrice){

        // Everything below runs on the activity's UI thread, including building MOLPayment.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                MOLPayment molPayment = new MOLPayment(activity, secret_key, application_code);

                Bundle data = new Bundle();
                data.putString("referenceId", orderId);
                BigDecimal productPriceBD;
                // A non-empty other currency wins, and its code and price are charged; otherwise
                // productPrice is charged in the currency stored by the buy method.
                if(otherCurrencyCode!=null&&!"".equals(otherCurrencyCode)){
                     productPriceBD = new BigDecimal(Float.toString(otherCurrrencyPrice));
                     data.putString("currencyCode", otherCurrencyCode);
                }else{
                     productPriceBD = new BigDecimal(Float.toString(productPrice));
                     data.putString("currencyCode", currencyCode);
                }
                // amount is sent in cents
                BigDecimal b100 = new BigDecimal(Float.toString(100));
                // Float.toString keeps the short decimal form, so 4.99f becomes 4.99. Times 100
                // that is 499.00, sent as 499 cents; the int cast drops any fraction left.
                int amountCent = (int) productPriceBD.multiply(b100).floatValue();

                data.putLong("amount", amountCent);
                data.putString("customerId", PopApi.getNowLoginUser());
                data.putString("description", description+"(Ref.ID:"+orderId+")");

                try {
                    molPayment.pay(activity, data, new PaymentListener(){

                        @Override
                        public void onBack(int status, Bundle receiveData) {
                            Long amount = receiveData.getLong("amount");
                            String result = receiveData.getString("result");
                            String currencyCode = receiveData.getString("currencyCode");
                            String customerId = receiveData.getString("customerId");
                            String paymentId = receiveData.getString("paymentId");
                            String referenceId = receiveData.getString("referenceId");
                            String resultInfo = receiveData.getString("resultInfo");
                            Log.d("SDK", "mol-amount:"+amount+"---result:"+result+"-----currencyCode:"+currencyCode+"-----customerId:"+customerId+"------paymentId:"+paymentId+"-----referenceId:"+referenceId+"-----resultInfo:"+resultInfo);


                            // Only result A10000 reports the purchase to Facebook and Kochava, and
                            // both get productPrice even when another currency was charged.
                            if("A10000".equals(result)){
                                Log.d("SDK", "MOLPAY-SUCCESS");

                                FacebookLog.showPurchased(productId, String.valueOf(productPrice), "1", "molpay");
                                Kochava.purchase("molpay purchase", productPrice,orderId);

                            }

                            // Whatever the result, the blank activity is opened and this activity
                            // is finished.
                            NoDoubleClickUtil.initLastClickTime();
                            Intent intent = new Intent(activity, PayBlankLandScapeActivity.class);
                            activity.startActivity(intent);

                            activity.finish();

                        }
                    });
                } catch (Exception e) {
                    // If pay throws, the failure is only logged: the activity stays open and no
                    // result screen starts.
                    Log.d("SDK", "onShowMolPay-Exception:", e);
                }

            }
        });

    }

    /**
     * There is no instance state; every member is static.
     */
    public MolPay(){

    }


}
