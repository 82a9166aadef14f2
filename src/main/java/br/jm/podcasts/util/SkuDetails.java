/*
 * Parses a product's JSON once, in the constructor, and keeps both the raw text and selected
 * fields. The constructor throws JSONException when the text is not a JSON object; missing keys
 * become empty strings through optString.
 */
package br.jm.podcasts.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the details of a product, parsed from its JSON description.
 */
public class SkuDetails {
  String itemType;
  String productId;
  String type;
  String price;
  String title;
  String description;
  String json;

  public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
    // itemType comes from the caller, not from the JSON.
    this.itemType =                           itemType;
    json =                                    jsonSkuDetails;
    JSONObject o =                            new JSONObject(json);
    productId =                               o.optString("productId");
    type =                                    o.optString("type");
    price =                                   o.optString("price");
    title =                                   o.optString("title");
    description =                             o.optString("description");
  }

  public String getProductId() {
    return productId;
  }

  @Override
  public String toString() {
    return                                    "SkuDetails:" + json;
  }
}
