// Stand-in for the IAP app (package com.sec.android.iap): its payment screen. It answers unpaid
// unless a test's own call to setPays(true) has set it to pay; a paid item joins IapService's
// purchases.
package com.sec.android.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PaymentActivity extends Activity {

	private static boolean sPays = false;

	public static void setPays(boolean pays) {
		sPays = pays;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String itemGroupId = getIntent().getStringExtra("ItemGroupId");
		String itemId = getIntent().getStringExtra("ItemId");
		Intent result = new Intent();
		JSONObject item = null;
		for (JSONObject entry : IapService.entries(IapService.CATALOG, itemGroupId)) {
			if (entry.optString("mItemId").equals(itemId))
				item = entry;
		}
		if (sPays && item != null) {
			List<JSONObject> purchases = IapService.entries(IapService.PURCHASES, itemGroupId);
			try {
				JSONObject purchase = new JSONObject(item.toString())
						.put("mPaymentId", itemGroupId + "-" + (purchases.size() + 1))
						.put("mPurchaseDate", String.valueOf(System.currentTimeMillis()));
				purchases.add(purchase);
				result.putExtra("STATUS_CODE", 0).putExtra("RESULT_OBJECT", purchase.toString());
				setResult(RESULT_OK, result);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else {
			result.putExtra("STATUS_CODE", 1).putExtra("ERROR_STRING", item == null ? "No such item." : "The payment was not made.");
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}
}
