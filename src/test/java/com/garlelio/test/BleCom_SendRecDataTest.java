/*
 * Drives the activity under Robolectric, with ScatterNetNodeStandIn as the remote node. The tests
 * check the whole path: the permission request, the scan, the connection and the notification
 * descriptor write; a typed text reaching the node as a 21-byte frame; a notified text frame
 * reaching DisplayRecv; and three node frames building the tree JSON logged under the BLE-CTRL
 * Tree tag. Each test builds a fresh activity, so the static TextViews point at that activity's
 * views.
 */
package com.garlelio.test;

import static com.garlelio.test.BleLedCmdTest.frame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleCom_SendRecDataTest {

	private BleCom_SendRecData activity;

	/**
	 * Permissions are granted before setup, so onCreate scans at once instead of asking. The
	 * returned node has already received the descriptor write.
	 */
	private ScatterNetNodeStandIn connectedNode() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
		activity = Robolectric.buildActivity(BleCom_SendRecData.class).setup().get();
		ScatterNetNodeStandIn node = new ScatterNetNodeStandIn("00:11:22:AA:BB:CC");
		node.answerScanAndConnect();
		return node;
	}

	@Test
	public void startScansConnectsAndEnablesNotifications() {
		ScatterNetNodeStandIn node = connectedNode();
		// The descriptor write is the app's last write during setup, so lastWritten still holds
		// its value.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, node.lastWritten());
	}

	@Test
	public void startAsksForPermissionsAndScansOnceGranted() {
		// No permissions are granted here, so onCreate requests both and does not scan.
		activity = Robolectric.buildActivity(BleCom_SendRecData.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
				request.requestedPermissions);

		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		// BleLogger logs under BLE-CTRL followed by its first argument, so an empty Scan tag list
		// shows that startScan did not run.
		assertTrue(ShadowLog.getLogsForTag("BLE-CTRL Scan").isEmpty());
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		// answerScanAndConnect takes the first GATT connection of its device, which exists only if
		// the scan ran and connected, so this line is the test's check.
		new ScatterNetNodeStandIn("00:11:22:AA:BB:CD").answerScanAndConnect();
	}

	@Test
	public void sendWritesTextFrameAndShowsIt() {
		ScatterNetNodeStandIn node = connectedNode();
		((EditText) activity.findViewById(R.id.SendText)).setText("hello");
		activity.findViewById(R.id.SendButton).performClick();
		// Lets work queued on the main looper finish before the views are read.
		ShadowLooper.idleMainLooper();

		// The expected frame is 21 bytes long: the Svr2Node6 head, "hello" at offsets 1 to 5, and
		// zeros after that.
		byte[] expected = new byte[21];
		expected[0] = BleLedCmd.Svr2Node6;
		System.arraycopy("hello".getBytes(StandardCharsets.UTF_8), 0, expected, 1, 5);
		assertArrayEquals(expected, node.lastWritten());
		assertTrue(BleCom_SendRecData.DisplaySend.getText().toString().contains("hello"));
	}

	@Test
	public void receivedTextFrameShowsInDisplayRecv() {
		ScatterNetNodeStandIn node = connectedNode();
		node.notifyFrame(frame(0x50, 'h', 'i', ' ', 'n', 'o', 'd', 'e'));
		ShadowLooper.idleMainLooper();
		// The text arrives in DisplayRecv followed by a newline.
		assertTrue(BleCom_SendRecData.DisplayRecv.getText().toString().contains("hi node\n"));
	}

	@Test
	public void nodeFramesGiveTreeJson() {
		ScatterNetNodeStandIn node = connectedNode();
		// Addresses are stored byte-reversed in lowercase hex, so bytes 1 to 6 become
		// 060504030201. The first frame makes that address both its own and its root. The second
		// hangs 0c0b0a090807 under it. Frame 17 then gives that child status 0x0801 and colour
		// FF0080, and the 0x0800 bit adds a phone node named after the child with a trailing 0.
		node.notifyFrame(frame(16, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6));
		node.notifyFrame(frame(16, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 1, 2, 3, 4, 5, 6));
		node.notifyFrame(frame(17, 0, 7, 8, 9, 10, 11, 12, 0x08, 0x01, 0xFF, 0x00, 0x80));

		List<ShadowLog.LogItem> trees = ShadowLog.getLogsForTag("BLE-CTRL Tree");
		// There is one Tree log per non-text frame, so the third log holds the final tree.
		assertEquals(3, trees.size());
		JsonObject root = JsonParser.parseString(trees.get(2).msg).getAsJsonObject();
		assertEquals("060504030201", root.get("name").getAsString());
		JsonObject child = root.getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("0c0b0a090807", child.get("name").getAsString());
		assertTrue(child.get("url").getAsString().contains(";FF0080;1;"));
		JsonObject phone = child.getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("0c0b0a0908070", phone.get("name").getAsString());
	}
}
