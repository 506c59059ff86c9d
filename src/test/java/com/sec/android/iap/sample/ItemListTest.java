/*
 * Checks that GetItemList sends Unity the items of the asked type and range, and a failure for a
 * non-zero status.
 */
package com.sec.android.iap.sample;

import static org.junit.Assert.assertEquals;

import com.sec.android.iap.sample.activity.SamsungIAP;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

	@Test
	public void sendsTheItemsOfTheAskedRangeAndType() throws Exception {
		Device.start(true, true);
		// Group g1 holds a, b, c and d in that order, with b of type 01; e is in g2.
		Device.sell("g1", "a", "00");
		Device.sell("g1", "b", "01");
		Device.sell("g1", "c", "00");
		Device.sell("g1", "d", "00");
		Device.sell("g2", "e", "00");

		// Type 00 keeps a, c and d; numbers 2 to 3, counting from 1, pick c and d.
		SamsungIAP.instance().GetItemList(1, "00", "g1", 2, 3);
		Device.run();

		JSONObject items = new JSONObject(Device.messages("retrieveItemInfoSuccess").get(0));
		// One key per item, item0 and item1.
		assertEquals(2, items.length());
		JSONObject first = new JSONObject(items.getString("item0"));
		assertEquals("c", first.getString("itemId"));
		assertEquals("c name", first.getString("itemName"));
		assertEquals("c desc", first.getString("itemDesc"));
		// itemPrice carries the formatted price string, not the parsed double.
		assertEquals("$1.99", first.getString("itemPrice"));
		assertEquals("d", new JSONObject(items.getString("item1")).getString("itemId"));
	}

	@Test
	public void aNonZeroStatusIsAFailure() throws Exception {
		Device.start(true, true);
		// Replaces the bound service with one that answers -1002 to every call.
		Device.serve(Device.failing(-1002, null));

		SamsungIAP.instance().GetItemList(1, "10", "g1", 1, 10);
		Device.run();

		// Expected text has two leading spaces before "Error code".
		assertEquals(List.of("  Error code: -1002"), Device.messages("retrieveItemInfoFailure"));
		assertEquals(List.of(), Device.messages("retrieveItemInfoSuccess"));
	}
}
