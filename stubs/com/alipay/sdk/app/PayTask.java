/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here. Nothing is paid:
 * pay() answers a not-paid result, unless a test's own call to setPaid(true) says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether the next payments are answered as paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={4000};memo={not paid: no payment service here};result={}";
    }
}
