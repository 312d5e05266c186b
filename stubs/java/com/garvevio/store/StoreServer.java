package com.garvevio.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the store's server (not in this repo), on 127.0.0.1 at a free port. It signs players
 * in, serves the product catalogue of products.json beside it, shows the payment page, keeps each
 * player's orders and signs paid ones with a key pair made at start. An order stays unpaid until
 * markPaid is called, which only a test does. The licence answer is always a refusal (code 10003).
 * Every answer is HTTP 200 with {"code":…} in the body: 200 and "data" on success, else "message".
 */
public class StoreServer {

    private final HttpServer server;
    private final Set<String> appIds;
    private final KeyPair keyPair;
    private final JSONArray products;
    /** Sign-in token to user id, and payment access token to user id. */
    private final Map<String, String> signInTokens = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    private static class Order {
        final JSONObject purchase;
        final boolean consumable;
        boolean paid;
        boolean consumed;

        Order(JSONObject purchase, boolean consumable) {
            this.purchase = purchase;
            this.consumable = consumable;
        }
    }

    /**
     * Serves the given app ids; the server answers 404 for any other.
     */
    public StoreServer(String... appIds) throws IOException, GeneralSecurityException, JSONException {
        this.appIds = new HashSet<>(Arrays.asList(appIds));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        try (InputStream in = StoreServer.class.getResourceAsStream("products.json")) {
            products = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The public key that verifies paid orders, Base64 X.509, as the game's manifest carries it.
     */
    public String getPublicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Signs a player in by name and issues a sign-in token: {"user_id":…,"token":…}.
     */
    public JSONObject signIn(String player) throws JSONException {
        String token = UUID.randomUUID().toString();
        signInTokens.put(token, player);
        return new JSONObject().put("user_id", player).put("token", token);
    }

    /**
     * The player has paid the order: its query answers with the signed purchase from now on.
     */
    public void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/payment/")) {
                respond(exchange, "text/html", paymentPage(path, params));
                return;
            }
            body = answer(path.substring(1), params).toString();
        } catch (JSONException e) {
            body = "{\"code\":500,\"message\":\"" + e.getMessage() + "\"}";
        }
        respond(exchange, "application/json", body);
    }

    private JSONObject answer(String action, Map<String, String> params) throws JSONException {
        if (action.equals("check_token")) {
            String userId = signInTokens.get(params.getOrDefault("token", ""));
            return userId != null && userId.equals(params.get("user_id"))
                    ? ok(new JSONObject().put("user_id", userId)) : error(401, "Invalid sign-in token");
        }
        if (!appIds.contains(params.get("app_id"))) return error(404, "Unknown app id");
        switch (action) {
            case "action_post_client_info":
                return ok(new JSONObject());
            case "verify_game":
                return error(10003, "This player has no licence for this app");
            case "action_auth":
                if (!signInTokens.containsValue(params.getOrDefault("user_id", ""))) return error(401, "Unknown user");
                String accessToken = UUID.randomUUID().toString();
                accessTokens.put(accessToken, params.get("user_id"));
                return ok(new JSONObject().put("access_token", accessToken).put("expire_in", 7200));
        }
        String userId = accessTokens.get(params.getOrDefault("access_token", ""));
        if (userId == null) return error(401, "Invalid access token");
        switch (action) {
            case "get_products":
                return ok(products);
            case "action_purchases":
                return ok(purchases(userId, params));
            case "action_purchases_consume":
                return consume(userId, params);
            case "action_purchased_records":
                Order order = orders.get(params.getOrDefault("order_id", ""));
                if (order == null || !userId.equals(order.purchase.getString("user_id"))) return error(404, "Unknown order");
                if (!order.paid) return error(402, "Order is not paid");
                return ok(order.purchase).put("signature", sign(order.purchase.toString()));
            default:
                return error(404, "Unknown action " + action);
        }
    }

    /**
     * The player's paid purchases of the requested products (all when none is named), less consumed
     * consumables.
     */
    private JSONArray purchases(String userId, Map<String, String> params) throws JSONException {
        Set<String> wanted = new HashSet<>();
        for (String id : (params.getOrDefault("product_id", "") + "," + params.getOrDefault("product_ids", "")).split(",")) {
            if (!id.isEmpty()) wanted.add(id);
        }
        JSONArray list = new JSONArray();
        for (Order order : orders.values()) {
            JSONObject purchase = order.purchase;
            if (order.paid && !(order.consumed && order.consumable) && userId.equals(purchase.getString("user_id"))
                    && (wanted.isEmpty() || wanted.contains(purchase.getString("product_id")))) {
                list.put(purchase);
            }
        }
        return list;
    }

    private JSONObject consume(String userId, Map<String, String> params) throws JSONException {
        Order order = orders.get(params.getOrDefault("purchase_id", ""));
        if (order == null || !order.paid || !userId.equals(order.purchase.getString("user_id"))) {
            return error(404, "Unknown purchase");
        }
        if (!order.purchase.getString("token").equals(params.get("purchase_token"))) return error(403, "Wrong purchase token");
        if (order.consumed) return error(409, "Purchase already consumed");
        order.consumed = true;
        return ok(new JSONObject());
    }

    /**
     * /payment/client records an order and shows it with links to the result page; the result page
     * only says that the payment screen is done.
     */
    private String paymentPage(String path, Map<String, String> params) throws JSONException {
        if (path.equals("/payment/pay/result")) return "<html><body><p>Payment screen closed.</p></body></html>";
        String userId = accessTokens.get(params.getOrDefault("token", ""));
        JSONObject product = product(params.get("product_id"));
        if (userId == null || product == null) return "<html><body><p>Invalid payment request.</p></body></html>";
        JSONObject channels = product.getJSONObject("price");
        JSONObject price = channels.has("paypal") ? channels.getJSONObject("paypal") : channels.getJSONObject("stripe");
        String orderId = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("purchase_id", orderId)
                .put("product_id", product.getString("product_id"))
                .put("token", UUID.randomUUID().toString())
                .put("user_id", userId)
                .put("amount", price.getString("amount"))
                .put("currency", price.getString("currency"))
                .put("product_type", "inapp")
                .put("cpOrderId", params.get("cpOrderId"))
                .put("developerPayload", params.get("developerPayload"));
        orders.put(orderId, new Order(purchase, product.getBoolean("consumable")));
        String result = "/payment/pay/result?order_id=" + orderId;
        return "<html><body><h1>" + product.getString("name") + "</h1><p>" + price.getString("amount") + " "
                + price.getString("currency") + "</p><a id=\"pay\" href=\"" + result + "\">Pay</a> <a id=\"cancel\" href=\""
                + result + "&status=canceled\">Cancel</a></body></html>";
    }

    private JSONObject product(String productId) throws JSONException {
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("product_id").equals(productId)) return products.getJSONObject(i);
        }
        return null;
    }

    private String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 200).put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private static void respond(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
