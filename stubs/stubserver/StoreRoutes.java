/*
 * Stand-in server routes for the SDK's store channels (see StubServer): the purchase host's
 * receipt validation of each store (Google Play, HMS, Huawei through the market group SDK, ONE
 * store, Samsung, Cafe Bazaar, Myket, AppCoins, JF, LD, Nutaku, vivo), and the store fields of a
 * payment's parameters (storeFields, which the payment-parameters route adds to its answer).
 * A validation needs the fields that identify the purchase in its store (fail 5001 when one is
 * missing) and the session of a logged-in account (fail 5006). It answers unpaid, state 5013
 * "user not pay", unless code among the tests sets StubServer.paid; a receipt accepted then is
 * kept in the "store.receipts" table (store:purchase -> account), and the same purchase offered by
 * another account is refused (5014).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class StoreRoutes {
    private StoreRoutes() {
    }

    static void register(StubServer s) {
        validation(s, "api/request?method=validateGooglePay", "google", "purchase_data", "signature");
        validation(s, "api/request?method=validateHms", "hms", "purchase_data", "signature");
        validation(s, "api/request?method=huaweiPayValidate", "huawei", "purchase_token", "product_id");
        validation(s, "api/request?method=validateOneStore", "onestore", "purchase_token", "product_id");
        validation(s, "api/request?method=samsungGalaxyIAPValidate", "samsung", "purchase_id");
        validation(s, "api/request?method=validateBazaar", "bazaar", "purchase_token", "product_id");
        validation(s, "api/request?method=myKetValidate", "myket", "purchase_token", "product_id");
        validation(s, "api/request?method=jueFengPayValidate", "jf", "payment_id");
        validation(s, "api/request?method=ldPayValidate", "ld", "payment_id", "ld_order_id");
        validation(s, "api/request?method=validateNutaku", "nutaku", "payment_id");
        validation(s, "api/request?method=validateVivo", "vivo", "payment_id", "order_number");
        validation(s, "catappult/sdkPayValidate", "appcoins", "receipt");
    }

    /**
     * The first required field names the purchase (with the store) in the receipts table.
     */
    private static void validation(StubServer s, String key, String store, String... required) {
        s.route(key, req -> {
            JSONObject body = AccountRoutes.body(req);
            for (String field : required) {
                if (body.optString(field).isEmpty()) {
                    return StubServer.fail(5001, field + " empty");
                }
            }
            String account = AccountRoutes.accountOf(s, req);
            if (account == null) {
                return StubServer.fail(5006, "session invalid");
            }
            if (!StubServer.paid) {
                return StubServer.fail(5013, "user not pay");
            }
            String purchase = store + ":" + body.optString(required[0]);
            Object owner = s.store("store.receipts").putIfAbsent(purchase, account);
            if (owner != null && !owner.equals(account)) {
                return StubServer.fail(5014, "receipt belongs to another account");
            }
            return StubServer.ok(new JSONObject().put("store", store).put("account", account));
        });
    }

    /**
     * Adds to a payment-parameters answer the fields of the store that pays it: the store chosen
     * by the request's channel (vivo) or else by the first method the server offers
     * ("pay.config" methods). Store product ids are the catalog's item ids; SDK-side channels get
     * their order JSON in "params". paymentBody is the request body (sdk_order_id, price,
     * currency ...).
     */
    static void storeFields(StubServer s, JSONObject paymentBody, JSONObject answer) throws JSONException {
        String paymentId = answer.optString("paymentId");
        JSONObject order = order(s, paymentBody.optString("sdk_order_id"));
        String itemId = order.optString("itemId", paymentBody.optString("sdk_order_id"));
        String name = order.optString("name", itemId);
        long price = order.optLong("price");
        String account = order.optString("account");
        String method = "VIVO".equals(paymentBody.optString("channel")) ? "VIVO_PAY" : storeMethod(s);
        switch (method) {
            case "GOOGLE_PLAY_STORE":
            case "ONE_STORE":
            case "BAZAAR_PAY":
            case "CATAPPULT_SDK_PAY":
            case "QOOAPP":
                answer.put("sku", itemId).put("store_item_id", itemId);
                break;
            case "HUAWEI_IAP":
                // 0: consumable, 2: subscription, the HMS price types
                answer.put("sku", itemId).put("store_item_id", itemId).put("type", "1".equals(order.optString("type")) ? "0" : "2");
                break;
            case "SAMSUNG_GALAXY_IAP":
                answer.put("params", new JSONObject().put("itemId", itemId).put("obfuscatedAccountId", account)
                        .put("obfuscatedProfileId", order.optString("characterId")));
                break;
            case "MYKET_PAY":
                answer.put("params", new JSONObject().put("sku", itemId).put("developer_payload", paymentId));
                break;
            case "JF_PAY":
                answer.put("params", new JSONObject().put("level", "1").put("goodsId", itemId).put("goodsName", name)
                        .put("goodsDes", name).put("price", paymentBody.optString("price")).put("serverId", order.optString("serverId"))
                        .put("serverName", order.optString("serverId")).put("roleId", order.optString("characterId"))
                        .put("roleName", order.optString("characterId")).put("vip", "0").put("remark", paymentId)
                        .put("cpOrderId", paymentId));
                break;
            case "LD_PAY":
                answer.put("params", new JSONObject().put("tradeName", name).put("cpOrderId", paymentId).put("productId", itemId)
                        .put("cpUserId", account).put("currencyType", order.optString("currency")).put("commodityPrice", price)
                        .put("transparentParams", paymentId));
                break;
            case "NUTAKU_PAY":
                answer.put("params", new JSONObject().put("skuId", itemId).put("name", name).put("price", String.valueOf(price))
                        .put("imgUrl", "").put("description", name).put("message", paymentId));
                break;
            case "VIVO_PAY":
                answer.put("productDes", name).put("accessKey", "stand-in-access-key").put("transNo", paymentId);
                break;
            default:
                break;
        }
    }

    private static String storeMethod(StubServer s) {
        Object methods = s.store("pay.config").get("methods");
        return methods == null ? "" : methods.toString().split(",")[0].trim();
    }

    private static JSONObject order(StubServer s, String sdkOrderId) {
        Map<String, Object> orders = s.store("pay.orders");
        Object order = orders.get(sdkOrderId);
        return order instanceof JSONObject ? (JSONObject) order : new JSONObject();
    }
}
