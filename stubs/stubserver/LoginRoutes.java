/*
 * Stand-in server parts of the third-party logins: the CN channel settings the online params carry
 * (TapTap's client id and token, added by AccountRoutes' onlineParam route through sdkParams), and
 * the checks of the channel credentials the SDK's login and link calls carry (AccountARoutes' login
 * and bindAccount routes ask checkChannel before they accept a channel account). The real server
 * asks each channel's own server whether the token belongs to the channel user id the SDK sent;
 * here the check is against the token each channel's stand-in in stubs/ hands out, which names its
 * user (e.g. "fb-token-<id>"). A WeChat authorisation code is good once. Authorize types that are
 * not third-party channels pass.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoginRoutes {
    private LoginRoutes() {
    }

    /** Adds the CN channel settings (cn_sdk_params) to the online params' sdk_params. */
    static void sdkParams(JSONObject sdkParams) throws JSONException {
        sdkParams.put("cn_sdk_params", new JSONArray().put(new JSONObject()
                .put("taptap_clientID", "example-taptap-client")
                .put("taptap_clientToken", "example-taptap-token")));
    }

    /**
     * Null when the channel credentials belong to channelId, otherwise the refusal (2007).
     */
    static StubServer.Answer checkChannel(StubServer s, String authType, String channelId, JSONObject params) {
        boolean ok;
        switch (authType) {
            case "FACEBOOK_AUTH":
                ok = params.optString("user_token").equals("fb-token-" + channelId);
                break;
            case "GOOGLE_PLAY_GAMES_AUTH":
                ok = params.optString("id_token").equals("g-id-token-" + channelId);
                break;
            case "TWITTER_AUTH":
                ok = params.optString("token").equals("tw-token-" + channelId)
                        && params.optString("token_secret").equals("tw-secret-" + channelId);
                break;
            case "TAP_TAP_AUTH":
                ok = params.optString("kid").equals("tap-kid-" + channelId);
                break;
            case "WECHAT_AUTH":
                String code = params.optString("code");
                ok = code.startsWith("wx-code-") && s.store("wechat_codes").putIfAbsent(code, channelId) == null;
                break;
            case "OPPO_NET_AUTH":
                ok = params.optString("token").equals("oppo-token-" + channelId) && params.optString("ssoid").equals(channelId);
                break;
            case "VIVO_NET_AUTH":
                ok = params.optString("authtoken").equals("vivo-token-" + channelId);
                break;
            case "NUTAKU_AUTH":
                ok = params.optString("nutakuAuthCode").equals("nutaku-code-" + channelId);
                break;
            case "QOOAPP_AUTH":
                ok = params.optString("qooUid").equals(channelId);
                break;
            case "QIANGUO_AUTH":
                ok = params.optString("token").equals("yyw-token-" + channelId);
                break;
            case "HUAWEI_AUTH":
                // HUAWEI ID (HMS account kit) carries an ID token; the market group platform its open id.
                ok = params.has("id_token") ? params.optString("id_token").equals("hw-id-token-" + channelId)
                        : params.optString("open_id").equals(channelId);
                break;
            default:
                return null;
        }
        return ok ? null : StubServer.fail(2007, authType + " credentials invalid for " + channelId);
    }
}
