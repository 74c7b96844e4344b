/*
 * Stand-in server routes for the SDK's logins, links and the account calls BranelinSDKCore and
 * BranelinSDKLoginManager make themselves (see StubServer; AccountRoutes registers these next to its
 * own and shares its tables). Answers are computed from the request:
 *   login             - channel account (account_type + account_id) -> game account; creates one when
 *                       create_account is true (an active code given must be one the server holds,
 *                       else 5210); email / mobile need the code sent earlier (or an
 *                       auth_code from a verify-only login) or the stored password; ACCOUNT needs its
 *                       password; RELOGIN_AUTH needs the relogin token handed out with the account;
 *                       user_verify answers only a verify result and creates nothing
 *   bindAccount       - links a channel account to the session's account (refused when it belongs to
 *                       another account, unless force)
 *   verifySessionToken, emailAuthCode, resetPassword, changeBindPhone
 *   createInviteCode, uploadInviteCode, inviteeList
 *   serveState (state "serve_stop" = maintenance on), sceneEntryInfo, completeSurveyList,
 *   vnUploadInfo, hmInfo (kept under "uploads")
 * Tables (StubServer.store): accounts, sessions, codes (shared with AccountRoutes), bindings
 * (type:id -> game account id), passwords (type:id -> hash), relogin (token -> game account id),
 * auth_codes (auth code -> verified target), active_codes (code -> true; "ACT-2024"), invite_codes
 * (account -> code), invitees (account -> JSON array), uploads (method -> last body).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class AccountARoutes {
    private static final AtomicLong ACCOUNT_IDS = new AtomicLong(70000000);
    private static final long DAY = 24L * 3600;

    private AccountARoutes() {
    }

    static void register(StubServer s) {
        s.store("active_codes").putIfAbsent("ACT-2024", Boolean.TRUE);
        s.route("api/request?method=login", req -> login(s, AccountRoutes.body(req)));
        s.route("api/request?method=bindAccount", req -> bind(s, req, AccountRoutes.body(req)));
        s.route("api/request?method=verifySessionToken", req -> {
            String token = AccountRoutes.body(req).optString("session_token");
            Object id = token.isEmpty() ? null : s.store("sessions").get(token);
            if (id == null) {
                return StubServer.fail(5006, "session expired");
            }
            return StubServer.ok(accountData(s, id.toString(), token, false));
        });
        s.route("api/request?method=emailAuthCode", req -> {
            String email = AccountRoutes.body(req).optString("email");
            if (!email.contains("@")) {
                return StubServer.fail(2003, "email invalid");
            }
            AccountRoutes.sendCode(s, email);
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=resetPassword", req -> {
            JSONObject body = AccountRoutes.body(req);
            String type = body.has("email") ? "EMAIL" : "MOBILE";
            String target = body.has("email") ? body.optString("email") : body.optString("phone_number");
            if (!AccountRoutes.checkCode(s, target, body.optString("code"))) {
                return StubServer.fail(2004, "verification code wrong");
            }
            s.store("passwords").put(type + ":" + target, body.optString("password"));
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=changeBindPhone", req -> {
            JSONObject body = AccountRoutes.body(req);
            String accountId = AccountRoutes.accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String oldPhone = body.optString("old_phone_number");
            String newPhone = body.optString("new_phone_number");
            if (!AccountRoutes.checkCode(s, oldPhone, body.optString("old_code"))
                    || !AccountRoutes.checkCode(s, newPhone, body.optString("new_code"))) {
                return StubServer.fail(2004, "verification code wrong");
            }
            Map<String, Object> bindings = s.store("bindings");
            if (!accountId.equals(bindings.get("MOBILE:" + oldPhone))) {
                return StubServer.fail(3004, "old phone not linked");
            }
            bindings.remove("MOBILE:" + oldPhone);
            bindings.put("MOBILE:" + newPhone, accountId);
            JSONObject account = (JSONObject) s.store("accounts").get(accountId);
            JSONArray linked = account.optJSONArray("linked");
            for (int i = 0; linked != null && i < linked.length(); i++) {
                JSONObject link = linked.getJSONObject(i);
                if ("MOBILE".equals(link.optString("type")) && oldPhone.equals(link.optString("id"))) {
                    link.put("id", newPhone).put("nickname", newPhone);
                }
            }
            return StubServer.ok(new JSONObject().put("phone_number", newPhone));
        });

        // ---- invites ----
        s.route("api/request?method=createInviteCode", req -> {
            String accountId = AccountRoutes.accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            Map<String, Object> codes = s.store("invite_codes");
            Object code = codes.get(accountId);
            if (code == null) {
                code = Long.toString(Long.parseLong(accountId), 36).toUpperCase();
                codes.put(accountId, code);
            }
            return StubServer.ok(new JSONObject().put("code", code));
        });
        s.route("api/request?method=uploadInviteCode", req -> {
            String accountId = AccountRoutes.accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String code = AccountRoutes.body(req).optString("invite_code");
            String inviter = null;
            for (Map.Entry<String, Object> en : s.store("invite_codes").entrySet()) {
                if (en.getValue().toString().equalsIgnoreCase(code)) {
                    inviter = en.getKey();
                }
            }
            if (inviter == null) {
                return StubServer.fail(3101, "invite code not found");
            }
            if (inviter.equals(accountId)) {
                return StubServer.fail(3102, "own invite code");
            }
            Map<String, Object> invitees = s.store("invitees");
            synchronized (invitees) {
                JSONArray list = (JSONArray) invitees.computeIfAbsent(inviter, k -> new JSONArray());
                for (int i = 0; i < list.length(); i++) {
                    if (accountId.equals(list.optString(i))) {
                        return StubServer.fail(3103, "invite code already used");
                    }
                }
                list.put(accountId);
            }
            return StubServer.ok(new JSONObject().put("inviter", inviter));
        });
        s.route("api/request?method=inviteeList", req -> {
            String accountId = AccountRoutes.accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            Object list = s.store("invitees").get(accountId);
            return StubServer.ok(new JSONObject().put("invitees", list == null ? new JSONArray() : list));
        });

        // ---- serve state, scenes, surveys, uploads ----
        s.route("api/request?method=serveState", req -> {
            boolean stop = Boolean.TRUE.equals(s.store("state").get("serve_stop"));
            JSONObject data = new JSONObject().put("stop", stop);
            if (stop) {
                data.put("title", "Server maintenance")
                        .put("content", "The game server is under maintenance. Please come back later.")
                        .put("url", StubServer.baseUrl() + "maintenance");
            }
            return StubServer.ok(data);
        });
        s.route("api/request?method=sceneEntryInfo", req -> {
            JSONObject params = AccountRoutes.body(req).optJSONObject("params");
            String scene = params == null ? "" : params.optString("scene");
            return StubServer.ok(new JSONObject()
                    .put("title", "Scene " + scene)
                    .put("content", "Entry for scene " + scene)
                    .put("button", "Go")
                    .put("imgLink", "")
                    .put("link", StubServer.baseUrl() + "scene/" + scene)
                    .put("show", !scene.isEmpty()));
        });
        s.route("api/request?method=completeSurveyList", req -> StubServer.ok(new JSONArray()));
        s.route("api/request?method=vnUploadInfo", req -> {
            s.store("uploads").put("vnUploadInfo", AccountRoutes.body(req).toString());
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=hmInfo", req -> {
            s.store("uploads").put("hmInfo", AccountRoutes.body(req).toString());
            return StubServer.ok(new JSONObject());
        });
    }

    private static StubServer.Answer login(StubServer s, JSONObject body) throws Exception {
        String type = body.optString("account_type");
        String authType = body.optString("authorize_type");
        JSONObject params = body.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        String channelId = body.optString("account_id");
        Map<String, Object> bindings = s.store("bindings");

        if ("RELOGIN_AUTH".equals(authType)) {
            Object id = s.store("relogin").get(params.optString("token"));
            if (id == null || !s.store("accounts").containsKey(id.toString())) {
                return StubServer.fail(5006, "relogin token invalid");
            }
            return StubServer.ok(accountData(s, id.toString(), newSession(s, id.toString()), false));
        }
        if (channelId.isEmpty()) {
            return StubServer.fail(2001, "account id empty");
        }
        String key = type + ":" + channelId;
        String existing = (String) bindings.get(key);
        if (existing != null && !stillLinked(s, existing, type, channelId)) {
            // The account was deleted or no longer lists this channel account.
            existing = null;
        }

        StubServer.Answer refused = checkCredentials(s, body, type, authType, params, channelId, existing);
        if (refused != null) {
            return refused;
        }
        if (body.optBoolean("user_verify")) {
            String auth = UUID.randomUUID().toString().replace("-", "");
            s.store("auth_codes").put(auth, key);
            return StubServer.ok(new JSONObject().put("user_verify", new JSONObject()
                    .put("auth_code", auth)
                    .put("uid", existing == null ? "" : existing)
                    .put("puid", deviceId(body))
                    .put("open_id", channelId)
                    .put("union_id", "")
                    .put("phone_num", "MOBILE".equals(type) ? channelId : "")));
        }
        boolean created = false;
        if (existing == null) {
            if (!body.optBoolean("create_account")) {
                return StubServer.fail(3001, "account not found");
            }
            if (!body.optString("active_code").isEmpty() && !s.store("active_codes").containsKey(body.optString("active_code"))) {
                return StubServer.fail(5210, "active code invalid");
            }
            existing = String.valueOf(ACCOUNT_IDS.incrementAndGet());
            JSONObject account = new JSONObject()
                    .put("id", existing)
                    .put("account_type", type)
                    .put("regtime", System.currentTimeMillis() / 1000)
                    .put("active_code", body.optString("active_code"))
                    .put("linked", new JSONArray());
            s.store("accounts").put(existing, account);
            addLink(account, type, channelId, body.optString("nickname"), params);
            bindings.put(key, existing);
            String password = params.optString("password");
            if (!password.isEmpty()) {
                s.store("passwords").put(key, password);
            }
            created = true;
        }
        JSONObject account = (JSONObject) s.store("accounts").get(existing);
        account.put("account_type", type).put("login_channel_id", channelId);
        return StubServer.ok(accountData(s, existing, newSession(s, existing), created));
    }

    /**
     * Null when the channel's credentials pass, otherwise the refusal.
     */
    private static StubServer.Answer checkCredentials(StubServer s, JSONObject body, String type, String authType, JSONObject params,
                                                      String channelId, String existing) {
        String key = type + ":" + channelId;
        Object authTarget = body.optString("auth_code").isEmpty() ? null : s.store("auth_codes").get(body.optString("auth_code"));
        if (key.equals(authTarget)) {
            return null;
        }
        if ("EMAIL".equals(type) || "MOBILE".equals(type)) {
            if ("MOBILE_ONE_CLICK_AUTH".equals(authType)) {
                return null;
            }
            String code = params.optString("code");
            boolean byPassword = "EMAIL_PASSWORD_AUTH".equals(authType) || "MOBILE_PASSWORD_AUTH".equals(authType);
            if (!byPassword) {
                return AccountRoutes.checkCode(s, channelId, code) ? null : StubServer.fail(2004, "verification code wrong");
            }
            String password = params.optString("password");
            if (password.isEmpty()) {
                return StubServer.fail(2005, "password required");
            }
            Object stored = s.store("passwords").get(key);
            if (stored == null) {
                // A password for a number or address without one yet: the code sent with it proves it.
                return AccountRoutes.checkCode(s, channelId, code) ? null : StubServer.fail(2004, "verification code wrong");
            }
            return password.equals(stored) ? null : StubServer.fail(2006, "password wrong");
        }
        if ("ACCOUNT".equals(type)) {
            Object stored = s.store("passwords").get(key);
            if (existing == null) {
                return params.optString("password").isEmpty() ? StubServer.fail(2005, "password required") : null;
            }
            return params.optString("password").equals(stored) ? null : StubServer.fail(2006, "password wrong");
        }
        return LoginRoutes.checkChannel(s, authType, channelId, params);
    }

    private static StubServer.Answer bind(StubServer s, StubServer.Req req, JSONObject body) throws Exception {
        String token = body.optString("session_token");
        Object accountId = token.isEmpty() ? null : s.store("sessions").get(token);
        if (accountId == null) {
            accountId = AccountRoutes.accountOf(s, req);
        }
        if (accountId == null) {
            return StubServer.fail(4001, "session invalid");
        }
        String type = body.optString("account_type");
        String channelId = body.optString("account_id");
        JSONObject params = body.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        if (channelId.isEmpty()) {
            return StubServer.fail(2001, "account id empty");
        }
        String key = type + ":" + channelId;
        if ("EMAIL".equals(type) || "MOBILE".equals(type)) {
            Object authTarget = body.optString("auth_code").isEmpty() ? null : s.store("auth_codes").get(body.optString("auth_code"));
            boolean proved = key.equals(authTarget)
                    || (!params.optString("code").isEmpty() && AccountRoutes.checkCode(s, channelId, params.optString("code")));
            if (!proved) {
                return StubServer.fail(2004, "verification code wrong");
            }
        }
        StubServer.Answer refused = LoginRoutes.checkChannel(s, body.optString("authorize_type"), channelId, params);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> bindings = s.store("bindings");
        Object owner = bindings.get(key);
        if (owner != null && !owner.equals(accountId) && !body.optBoolean("force") && stillLinked(s, owner.toString(), type, channelId)) {
            return StubServer.fail(3002, "account already linked to " + owner);
        }
        JSONObject account = (JSONObject) s.store("accounts").get(accountId.toString());
        addLink(account, type, channelId, body.optString("nickname"), params);
        bindings.put(key, accountId.toString());
        if (!params.optString("password").isEmpty()) {
            s.store("passwords").put(key, params.optString("password"));
        }
        return StubServer.ok(accountData(s, accountId.toString(), token.isEmpty() ? req.header("session-token") : token, false));
    }

    /** True while the owner account still lists the channel account (an unlink drops it there). */
    private static boolean stillLinked(StubServer s, String owner, String type, String channelId) {
        JSONObject account = (JSONObject) s.store("accounts").get(owner);
        JSONArray linked = account == null ? null : account.optJSONArray("linked");
        for (int i = 0; linked != null && i < linked.length(); i++) {
            JSONObject link = linked.optJSONObject(i);
            if (link != null && type.equals(link.optString("type")) && channelId.equals(link.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private static void addLink(JSONObject account, String type, String channelId, String nickname, JSONObject params) throws Exception {
        JSONArray linked = account.optJSONArray("linked");
        if (linked == null) {
            linked = new JSONArray();
            account.put("linked", linked);
        }
        for (int i = 0; i < linked.length(); i++) {
            JSONObject link = linked.getJSONObject(i);
            if (type.equals(link.optString("type")) && channelId.equals(link.optString("id"))) {
                return;
            }
        }
        linked.put(new JSONObject()
                .put("type", type)
                .put("id", channelId)
                .put("nickname", nickname.isEmpty() ? params.optString("nickname") : nickname)
                .put("avatar", params.optString("avatar"))
                .put("email", "EMAIL".equals(type) ? channelId : ""));
    }

    private static String newSession(StubServer s, String accountId) {
        String token = "st_" + UUID.randomUUID().toString().replace("-", "");
        s.store("sessions").put(token, accountId);
        return token;
    }

    private static String deviceId(JSONObject body) {
        JSONObject device = body.optJSONObject("device_info");
        return device == null ? "" : device.optString("puid");
    }

    /**
     * The account in the shape the SDK's CommonAccount parses.
     */
    private static JSONObject accountData(StubServer s, String accountId, String sessionToken, boolean created) throws Exception {
        JSONObject account = (JSONObject) s.store("accounts").get(accountId);
        String relogin = "rl_" + UUID.randomUUID().toString().replace("-", "");
        s.store("relogin").put(relogin, accountId);
        long now = System.currentTimeMillis() / 1000;
        JSONArray links = new JSONArray();
        JSONArray linked = account == null ? null : account.optJSONArray("linked");
        for (int i = 0; linked != null && i < linked.length(); i++) {
            links.put(linked.get(i));
        }
        String type = account == null ? "" : account.optString("account_type");
        return new JSONObject()
                .put("game_account_id", accountId)
                .put("session_token", sessionToken)
                .put("new_account", created)
                .put("login_account", account == null ? "" : account.optString("login_channel_id"))
                .put("password", "")
                .put("showActiveOK", created && account != null && !account.optString("active_code").isEmpty() ? 1 : 0)
                .put("extValues", new JSONObject()
                        .put("is_gray", false)
                        .put("suspended_time", 0)
                        .put("regtime", account == null ? now : account.optLong("regtime"))
                        .put("firstSeen", account == null ? now : account.optLong("regtime")))
                .put("relogin", new JSONObject()
                        .put("account_type", type)
                        .put("account_id", account == null ? "" : account.optString("login_channel_id"))
                        .put("token", relogin)
                        .put("expire_at", now + 30 * DAY))
                .put("link_accounts", links);
    }
}
