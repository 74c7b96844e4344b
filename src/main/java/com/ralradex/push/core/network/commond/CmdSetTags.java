/*
 * Sets the device's tags (gender or similar) on the push server: {"tags":"[a, b]"}, the tag set as
 * MainPushManager writes it, to /v1/setTags with the signed headers, which carry the bearer token
 * of the server init, up to three tries two seconds apart. Blank tags are refused with 1004 before
 * anything is sent. The flow and its error codes are CmdSetAlias's.
 */
package com.ralradex.push.core.network.commond;

import com.ralradex.push.core.network.PushUrlManager;
import com.ralradex.push.core.network.routers.SetTagsRequest;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;

import retrofit2.Call;

public class CmdSetTags extends CmdSetAlias {

    public interface CmdSetTagsCallback extends CmdSetAliasCallback {
    }

    public void setTags(String tags, final CmdSetTagsCallback callback) {
        set("tags", tags, callback);
    }

    @Override
    protected Call<SDKServerResponse> request(String body) {
        SetTagsRequest request = PushUrlManager.getSdkRetrofit().create(SetTagsRequest.class);
        return request.setTags(HeaderManager.getInstance().getHeaderSign(body), body);
    }
}
