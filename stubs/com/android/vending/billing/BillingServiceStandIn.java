/*
 * Stand-in for the app store's billing service. It answers unpaid: nothing is owned, and its
 * purchase screen records no purchase (its result, delivered by whoever drives it, is
 * RESULT_CANCELED). Only a test's own call to setOwned makes it report an item owned.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private static final Set<String> owned = new LinkedHashSet<>();
    private final Context context;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** For tests only: report the sku as owned (or not) from now on. */
    public static void setOwned(String sku, boolean isOwned) {
        if (isOwned) owned.add(sku);
        else owned.remove(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : owned) {
            data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\"}");
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE, RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(SIGNATURE_LIST, signatures);
        return answer;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle query) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : query.getStringArrayList(SKU_LIST))
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type) {
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage(STORE_PACKAGE).putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE, RESULT_OK);
        answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }
}
