/*
 * Checks BleLedCmd's frame building and parsing byte by byte. It covers MakeCommand's layouts for
 * LED control, short commands and the text frame, and analizeNodeData's handling of null, empty
 * and short frames, the name frame and link frame 24.
 */
package com.garlelio.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BleLedCmdTest {

	private final BleLedCmd bleLedCmd = new BleLedCmd();

	/**
	 * The (byte) cast keeps the low eight bits, so 0xFF becomes -1 and 200 becomes -56.
	 * BleCom_SendRecDataTest uses this helper too.
	 */
	static byte[] frame(int... bytes) {
		byte[] frame = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		return frame;
	}

	@Test
	public void ledControlFrame() {
		// The frame traces as: head 0x80 and 0; the address with its colons dropped and its bytes
		// reversed (FF EE DD CC BB AA); TargetAll as 1; the short 0x0105 as 01 05 in big-endian
		// order; and the colour "FF0080" as three bytes.
		assertArrayEquals(frame(0x80, 0, 0xFF, 0xEE, 0xDD, 0xCC, 0xBB, 0xAA, 1, 0x01, 0x05, 0xFF, 0x00, 0x80),
				bleLedCmd.MakeCommand(BleLedCmd.Svr2Node1, "AA:BB:CC:DD:EE:FF", BleLedCmd.TargetAll, (short) 0x0105, "FF0080"));
	}

	@Test
	public void makeCommandRules() {
		// An address without colons is reversed the same way. TargetSingle gives 0, and "123456"
		// becomes 12 34 56.
		assertArrayEquals(frame(0x80, 0, 0x06, 0x05, 0x04, 0x03, 0x02, 0x01, 0, 0, 0, 0x12, 0x34, 0x56),
				bleLedCmd.MakeCommand(BleLedCmd.Svr2Node1, "010203040506", BleLedCmd.TargetSingle, (short) 0, "123456"));
		// Svr2Node2 and Svr2Node5 give only the head and 0, whatever the other arguments are.
		assertArrayEquals(frame(0x81, 0), bleLedCmd.MakeCommand(BleLedCmd.Svr2Node2, "", BleLedCmd.TargetAll, (short) 1, ""));
		assertArrayEquals(frame(0x70, 0), bleLedCmd.MakeCommand(BleLedCmd.Svr2Node5, "", BleLedCmd.TargetAll, (short) 1, ""));

		// MakeCommand reads these shared statics, so the test sets them the way sendTextData does.
		// With this 21-character text the frame is the head followed by zeros only, and the flag
		// stays 1.
		BleCom_SendRecData.senddata = "twenty-one characters";
		BleCom_SendRecData.send_data = BleCom_SendRecData.senddata.getBytes(StandardCharsets.UTF_8);
		BleCom_SendRecData.Send_ByteIndex = 0;
		BleCom_SendRecData.Send_ByteFlag = 1;
		byte[] expected = new byte[21];
		expected[0] = BleLedCmd.Svr2Node6;
		assertArrayEquals(expected, bleLedCmd.MakeCommand(BleLedCmd.Svr2Node6, "", BleLedCmd.TargetSingle, (short) 0, ""));
		assertEquals(1, BleCom_SendRecData.Send_ByteFlag);
	}

	@Test
	public void analizeNodeDataShortAndEmptyFrames() {
		// Null input still returns a node, with cmd 0.
		assertEquals(0, bleLedCmd.analizeNodeData(null).getCmd());
		assertEquals("", bleLedCmd.analizeNodeData(new byte[0]).getOwnBdAddr());
		// These lengths are below what each head needs. The head is still read into cmd, but the
		// own address stays empty and the status stays 0.
		byte[][] tooShort = {new byte[13], new byte[13], new byte[12], new byte[9]};
		byte[] heads = {BleLedCmd.Node2Svr1, BleLedCmd.Node2Svr2, BleLedCmd.Node2Svr3, BleLedCmd.Node2Svr4};
		for (int i = 0; i < heads.length; i++) {
			tooShort[i][0] = heads[i];
			BleLedDeviceNode node = bleLedCmd.analizeNodeData(tooShort[i]);
			assertEquals(heads[i], node.getCmd());
			assertEquals("", node.getOwnBdAddr());
			assertEquals(0, node.getStatus());
		}
	}

	@Test
	public void analizeNodeDataNameFrameTakesRgbPast22Bytes() {
		// Bytes 2 to 7 reversed give the own address 180000000031, and bytes 8 and 9 give status
		// 0x0601. The name runs from byte 10 up to the zero byte. At 22 bytes the frame is one
		// short of a full colour, so the colour is null.
		byte[] named = frame(18, 0, 0x31, 0, 0, 0, 0, 0x18, 0x06, 0x01, 'L', 'a', 'm', 'p', '-', 'o', 'n', 'e', '!', 0, 0x12, 0x34);
		BleLedDeviceNode node = bleLedCmd.analizeNodeData(named);
		assertEquals("Lamp-one!", node.getDeviceName());
		assertEquals("180000000031", node.getOwnBdAddr());
		assertEquals((short) 0x0601, node.getStatus());
		assertNull(node.getLedColor());

		byte[] withRgb = java.util.Arrays.copyOf(named, 23);
		withRgb[22] = 0x56;
		assertEquals("123456", bleLedCmd.analizeNodeData(withRgb).getLedColor());
	}

	@Test
	public void analizeNodeDataLinksOfFrame24() {
		// Parent is read from bytes 2 to 7, own from 8 to 13 and root from 14 to 19, each
		// reversed; 0xA1 to 0xA6 give a6a5a4a3a2a1.
		BleLedDeviceNode node = bleLedCmd.analizeNodeData(
				frame(24, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0xA1, 0xA2, 0xA3, 0xA4, 0xA5, 0xA6));
		assertEquals("060504030201", node.getParentBdAddr());
		assertEquals("0c0b0a090807", node.getOwnBdAddr());
		assertEquals("a6a5a4a3a2a1", node.getRootBdAddr());
	}
}
