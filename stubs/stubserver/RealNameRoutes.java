/*
 * Stand-in server routes for the SDK's realname part (see StubServer): real-name query and
 * authentication, the deprecated ID-card verification and the identity fetch, the anti-addiction
 * heartbeat, the paid amount asked before an order, and the TapTap bind-phone config. The player is
 * the game account of the session-token header (AccountRoutes.accountOf), or the device before a
 * login. Everything is computed from the request and these tables (StubServer.store):
 *   realname          - player -> identity JSON (real_name, id_card_num, birthday)
 *   realname_ids      - ID number -> the real name it was first verified with
 *   addiction_total   - player -> online time reported by heartbeats (ms)
 *   addiction_day     - "ID number:yyyy-MM-dd" -> that identity's online time that day (ms)
 *   realname_paid     - "player:yyyy-MM" -> amount paid that month (yuan); runs and tests may set it
 *   realname_state    - "now" (Long, epoch ms): the clock of the play-time rules when set by a test
 * The birthday comes from the ID number (digits 7-14, yyyyMMdd). An ID number is legal when its
 * birth date is a real past date and its last character is the GB 11643 check digit. Minors (under
 * 18) may play only on Friday, Saturday and Sunday from 20:00 to 21:00, at most 60 minutes a day;
 * outside that the heartbeat answers ADDICTION_PREVENT. Paying: under 8 not at all; 8-15 at most 50
 * per order and 200 a month; 16-17 at most 100 per order and 400 a month.
 * State codes the SDK knows: 5024 not authenticated, 5023 name and ID do not match, 5031 the account
 * is verified already, 5034 ID illegal, 1001 parameters missing or malformed.
 * The verifyIdCard route replaces the simpler check that AccountRoutes registers under the same key
 * (this file is registered after it), so that a verified ID card can be fetched afterwards.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

final class RealNameRoutes {
    static final long MINOR_DAILY_MS = 60 * 60 * 1000L;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    private RealNameRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/request?method=realnameQuery", req -> {
            JSONObject identity = identity(s, req);
            if (identity == null) {
                return answer(5024, "not authenticated", new JSONObject().put("waitSec", 0));
            }
            return StubServer.ok(new JSONObject().put("birthday", identity.getString("birthday")));
        });
        s.route("api/request?method=realnameAuth", req -> {
            JSONObject body = AccountRoutes.body(req);
            JSONObject identity = identity(s, req);
            if (identity != null) {
                return answer(5031, "already authenticated", new JSONObject().put("birthday", identity.getString("birthday")));
            }
            StubServer.Answer refused = check(s, body.optString("real_name"), body.optString("id_card_num"));
            if (refused != null) {
                return refused;
            }
            return StubServer.ok(new JSONObject().put("birthday", verify(s, req, body).getString("birthday")));
        });
        s.route("api/request?method=verifyIdCard", req -> {
            JSONObject body = AccountRoutes.body(req);
            StubServer.Answer refused = check(s, body.optString("real_name"), body.optString("id_card_num"));
            if (refused != null) {
                return refused;
            }
            verify(s, req, body);
            return StubServer.ok(new JSONObject());
        });
        s.route("api/request?method=idCardInfo", req -> {
            JSONObject identity = identity(s, req);
            if (identity == null) {
                return StubServer.fail(5024, "not authenticated");
            }
            String name = identity.getString("real_name");
            String id = identity.getString("id_card_num");
            return StubServer.ok(new JSONObject()
                    .put("birthday", identity.getString("birthday"))
                    .put("real_name", name.substring(0, 1) + "*".repeat(name.length() - 1))
                    .put("id_card_num", id.substring(0, 3) + "*".repeat(11) + id.substring(14)));
        });
        s.route("api/request?method=addictionHeartBeat", req -> {
            long add = Math.max(0, AccountRoutes.body(req).optLong("accumulate"));
            Calendar now = now(s);
            long total = addTime(s.store("addiction_total"), player(s, req), add);
            JSONObject identity = identity(s, req);
            long idTotal = 0;
            String status = "NORMAL";
            if (identity != null) {
                String day = identity.getString("id_card_num") + ":" + new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
                idTotal = addTime(s.store("addiction_day"), day, add);
                if (age(identity.getString("birthday"), now) < 18 && (!minorPlayTime(now) || idTotal >= MINOR_DAILY_MS)) {
                    status = "ADDICTION_PREVENT";
                }
            }
            return StubServer.ok(new JSONObject().put("totalTime", total).put("totalTimeIdCard", idTotal).put("status", status));
        });
        s.route("api/request?method=paidAmount", req -> {
            JSONObject identity = identity(s, req);
            if (identity == null) {
                return StubServer.fail(5024, "not authenticated");
            }
            int amount = AccountRoutes.body(req).optInt("amount");
            Calendar now = now(s);
            Object paidValue = s.store("realname_paid").get(player(s, req) + ":" + new SimpleDateFormat("yyyy-MM").format(now.getTime()));
            int paid = paidValue == null ? 0 : ((Number) paidValue).intValue();
            return StubServer.ok(new JSONObject().put("amount", paid)
                    .put("status", payStatus(age(identity.getString("birthday"), now), amount, paid)));
        });
        s.route("api/request?method=tapTapBindConfig", req -> {
            String accountId = AccountRoutes.accountOf(s, req);
            if (accountId == null) {
                return StubServer.fail(4001, "session invalid");
            }
            JSONObject account = (JSONObject) s.store("accounts").get(accountId);
            boolean mobile = account != null && "MOBILE".equals(account.optString("account_type"));
            JSONArray linked = account == null ? null : account.optJSONArray("linked");
            for (int i = 0; linked != null && i < linked.length(); i++) {
                mobile |= "MOBILE".equals(linked.getJSONObject(i).optString("type"));
            }
            return StubServer.ok(new JSONObject().put("enable", !mobile).put("force", false).put("showPath", "实名后"));
        });
    }

    /** The game account of the session, or the device before a login. */
    private static String player(StubServer s, StubServer.Req req) {
        String accountId = AccountRoutes.accountOf(s, req);
        return accountId != null ? accountId : "device:" + req.header("device-id");
    }

    /** The identity the player was verified with, or null. */
    private static JSONObject identity(StubServer s, StubServer.Req req) {
        return (JSONObject) s.store("realname").get(player(s, req));
    }

    /** Null when the name and ID number may be verified, otherwise the refusal. */
    private static StubServer.Answer check(StubServer s, String name, String id) throws JSONException {
        if (name.trim().isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
            return StubServer.fail(1001, "real name or id card number malformed");
        }
        if (birthday(id) == null) {
            return answer(5034, "id card illegal", new JSONObject().put("waitSec", 0));
        }
        Object knownName = s.store("realname_ids").get(id.toUpperCase());
        if (knownName != null && !knownName.equals(name.trim())) {
            return answer(5023, "name does not match the id card", new JSONObject().put("waitSec", 0));
        }
        return null;
    }

    /** Records the player's identity (the request passed check) and returns it. */
    private static JSONObject verify(StubServer s, StubServer.Req req, JSONObject body) throws JSONException {
        String name = body.optString("real_name").trim();
        String id = body.optString("id_card_num").toUpperCase();
        JSONObject identity = new JSONObject().put("real_name", name).put("id_card_num", id).put("birthday", birthday(id));
        s.store("realname").put(player(s, req), identity);
        s.store("realname_ids").putIfAbsent(id, name);
        return identity;
    }

    /** yyyy-MM-dd from a legal ID number; null when the date or the check digit is wrong. */
    static String birthday(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(id.charAt(17)) != CHECK_DIGITS.charAt(sum % 11)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            java.util.Date date = format.parse(id.substring(6, 14));
            if (date.getTime() > System.currentTimeMillis()) {
                return null;
            }
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
        } catch (Exception e) {
            return null;
        }
    }

    /** Whole years from the birthday (yyyy-MM-dd) to now. */
    static int age(String birthday, Calendar now) {
        int year = Integer.parseInt(birthday.substring(0, 4));
        int monthDay = Integer.parseInt(birthday.substring(5, 7)) * 100 + Integer.parseInt(birthday.substring(8, 10));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }

    /** Friday, Saturday or Sunday between 20:00 and 21:00. */
    static boolean minorPlayTime(Calendar now) {
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        return playDay && now.get(Calendar.HOUR_OF_DAY) == 20;
    }

    static String payStatus(int age, int amount, int paid) {
        if (age >= 18) {
            return "NORMAL";
        }
        if (age < 8) {
            return "FORBIDDEN_USER_UNDER_EIGHT";
        }
        int once = age < 16 ? 50 : 100;
        int month = age < 16 ? 200 : 400;
        if (amount > once) {
            return "FORBIDDEN_ONCE_EXCEED_LIMIT";
        }
        if (paid + amount > month) {
            return "FORBIDDEN_AMOUNT_EXCEED_LIMIT";
        }
        return "NORMAL";
    }

    private static long addTime(Map<String, Object> table, String key, long add) {
        synchronized (table) {
            Object old = table.get(key);
            long total = (old == null ? 0L : ((Number) old).longValue()) + add;
            table.put(key, total);
            return total;
        }
    }

    private static Calendar now(StubServer s) {
        Calendar now = Calendar.getInstance();
        Object fixed = s.store("realname_state").get("now");
        if (fixed != null) {
            now.setTimeInMillis(((Number) fixed).longValue());
        }
        return now;
    }

    /** A refusal that still carries data (the wait or the birthday the SDK reads). */
    private static StubServer.Answer answer(int code, String msg, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("state", new JSONObject().put("code", code).put("msg", msg));
        o.put("data", data);
        return new StubServer.Answer(200, o.toString());
    }
}
