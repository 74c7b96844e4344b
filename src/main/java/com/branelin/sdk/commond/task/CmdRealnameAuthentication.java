/*
 * Submits a real name and an ID number to the anti-addiction host once SDK init has succeeded. A
 * blank name or an ID number that is not 18 characters (17 digits and a digit or X) is refused here
 * with client error 10065, before any request. Otherwise the signed body holds id_card_num,
 * real_name and a timestamp, and every reply that arrives is handed on whole as a
 * RealNameInfoFinishMessage, whatever its state code: BranelinSDKRealNameManager maps the codes
 * (0 verified with the birthday, 5034 ID illegal, 5023 verify failed, 5031 ID exists, ...) to
 * real-name statuses. A non-2xx reply ends in 100009, a transport failure in 100010.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;

public class CmdRealnameAuthentication extends AddictionHostTask<IdCardStartInfo, RealNameInfoFinishMessage> {

    @Override
    protected void onSdkinitFinish(IdCardStartInfo startInfo, final BaseTask<IdCardStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String idCardNum = startInfo.getIdCardNum();
        String realName = startInfo.getRealName();
        if (StringUtil.isBlank(realName) || idCardNum == null || !idCardNum.matches("\\d{17}[\\dXx]")) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10065)
                    .setClientMessage(StringUtil.isBlank(realName) ? "realnameAuthNameEmpty" : "realnameAuthIdCardIllegal")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        super.onSdkinitFinish(startInfo, callbackHelper);
    }

    @Override
    protected String name() {
        return "realnameAuth";
    }

    @Override
    protected int bodyErrorCode() {
        return 10065;
    }

    @Override
    protected void fields(IdCardStartInfo startInfo, JSONObject body) throws Exception {
        body.put("id_card_num", startInfo.getIdCardNum());
        body.put("real_name", startInfo.getRealName());
    }

    @Override
    protected Call<SDKServerResponse> request(RealNameRequest host, Map<String, String> headers, String body) {
        return host.realnameAuthentication(headers, body);
    }

    @Override
    protected RealNameInfoFinishMessage read(SDKServerResponse reply) throws Exception {
        return new RealNameInfoFinishMessage(new JSONObject(reply.getOriginData()));
    }
}
