/*
 * Checks GetPurchaseOneItem for a refused payment and for a paid item that then shows in the
 * purchased list.
 */
package com.sec.android.iap.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.android.iap.PaymentActivity;
import com.sec.android.iap.sample.activity.SamsungIAP;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Test
	public void anUnpaidPaymentIsAFailure() throws Exception {
		Device.start(true, true);
		// Device.start has set the payment screen to refuse, so the item exists but is not paid.
		Device.sell("g1", "a", "00");

		SamsungIAP.instance().GetPurchaseOneItem(1, "g1", "a");
		// The last plug-in activity is the purchase screen, which ends after reporting.
		assertTrue(Device.run().isFinishing());

		// The payment screen's ERROR_STRING for an existing but unpaid item, passed on unchanged.
		assertEquals(List.of("The payment was not made."), Device.messages("purchaseItemFailure"));
		assertEquals(List.of(), Device.messages("purchaseItemSuccess"));
	}

	@Test
	public void aPaidItemIsReportedAndThenListedAsPurchased() throws Exception {
		Device.start(true, true);
		Device.sell("g1", "a", "00");
		Device.sell("g1", "b", "01");
		PaymentActivity.setPays(true);

		SamsungIAP.instance().GetPurchaseOneItem(1, "g1", "b");
		Device.run();
		// The success message is the purchase JSON, so its keys are the catalog keys such as
		// mItemId.
		assertEquals("b", new JSONObject(Device.messages("purchaseItemSuccess").get(0)).getString("mItemId"));

		// Only b was bought, so the range up to 99990101 lists exactly one entry.
		SamsungIAP.instance().GetPurchasedItemList(1, "g1", 1, 10, "20130101", "99990101");
		Device.run();
		JSONObject items = new JSONObject(Device.messages("retrievePurchasedItemInfoSuccess").get(0));
		assertEquals(1, items.length());
		assertEquals("b", new JSONObject(items.getString("item0")).getString("itemId"));
	}
}
