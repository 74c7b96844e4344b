/*
 * Stand-in server routes for the SDK's login and account screens (see StubServer):
 *   onlineParams(s, data) - called by AccountRoutes' onlineParam route: the screens' settings in the
 *                           online params. loginui_config gets the CN screens' other login methods
 *                           (otherLogin: WeChat, device, TapTap) and their banner image, the first
 *                           oversea_sdk_params entry the oversea login screens' logo; sdk_params
 *                           gets the uid tag (uid_tag, shown at the top right after a login); the
 *                           login notices ("login_notices") are the ones a run put in the "ui"
 *                           table (key "login_notices", JSON text), none otherwise. Then
 *                           UiOtherRoutes adds the other screens' sections.
 *   stub/ui/<name>.png    - the pictures those settings name (banner, notice, logo): a PNG drawn
 *                           with the name written on it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

final class UiRoutes {
    private UiRoutes() {
    }

    static void register(StubServer s) {
        for (String name : new String[]{"banner", "notice", "logo"}) {
            s.route("stub/ui/" + name + ".png", req -> StubServer.Answer.binary(picture(name), "image/png"));
        }
        UiOtherRoutes.register(s);
    }

    static void onlineParams(StubServer s, JSONObject data) throws JSONException {
        JSONObject sdkParams = data.getJSONObject("sdk_params");
        JSONObject loginui = sdkParams.optJSONObject("loginui_config");
        if (loginui == null) {
            loginui = new JSONObject();
            sdkParams.put("loginui_config", loginui);
        }
        loginui.put("backgroundImage", StubServer.baseUrl() + "stub/ui/banner.png");
        loginui.put("otherLogin", new JSONArray()
                .put(new JSONObject().put("method", "WECHAT"))
                .put(new JSONObject().put("method", "DEVICE"))
                .put(new JSONObject().put("method", "TAP_TAP")));
        JSONArray oversea = sdkParams.optJSONArray("oversea_sdk_params");
        if (oversea == null || oversea.length() == 0) {
            oversea = new JSONArray().put(new JSONObject());
            sdkParams.put("oversea_sdk_params", oversea);
        }
        oversea.getJSONObject(0).put("login_logo_url", StubServer.baseUrl() + "stub/ui/logo.png");
        sdkParams.put("uid_tag", new JSONArray().put(new JSONObject()
                .put("is_open", true)
                .put("color", "#FFC107")
                .put("text_size", 11)
                .put("margin_right", "6")
                .put("margin_top", "4")));
        Map<String, Object> ui = s.store("ui");
        Object notices = ui.get("login_notices");
        if (notices != null) {
            data.put("login_notices", new JSONArray(notices.toString()));
        }
        UiOtherRoutes.onlineParams(s, data);
    }

    private static byte[] picture(String name) {
        try {
            BufferedImage img = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor("notice".equals(name) ? new Color(0x5E35B1) : "logo".equals(name) ? new Color(0xF57C00) : new Color(0x1E88E5));
            g.fillRect(0, 0, 320, 120);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
            g.drawString(name, 24, 74);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
