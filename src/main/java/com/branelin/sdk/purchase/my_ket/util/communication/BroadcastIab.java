/*
 * Talks to the Myket store by broadcasts, for devices where its billing service cannot be bound:
 * a request is a broadcast to the store's package with action "<store>.iab.<command>" and the
 * request Bundle as extras; the store answers with a broadcast to this app, action
 * "<this package>.iab.response", carrying the answer Bundle. connect sends a "ping" and reports
 * connected once the store answers it.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import com.branelin.sdk.purchase.my_ket.util.IabHelper;

public class BroadcastIab extends IabConnection {
    private BroadcastReceiver mReceiver;

    public BroadcastIab(Context context) {
        super(context);
    }

    public void connect(final OnBroadCastConnectListener listener) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    deliver(intent.getExtras());
                }
            }
        };
        IntentFilter filter = new IntentFilter(mContext.getPackageName() + ".iab.response");
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        try {
            send("ping", new Bundle(), new ResponseListener() {
                @Override
                public void onResponse(Bundle response) {
                    listener.connected();
                }
            });
        } catch (RemoteException e) {
            // a broadcast cannot fail to be sent
        }
    }

    @Override
    protected void transmit(String command, Bundle request) throws RemoteException {
        Intent intent = new Intent(IabHelper.MYKET_PACKAGE + ".iab." + command);
        intent.setPackage(IabHelper.MYKET_PACKAGE);
        request.putString("packageName", mContext.getPackageName());
        intent.putExtras(request);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void dispose() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
