/*
 * Exercises BleLedDevTree.set with hand-built nodes whose cmd selects how the tree treats them.
 * Cmd 16 places or relinks a node, 17 and 18 update a known one, 24 removes an entry by parent
 * address, and status bit 0x0800 adds or drops a phone child.
 */
package com.garlelio.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleLedDevTreeTest {

	private final BleLedDevTree tree = new BleLedDevTree();

	private static BleLedDeviceNode node(int cmd, String own, String parent, String root, int status) {
		BleLedDeviceNode node = new BleLedDeviceNode("Lamp", own, parent, root);
		node.setCmd((byte) cmd);
		node.setStatus((short) status);
		return node;
	}

	@Test
	public void knownNodeUpdates() {
		tree.set(node(16, "r1", "", "r1", 0));
		tree.set(node(16, "c1", "x", "r1", 0));
		BleLedDeviceNode named = node(18, "c1", "", "", 0x0601);
		named.setDeviceName("Kitchen");
		tree.set(named);
		assertEquals("Kitchen", tree.getNodeData("c1").getDeviceName());

		tree.set(node(17, "c1", "", "", 0x0401));
		assertEquals(0x0401, tree.getNodeData("c1").getStatus());

		// A repeat 16 frame for a known node takes its new parent but keeps the stored name and
		// status, not the frame's "---" and 0.
		BleLedDeviceNode relinked = node(16, "c1", "r1", "r1", 0);
		relinked.setDeviceName("---");
		tree.set(relinked);
		BleLedDeviceNode kept = tree.getNodeData("c1");
		assertEquals("Kitchen", kept.getDeviceName());
		assertEquals(0x0401, kept.getStatus());
		assertEquals("r1", kept.getParentBdAddr());
	}

	@Test
	public void frame24RemovesEntryUnderItsParentAddress() {
		tree.set(node(16, "c1", "r1", "r1", 0));
		// Removal is keyed by the frame's parent address, so "other" removes c1.
		tree.set(node(24, "other", "c1", "r1", 0));
		assertNull(tree.getNodeData("c1"));
	}

	@Test
	public void phoneBitAddsAndRemovesPhoneNode() {
		tree.set(node(16, "c1", "r1", "r1", 0));
		tree.set(node(17, "c1", "", "", 0x0801));
		// The phone node's address is the own address followed by 0, and its parent is that own
		// address.
		assertEquals("c1", tree.getNodeData("c10").getParentBdAddr());
		tree.set(node(17, "c1", "", "", 0x0001));
		assertNull(tree.getNodeData("c10"));
	}

	@Test
	public void sortAndClear() {
		tree.set(node(16, "c1", "r1", "r1", 0));
		// Sort gives an empty string while only the orphan c1 is stored, and c1 is kept for when
		// its root arrives.
		assertEquals("", tree.sort());

		tree.set(node(16, "r1", "", "r1", 0));
		String json = tree.sort();
		// Sorting does not use up the nodes, so a second call gives the same JSON.
		assertEquals(json, tree.sort());
		assertNotNull(tree.getNodeData("c1"));

		tree.clearNodeTree();
		assertNull(tree.getNodeData("r1"));
		assertEquals("", tree.sort());
	}
}
