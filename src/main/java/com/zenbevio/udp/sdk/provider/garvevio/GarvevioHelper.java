/*
 * Converts between Garvevio purchase and product models and the SDK's PurchaseInfo and ProductInfo
 * through one shared instance. A purchase becomes a PurchaseInfo with an order query token, an
 * item type, the developer payload from the provider service's GarvevioCache and its own toString
 * text, which purchaseInfo2Purchase parses back. Product prices come from the paypal entry, else
 * stripe, both as micros and as amount plus currency. setOrderCheckRequest rebuilds the purchase
 * and packs five of its fields as JSON check data.
 */
package com.zenbevio.udp.sdk.provider.garvevio;

import com.zenbevio.udp.garvevio.model.GarvevioProductInfo;
import com.zenbevio.udp.garvevio.model.GarvevioPurchaseInfo;
import com.zenbevio.udp.sdk.ProductInfo;
import com.zenbevio.udp.sdk.PurchaseInfo;
import com.zenbevio.udp.sdk.common.ItemType;
import com.zenbevio.udp.sdk.common.Logger;
import com.zenbevio.udp.sdk.internal.ChannelHandler;
import com.zenbevio.udp.sdk.internal.Utils;
import com.zenbevio.udp.sdk.provider.ChannelProviderHelper;
import com.zenbevio.udp.sdk.rest.OrderCheckRequest;
import com.zenbevio.udp.sdk.rest.OrderQueryToken;

import org.json.JSONException;
import org.json.JSONObject;

public class GarvevioHelper implements ChannelProviderHelper<GarvevioPurchaseInfo, GarvevioProductInfo> {

    public static String APPID_NOT_FOUND_ERROR = "APPID_NOT_FOUND_ERROR";
    private static GarvevioHelper instance;

    private GarvevioHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static GarvevioHelper getInstance() {
        if (instance == null) {
            instance = new GarvevioHelper();
        }
        return instance;
    }

    @Override
    public PurchaseInfo purchase2PurchaseInfo(ChannelHandler handler, GarvevioPurchaseInfo purchase) {
        // Collects channel, product, order id, client id and package; genOrderQueryToken turns it
        // into the token value stored on the PurchaseInfo.
        OrderQueryToken orderQueryToken = new OrderQueryToken();
        orderQueryToken.setChannelType(GarvevioProviderCallback.CHANNEL);
        orderQueryToken.setChannelProductId(purchase.getProductId());
        orderQueryToken.setCpOrderId(purchase.getCpOrderId());
        orderQueryToken.setClientId(handler.getAppInfo().getClientId());
        orderQueryToken.setPackageName(Utils.getPackageName());

        PurchaseInfo.Builder builder = new PurchaseInfo.Builder(purchase.getProductId(), purchase.getCpOrderId());

        String itemType = purchase.getProductType();
        // A null or empty type falls back to inapp before checkArgument validates it, so a missing
        // type is never rejected by that check.
        if (itemType == null || "".equals(itemType)) {
            itemType = ItemType.inapp.name();
        }
        // The handler's provider service must be a GarvevioProviderService for this cast; the
        // cache returns an empty string when no payload was stored for this cpOrderId.
        String developerPayLoad = ((GarvevioProviderService) handler.getProviderService()).cache
                .getDeveloperPayload(purchase.getCpOrderId());
        builder.developerPayload(developerPayLoad).itemType(ItemType.checkArgument(itemType))
                .orderQueryToken(orderQueryToken.genOrderQueryToken())
                .storePurchaseJsonString(purchase2JsonString(purchase)).store(GarvevioProviderCallback.CHANNEL);

        return builder.build();
    }

    @Override
    public GarvevioPurchaseInfo purchaseInfo2Purchase(PurchaseInfo purchase) {
        return jsonString2Purchase(purchase.getStorePurchaseJsonString());
    }

    @Override
    public String purchase2JsonString(GarvevioPurchaseInfo purchase) {
        // Whatever toString yields is what jsonString2Purchase later hands to new JSONObject, so
        // it has to be JSON text for the round trip to work.
        return purchase.toString();
    }

    @Override
    public GarvevioPurchaseInfo jsonString2Purchase(String purchaseJsonString) {
        try {
            return GarvevioPurchaseInfo.fromJsonObject(GarvevioPurchaseInfo.class, new JSONObject(purchaseJsonString));
        } catch (JSONException e) {
            Logger.logError("JSONException: " + e.getMessage());
            return null;
        }
    }

    @Override
    public ProductInfo product2ProductInfo(ChannelHandler handler, GarvevioProductInfo product) {
        ProductInfo productInfo = new ProductInfo();
        productInfo.setProductId(product.getProduct_id()).setTitle(product.getName())
                .setDescription(product.getDescription()).setConsumable(product.getConsumable());

        if (null != product.getPrice()) {
            // The paypal entry wins when present; stripe is read only when paypal is null.
            if (product.getPrice().getPaypal() != null) {
                productInfo.setPrice(product.getPrice().getPaypal().getAmount());
                productInfo.setCurrency(product.getPrice().getPaypal().getCurrency());
                productInfo.setPriceAmountMicros(calculatePriceAmountMicros(productInfo.getPrice()));
            } else {
                productInfo.setPrice(product.getPrice().getStripe().getAmount());
                productInfo.setCurrency(product.getPrice().getStripe().getCurrency());
                productInfo.setPriceAmountMicros(calculatePriceAmountMicros(productInfo.getPrice()));
            }
            // Micros are computed from the bare amount before the currency is appended, since the
            // joined text would not parse: amount 1.99 and currency USD give 1990000 micros and
            // price 1.99USD.
            productInfo.setPrice(productInfo.getPrice() + productInfo.getCurrency());
        }

        return productInfo;
    }

    @Override
    public void setOrderCheckRequest(PurchaseInfo purchaseInfo, OrderCheckRequest orderCheckRequest) {
        GarvevioPurchaseInfo purchase = purchaseInfo2Purchase(purchaseInfo);
        JSONObject checkDataJson = new JSONObject();
        try {
            checkDataJson.put("productId", purchase.getProductId());
            checkDataJson.put("purchaseId", purchase.getPurchaseId());
            checkDataJson.put("token", purchase.getToken());
            checkDataJson.put("amount", purchase.getAmount());
            checkDataJson.put("currency", purchase.getCurrency());
        } catch (JSONException e) {
            Logger.logError("Assemble orderCheckRequest JSON error: " + e.getMessage());
        }
        // Outside the try, so if a put throws, the keys already added are still sent.
        orderCheckRequest.setCheckData(checkDataJson.toString());
    }

    /**
     * Parses the price as a double and scales it by one million, so 2.5 gives 2500000; a price
     * that fails parsing is logged and yields 0.
     */
    private long calculatePriceAmountMicros(String price) {
        double value = 0;
        try {
            value = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            Logger.logError("Price parsing error: " + e.getMessage());
        }
        // Rounded, so a double just below the exact value, such as 1.13 * 1000000, loses no micro.
        return Math.round(value * 1000_000);
    }
}
