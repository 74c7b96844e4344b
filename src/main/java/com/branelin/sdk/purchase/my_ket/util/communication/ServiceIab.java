/*
 * Talks to the Myket billing service by binding to it and exchanging Messages with its Messenger:
 * each request goes as a Message whose data is the request Bundle and whose replyTo is our
 * Messenger, and the service replies with a Message carrying the answer Bundle. connect reports
 * couldNotConnect when no Myket service is installed or the binding yields no service.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.branelin.sdk.purchase.my_ket.util.IabHelper;

import java.util.List;

public class ServiceIab extends IabConnection {
    private static final String BIND_ACTION = "ir.mservices.market.InAppBillingService.BIND";

    private Messenger mService;
    private ServiceConnection mServiceConnection;
    private final Messenger mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            deliver(msg.getData());
        }
    });

    public ServiceIab(Context context) {
        super(context);
    }

    public void connect(final OnServiceConnectListener listener) {
        Intent intent = new Intent(BIND_ACTION);
        intent.setPackage(IabHelper.MYKET_PACKAGE);
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            listener.couldNotConnect();
            return;
        }
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service == null) {
                    listener.couldNotConnect();
                    return;
                }
                mService = new Messenger(service);
                listener.connected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        if (!mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            mServiceConnection = null;
            listener.couldNotConnect();
        }
    }

    @Override
    protected void transmit(String command, android.os.Bundle request) throws RemoteException {
        Messenger service = mService;
        if (service == null) {
            throw new RemoteException("myket billing service is not connected");
        }
        Message message = Message.obtain();
        message.setData(request);
        message.replyTo = mReplyTo;
        service.send(message);
    }

    @Override
    public void dispose() {
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mService = null;
    }
}
