// Stand-in for the Play Store's billing service binder, which is the device's part and cannot be
// had here. It knows the products added to it and sells nothing: it only answers getSkuDetails.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int MAX_IDS = 20;

    private final Map<String, JSONObject> mProducts = new LinkedHashMap<>();

    public PlayBillingStandIn addProduct(String productId, String price, String currencyCode) {
        try {
            // Details hold only productId, type, price and price_currency_code; Play's own JSON
            // also carries title, description and price_amount_micros.
            JSONObject details = new JSONObject();
            details.put("productId", productId);
            details.put("type", "inapp");
            details.put("price", price);
            details.put("price_currency_code", currencyCode);
            mProducts.put(productId, details);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        // Only "inapp" passes here; Play also answers type "subs".
        if (apiVersion != 3 || !"inapp".equals(type) || ids == null || ids.size() > MAX_IDS) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String id : ids) {
            if (mProducts.containsKey(id)) {
                details.add(mProducts.get(id).toString());
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
