/*
 * Checks GetItemList when the IAP app is missing or lacks its service, with Device playing Unity
 * and the device.
 */
package com.sec.android.iap.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.sec.android.iap.sample.activity.InstallIap;
import com.sec.android.iap.sample.activity.SamsungIAP;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {

	@Test
	public void withoutTheIapAppTheStorePageOpens() throws Exception {
		// Neither installed nor serving, so the install check fails.
		Device.start(false, false);

		SamsungIAP.instance().GetItemList(1, "10", "g1", 1, 10);
		// The store intent names no component, so Device.run records it in VIEWS instead of
		// creating a screen.
		assertTrue(Device.run() instanceof InstallIap);

		Intent store = Device.VIEWS.get(0);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.sec.android.iap", store.getDataString());
	}

	@Test
	public void anIapAppWithoutTheServiceIsNotValid() throws Exception {
		// Installed but declaring no service, so the validity query finds nothing.
		Device.start(true, false);

		SamsungIAP.instance().GetItemList(1, "10", "g1", 1, 10);
		Activity install = Device.run();

		assertEquals(List.of("IAP Application installed in your device is not valid!"), Device.messages("retrievePurchasedItemInfoFailure"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click queued on the main looper before the finish is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(install.isFinishing());
	}
}
