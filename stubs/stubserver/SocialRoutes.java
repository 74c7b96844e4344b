/*
 * Stand-in server routes for the SDK's social part (see StubServer):
 *   api/request?method= cloudFileSave / cloudFileGet (one file per account and file name, the name
 *     arriving as "uid"), rankQuery (a page of a board, ranked from the scores the server holds),
 *     redeem (checks the code against the codes the server holds, once per account; the reward goes
 *     back AES/ECB/PKCS5-encrypted with the SDK's key, Base64-encoded, in data.data), tencentSurvey
 *     (the first survey the player's level allows and the account has not completed), customerUnread
 *     (unread customer service messages per account), inviteBonusList / acceptInviteBonus (a bonus
 *     per player who entered the account's invite code);
 *   the Douyin open host: oauth/client_token/ and api/douyin/v1/schema/get_user_profile/;
 *   pages: customer (and customer/agreement/account-revoke), survey/page, survey/submit, terms/*,
 *   social/douyin, and social/image/<name>.png (share pictures, drawn on request);
 *   stub/rankScore?board=&player=&score= sets a score.
 * sdkParams(JSONObject) adds the social sections to the online params' sdk_params (share entrances,
 * social links, customer service, terms pages, Facebook / Instagram / Line share entrances).
 * Tables (StubServer.store): cloud_files ("account/name" -> file), rank_scores (board -> player ->
 * score), redeem_codes (code -> reward), redeem_used ("account/code"), surveys (id -> survey),
 * survey_done ("account/id"), customer_unread (account -> counts), invite_bonus_accepted (pkey).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

final class SocialRoutes {
    /** The key the SDK decrypts redeem answers with (RedeemManager). */
    static final String REDEEM_AES_KEY = "YOUR_AES_KEY_16B";
    /** Far in the future (seconds), the end of the example share and invite activities. */
    private static final long ACTIVITY_END = 4102444800L;

    private static final AtomicInteger douyinTokens = new AtomicInteger();

    private SocialRoutes() {
    }

    static void register(StubServer s) {
        seed(s);

        // ---- cloud file ----
        s.route("api/request?method=cloudFileSave", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            JSONObject body = AccountRoutes.body(req);
            String name = body.optString("uid");
            if (name.isEmpty()) {
                return StubServer.fail(2401, "cloud file name missing");
            }
            JSONObject file = new JSONObject()
                    .put("uid", name)
                    .put("fileVersion", body.optInt("fileVersion"))
                    .put("fileData", body.optString("fileData"))
                    .put("updateTime", System.currentTimeMillis() / 1000);
            s.store("cloud_files").put(account + "/" + name, file.toString());
            return StubServer.ok(new JSONObject().put("uid", name)
                    .put("fileVersion", file.getInt("fileVersion"))
                    .put("updateTime", file.getLong("updateTime")));
        });
        s.route("api/request?method=cloudFileGet", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String name = AccountRoutes.body(req).optString("uid");
            Object file = s.store("cloud_files").get(account + "/" + name);
            if (file == null) {
                return StubServer.fail(2404, "cloud file not found: " + name);
            }
            return StubServer.ok(new JSONObject(file.toString()));
        });

        // ---- rank ----
        s.route("api/request?method=rankQuery", req -> {
            JSONObject body = AccountRoutes.body(req);
            String board = body.optString("uid");
            int size = Math.max(1, body.optInt("size", 10));
            int page = Math.max(1, body.optInt("page", 1));
            List<Map.Entry<String, Object>> entries = new ArrayList<>(board(s, board).entrySet());
            entries.sort((a, b) -> {
                int byScore = Long.compare(((Number) b.getValue()).longValue(), ((Number) a.getValue()).longValue());
                return byScore != 0 ? byScore : a.getKey().compareTo(b.getKey());
            });
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(entries.size(), page * size); i++) {
                list.put(new JSONObject().put("rank", i + 1).put("player", entries.get(i).getKey())
                        .put("score", ((Number) entries.get(i).getValue()).longValue()));
            }
            JSONObject data = new JSONObject().put("board", board).put("page", page).put("size", size)
                    .put("total", entries.size()).put("list", list);
            String account = AccountRoutes.accountOf(s, req);
            for (int i = 0; account != null && i < entries.size(); i++) {
                if (entries.get(i).getKey().equals(account)) {
                    data.put("self", new JSONObject().put("rank", i + 1)
                            .put("score", ((Number) entries.get(i).getValue()).longValue()));
                }
            }
            return StubServer.ok(data);
        });
        s.route("stub/rankScore", req -> {
            String board = req.query.getOrDefault("board", "");
            String player = req.query.getOrDefault("player", "");
            long score = Long.parseLong(req.query.getOrDefault("score", "0"));
            board(s, board).put(player, score);
            return StubServer.ok(new JSONObject().put("board", board).put("player", player).put("score", score));
        });

        // ---- redeem ----
        s.route("api/request?method=redeem", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String code = AccountRoutes.body(req).optString("code").trim().toUpperCase();
            Object reward = s.store("redeem_codes").get(code);
            if (reward == null) {
                return StubServer.fail(3201, "redeem code invalid");
            }
            if (s.store("redeem_used").putIfAbsent(account + "/" + code, Boolean.TRUE) != null) {
                return StubServer.fail(3202, "redeem code already used");
            }
            return StubServer.ok(new JSONObject().put("data", encrypt(reward.toString())));
        });

        // ---- survey ----
        s.route("api/request?method=tencentSurvey", req -> {
            String account = AccountRoutes.accountOf(s, req);
            int level = AccountRoutes.body(req).optInt("level");
            List<String> ids = new ArrayList<>(s.store("surveys").keySet());
            ids.sort(null);
            for (String id : ids) {
                JSONObject survey = new JSONObject(s.store("surveys").get(id).toString());
                if (level >= survey.optInt("minLevel") && !s.store("survey_done").containsKey(account + "/" + id)) {
                    return StubServer.ok(new JSONObject().put("id", id).put("title", survey.optString("title"))
                            .put("link", StubServer.baseUrl() + "survey/page?id=" + id + "&uid=" + account));
                }
            }
            return StubServer.ok(new JSONObject().put("id", "").put("title", "").put("link", ""));
        });
        s.route("survey/page", req -> {
            String id = req.query.getOrDefault("id", "");
            Object survey = s.store("surveys").get(id);
            if (survey == null) {
                return html(404, "Survey", "<p>No such survey.</p>");
            }
            return html(200, new JSONObject(survey.toString()).optString("title"),
                    "<form action=\"" + StubServer.baseUrl() + "survey/submit\"><input type=\"hidden\" name=\"id\" value=\""
                            + id + "\"><input type=\"hidden\" name=\"uid\" value=\"" + req.query.getOrDefault("uid", "")
                            + "\"><p>How do you like the game?</p><p><label><input type=\"radio\" name=\"a\" value=\"5\">Very much</label>"
                            + "<label><input type=\"radio\" name=\"a\" value=\"3\">It is fine</label></p><button>Send</button></form>");
        });
        s.route("survey/submit", req -> {
            String id = req.query.getOrDefault("id", "");
            s.store("survey_done").put(req.query.getOrDefault("uid", "") + "/" + id, Boolean.TRUE);
            return html(200, "Thank you", "<p>Thank you for your answers.</p>");
        });

        // ---- customer service ----
        s.route("api/request?method=customerUnread", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            Object counts = s.store("customer_unread").computeIfAbsent(account, k -> "{\"ticket\":2,\"notice\":0}");
            return StubServer.ok(new JSONObject().put("unread", new JSONObject(counts.toString())));
        });
        s.route("customer", req -> html(200, "Customer service",
                "<p>How can we help?</p><script>window.customer && window.customer.getSDKInfo();"
                        + "function sendSDKInfo(info){document.body.insertAdjacentHTML('beforeend','<p>Player '+info.uid+'</p>');}"
                        + "</script>"));
        s.route("customer/agreement/account-revoke", req -> html(200, "Delete account",
                "<p>Deleting the account removes all game data.</p>"
                        + "<button onclick=\"window.customer.sendClientMessage('deleteAccount','{}')\">Delete</button>"
                        + "<script>function sendClientMessage(type,result){if(JSON.parse(result).success==='true')"
                        + "{window.customer.sendClientMessage('deleteAccountSuccess','{}');}}</script>"));

        // ---- invite bonus ----
        s.route("api/request?method=inviteBonusList", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            Object invitees = s.store("invitees").get(account);
            JSONArray list = invitees == null ? new JSONArray() : new JSONArray(invitees.toString());
            JSONArray bonuses = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                String pkey = account + "-" + list.optString(i);
                bonuses.put(new JSONObject().put("inviteId", list.optString(i)).put("pkey", pkey)
                        .put("accept", s.store("invite_bonus_accepted").containsKey(pkey) ? 1 : 0));
            }
            return StubServer.ok(new JSONArray().put(new JSONObject().put("total", list.length())
                    .put("category", "invite").put("bonusList", bonuses)));
        });
        s.route("api/request?method=acceptInviteBonus", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(4001, "session invalid");
            }
            String pkey = AccountRoutes.body(req).optString("id");
            Object invitees = s.store("invitees").get(account);
            String invitee = pkey.startsWith(account + "-") ? pkey.substring(account.length() + 1) : "";
            if (invitees == null || !new JSONArray(invitees.toString()).toString().contains("\"" + invitee + "\"")) {
                return StubServer.fail(3301, "no such invite bonus");
            }
            if (s.store("invite_bonus_accepted").putIfAbsent(pkey, Boolean.TRUE) != null) {
                return StubServer.fail(3302, "invite bonus already accepted");
            }
            return StubServer.ok(new JSONObject().put("pkey", pkey));
        });

        // ---- Douyin open host ----
        s.route("oauth/client_token/", req -> {
            JSONObject body = AccountRoutes.body(req);
            if (!"client_credential".equals(body.optString("grant_type"))) {
                return raw(new JSONObject().put("message", "error")
                        .put("data", new JSONObject().put("error_code", 10002).put("description", "grant_type invalid")));
            }
            String token = "dy-client-token-" + douyinTokens.incrementAndGet();
            // Tokens are kept here with no expiry, so one stays valid for get_user_profile long
            // after the 7200 seconds this answer announces, unlike the Douyin open host, where a
            // client token stops working once expires_in has passed.
            s.store("douyin_tokens").put(token, Boolean.TRUE);
            return raw(new JSONObject().put("message", "success")
                    .put("data", new JSONObject().put("access_token", token).put("expires_in", 7200)));
        });
        s.route("api/douyin/v1/schema/get_user_profile/", req -> {
            String token = req.header("access-token");
            if (token == null || !s.store("douyin_tokens").containsKey(token)) {
                return raw(new JSONObject().put("err_no", 28).put("err_msg", "access token invalid"));
            }
            String openId = AccountRoutes.body(req).optString("open_id");
            return raw(new JSONObject().put("err_no", 0).put("data", new JSONObject()
                    .put("schema", "snssdk1128://user/profile/" + (openId.isEmpty() ? "official" : openId))));
        });

        // ---- pages and pictures ----
        s.route("terms/user", req -> html(200, "User agreement", "<p>These are the terms of use of the example game.</p>"));
        s.route("terms/privacy", req -> html(200, "Privacy policy", "<p>The example game keeps your account id and game data.</p>"));
        s.route("terms/delete", req -> html(200, "Account deletion", "<p>How to delete your account.</p>"));
        s.route("social/douyin", req -> html(200, "Douyin", "<p>The example game's Douyin page.</p>"));
        for (String name : new String[]{"m1.png", "m2.png", "fb1.png", "ig1.png", "line1.png"}) {
            s.route("social/image/" + name, req -> image(name));
        }
    }

    /** Adds the social sections to the online params' sdk_params. */
    static void sdkParams(JSONObject sdkParams) throws Exception {
        String base = StubServer.baseUrl();
        JSONObject activityTime = new JSONObject().put("startTime", new JSONObject().put("timestamp", 0))
                .put("endTime", new JSONObject().put("timestamp", ACTIVITY_END));
        sdkParams.put("app_share", new JSONObject()
                .put("inviteIdList", new JSONArray().put(new JSONObject(activityTime.toString()).put("inviteId", "invite-friends")))
                .put("shareList", new JSONArray().put(new JSONObject(activityTime.toString()).put("name", "share-daily")))
                .put("entranceList", new JSONArray()
                        .put(entrance("main", "0", base + "social/image/m1.png"))
                        .put(entrance("invite", "1", base + "social/image/m2.png"))));
        sdkParams.put("weibo_share", new JSONObject().put("enable", true).put("superTopic", "Example Game")
                .put("superShareList", new JSONArray().put(new JSONObject().put("entrance", "main")
                        .put("sectionName", "Guides").put("title", "Example Game").put("text", "My best run in Example Game!")))
                .put("normalShareList", new JSONArray().put(new JSONObject().put("entrance", "main")
                        .put("title", "Example Game").put("text", "Come and play Example Game with me!"))));
        sdkParams.put("xhs_share", new JSONObject().put("enable", true)
                .put("shareList", new JSONArray().put(new JSONObject().put("entrance", "main")
                        .put("title", "Example Game notes").put("text", "A few tips for Example Game"))));
        sdkParams.put("social", new JSONArray().put(new JSONObject()
                .put("douyin", base + "social/douyin")
                .put("qq_group", "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=100200300&card_type=group")
                .put("whatsApp", "https://chat.whatsapp.com/ExampleGameGroup")));
        sdkParams.put("customer", new JSONArray().put(new JSONObject().put("enable", true).put("url", base + "customer")));
        sdkParams.put("terms", new JSONArray().put(new JSONObject().put("user_policy", base + "terms/user")
                .put("privacy_policy", base + "terms/privacy").put("delete_account", base + "terms/delete")));
        JSONArray oversea = sdkParams.optJSONArray("oversea_sdk_params");
        if (oversea == null || oversea.optJSONObject(0) == null) {
            oversea = new JSONArray().put(new JSONObject());
            sdkParams.put("oversea_sdk_params", oversea);
        }
        JSONObject first = oversea.getJSONObject(0);
        first.put("facebook_share_configs", shareConfig(base + "social/image/fb1.png"));
        first.put("instagram_share_configs", shareConfig(base + "social/image/ig1.png"));
        first.put("line_share_configs", shareConfig(base + "social/image/line1.png"));
    }

    private static JSONObject entrance(String name, String failureEnable, String imageUrl) throws Exception {
        return new JSONObject().put("entrance", name).put("failureEnable", failureEnable)
                .put("threshold", new JSONObject().put("android", "3"))
                .put("successTemplates", new JSONArray().put(new JSONObject().put("template", "Thanks for sharing!")))
                .put("failureTemplates", new JSONArray().put(new JSONObject().put("template", "The share did not go through.")))
                .put("mediaList", new JSONArray().put(new JSONObject().put("mid", name + "-card")
                        .put("imageUrl", imageUrl).put("template", "Join me in Example Game")));
    }

    private static JSONArray shareConfig(String imageUrl) throws Exception {
        return new JSONArray().put(new JSONObject().put("enable", true)
                .put("entrance_config_list", new JSONArray().put(new JSONObject().put("entrance", "main")
                        .put("title", "Example Game").put("description", "Come and play").put("img_list", imageUrl))));
    }

    private static void seed(StubServer s) {
        Map<String, Object> codes = s.store("redeem_codes");
        codes.putIfAbsent("WELCOME2024", "{\"code\":\"WELCOME2024\",\"items\":[{\"id\":\"gem\",\"count\":100}]}");
        codes.putIfAbsent("GOLDPACK", "{\"code\":\"GOLDPACK\",\"items\":[{\"id\":\"gold\",\"count\":5000},{\"id\":\"ticket\",\"count\":2}]}");
        Map<String, Object> surveys = s.store("surveys");
        surveys.putIfAbsent("s1", "{\"title\":\"Tell us about your first day\",\"minLevel\":0}");
        surveys.putIfAbsent("s2", "{\"title\":\"How do you like the guilds?\",\"minLevel\":10}");
    }

    /** A board's scores; a board nobody has scored on yet starts with 25 example players. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> board(StubServer s, String board) {
        return (Map<String, Object>) s.store("rank_scores").computeIfAbsent(board, b -> {
            Map<String, Object> scores = new ConcurrentHashMap<>();
            for (int i = 1; i <= 25; i++) {
                scores.put("player" + i, (long) new java.util.Random((b + "/" + i).hashCode()).nextInt(10000));
            }
            return scores;
        });
    }

    /** AES/ECB/PKCS5 with the SDK's key, then Base64: what RedeemManager decrypts. */
    static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(REDEEM_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** An answer in the outside host's own shape, not the SDK server's state/data shape. */
    private static StubServer.Answer raw(JSONObject body) {
        return new StubServer.Answer(200, body.toString());
    }

    private static StubServer.Answer html(int status, String title, String body) {
        StubServer.Answer a = StubServer.Answer.binary(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
        return status == 200 ? a : new StubServer.Answer(status, title);
    }

    /** A 240x240 share picture: a white disc on a square coloured after the picture's name. */
    private static StubServer.Answer image(String name) throws Exception {
        BufferedImage img = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 240, 240);
        g.setColor(Color.WHITE);
        g.fillOval(60, 60, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StubServer.Answer.binary(out.toByteArray(), "image/png");
    }
}
