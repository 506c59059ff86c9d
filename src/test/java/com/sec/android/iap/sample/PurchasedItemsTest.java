/*
 * Checks GetPurchasedItemList for a cancelled sign-in, a date range with no purchase, and an init
 * that asks for an upgrade.
 */
package com.sec.android.iap.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sec.android.iap.PaymentActivity;
import com.sec.android.iap.sample.activity.GetPurchasedItemsList;
import com.sec.android.iap.sample.activity.SamsungIAP;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PurchasedItemsTest {

	@Test
	public void aCancelledSignInIsAFailure() throws Exception {
		Activity unity = Device.start(true, true);

		SamsungIAP.instance().GetPurchasedItemList(1, "g1", 1, 10, "20130101", "99990101");
		// Built by hand rather than by Device.run, so the sign-in result can be set to cancelled,
		// which the sign-in screen never answers.
		Activity list = Robolectric.buildActivity(GetPurchasedItemsList.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		IntentForResult signIn = shadowOf(list).getNextStartedActivityForResult();
		// 2 is SamsungIapHelper.REQUEST_CODE_ACCOUNT.
		assertEquals(2, signIn.requestCode);
		shadowOf(list).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);

		assertEquals(List.of("SamsungAccount authentication has been cancelled"), Device.messages("retrievePurchasedItemInfoFailure"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void noPurchaseInTheDateRangeIsNoList() throws Exception {
		Device.start(true, true);
		Device.sell("g1", "a", "00");
		PaymentActivity.setPays(true);
		SamsungIAP.instance().GetPurchaseOneItem(1, "g1", "a");
		Device.run();

		// The range stops at 20131231, and the test expects the purchase made just above to fall
		// outside it.
		SamsungIAP.instance().GetPurchasedItemList(1, "g1", 1, 10, "20130101", "20131231");
		Device.run();

		assertEquals(List.of("there is no list of purchased items"), Device.messages("retrievePurchasedItemInfoFailure"));
	}

	@Test
	public void anInitAskingForAnUpgradeOpensTheUpgradePage() throws Exception {
		Device.start(true, true);
		// Every call now answers -1001 with an upgrade URL.
		Device.serve(Device.failing(-1001, "http://localhost/upgrade"));

		SamsungIAP.instance().GetPurchasedItemList(1, "g1", 1, 10, "20130101", "99990101");
		// The list screen ends after reporting the failure.
		assertTrue(Device.run().isFinishing());

		assertEquals(List.of("In-app Purchase upgrade is required."), Device.messages("retrievePurchasedItemInfoFailure"));
		Intent upgrade = Device.VIEWS.get(0);
		// The upgrade page has no component, so Device.run stores it in VIEWS.
		assertEquals("http://localhost/upgrade", upgrade.getDataString());
		// The upgrade page is expected to be started with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((upgrade.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
