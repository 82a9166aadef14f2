/*
 * Holds one purchase record: the item type and signature as given, the raw JSON kept for toString,
 * and the sku read from the JSON's productId field. The constructor throws JSONException when the
 * JSON is malformed or has no productId, and BillingHelper turns that into an error result. Every
 * constructed Purchase therefore has a sku.
 */
package br.jm.podcasts.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the store reports as bought, parsed from the store's JSON description.
 */
public class Purchase {
    String itemType;
    String sku;
    String json;
    /**
     * Stored as given; nothing here checks it against the JSON.
     */
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        this.signature = signature;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    /**
     * The key the inventory keeps this purchase under, which is its sku.
     */
    public String getUrl() {
        return sku;
    }

    /**
     * The item type, "inapp" or "subs".
     */
    public String getCategory() {
        return itemType;
    }

    @Override
    public String toString() {
        return "Purchase(type " + itemType + "): " + json;
    }
}
