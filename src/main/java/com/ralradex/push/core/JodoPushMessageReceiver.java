/*
 * Base broadcast receiver that apps extend to get push callbacks. onReceive hands every intent to
 * ActionHelper, which calls onNotificationClick or onPassThroughMessageArrived depending on the
 * intent's command extra.
 */
package com.ralradex.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralradex.push.core.internal.ActionHelper;

public abstract class JodoPushMessageReceiver  extends BroadcastReceiver{

    public JodoPushMessageReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A subclass that overrides onReceive without calling super gets neither callback.
        ActionHelper.getInstance().onJPushMessageReceive(context, this, intent);
    }

    /**
     * 收到透传消息时触发
     *
     * @param context 上下文
     * @param message 为 jp自定义的消息封装类
     */
    public abstract void onPassThroughMessageArrived(Context context, JodoPushMessage message);

    /**
     * 在点击通知时触发
     *
     * @param context 上下文
     * @param message 为 jp自定义的消息封装类
     * @return 点击处理结果，会随点击事件上报
     */
    public abstract boolean onNotificationClick(Context context, JodoPushMessage message);

}
