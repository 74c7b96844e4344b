/*
 * The game's WeChat entry activity: WeChat opens <package>.wxapi.WXEntryActivity when it answers
 * a request, so every game that logs in with WeChat has one. It hands WeChat's answer to a login
 * request to the SDK's WeChatLoginManager (WeChatLoginCallback) and closes.
 */
package com.example.game.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeChatLoginManager.getInstance().wechatAppid, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() != SendAuth.TYPE) {
            return;
        }
        if (resp.errCode == 0) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == -2) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthCancel();
        } else {
            WeChatLoginManager.getInstance().onWeChatLoginAuthFailure(resp.errStr);
        }
    }
}
