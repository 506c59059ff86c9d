package com.sec.android.iap.sample;

import com.sec.android.iap.sample.activity.SamsungIAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part on a Robolectric device with the IAP app stand-in installed, and
 * prints each message that Unity receives. Run by the README's command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void playUnity() throws Exception {
		Device.start(true, true);
		// Three items of types "00", "01" and "02" in one group.
		Device.sell("100000000001", "gems100", "00");
		Device.sell("100000000001", "noAds", "01");
		Device.sell("100000000001", "monthlyPass", "02");

		// Type "10" asks for every type.
		SamsungIAP.instance().GetItemList(1, "10", "100000000001", 1, 15);
		Device.run();
		SamsungIAP.instance().GetPurchasedItemList(1, "100000000001", 1, 15, "20130101", "99990101");
		Device.run();
		// Paying is off, so Unity receives a purchase failure.
		SamsungIAP.instance().GetPurchaseOneItem(1, "100000000001", "gems100");
		Device.run();
	}
}
