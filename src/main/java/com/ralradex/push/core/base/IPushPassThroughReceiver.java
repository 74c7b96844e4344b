/*
 * Receiver of the pass-through channel: the pass-through provider reports its finished
 * registration and every pass-through message it receives ("from" is the task id of the push).
 */
package com.ralradex.push.core.base;

import android.content.Context;

import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;

public interface IPushPassThroughReceiver {

    void onRegisterSucceed(Context context, JodoPushPlatform platform);

    void onReceiveMessage(Context context, JodoPushMessage message, String from);
}
