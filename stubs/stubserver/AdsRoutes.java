/*
 * Stand-in server routes for the SDK's ads part (see StubServer): the ads gateway (ads_host) and
 * the ad content it points at.
 *
 * ads/config answers the settings the SDK's JDAdMasterManager asks for, computed from the request:
 * the game key names every ad unit (prefixed "test_" when the SDK says it talks to the test
 * gateway), the puid puts the player in A/B group A or B (returned with the game's own A/B values
 * as in-game parameters), and there is one line item per ad type with its price, entries, network
 * (the MAX adapters for network ads, the SDK itself for interact and splash ads), trackers and
 * content URLs on this server. ads/content/... serves the interact pages, PNG pictures drawn to
 * the asked size and label, and placeholder video bytes; ads/track records tracker pings. Requests
 * and pings are kept in s.store("ads"). onlineParams adds the taichi list to the SDK's online
 * params (AccountRoutes calls it).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

final class AdsRoutes {
    private static final String MAX_ADAPTER = "com.gardezo.mobileads.MaxAdapterConfiguration";

    private AdsRoutes() {
    }

    static void register(StubServer s) {
        s.route("ads/config", req -> config(s, req));
        s.route("ads/track", req -> {
            String key = "track_" + req.query.get("e") + "_" + req.query.get("unit");
            Map<String, Object> store = s.store("ads");
            store.merge(key, 1, (a, b) -> (Integer) a + (Integer) b);
            return StubServer.ok(null);
        });
        s.route("ads/content/loading.html", req -> html("Loading the ad…",
                "<p>Please wait</p><button onclick=\"window.customer.reload()\">Retry</button>"));
        s.route("ads/content/fail.html", req -> html("The ad could not be loaded",
                "<button onclick=\"window.customer.reload()\">Try again</button>"
                        + "<button onclick=\"window.customer.close()\">Close</button>"));
        s.route("ads/content/interact.html", req -> html("Interact ad " + req.query.get("unit"),
                "<p>entrance: " + req.query.get("entrance") + "</p><p>puid: " + req.query.get("puid") + "</p>"));
        s.route("ads/content/landing.html", req -> html("Ad landing page", "<p>" + req.query.get("unit") + "</p>"));
        s.route("ads/content/image.png", req -> StubServer.Answer.binary(png(
                intParam(req, "w", 300), intParam(req, "h", 250),
                req.query.getOrDefault("label", "AD")), "image/png"));
        s.route("ads/content/video.mp4", req -> StubServer.Answer.binary(
                ("stand-in video " + req.query.get("unit") + " #" + req.query.get("n")).getBytes(StandardCharsets.UTF_8),
                "video/mp4"));
    }

    /**
     * Adds the ads part's online params to the SDK's online params answer (AccountRoutes): the
     * "taichi" list under "open_params" that BraneLinSDK.getTaichiList reads: one ad-revenue
     * milestone per entry, the event name and the day total in USD (GPLogRevenueManager) that fires it.
     */
    static void onlineParams(JSONObject data) throws Exception {
        data.put("open_params", new JSONObject().put("taichi", new JSONArray()
                .put(new JSONObject().put("key", "AdLTV_OneDay_Top50Percent").put("value", "0.01"))
                .put(new JSONObject().put("key", "AdLTV_OneDay_Top10Percent").put("value", "0.2"))));
    }

    private static StubServer.Answer config(StubServer s, StubServer.Req req) throws Exception {
        JSONObject body = req.json();
        String game = body.optString("game", "game");
        String puid = body.optString("puid", "");
        boolean test = body.optBoolean("test", false);
        JSONObject ab = body.optJSONObject("ab");
        String base = StubServer.baseUrl();
        String p = (test ? "test_" : "") + game;
        s.store("ads").put("last_config_request", body.toString());
        s.store("ads").merge("config_requests", 1, (a, b) -> (Integer) a + (Integer) b);

        String group = Math.floorMod(puid.hashCode(), 2) == 0 ? "A" : "B";
        JSONObject ingame = new JSONObject().put("ab_key", group).put("ads_game", game);
        if (ab != null) {
            for (Iterator<String> it = ab.keys(); it.hasNext(); ) {
                String k = it.next();
                ingame.put("ab_" + k, ab.optString(k));
            }
        }

        JSONArray items = new JSONArray()
                .put(network(base, p + "_reward_hi", "reward", "com.gardezo.mobileads.MaxRewardedVideoCustomEvent",
                        3.0, new JSONArray().put("level_end").put("revive")))
                .put(network(base, p + "_reward_lo", "reward", "com.gardezo.mobileads.MaxRewardedVideoCustomEvent",
                        1.0, new JSONArray()))
                .put(network(base, p + "_interstitial", "interstitial", "com.gardezo.mobileads.MaxInterstitialCustomEvent",
                        2.0, new JSONArray()))
                .put(network(base, p + "_native", "native", "com.gardezo.mobileads.MaxNativeCustomEvent",
                        1.5, new JSONArray()).put("extras", new JSONObject().put("isTemplate", "true")))
                .put(network(base, p + "_native_card", "native", "com.gardezo.mobileads.MaxNativeCustomEvent",
                        1.2, new JSONArray()).put("style", "card_1").put("extras", new JSONObject().put("isTemplate", "false")))
                .put(network(base, p + "_banner", "banner", "com.gardezo.mobileads.MaxBannerCustomEvent",
                        0.5, new JSONArray()))
                .put(own(base, p + "_splash", "splash", 1.0, new JSONArray().put("launch"))
                        .put("image_urls", new JSONArray().put(image(base, p + "_splash", 720, 1280, "Splash", 1)))
                        .put("url", base + "ads/content/landing.html?unit=" + p + "_splash")
                        .put("extras", new JSONObject().put("duration", "3")))
                .put(own(base, p + "_interact", "interact", 2.5, new JSONArray())
                        .put("url", base + "ads/content/interact.html?unit=" + p + "_interact")
                        .put("daily_cap", 3))
                .put(own(base, p + "_image", "imageInteract", 1.8, new JSONArray())
                        .put("image_urls", new JSONArray()
                                .put(image(base, p + "_image", 300, 250, "Image ad 1", 1))
                                .put(image(base, p + "_image", 300, 250, "Image ad 2", 2)))
                        .put("width", 300).put("height", 250)
                        .put("url", base + "ads/content/interact.html?unit=" + p + "_image"))
                .put(own(base, p + "_video", "videoInteract", 2.2, new JSONArray())
                        .put("video_urls", new JSONArray()
                                .put(base + "ads/content/video.mp4?unit=" + p + "_video&n=1")
                                .put(base + "ads/content/video.mp4?unit=" + p + "_video&n=2"))
                        .put("url", base + "ads/content/interact.html?unit=" + p + "_video"));

        JSONObject data = new JSONObject()
                .put("model_ver", "3")
                .put("ingame_params", ingame)
                .put("forbid_entries", new JSONArray().put("vip_lounge"))
                .put("smart_ad_types", new JSONArray().put("reward").put("interstitial").put("native").put("interact"))
                .put("interact_load_url", base + "ads/content/loading.html")
                .put("interact_reload_url", base + "ads/content/fail.html")
                .put("interact_video_position", 1)
                .put("adapters", new JSONObject().put(MAX_ADAPTER, new JSONObject().put("sdk_key", "stub-max-key-" + game)))
                .put("line_items", items);
        return StubServer.ok(data);
    }

    private static JSONObject item(String base, String unit, String type, String network, double price, JSONArray entries)
            throws Exception {
        return new JSONObject()
                .put("adunit_id", unit)
                .put("ad_type", type)
                .put("network", network)
                .put("placement_id", "pl_" + unit)
                .put("price", price)
                .put("entries", entries)
                .put("imp_trackers", new JSONArray().put(base + "ads/track?e=impression&unit=" + unit))
                .put("click_tracker", base + "ads/track?e=click&unit=" + unit);
    }

    private static JSONObject network(String base, String unit, String type, String className, double price,
                                      JSONArray entries) throws Exception {
        return item(base, unit, type, "max", price, entries).put("class_name", className);
    }

    private static JSONObject own(String base, String unit, String type, double price, JSONArray entries) throws Exception {
        return item(base, unit, type, "branelin", price, entries);
    }

    private static String image(String base, String unit, int w, int h, String label, int n) {
        return base + "ads/content/image.png?unit=" + unit + "&w=" + w + "&h=" + h
                + "&label=" + label.replace(" ", "+") + "&n=" + n;
    }

    private static int intParam(StubServer.Req req, String name, int def) {
        try {
            return Integer.parseInt(req.query.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    private static StubServer.Answer html(String title, String content) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + content + "</body></html>";
        return StubServer.Answer.binary(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /** A picture of the asked size: a coloured panel with a frame and the label in the middle. */
    private static byte[] png(int w, int h, String label) throws Exception {
        System.setProperty("java.awt.headless", "true");
        w = Math.max(16, Math.min(w, 2000));
        h = Math.max(16, Math.min(h, 2000));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hue = Math.floorMod(label.hashCode(), 360);
        g.setColor(Color.getHSBColor(hue / 360f, 0.55f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(Math.max(2, Math.min(w, h) / 40f)));
        g.drawRect(4, 4, w - 9, h - 9);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(w, h) / 8)));
        FontMetrics fm = g.getFontMetrics();
        g.drawString(label, (w - fm.stringWidth(label)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
