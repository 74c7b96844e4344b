/*
 * Payment manager singleton for the qianguo channel: startPay casts the context to an Activity and
 * hands the pay info and listener to QianGuoManager.startPayment, which runs both the parameter
 * fetch and the pay flow. isRunResultListener is not consulted, and paymentInit does no setup.
 */
package com.branelin.sdk.qianguo;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class QianGuoPayment extends BasePayManager
{
    private QianGuoPayment()
    {

    }

    private static class Instance
    {
        private static QianGuoPayment instance = new QianGuoPayment();
    }

    public static QianGuoPayment getInstance()
    {
        return Instance.instance;
    }

    @Override
    public void startPay(Context context, final BranelinPayInfo info, final boolean isRunResultListener,final OnPayResultInternalListener resultListener)
    {
        QianGuoManager.startPayment((Activity) context, info, resultListener);
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener resultListener)
    {

    }
}
