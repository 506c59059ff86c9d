// Stand-in for the IAP app (package com.sec.android.iap): its billing service. It sells the items
// that its caller puts in CATALOG and keeps the purchases that PaymentActivity has been paid for.
package com.sec.android.iap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IapService extends Service {

	/** Items for sale by item group id, each with the keys of the item JSON. */
	public static final Map<String, List<JSONObject>> CATALOG = new HashMap<String, List<JSONObject>>();

	/** Paid purchases by item group id: an item's JSON with mPaymentId and mPurchaseDate. */
	public static final Map<String, List<JSONObject>> PURCHASES = new HashMap<String, List<JSONObject>>();

	private final IIapService.Stub mBinder = new IIapService.Stub() {
		@Override
		public Bundle init(int mode) {
			Bundle bundle = new Bundle();
			bundle.putInt("STATUS_CODE", 0);
			return bundle;
		}

		@Override
		public Bundle getItemList(int mode, String packageName, String itemGroupId, int startNum, int endNum, String itemType) {
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject item : entries(CATALOG, itemGroupId)) {
				if ("10".equals(itemType) || item.optString("mType").equals(itemType))
					items.add(item);
			}
			return resultList(items, startNum, endNum);
		}

		@Override
		public Bundle getItemsInbox(String packageName, String itemGroupId, int startNum, int endNum, String startDate, String endDate) {
			List<JSONObject> purchases = new ArrayList<JSONObject>();
			SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
			for (JSONObject purchase : entries(PURCHASES, itemGroupId)) {
				String day = dayFormat.format(new Date(Long.parseLong(purchase.optString("mPurchaseDate"))));
				if (day.compareTo(startDate) >= 0 && day.compareTo(endDate) <= 0)
					purchases.add(purchase);
			}
			return resultList(purchases, startNum, endNum);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public static List<JSONObject> entries(Map<String, List<JSONObject>> byGroup, String itemGroupId) {
		if (!byGroup.containsKey(itemGroupId))
			byGroup.put(itemGroupId, new ArrayList<JSONObject>());
		return byGroup.get(itemGroupId);
	}

	/** Entries numbered startNum to endNum, counting from 1. */
	private static Bundle resultList(List<JSONObject> entries, int startNum, int endNum) {
		ArrayList<String> resultList = new ArrayList<String>();
		for (int i = Math.max(startNum, 1); i <= Math.min(endNum, entries.size()); i++)
			resultList.add(entries.get(i - 1).toString());
		Bundle bundle = new Bundle();
		bundle.putInt("STATUS_CODE", 0);
		bundle.putStringArrayList("RESULT_LIST", resultList);
		return bundle;
	}
}
