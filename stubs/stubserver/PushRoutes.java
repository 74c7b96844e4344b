/*
 * Stand-in server routes for the SDK's push part (see StubServer): the push host's init, alias,
 * tags and pass-through init (/v1/...), and the SDK host's friend push. The push commands send
 * their JSON as a JSON string literal (Retrofit's Gson converter writes a String body that way),
 * so bodies are unwrapped first. Init gives each register id one push device id and a fresh bearer
 * token; alias, tags and pass-through init need that token and are kept per device in
 * s.store("push_devices"). Friend push needs a logged-in session (session-token header).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

final class PushRoutes {
    private static final AtomicInteger DEVICES = new AtomicInteger();
    private static final AtomicInteger FRIEND_PUSHES = new AtomicInteger();

    private PushRoutes() {
    }

    static void register(StubServer s) {
        s.route("v1/init", req -> {
            JSONObject body = body(req);
            String platform = body.optString("platform");
            String regId = body.optString("regId");
            if (platform.isEmpty() || regId.isEmpty()) {
                return StubServer.fail(1001, "platform and regId are required");
            }
            Map<String, Object> devices = s.store("push_devices");
            JSONObject device = (JSONObject) devices.get("reg:" + regId);
            if (device == null) {
                device = new JSONObject()
                        .put("deviceId", "pd-" + DEVICES.incrementAndGet())
                        .put("openDeviceId", body.optString("openDeviceId"))
                        .put("cgi", body.optString("cgi"))
                        .put("packageName", body.optString("packageName"));
                devices.put("reg:" + regId, device);
            }
            device.put("platform", platform);
            String token = UUID.randomUUID().toString();
            s.store("push_tokens").put(token, device);
            JSONObject setting = new JSONObject()
                    .put("accessToken", token)
                    .put("deviceId", device.getString("deviceId"))
                    .put("url", StubServer.baseUrl() + "v1/keepAlive");
            return StubServer.ok(new JSONObject().put("setting", setting));
        });

        s.route("v1/setAlias", req -> {
            JSONObject device = device(s, req);
            if (device == null) return StubServer.fail(401, "invalid push token");
            String alias = body(req).optString("alias").trim();
            if (alias.isEmpty()) return StubServer.fail(1004, "alias is empty");
            device.put("alias", alias);
            return StubServer.ok(new JSONObject().put("deviceId", device.getString("deviceId")).put("alias", alias));
        });

        s.route("v1/setTags", req -> {
            JSONObject device = device(s, req);
            if (device == null) return StubServer.fail(401, "invalid push token");
            // The SDK writes the tag set as Java's Set.toString: "[a, b]".
            String text = body(req).optString("tags").trim();
            if (text.startsWith("[") && text.endsWith("]")) text = text.substring(1, text.length() - 1);
            JSONArray tags = new JSONArray();
            for (String tag : text.split(",")) {
                if (!tag.trim().isEmpty()) tags.put(tag.trim());
            }
            if (tags.length() == 0) return StubServer.fail(1004, "tags are empty");
            device.put("tags", tags);
            return StubServer.ok(new JSONObject().put("deviceId", device.getString("deviceId")).put("tags", tags));
        });

        s.route("v1/passThrough", req -> {
            JSONObject device = device(s, req);
            if (device == null) return StubServer.fail(401, "invalid push token");
            JSONObject body = body(req);
            if (body.optString("regId").isEmpty()) return StubServer.fail(1001, "regId is required");
            device.put("passThrough", new JSONObject().put("platform", body.optString("platform")).put("regId", body.optString("regId")));
            return StubServer.ok(new JSONObject().put("deviceId", device.getString("deviceId")).put("passThrough", true));
        });

        s.route("api/request?method=friendPush", req -> {
            String session = req.header("session-token");
            if (session == null || session.isEmpty()) return StubServer.fail(401, "not logged in");
            JSONObject params = body(req).optJSONObject("params");
            JSONArray uids = params == null ? null : params.optJSONArray("uids");
            if (uids == null || uids.length() == 0) return StubServer.fail(1, "no friend uid");
            if (params.optString("title").isEmpty()) return StubServer.fail(1, "title is empty");
            String pushId = "fp-" + FRIEND_PUSHES.incrementAndGet();
            s.store("friend_pushes").put(pushId, new JSONObject()
                    .put("from", String.valueOf(req.header("game-account-id")))
                    .put("uids", uids)
                    .put("title", params.optString("title"))
                    .put("content", params.optString("content")));
            return StubServer.ok(new JSONObject().put("pushId", pushId).put("count", uids.length()));
        });
    }

    /** The request's JSON body, unwrapping a body sent as a JSON string literal. */
    static JSONObject body(StubServer.Req req) {
        String text = req.body == null ? "" : req.body.trim();
        try {
            if (text.startsWith("\"")) {
                text = (String) new JSONTokener(text).nextValue();
            }
            return new JSONObject(text);
        } catch (Exception e) {
            return req.json();
        }
    }

    /** The device whose bearer token the Authorization header carries, or null. */
    private static JSONObject device(StubServer s, StubServer.Req req) {
        String auth = req.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        return (JSONObject) s.store("push_tokens").get(auth.substring("Bearer ".length()));
    }
}
