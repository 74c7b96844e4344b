/*
 * Accepts one invite bonus on the account server: the inviter's user id and the bonus id (the pkey
 * of a BonusBean). The callback hears onSuccess once the server accepts it, or onFail with the
 * server or network error, on the main thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.InviteBonusRequest;

import org.json.JSONObject;

public class CmdAcceptInviteBonus {

    public interface AcceptInviteBonusCallback {
        void onSuccess();

        void onFail(BranelinSDKError e);
    }

    public void accept(String inviterUserId, String id, final AcceptInviteBonusCallback callback) {
        String body;
        try {
            body = AccountRequest.bodyOf(new JSONObject().put("inviter_user_id", inviterUserId).put("id", id));
        } catch (Exception e) {
            callback.onFail(BranelinSDKError.newBuilder(-1).setClientMessage("acceptInviteBonusError")
                    .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(InviteBonusRequest.class)
                        .accept(HeaderManager.getInstance().getHeadersMap(), body), "acceptInviteBonusError",
                new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        callback.onFail(error);
                    }
                });
    }
}
