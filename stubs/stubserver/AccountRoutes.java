/*
 * Stand-in server routes for the SDK's account part (see StubServer): app init (online params),
 * heartbeat, logout, unlink, SMS code, WeChat open id, visitor lookup, logged config, web login
 * link, cp link, IPv4 info, anti-addiction identity and ID-card checks, and the payment calls whose
 * routers the account part declares (payment params, pay status, e-point balance, WeChat / Alipay
 * receipt validation). Logins, links, session check, email code, password reset, invites and the
 * serve state are in AccountARoutes, registered from here and sharing these tables. Every answer is
 * computed from the request and the in-memory tables (StubServer.store):
 *   accounts  - game account id -> account JSON (id, account_type, linked channel accounts)
 *   sessions  - session token -> game account id; bindings - "TYPE:channel id" -> game account id
 *   codes     - phone number or email -> last verification code sent (printed too, as a mail/SMS
 *               would be, and readable by a run through StubServer.start().store("codes"))
 *   tourists  - Android id -> visitor id; play_time - account (or device) -> heartbeat total
 *   payments  - payment id -> payment JSON; epoints - account -> e-point balance
 *   state     - "serve_stop" (Boolean): maintenance on/off, set by GET stub/serveState?stop=1|0
 * Receipt validation answers unpaid (state 5013) unless StubServer.paid is set; WeChat / Alipay
 * validation looks the payment up as PayRoutes' mock pay validation does (unknown id: 5004).
 * Request bodies are the SDK's JSON text; retrofit's Gson converter sends a String body as a JSON
 * string, so body() unwraps one level of quoting first.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class AccountRoutes {
    private static final AtomicLong IDS = new AtomicLong(100000);

    private AccountRoutes() {
    }

    static void register(StubServer s) {
        // ---- app init / config ----
        s.route("api/request?method=onlineParam", req -> {
            JSONObject body = body(req);
            JSONObject pub = body.optJSONObject("pub_info");
            JSONObject data = new JSONObject();
            data.put("timestamp", String.valueOf(System.currentTimeMillis()));
            data.put("game_id", req.header("game-id"));
            data.put("distributor", pub == null ? "" : pub.optString("distributor"));
            JSONObject loginui = new JSONObject()
                    .put("priorityLoginType", "DEVICE")
                    .put("showRewarded", "0")
                    .put("pasteboardGiftCode", "");
            data.put("sdk_params", new JSONObject().put("loginui_config", loginui));
            data.put("region", regionOf(req));
            data.put("ip", "127.0.0.1");
            data.getJSONObject("sdk_params").put("ipv4_url", StubServer.baseUrl() + "ipv4");
            data.put("login_notices", new JSONArray());
            SocialRoutes.sdkParams(data.getJSONObject("sdk_params"));
            LoginRoutes.sdkParams(data.getJSONObject("sdk_params"));
            AdsRoutes.onlineParams(data);
            UiRoutes.onlineParams(s, data);
            return StubServer.ok(data);
        });
        s.route("ipv4", req -> {
            String country = regionOf(req);
            return StubServer.ok(new JSONObject()
                    .put("ip", "127.0.0.1")
                    .put("country", country)
                    .put("countryCode", country)
                    .put("countryChinese", "")
                    .put("region", country)
                    .put("city", "localhost")
                    .put("isp", "loopback"));
        });
        s.route("api/request?method=loggedConfig", req -> {
            JSONObject character = body(req).optJSONObject("characterInfo");
            String id = character == null ? "" : character.optString("character_id");
            int days = character == null ? 0 : character.optInt("days");
            return StubServer.ok(new JSONObject()
                    .put("title", "Welcome back")
                    .put("content", "Character " + id + ", day " + days)
                    .put("link", StubServer.baseUrl() + "notice?character_id=" + id)
                    .put("button", "Open")
                    .put("imgLink", StubServer.baseUrl() + "uiother/image?name=logged-config")
                    .put("webview", "true")
                    .put("floatMode", "1".equals(s.store("uiother").get("float")))
                    .put("themeColor", "#336699"));
        });
        s.route("api/request?method=webLoginLink", req -> {
            JSONObject body = body(req);
            JSONObject character = body.optJSONObject("characterInfo");
            String accountId = accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String ticket = UUID.randomUUID().toString().replace("-", "");
            s.store("web_tickets").put(ticket, accountId);
            return StubServer.ok(new JSONObject().put("link", StubServer.baseUrl() + "weblogin?ticket=" + ticket
                    + "&character_id=" + (character == null ? "" : character.optString("character_id"))
                    + "&scene=" + body.optString("cpScene")));
        });
        s.route("api/request?method=cpLink", req -> {
            JSONObject params = body(req).optJSONObject("params");
            String scene = params == null ? "" : params.optString("scene");
            return StubServer.ok(new JSONObject()
                    .put("title", "Scene " + scene)
                    .put("content", "Entry for scene " + scene)
                    .put("button", "Go")
                    .put("imgLink", "")
                    .put("link", StubServer.baseUrl() + "scene/" + scene)
                    .put("show", !scene.isEmpty()));
        });

        // maintenance switch for runs and tests: GET stub/serveState?stop=1 (or 0); serveState answers it
        s.route("stub/serveState", req -> {
            boolean stop = "1".equals(req.query.get("stop")) || "true".equals(req.query.get("stop"));
            s.store("state").put("serve_stop", stop);
            return StubServer.ok(new JSONObject().put("serve_stop", stop));
        });

        // ---- session, heartbeat, logout, unlink ----
        s.route("api/request?method=heartBeat", req -> {
            long add = body(req).optLong("accumulate");
            String key = accountOf(s, req);
            if (key == null) {
                key = "device:" + req.header("device-id");
            }
            Map<String, Object> times = s.store("play_time");
            long total;
            synchronized (times) {
                Object old = times.get(key);
                total = (old == null ? 0L : (Long) old) + add;
                times.put(key, total);
            }
            return StubServer.ok(new JSONObject().put("total_time", total));
        });
        s.route("api/request?method=logout", req -> {
            String token = req.header("session-token");
            if (token == null || s.store("sessions").remove(token) == null) {
                return StubServer.fail(4001, "session invalid");
            }
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=logUnlink", req -> {
            JSONObject body = body(req);
            String accountId = accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            JSONObject account = (JSONObject) s.store("accounts").get(accountId);
            if (body.optBoolean("unlink_all")) {
                // deleting the account: it, its sessions and every channel account bound to it go
                s.store("accounts").remove(accountId);
                s.store("sessions").values().removeIf(accountId::equals);
                s.store("bindings").values().removeIf(accountId::equals);
                return StubServer.ok(new JSONObject().put("deleted", accountId));
            }
            String type = body.optString("account_type");
            JSONArray linked = account == null ? new JSONArray() : account.optJSONArray("linked");
            JSONArray kept = new JSONArray();
            boolean found = false;
            for (int i = 0; linked != null && i < linked.length(); i++) {
                JSONObject link = linked.getJSONObject(i);
                if (type.equals(link.optString("type"))) {
                    found = true;
                    s.store("bindings").remove(type + ":" + link.optString("id"));
                } else {
                    kept.put(link);
                }
            }
            if (!found) {
                return StubServer.fail(3004, "account type not linked: " + type);
            }
            account.put("linked", kept);
            return StubServer.ok(new JSONObject().put("unlinked", type));
        });

        // ---- verification codes and third-party helpers ----
        s.route("api/request?method=mobileAuthCode", req -> {
            String phone = body(req).optString("phone_number");
            if (phone.isEmpty()) {
                return StubServer.fail(2001, "phone number empty");
            }
            sendCode(s, phone);
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=wechatOpenid", req -> {
            String code = body(req).optString("code");
            if (code.isEmpty()) {
                return StubServer.fail(2002, "code empty");
            }
            return StubServer.ok(new JSONObject()
                    .put("openid", "wx_" + code)
                    .put("unionid", "wxu_" + code)
                    .put("access_token", "wxat_" + code));
        });
        s.route("api/request?method=findTourist", req -> {
            String androidId = body(req).optString("android_id");
            Object touristId = androidId.isEmpty() ? null : s.store("tourists").get(androidId);
            return StubServer.ok(new JSONObject().put("tourist_id", touristId == null ? "" : touristId));
        });

        // ---- anti-addiction ----
        s.route("api/request?method=verifyIdCard", req -> {
            JSONObject body = body(req);
            String id = body.optString("id_card_num");
            if (!id.matches("\\d{17}[\\dXx]") || body.optString("real_name").isEmpty()) {
                return StubServer.fail(1001, "id card invalid");
            }
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=viHubIdentify", req -> {
            String key = identityKey(s, req);
            s.store("identify").put(key, body(req).toString());
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=viHubIdentifyQuery", req -> {
            Object last = s.store("identify").get(identityKey(s, req));
            return StubServer.ok(new JSONObject()
                    .put("identified", last != null)
                    .put("last", last == null ? JSONObject.NULL : new JSONObject((String) last)));
        });

        // ---- payment calls declared by the account part's routers ----
        s.route("api/request?method=paymentParams", req -> {
            JSONObject body = body(req);
            String orderId = body.optString("sdk_order_id");
            if (orderId.isEmpty()) {
                return StubServer.fail(5001, "sdk order id empty");
            }
            String paymentId = "pay" + IDS.incrementAndGet();
            JSONObject payment = new JSONObject()
                    .put("paymentId", paymentId)
                    .put("sdk_order_id", orderId)
                    .put("price", body.optString("price"))
                    .put("currency", body.optString("currency"))
                    .put("channel", body.optString("channel"))
                    .put("account", String.valueOf(accountOf(s, req)));
            s.store("payments").put(paymentId, payment);
            String page = StubServer.baseUrl() + "pay/page?payment_id=" + paymentId;
            JSONObject answer = new JSONObject()
                    .put("paymentId", paymentId)
                    .put("payUrl", page)
                    .put("developerPayload", body.optString("payload"))
                    .put("type", body.optString("channel"))
                    .put("sku", orderId)
                    .put("store_item_id", orderId)
                    .put("params", new JSONObject().put("paymentId", paymentId).put("price", body.optString("price")))
                    .put("appid", "wxstub")
                    .put("partnerid", "stubpartner")
                    .put("prepay_id", "prepay_" + paymentId)
                    .put("noncestr", Long.toHexString(System.nanoTime()))
                    .put("package", "Sign=WXPay")
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", "stub")
                    .put("code_url", page + "&qr=1")
                    .put("code_expire", 300)
                    .put("mweb_url", page + "&h5=1")
                    .put("form", "")
                    .put("referer_domain", "127.0.0.1")
                    .put("orderInfo", "payment_id=" + paymentId + "&total_amount=" + body.optString("price"));
            StoreRoutes.storeFields(s, body, answer);
            return StubServer.ok(answer);
        });
        s.route("api/request", req -> {
            JSONObject body = body(req);
            if ("payStatus".equals(body.optString("method"))) {
                JSONObject params = body.optJSONObject("params");
                String paymentId = params == null ? "" : params.optString("paymentId");
                if (!s.store("payments").containsKey(paymentId)) {
                    return StubServer.fail(5004, "payment not found: " + paymentId);
                }
                return StubServer.ok(new JSONObject().put("paymentId", paymentId)
                        .put("paidTime", StubServer.paid ? System.currentTimeMillis() / 1000 : 0));
            }
            return StubServer.fail(404, "unknown method " + body.optString("method"));
        });
        s.route("api/request?method=epointBalance", req -> {
            String accountId = accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            Object balance = s.store("epoints").get(accountId);
            return StubServer.ok(new JSONObject().put("epointBalance", balance == null ? 0 : balance));
        });
        s.route("api/request?method=validateWeChat", req -> PayRoutes.validate(s, req, "WECHAT_PAY"));
        s.route("api/request?method=validateAliPay", req -> PayRoutes.validate(s, req, "ALI_PAY"));
        // logins, links, codes, session, invites, serve state (accountA's routes)
        AccountARoutes.register(s);
    }

    /**
     * Makes a six-digit code for a phone number or email (four digits for a mainland number, as
     * the CN login screens' four code boxes take), keeps it under "codes" and prints it.
     */
    static String sendCode(StubServer s, String target) {
        String code = String.format("%06d", (int) (Math.abs((long) (target + System.nanoTime()).hashCode()) % 1000000));
        if (target.matches("1\\d{10}")) {
            code = code.substring(2);
        }
        s.store("codes").put(target, code);
        System.out.println("[stub-server] verification code for " + target + ": " + code);
        return code;
    }

    /** True when the code matches the last one sent to the target; a used code is spent. */
    static boolean checkCode(StubServer s, String target, String code) {
        Object sent = s.store("codes").get(target);
        if (sent != null && sent.equals(code)) {
            s.store("codes").remove(target);
            return true;
        }
        return false;
    }

    /** The country part of the game-locale header ("en-US" gives "US"), or "". */
    private static String regionOf(StubServer.Req req) {
        String locale = req.header("game-locale");
        return locale != null && locale.contains("-") ? locale.substring(locale.indexOf('-') + 1) : "";
    }

    /** The game account id of the request's session-token header, or null. */
    static String accountOf(StubServer s, StubServer.Req req) {
        String token = req.header("session-token");
        if (token == null) {
            return null;
        }
        Object id = s.store("sessions").get(token);
        return id == null ? null : id.toString();
    }

    private static String identityKey(StubServer s, StubServer.Req req) {
        String accountId = accountOf(s, req);
        return accountId != null ? accountId : "device:" + req.header("device-id");
    }

    /**
     * The request body as JSON. A String body sent through retrofit's Gson converter arrives as a
     * JSON string holding the JSON text, so one level of quoting is taken off first.
     */
    static JSONObject body(StubServer.Req req) {
        String text = req.body == null ? "" : req.body.trim();
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof String) {
                value = new JSONTokener((String) value).nextValue();
            }
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
        } catch (Exception ignored) {
            // not JSON: fall back to form fields
        }
        return req.json();
    }
}
