/*
 * Stand-in server routes for the SDK's pay part (see StubServer): the billing service of the
 * purchase host. It answers the item catalog, the payment methods of an order (which also creates
 * the SDK order), the purchased consumable and subscription orders of the account, consume, the
 * payment record (paid orders not yet reported to the client), mock pay and e-point receipt
 * validation (also behind AccountRoutes' WeChat / Alipay validations), and the web checkout page
 * that the payment parameters point to. Payment parameters, pay status and e-point balance are
 * answered by AccountRoutes, whose "payments" table (payment id -> payment JSON with its
 * sdk_order_id) this file reads.
 * Tables (StubServer.store):
 *   pay.orders - SDK order id -> order JSON (account, item, game order, character, price, paid,
 *                consume state, subscription span, reported)
 *   pay.config - "methods": comma list of the method types offered (default
 *                "MOCK_PAY,WEB_PAY,EPOINT_PAY"); "guide": "off" leaves the guide popup out of the
 *                payment-methods answer. A run sets these the way a billing console would.
 * Validation answers unpaid (state 5013) unless code among the tests sets StubServer.paid; only a
 * validated payment turns its order into a purchased item.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class PayRoutes {
    private static final AtomicLong ORDER_IDS = new AtomicLong(700000);
    private static final long MONTH_MS = 30L * 24 * 3600 * 1000;
    static final String DEFAULT_METHODS = "MOCK_PAY,WEB_PAY,EPOINT_PAY";

    /** Item id -> {name, price (smallest unit), currency, formatted price, type ("1" consumable, "2" subscription), usd}. */
    private static final Map<String, Object[]> CATALOG = new LinkedHashMap<>();

    static {
        CATALOG.put("item1", new Object[]{"100 Gems", 499L, "USD", "$4.99", "1", 4.99});
        CATALOG.put("item2", new Object[]{"550 Gems", 1999L, "USD", "$19.99", "1", 19.99});
        CATALOG.put("sub1", new Object[]{"Monthly Pass", 999L, "USD", "$9.99", "2", 9.99});
        CATALOG.put("item_jp", new Object[]{"Gem Chest", 6000L, "JPY", "¥6,000", "1", 40.0});
    }

    private PayRoutes() {
    }

    static void register(StubServer s) {
        s.route("api/request?method=getCatalog", req -> {
            JSONArray items = new JSONArray();
            for (Map.Entry<String, Object[]> en : CATALOG.entrySet()) {
                items.put(catalogItem(en.getKey()));
            }
            return StubServer.ok(new JSONObject().put("items", items));
        });

        s.route("api/request?method=getPaymentMethods", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(5006, "session invalid");
            }
            JSONObject body = AccountRoutes.body(req);
            String itemId = body.optString("item_id");
            if (!CATALOG.containsKey(itemId)) {
                return StubServer.fail(5010, "item not found: " + itemId);
            }
            JSONObject order = orders(s).get(body.optString("sdk_order_id"));
            if (order == null || !account.equals(order.optString("account"))) {
                order = newOrder(s, account, itemId, body);
            }
            String orderId = order.getString("sdkOrderId");
            JSONArray list = new JSONArray();
            for (String type : config(s, "methods", DEFAULT_METHODS).split(",")) {
                if (!type.trim().isEmpty()) {
                    list.put(method(s, account, type.trim(), order, body.optString("region")));
                }
            }
            JSONObject data = new JSONObject()
                    .put("sdkOrderId", orderId)
                    .put("list", list)
                    .put("rebate", "Rebates are credited to the character within 24 hours.");
            if (!"off".equals(config(s, "guide", "on"))) {
                data.put("popup", guide());
            }
            return StubServer.ok(data);
        });

        s.route("api/request?method=validateMockPay", req -> validate(s, req, "MOCK_PAY"));
        s.route("api/request?method=validateEpoint", req -> validate(s, req, "EPOINT_PAY"));

        s.route("api/request?method=getPurchasedItems", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(5006, "session invalid");
            }
            JSONArray consumable = new JSONArray();
            JSONArray subscription = new JSONArray();
            for (JSONObject order : paidOrders(s, account)) {
                if ("1".equals(order.optString("type"))) {
                    consumable.put(new JSONObject()
                            .put("itemId", order.getString("itemId"))
                            .put("sdkOrderId", order.getString("sdkOrderId"))
                            .put("cpOrderId", order.optString("cpOrderId"))
                            .put("purchaseTime", order.optLong("paidTime"))
                            .put("consumeTime", order.optLong("consumeTime"))
                            .put("consumeState", order.optInt("consumeState"))
                            .put("cpExtraData", order.optString("cpExtraData")));
                } else {
                    long now = System.currentTimeMillis();
                    subscription.put(new JSONObject()
                            .put("itemId", order.getString("itemId"))
                            .put("sdkOrderId", order.getString("sdkOrderId"))
                            .put("validTime", order.optLong("validTime"))
                            .put("invalidTime", order.optLong("invalidTime"))
                            .put("state", order.optLong("invalidTime") > now ? 1 : 0));
                }
            }
            return StubServer.ok(new JSONObject().put("consumable", consumable).put("subscription", subscription));
        });

        s.route("api/request?method=consumePurchased", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(5006, "session invalid");
            }
            JSONObject order = orders(s).get(AccountRoutes.body(req).optString("sdk_order_id"));
            if (order == null || !account.equals(order.optString("account"))) {
                return StubServer.fail(5004, "order not found");
            }
            if (!order.optBoolean("paid")) {
                return StubServer.fail(5014, "order not paid");
            }
            if (order.optInt("consumeState") == 1) {
                return StubServer.fail(5015, "order already consumed");
            }
            order.put("consumeState", 1).put("consumeTime", System.currentTimeMillis());
            return StubServer.ok(new JSONObject().put("sdkOrderId", order.getString("sdkOrderId")));
        });

        s.route("api/request?method=getPaymentRecord", req -> {
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(5006, "session invalid");
            }
            JSONArray records = new JSONArray();
            for (JSONObject order : paidOrders(s, account)) {
                if (order.optBoolean("reported")) {
                    continue;
                }
                order.put("reported", true);
                records.put(new JSONObject()
                        .put("itemId", order.getString("itemId"))
                        .put("contentType", Integer.parseInt(order.getString("type")))
                        .put("content", order.optString("name"))
                        .put("price", order.optLong("price"))
                        .put("currency", order.optString("currency"))
                        .put("usd", order.optDouble("usd"))
                        .put("quantity", 1)
                        .put("orderId", Long.parseLong(order.getString("sdkOrderId").substring(2)))
                        .put("paymentMethod", order.optString("paymentMethod")));
            }
            return StubServer.ok(new JSONObject().put("records", records));
        });

        // The web checkout page the payment parameters point to, and its pay button.
        s.route("pay/page", req -> {
            String paymentId = req.query.getOrDefault("payment_id", "");
            JSONObject payment = payment(s, paymentId);
            JSONObject order = payment == null ? null : orders(s).get(payment.optString("sdk_order_id"));
            if (order == null) {
                return new StubServer.Answer(404, "<html><body><h3>Unknown payment " + html(paymentId) + "</h3></body></html>");
            }
            return new StubServer.Answer(200, "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                    + "<body style=\"font-family:sans-serif\"><h3>Checkout</h3>"
                    + "<p>" + html(order.optString("name")) + " &mdash; " + html(order.optString("formattedPrice")) + "</p>"
                    + "<p>Order " + html(order.getString("sdkOrderId")) + ", payment " + html(paymentId) + "</p>"
                    + "<form method=\"post\" action=\"/pay/page/submit?payment_id=" + html(paymentId) + "\">"
                    + "<button type=\"submit\">Pay</button></form></body></html>");
        });
        s.route("pay/page/submit", req -> {
            String paymentId = req.query.getOrDefault("payment_id", "");
            JSONObject payment = payment(s, paymentId);
            JSONObject order = payment == null ? null : orders(s).get(payment.optString("sdk_order_id"));
            if (order == null) {
                return new StubServer.Answer(404, "<html><body><h3>Unknown payment</h3></body></html>");
            }
            if (!StubServer.paid) {
                return new StubServer.Answer(402, "<html><body><h3>Payment not completed</h3></body></html>");
            }
            markPaid(order, paymentId, "WEB_PAY");
            return new StubServer.Answer(200, "<html><body><h3>Payment completed</h3></body></html>");
        });
    }

    static StubServer.Answer validate(StubServer s, StubServer.Req req, String method) throws JSONException {
        String paymentId = AccountRoutes.body(req).optString("payment_id");
        JSONObject payment = payment(s, paymentId);
        if (payment == null) {
            return StubServer.fail(5004, "payment not found: " + paymentId);
        }
        JSONObject order = orders(s).get(payment.optString("sdk_order_id"));
        if (order == null) {
            return StubServer.fail(5004, "order not found: " + payment.optString("sdk_order_id"));
        }
        // Unlike a billing service that checks a receipt, this stub never looks at one: the shared
        // StubServer.paid flag alone decides, for mock and e-point validation alike, and method
        // only labels the order that markPaid records.
        if (!StubServer.paid) {
            return StubServer.fail(5013, "user not pay");
        }
        markPaid(order, paymentId, method);
        return StubServer.ok(new JSONObject().put("paymentId", paymentId).put("sdkOrderId", order.getString("sdkOrderId")));
    }

    private static void markPaid(JSONObject order, String paymentId, String method) throws JSONException {
        if (order.optBoolean("paid")) {
            return;
        }
        long now = System.currentTimeMillis();
        order.put("paid", true).put("paidTime", now).put("paymentId", paymentId).put("paymentMethod", method)
                .put("consumeState", 0);
        if (!"1".equals(order.optString("type"))) {
            // The subscription span is fixed here at thirty days from the moment of payment
            // (MONTH_MS), whatever the item, with no renewal.
            order.put("validTime", now).put("invalidTime", now + MONTH_MS);
        }
    }

    private static JSONObject newOrder(StubServer s, String account, String itemId, JSONObject body) throws JSONException {
        Object[] item = CATALOG.get(itemId);
        String orderId = "SO" + ORDER_IDS.incrementAndGet();
        JSONObject order = new JSONObject()
                .put("sdkOrderId", orderId)
                .put("account", account)
                .put("itemId", itemId)
                .put("name", item[0])
                .put("price", item[1])
                .put("currency", item[2])
                .put("formattedPrice", item[3])
                .put("type", item[4])
                .put("usd", item[5])
                .put("cpOrderId", body.optString("cp_order_id"))
                .put("cpExtraData", body.optString("cp_extra_data"))
                .put("characterId", body.optString("character_id"))
                .put("serverId", body.optString("server_id"))
                .put("createTime", System.currentTimeMillis())
                .put("paid", false);
        orders(s).put(orderId, order);
        return order;
    }

    private static JSONObject method(StubServer s, String account, String type, JSONObject order, String region) throws JSONException {
        JSONObject m = new JSONObject()
                .put("type", type)
                .put("price", order.optLong("price"))
                .put("currency", order.optString("currency"))
                .put("payload", order.getString("sdkOrderId"))
                .put("icon", "")
                .put("storeItemId", "");
        switch (type) {
            case "MOCK_PAY":
                m.put("name", "Mock Pay").put("description", "Test payment, no money is charged");
                break;
            case "WEB_PAY":
                m.put("name", "Card / Web").put("description", "Pay on the web checkout page")
                        .put("webViewMode", "1").put("rebate_percent", "5%")
                        .put("rebate_details", "5% extra gems for web payments");
                break;
            case "EPOINT_PAY":
                Object balance = s.store("epoints").get(account);
                m.put("name", "E-Points").put("description", "Pay with the points of your account")
                        .put("epointPrice", order.optLong("price"))
                        .put("epointBalance", balance == null ? 0 : balance)
                        .put("epointRechargeLink", StubServer.baseUrl() + "pay/page?payment_id=recharge")
                        .put("webViewMode", "1");
                break;
            default:
                m.put("name", type).put("description", region == null ? "" : region);
                break;
        }
        return m;
    }

    private static JSONObject guide() throws JSONException {
        return new JSONObject()
                .put("title", "Thanks for your purchase!")
                .put("content", "Follow us for news and gifts.\\nTop up on the web for extra rebates.")
                .put("imageLink", StubServer.baseUrl() + "uiother/image?name=pay-guide")
                .put("themeColor", "#5A3A1E")
                .put("links", new JSONArray()
                        .put(new JSONObject().put("type", "Top-Up Now").put("link", StubServer.baseUrl() + "pay/page?payment_id=topup").put("webview", "1")))
                .put("frequencies", new JSONArray()
                        .put(new JSONObject().put("period", "P1D").put("count", 1))
                        .put(new JSONObject().put("period", "P1W").put("count", 3))
                        .put(new JSONObject().put("period", "P30D").put("count", 10)));
    }

    private static JSONObject catalogItem(String itemId) throws JSONException {
        Object[] item = CATALOG.get(itemId);
        return new JSONObject()
                .put("id", itemId)
                .put("name", item[0])
                .put("price", item[1])
                .put("currency", item[2])
                .put("formatted_price", item[3])
                .put("type", item[4])
                .put("usd", item[5]);
    }

    private static List<JSONObject> paidOrders(StubServer s, String account) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject order : orders(s).values()) {
            if (order.optBoolean("paid") && account.equals(order.optString("account"))) {
                list.add(order);
            }
        }
        return list;
    }

    private static JSONObject payment(StubServer s, String paymentId) {
        Object p = s.store("payments").get(paymentId);
        return p instanceof JSONObject ? (JSONObject) p : null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Map<String, JSONObject> orders(StubServer s) {
        return (Map) s.store("pay.orders");
    }

    private static String config(StubServer s, String key, String def) {
        Object v = s.store("pay.config").get(key);
        return v == null ? def : v.toString();
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
