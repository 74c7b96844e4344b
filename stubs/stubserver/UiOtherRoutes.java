/*
 * Stand-in server routes for the SDK's pay, announcement, notice and guide screens (see StubServer;
 * registered from UiRoutes): what the announcement / update check, the login notices, the
 * bind-email-before-pay prompt and the service-opening notice read from the online params
 * (UiRoutes.onlineParams, called by AccountRoutes' onlineParam answer, calls onlineParams here),
 * and the pages and pictures those screens load.
 * The example's input picks what the check answers, through the table s.store("uiother"):
 *   announce     - "v1" (update_info: a shop update shown as a web page), "v2" (update_info_v2: a
 *                  NORMAL notice, image and text), "v2web" (the same as a web page), "update"
 *                  (update_info_v2: UPDATE through the shop), "game" (a v2 update kept for the
 *                  game: display module GAME), "inactive" (inactive_update_info_v2: a notice that
 *                  opens at "open_at"); anything else or absent: no announcement
 *   mandatory    - "1": the v1 update can't be put off; close_at - seconds: the v2 notice's close
 *                  time (its timer refetches then); open_at - seconds: the inactive notice's open time
 *   timestamp    - the server time (ms) the answer carries instead of AccountRoutes' own
 *   notices      - number of login notices (login_notices), each with the display limits of
 *                  "notice_rules" ("P1D:1,P1W:3,P30D:5" when absent)
 *   pay_link     - "1": sdk_params.pay_link_config is on (link an email before paying), with the
 *                  limits of "pay_link_rules" ("P1D:3,P1W:5,P30D:10" when absent)
 *   open_time    - ISO time (yyyy-MM-dd'T'HH:mm:ssXXX): sdk_params.noticeList says the service
 *                  opens then
 *   float        - "1": the logged config (AccountRoutes) answers floatMode, so the SDK shows its
 *                  float button
 * Every answer carries wallet_config: the linked game's client (LINKAGE_PACKAGE), offered through
 * its shop page.
 * Every check is recorded too: received("api/request?method=onlineParam") counts them.
 * GET uiother/image?name=<name> answers a PNG (a coloured card with a circle and a bar, its colour
 * taken from the name); GET uiother/page?name=<name> a small HTML page; GET uiother/shop the shop.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class UiOtherRoutes {
    /** The linked game's client that the linkage payment opens. */
    static final String LINKAGE_PACKAGE = "com.cxgame.caihongshouweijun";

    private UiOtherRoutes() {
    }

    static void register(StubServer s) {
        s.route("uiother/image", req -> image(req.query.getOrDefault("name", "picture")));
        s.route("uiother/page", req -> page(req.query.getOrDefault("name", "page")));
        s.route("uiother/shop", req -> page("shop"));
    }

    /** Adds the sections the table "uiother" asks for to the onlineParam answer. */
    static void onlineParams(StubServer s, JSONObject data) throws JSONException {
        Map<String, Object> ui = s.store("uiother");
        String base = StubServer.baseUrl();
        switch (get(ui, "announce", "")) {
            case "v1":
                data.put("update_info", new JSONObject()
                        .put("method", "SHOP")
                        .put("message_url", base + "uiother/page?name=update-v1")
                        .put("is_mandatory", "1".equals(get(ui, "mandatory", "0")))
                        .put("shop_info", shop())
                        .put("download_files", new JSONArray()));
                break;
            case "v2":
                data.put("update_info_v2", v2(ui, "v2-notice", "NORMAL", "IMGTEXT", "SDK"));
                break;
            case "v2web":
                data.put("update_info_v2", v2(ui, "v2-web", "NORMAL", "WEBVIEW", "SDK"));
                break;
            case "update":
                data.put("update_info_v2", v2(ui, "v2-update", "UPDATE", "IMGTEXT", "SDK"));
                break;
            case "game":
                data.put("update_info_v2", v2(ui, "v2-game", "UPDATE", "IMGTEXT", "GAME"));
                break;
            case "inactive":
                JSONObject inactive = v2(ui, "v2-inactive", "NORMAL", "IMGTEXT", "SDK");
                inactive.put("openTimeConfig", new JSONObject().put("enable", 1).put("time", Long.parseLong(get(ui, "open_at", "0"))));
                data.put("inactive_update_info_v2", inactive);
                break;
            default:
                break;
        }
        data.put("wallet_config", new JSONObject()
                .put("cancelable", 1)
                .put("method", "IMGTEXT")
                .put("title", "Get the linked game")
                .put("content", "Buy for this game in its linked game.\\nInstall it from the shop first.")
                .put("image_url", base + "uiother/image?name=wallet")
                .put("webview_url", base + "uiother/page?name=wallet")
                .put("button_title", "Install")
                .put("update_info", new JSONObject()
                        .put("method", "SHOP")
                        .put("shop_info", shop().put("url", base + "uiother/shop?id=" + LINKAGE_PACKAGE))
                        .put("download_files", new JSONArray())));
        if (ui.containsKey("timestamp")) {
            data.put("timestamp", get(ui, "timestamp", ""));
        }
        int notices = Integer.parseInt(get(ui, "notices", "0"));
        if (notices > 0) {
            JSONArray list = new JSONArray();
            for (int i = 1; i <= notices; i++) {
                list.put(new JSONObject()
                        .put("uniqueId", "notice-" + i)
                        .put("method", "IMAGE")
                        .put("langInfo", new JSONObject()
                                .put("lang", "en")
                                .put("title", "Notice " + i + " of " + notices)
                                .put("imageUrl", base + "uiother/image?name=notice-" + i)
                                .put("buttonTitle", "Got it (" + i + ")")
                                .put("jumpUrl", base + "uiother/page?name=notice-" + i))
                        .put("displayRules", rules(get(ui, "notice_rules", "P1D:1,P1W:3,P30D:5"))));
            }
            data.put("login_notices", list);
        }
        JSONObject sdkParams = data.optJSONObject("sdk_params");
        if (sdkParams == null) {
            sdkParams = new JSONObject();
            data.put("sdk_params", sdkParams);
        }
        if ("1".equals(get(ui, "pay_link", "0"))) {
            sdkParams.put("pay_link_config", new JSONObject()
                    .put("enable", "1")
                    .put("title", "Keep your purchases safe")
                    .put("content", "Link an email to your account.\\nYou can then recover it on any device.")
                    .put("frequencies", rules(get(ui, "pay_link_rules", "P1D:3,P1W:5,P30D:10"))));
        }
        if (ui.containsKey("open_time")) {
            String openTime = get(ui, "open_time", "");
            sdkParams.put("noticeList", new JSONArray().put(new JSONObject()
                    .put("title", "The new server opens soon")
                    .put("content", "The servers open at " + openTime + ".\\nSee you there!")
                    .put("link", base + "uiother/page?name=community")
                    .put("params", new JSONArray()
                            .put(new JSONObject().put("kv", "openTime=" + openTime))
                            .put(new JSONObject().put("kv", "above_btn_txt=Follow us for the opening news"))
                            .put(new JSONObject().put("kv", "btn1_txt=Community"))
                            .put(new JSONObject().put("kv", "btn2_txt=Chat group"))
                            .put(new JSONObject().put("kv", "btn2_link=" + base + "uiother/page?name=chat"))
                            .put(new JSONObject().put("kv", "background_image_link=" + base + "uiother/image?name=open-service"))
                            .put(new JSONObject().put("kv", "themeColor=#FFFFFF")))));
        }
    }

    private static JSONObject v2(Map<String, Object> ui, String id, String type, String method, String module) throws JSONException {
        boolean update = "UPDATE".equals(type);
        JSONObject info = new JSONObject()
                .put("unique_id", id)
                .put("type", type)
                .put("cancelable", 1)
                .put("display_method", method)
                .put("display_module", module)
                .put("lang", "en")
                .put("title", update ? "New version" : "Announcement")
                .put("content", update
                        ? "Version 2.0 is out.\\nUpdate from the shop for the new season."
                        : "Welcome to the new season!\\n\\n- New heroes\\n- New events\\n- Bug fixes\\n\\nThank you for playing. "
                        + "The maintenance ends today; the rewards reach every mailbox within the day.")
                .put("image_url", StubServer.baseUrl() + "uiother/image?name=" + id)
                .put("webview_url", StubServer.baseUrl() + "uiother/page?name=" + id)
                .put("button_title", update ? "Update" : "OK")
                .put("update_info", new JSONObject()
                        .put("method", "SHOP")
                        .put("shop_info", shop())
                        .put("download_files", new JSONArray()));
        if (ui.containsKey("close_at")) {
            info.put("closeTimeConfig", new JSONObject().put("enable", 1).put("time", Long.parseLong(get(ui, "close_at", "0"))));
        }
        return info;
    }

    private static JSONObject shop() throws JSONException {
        return new JSONObject()
                .put("type", "google")
                .put("url", StubServer.baseUrl() + "uiother/shop")
                .put("package_name", "");
    }

    /** "P1D:1,P1W:3" -> [{"period":"P1D","count":1},{"period":"P1W","count":3}] */
    private static JSONArray rules(String spec) throws JSONException {
        JSONArray rules = new JSONArray();
        for (String rule : spec.split(",")) {
            String[] kv = rule.trim().split(":");
            if (kv.length == 2) {
                rules.put(new JSONObject().put("period", kv[0]).put("count", Integer.parseInt(kv[1])));
            }
        }
        return rules;
    }

    private static String get(Map<String, Object> table, String key, String def) {
        Object v = table.get(key);
        return v == null ? def : v.toString();
    }

    private static StubServer.Answer page(String name) {
        String html = "<html><body style=\"font-family:sans-serif\"><h3>" + name + "</h3>"
                + "<p>Page " + name + " of the stand-in server.</p></body></html>";
        StubServer.Answer a = new StubServer.Answer(200, html);
        a.contentType = "text/html; charset=utf-8";
        return a;
    }

    /** A 400x240 card whose colour comes from the picture's name, with a circle and a bar on it. */
    private static StubServer.Answer image(String name) throws Exception {
        int hue = Math.abs(name.hashCode()) % 360;
        BufferedImage img = new BufferedImage(400, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor(hue / 360f, 0.55f, 0.85f));
        g.fillRect(0, 0, 400, 240);
        g.setColor(Color.getHSBColor(hue / 360f, 0.35f, 1f));
        g.fillOval(40, 50, 140, 140);
        g.setColor(Color.getHSBColor(hue / 360f, 0.7f, 0.5f));
        g.fillRoundRect(210, 90, 150, 60, 30, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StubServer.Answer.binary(out.toByteArray(), "image/png");
    }
}
