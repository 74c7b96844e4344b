/*
 * Stand-in server routes for the SDK's core part (see StubServer):
 *   time                       - the analyze host's clock: {"state":..,"timestamp":<seconds>}; the
 *                                clock runs store("analytics")."clockOffsetSeconds" ahead of this
 *                                machine's (0 unless a run sets it);
 *   clientlog/light_client_log - one uploaded batch of analytics events. The body is the events'
 *                                JSON array, gzip-compressed when Content-Type is
 *                                application/octet-stream. The query's key must be the SDK's
 *                                signature: MD5 of cgi + timestamp + body + the post mask key.
 *                                Accepted events are appended to store("analytics")."events" and
 *                                the batch size to "batches". While a run sets
 *                                store("analytics")."unavailable" to true it answers HTTP 503;
 *   attribution/init, attribution/initActive - the install handshake. The sign header must match
 *                                the SDK's header signature over the body. A device (puid) seen
 *                                for the first time gets a secret; a repeat launch of an already
 *                                attributed device gets an empty secret (nothing new to attribute);
 *   attribution/attribute      - the collected install fields; answers the attribution result
 *                                (channel from adTag, "organic" when blank; clipboard code when
 *                                sent) and records the device in store("attribution");
 *   attribution/systemConfig   - the client config, AES-ECB encrypted with the key the SDK derives
 *                                (MD5 hex of its config secret) and Base64-encoded, as data text;
 *                                init and autoReportPay are on for toutiao channels;
 *   attribution/payEvent       - the recorded payment event of a paymentId from
 *                                store("attribution_pay_events"), or no data when none.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class CoreRoutes {
    /** Post mask keys the SDK signs uploads with (set at analytics init, or its built-in default). */
    private static final String[] MASK_KEYS = {"YOUR_POST_MASK_KEY", "MASK_KEY_PLACEHOLDER"};
    /** Secret the SDK's header signature ends with. */
    private static final String SIGN_SECRET = "<SIGN_SECRET>";
    /** Secret the SDK derives the system-config AES key from. */
    private static final String CONFIG_SECRET = "YOUR_CONFIG_AES_SECRET";

    private CoreRoutes() {
    }

    static void register(StubServer s) {
        s.route("time", req -> {
            Object offset = s.store("analytics").get("clockOffsetSeconds");
            long now = System.currentTimeMillis() / 1000 + (offset instanceof Number ? ((Number) offset).longValue() : 0);
            JSONObject o = new JSONObject();
            o.put("state", new JSONObject().put("code", 0).put("msg", "success"));
            o.put("timestamp", now);
            return new StubServer.Answer(200, o.toString());
        });

        s.route("clientlog/light_client_log", req -> {
            if (Boolean.TRUE.equals(s.store("analytics").get("unavailable"))) {
                return new StubServer.Answer(503, "{\"state\":{\"code\":503,\"msg\":\"unavailable\"}}");
            }
            String cgi = req.query.get("cgi");
            String timestamp = req.query.get("timestamp");
            String key = req.query.get("key");
            if (cgi == null || timestamp == null || key == null) {
                return StubServer.fail(400, "missing cgi, timestamp or key");
            }
            String contentType = req.header("Content-Type");
            String body = contentType != null && contentType.startsWith("application/octet-stream")
                    ? gunzip(req.raw) : req.body;
            boolean signed = false;
            for (String mask : MASK_KEYS) {
                signed |= md5(cgi + timestamp + body + mask).equals(key);
            }
            if (!signed) {
                return StubServer.fail(401, "bad signature");
            }
            JSONArray events = new JSONArray(body);
            List<JSONObject> store = events(s);
            for (int i = 0; i < events.length(); i++) {
                store.add(events.getJSONObject(i));
            }
            batches(s).add(events.length());
            System.out.println("[stub-server] analytics batch of " + events.length() + " from cgi " + cgi);
            return StubServer.ok(new JSONObject().put("received", events.length()));
        });

        s.route("attribution/init", req -> init(s, req));
        s.route("attribution/initActive", req -> init(s, req));

        s.route("attribution/attribute", req -> {
            String raw = unwrap(req.body);
            if (!signOk(req, raw)) {
                return StubServer.fail(401, "bad sign");
            }
            JSONObject params = new JSONObject(raw).optJSONObject("params");
            if (params == null) {
                return StubServer.fail(400, "missing params");
            }
            JSONObject fields = params.optJSONObject("body");
            String puid = params.optString("puid");
            if (fields == null || puid.isEmpty()) {
                return StubServer.fail(400, "missing body or puid");
            }
            String adTag = fields.optString("adTag");
            JSONObject result = new JSONObject();
            result.put("puid", puid);
            result.put("pn", params.optString("pn"));
            result.put("channel", adTag.trim().isEmpty() ? "organic" : adTag);
            result.put("event", fields.optString("event"));
            result.put("is_new_install", fields.optInt("noChange") == 0);
            if (fields.has("clipboard")) {
                result.put("clipboard", fields.optString("clipboard"));
            }
            result.put("attributed_at", System.currentTimeMillis() / 1000);
            s.store("attribution").put(puid, result.toString());
            return StubServer.ok(result);
        });

        s.route("attribution/systemConfig", req -> {
            String raw = unwrap(req.body);
            if (!signOk(req, raw)) {
                return StubServer.fail(401, "bad sign");
            }
            JSONObject body = new JSONObject(raw);
            JSONObject params = body.optJSONObject("params") != null ? body.optJSONObject("params") : body;
            boolean toutiao = params.optString("adTag").toLowerCase().contains("toutiao");
            String config = new JSONObject().put("init", toutiao).put("autoReportPay", toutiao).toString();
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(CONFIG_SECRET).getBytes(StandardCharsets.UTF_8), "AES"));
            String data = Base64.getEncoder().encodeToString(cipher.doFinal(config.getBytes(StandardCharsets.UTF_8)));
            return StubServer.ok(data);
        });

        s.route("attribution/payEvent", req -> {
            String raw = unwrap(req.body);
            if (!signOk(req, raw)) {
                return StubServer.fail(401, "bad sign");
            }
            JSONObject body = new JSONObject(raw);
            JSONObject params = body.optJSONObject("params") != null ? body.optJSONObject("params") : body;
            Object record = s.store("attribution_pay_events").get(params.optString("paymentId"));
            return StubServer.ok(record == null ? null : new JSONObject(record.toString()));
        });
    }

    /** Events received so far, oldest first (shared with runs through store("analytics")). */
    @SuppressWarnings("unchecked")
    static List<JSONObject> events(StubServer s) {
        return (List<JSONObject>) s.store("analytics").computeIfAbsent("events",
                k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    @SuppressWarnings("unchecked")
    static List<Integer> batches(StubServer s) {
        return (List<Integer>) s.store("analytics").computeIfAbsent("batches",
                k -> Collections.synchronizedList(new ArrayList<Integer>()));
    }

    private static StubServer.Answer init(StubServer s, StubServer.Req req) throws Exception {
        String raw = unwrap(req.body);
        if (!signOk(req, raw)) {
            return StubServer.fail(401, "bad sign");
        }
        JSONObject params = new JSONObject(raw).optJSONObject("params");
        if (params == null || params.optString("puid").isEmpty() || params.optString("gameId").isEmpty()) {
            return StubServer.fail(400, "missing puid or gameId");
        }
        String puid = params.optString("puid");
        boolean known = s.store("attribution").containsKey(puid);
        String secret = params.optInt("active") == 1 && known ? "" : md5(puid + ":" + params.optString("gameId")).substring(0, 16);
        return StubServer.ok(new JSONObject().put("secret", secret).put("baiduDryRun", false));
    }

    /** The SDK's header signature: MD5 over the sorted signed headers and the body, then the secret. */
    private static boolean signOk(StubServer.Req req, String body) {
        Map<String, String> map = new TreeMap<>();
        for (String name : new String[]{"game-id", "package-name", "device-id", "system"}) {
            String v = req.header(name);
            map.put(name, v == null ? "null" : v);
        }
        if (body != null && !body.isEmpty()) {
            map.put("_body", body);
        }
        String token = req.header("session-token");
        if (token != null && !token.isEmpty()) {
            map.put("session-token", token);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> en : map.entrySet()) {
            sb.append(en.getKey()).append('=').append(en.getValue()).append('&');
        }
        sb.append("secret=").append(SIGN_SECRET);
        return md5(sb.toString()).equals(req.header("sign"));
    }

    /** A String body that Gson sent as a JSON string literal, unwrapped. */
    private static String unwrap(String body) {
        try {
            if (body.startsWith("\"")) {
                return (String) new org.json.JSONTokener(body).nextValue();
            }
        } catch (Exception ignored) {
        }
        return body;
    }

    private static String gunzip(byte[] raw) throws Exception {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
