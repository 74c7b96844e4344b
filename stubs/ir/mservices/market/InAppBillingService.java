/*
 * Stand-in for the Myket store app's in-app billing service, as the SDK's Myket billing helper
 * (IabHelper over ServiceIab) talks to it: each request is a Message whose data holds "command",
 * "requestId" and the arguments; the answer goes to replyTo with the same requestId and a
 * RESPONSE_CODE. The stand-in store sells nothing: billing is supported, the player owns nothing,
 * a buy request answers USER_CANCELED (the player leaves the store's pay page) and a consume
 * answers ITEM_NOT_OWNED. The example start and the tests put it on the device (its bind intent
 * resolves to it), as the installed Myket app would be.
 */
package ir.mservices.market;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    public static final String BIND_ACTION = "ir.mservices.market.InAppBillingService.BIND";

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle request = msg.getData();
            Bundle answer = new Bundle();
            answer.putInt("requestId", request.getInt("requestId", -1));
            String command = request.getString("command", "");
            if ("getPurchases".equals(command)) {
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            } else if ("getBuyIntent".equals(command)) {
                answer.putInt("RESPONSE_CODE", 1);
            } else if ("consumePurchase".equals(command)) {
                answer.putInt("RESPONSE_CODE", 8);
            } else {
                answer.putInt("RESPONSE_CODE", 0);
            }
            Message reply = Message.obtain();
            reply.setData(answer);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                // the app is gone
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
