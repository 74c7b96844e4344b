/*
 * Stand-in for the WeChat open SDK's WXAPIFactory and the WeChat app behind it, installed on the
 * stand-in device. Every request sent is kept in {@link #sentRequests} for a run to show. A login
 * request (SendAuth.Req) is answered as WeChat does, by opening the app's <package>.wxapi.WXEntryActivity
 * with the answer in the intent; handleIntent there gives it to the handler as a SendAuth.Resp whose
 * code is made from the registered app id ("wx-code-<appid>-<n>"), or, when code among the tests or
 * the example sets {@link #cancel}, with errCode -2 (cancelled). Other requests (share, pay) get no
 * answer from the stand-in WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class WXAPIFactory {
    /** Set to make WeChat answer login requests as cancelled by the user. */
    public static volatile boolean cancel = false;
    /** Every request the app has sent to WeChat, oldest first. */
    public static final List<BaseReq> sentRequests = new CopyOnWriteArrayList<>();

    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final AtomicInteger codes = new AtomicInteger();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null && !id.isEmpty();
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0x27000D00;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sentRequests.add(req);
                if (req instanceof SendAuth.Req) {
                    Intent answer = new Intent()
                            .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra(EXTRA_TYPE, SendAuth.TYPE)
                            .putExtra(EXTRA_ERR_CODE, cancel ? -2 : 0)
                            .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    if (!cancel) {
                        answer.putExtra(EXTRA_CODE, "wx-code-" + registeredAppId + "-" + codes.incrementAndGet());
                    }
                    context.startActivity(answer);
                }
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
