/*
 * Stand-in for the Play Store's billing service (action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending), which is
 * not rebuilt. It answers unpaid: billing is supported, nothing can be bought, and nothing is
 * owned until a test's own call to own() gives a product ("inapp") or subscription ("subs").
 * Listings are what list() was given. install() binds it under Robolectric as the device's Play
 * Store would be.
 */
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    /** type, then product id, then the JSON the Play Store sends for it */
    private final Map<String, Map<String, String>> owned = new HashMap<>();
    private final Map<String, Map<String, String>> listed = new HashMap<>();

    public static PlayBillingStandIn install() {
        PlayBillingStandIn service = new PlayBillingStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayBillingStandIn.class.getName()), service);
        return service;
    }

    /** Gives the user a product or subscription; returns its purchase data as the Play Store sends it. */
    public String own(String type, String orderId, String productId, long purchaseTime, int purchaseState,
                      String purchaseToken, boolean autoRenewing) throws JSONException {
        JSONObject data = new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseTime", purchaseTime).put("purchaseState", purchaseState).put("purchaseToken", purchaseToken);
        // Only a subscription's data says whether it renews.
        if (type.equals("subs")) data.put("autoRenewing", autoRenewing);
        of(owned, type).put(productId, data.toString());
        return data.toString();
    }

    public void list(String type, String productId, String title, String description, String price,
                     String currency, long priceMicros) throws JSONException {
        of(listed, type).put(productId, new JSONObject().put("productId", productId).put("type", type)
                .put("title", title).put("description", description).put("price", price)
                .put("price_currency_code", currency).put("price_amount_micros", priceMicros).toString());
    }

    private static Map<String, String> of(Map<String, Map<String, String>> byType, String type) {
        return byType.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    private static Bundle answer(int responseCode, String listKey, List<String> list) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", responseCode);
        if (listKey != null) bundle.putStringArrayList(listKey, new ArrayList<>(list));
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Every API version and type gets RESULT_OK here, while the Play Store answers versions
        // and types it does not support with an error code.
        return RESULT_OK;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        List<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String listing = of(listed, type).get(productId);
            if (listing != null) details.add(listing);
        }
        return answer(RESULT_OK, "DETAILS_LIST", details);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Only the data list is sent, while the Play Store also sends INAPP_PURCHASE_ITEM_LIST,
        // INAPP_DATA_SIGNATURE_LIST and a continuation token. The continuationToken argument is
        // ignored, so every owned item comes back in this one answer.
        return answer(RESULT_OK, "INAPP_PURCHASE_DATA_LIST", new ArrayList<>(of(owned, type).values()));
    }

    // Nothing can be paid for, consumed or looked up in a history here.

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return answer(RESULT_BILLING_UNAVAILABLE, null, null);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return answer(RESULT_BILLING_UNAVAILABLE, null, null);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                          String developerPayload, Bundle extraParams) {
        return answer(RESULT_BILLING_UNAVAILABLE, null, null);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return answer(RESULT_BILLING_UNAVAILABLE, null, null);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }
}
