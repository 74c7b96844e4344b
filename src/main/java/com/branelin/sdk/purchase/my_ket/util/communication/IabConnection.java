/*
 * One way of talking to the Myket store's billing service. A request is a command name with a
 * Bundle of arguments; the store answers each request once with a Bundle that holds at least
 * RESPONSE_CODE. Subclasses carry requests (ServiceIab over a bound service's Messenger,
 * BroadcastIab over broadcasts) and hand answers to deliver, on the main thread. Requests are
 * matched to answers by a request id.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.branelin.sdk.purchase.my_ket.util.IabHelper;
import com.branelin.sdk.purchase.my_ket.util.IabResult;

import java.util.HashMap;
import java.util.Map;

public abstract class IabConnection {
    /** Key of the request id in requests and answers. */
    static final String KEY_REQUEST_ID = "requestId";
    /** Key of the command name in requests. */
    static final String KEY_COMMAND = "command";

    public interface ResponseListener {
        void onResponse(Bundle response);
    }

    protected final Context mContext;
    private final Map<Integer, ResponseListener> mPending = new HashMap<>();
    private int mNextRequestId;

    protected IabConnection(Context context) {
        mContext = context;
    }

    /**
     * Sends one command; the listener gets the store's answer. A connection that is gone throws
     * RemoteException and the listener is forgotten.
     */
    public void send(String command, Bundle args, ResponseListener listener) throws RemoteException {
        int id;
        synchronized (mPending) {
            id = ++mNextRequestId;
            mPending.put(id, listener);
        }
        Bundle request = new Bundle(args);
        request.putString(KEY_COMMAND, command);
        request.putInt(KEY_REQUEST_ID, id);
        try {
            transmit(command, request);
        } catch (RemoteException e) {
            synchronized (mPending) {
                mPending.remove(id);
            }
            throw e;
        }
    }

    /**
     * Passes an answer to the listener of its request; answers to unknown ids are dropped.
     */
    protected void deliver(Bundle response) {
        ResponseListener listener;
        synchronized (mPending) {
            listener = mPending.remove(response.getInt(KEY_REQUEST_ID, -1));
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    protected abstract void transmit(String command, Bundle request) throws RemoteException;

    public abstract void dispose();

    /**
     * Asks whether this app may sell in-app items of the given billing API version.
     */
    public void isBillingSupported(int apiVersion, String packageName, final BillingSupportCommunication communication) {
        Bundle args = new Bundle();
        args.putInt("apiVersion", apiVersion);
        args.putString("packageName", packageName);
        args.putString("itemType", IabHelper.ITEM_TYPE_INAPP);
        try {
            send("isBillingSupported", args, new ResponseListener() {
                @Override
                public void onResponse(Bundle response) {
                    communication.onBillingSupportResult(IabHelper.getResponseCodeFromBundle(response));
                }
            });
        } catch (RemoteException e) {
            communication.remoteExceptionHappened(new IabResult(IabHelper.IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while setting up in-app billing."));
        }
    }
}
