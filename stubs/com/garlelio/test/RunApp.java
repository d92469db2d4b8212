package com.garlelio.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Start: runs the app here, with Robolectric as the Android host and ScatterNetNodeStandIn as the
 * lamp node. mvn -q test -Dtest=RunApp -Dframes=stubs/frames.hex -Dsend=hello
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		BleCom_SendRecData activity = Robolectric.buildActivity(BleCom_SendRecData.class).setup().get();
		ScatterNetNodeStandIn node = new ScatterNetNodeStandIn("00:11:22:AA:BB:CC");
		node.answerScanAndConnect();
		List<byte[]> nodeReceived = new ArrayList<>();
		nodeReceived.add(node.lastWritten());

		String frames = System.getProperty("frames");
		if (frames != null) {
			for (String line : Files.readAllLines(Paths.get(frames))) {
				if (!line.isBlank()) {
					node.notifyFrame(hexToBytes(line));
				}
			}
		}
		String send = System.getProperty("send");
		if (send != null) {
			((EditText) activity.findViewById(R.id.SendText)).setText(send);
			activity.findViewById(R.id.SendButton).performClick();
			nodeReceived.add(node.lastWritten());
		}
		ShadowLooper.idleMainLooper();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.tag + ": " + item.msg);
		}
		System.out.println("DisplaySend:\n" + BleCom_SendRecData.DisplaySend.getText());
		System.out.println("DisplayRecv:\n" + BleCom_SendRecData.DisplayRecv.getText());
		System.out.println("Node received:");
		for (byte[] frame : nodeReceived) {
			StringBuilder hex = new StringBuilder();
			for (byte b : frame) {
				hex.append(String.format("%02X ", b));
			}
			System.out.println(hex.toString().trim());
		}
	}

	private static byte[] hexToBytes(String line) {
		String hex = line.replaceAll("\\s", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
