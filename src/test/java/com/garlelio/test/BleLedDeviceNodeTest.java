/*
 * Checks how BleLedDeviceNode decodes and edits its 16-bit status and builds its url. It covers
 * proximity and its colour, LED colour names, and the dimmer and auto-on bits, including the
 * BleCom_BleLedDeviceNode variant. The url reads the node's colour from the static color.map,
 * keyed by the own address.
 */
package com.garlelio.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleLedDeviceNodeTest {

	private final BleLedDeviceNode node = new BleLedDeviceNode("Lamp", "n1", "r1", "r1");

	@Test
	public void statusGivesDistanceAndUrl() {
		color.map.put("n1", "FF0080");
		// Status 0x0451 masked with 0x0600 gives 0x0400, which is Mid. The last url field, 5, is
		// the dimmer nibble 0x0050.
		node.setStatus((short) 0x0451);
		assertEquals(BleLedDeviceNode.MID, node.getProximity());
		assertEquals(BleLedDeviceNode.MID_COLOR, node.getProximityColor());
		assertEquals("dummy_url.html?n1;Lamp;FF0080;1;0;Mid;BLUE;5", node.getUrl());
	}

	@Test
	public void proximityBits() {
		node.setStatus((short) 0x0200);
		// Bits 0x0600 select proximity: 0x0200 is far, 0x0600 is near, and neither bit set is
		// none.
		assertEquals(BleLedDeviceNode.FAR + BleLedDeviceNode.FAR_COLOR, node.getProximity() + node.getProximityColor());
		node.setStatus((short) 0x0600);
		assertEquals(BleLedDeviceNode.NEAR + BleLedDeviceNode.NEAR_COLOR, node.getProximity() + node.getProximityColor());
		node.setStatus((short) 0x0001);
		assertEquals(BleLedDeviceNode.NON + BleLedDeviceNode.NON_COLOR, node.getProximity() + node.getProximityColor());
	}

	@Test
	public void convertLedColor() {
		assertEquals(2, BleLedDeviceNode.convertLedColor("red"));
		assertEquals(14, BleLedDeviceNode.convertLedColor("White-2"));
		// A colour name it does not know gives 0.
		assertEquals(0, BleLedDeviceNode.convertLedColor("purple"));
	}

	@Test
	public void statusBitSetters() {
		node.setStatus((short) 0x0F01);
		node.setLedColor(BleLedDeviceNode.convertLedColor("GREEN"));
		assertEquals(0x0F05, node.getStatus());

		// Only the low four bits of 0x1F are kept, so 15 lands in bits 4 to 7 and 0x0F05 becomes
		// 0x0FF5.
		node.setDimmer((byte) 0x1F);
		assertEquals("15", node.getDimmer());
		assertEquals(0x0FF5, node.getStatus());

		// Only the bit set in BleLedCmd.AUTO_ON counts, so 1 leaves auto-on at 0.
		node.setAutoOn((short) 1);
		assertEquals(0, node.getAutoOn());
		node.setAutoOn(BleLedCmd.AUTO_ON);
		assertEquals(0x100, node.getAutoOn());

		BleCom_BleLedDeviceNode other = new BleCom_BleLedDeviceNode();
		other.setStatus((short) 0x0601);
		other.setDimmer((byte) 5);
		// The variant follows the same dimmer rule: 0x0601 with dimmer 5 gives 0x0651.
		assertEquals(0x0651, other.getStatus());
	}

	@Test
	public void constructorUrlsCarryDistanceAndColours() {
		// The four-argument constructor's url already holds NEAR in field 5, before any status is
		// set.
		assertEquals(BleLedDeviceNode.NEAR, node.getUrl().split(";")[5]);
		// The nine-argument form places its colour, proximity and proximity colour straight into
		// the url, shows 0;0 between them, and has no dimmer field.
		assertEquals("dummy_url.html?n9;Lamp;RED;0;0;Near;GREEN",
				new BleLedDeviceNode("Lamp", "n9", "r1", "RED.png", "RED", "1", "", "Near", "GREEN").getUrl());
		assertEquals("dummy_url.html?n8;Lamp;RED;0;0;Near;GREEN",
				new BleCom_BleLedDeviceNode("Lamp", "n8", "r1", "RED.png", "RED", "1", "", "Near", "GREEN").getUrl());
	}
}
