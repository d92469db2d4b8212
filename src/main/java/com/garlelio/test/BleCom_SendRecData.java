/*
 * Runs the ScatterNet link from one screen. Once both Bluetooth permissions are held, it scans for
 * devices advertising the ScatterNet service, connects to the first one, discovers its services
 * and turns on notifications for the ScatterNet characteristic. Each notified frame is logged;
 * unless its head byte is Svr2Node6, BleLedCmd parses it into a node, which is merged into
 * BleLedDevTree, and the tree's JSON is logged. Sending puts the typed text into the static send
 * fields before MakeCommand runs, because MakeCommand reads the text there, and then writes the
 * built frame.
 */
package com.garlelio.test;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The app's one screen: scans for a ScatterNet node, connects to it, shows the text frames sent
 * and received, and hands every other notified frame to the mesh tree.
 */
public class BleCom_SendRecData extends Activity {

	// Send buffer read and reset by BleLedCmd.MakeCommand(Svr2Node6, ...)
	public static byte[] send_data = new byte[0];
	/**
	 * The typed text as a String; send_data holds the same text as UTF-8 bytes.
	 */
	public static String senddata = "";
	/**
	 * sendTextData sets Send_ByteIndex to 0 and Send_ByteFlag to 1 before every MakeCommand call.
	 * For "hello" this yields a 21-byte frame with the five text bytes at offsets 1 to 5, as
	 * BleCom_SendRecDataTest checks.
	 */
	public static int Send_ByteFlag = 0;
	public static int Send_ByteIndex = 0;

	// Written by BleLedCmd.BleLogger
	public static TextView DisplayRecv;
	/**
	 * These fields are static so BleLedCmd can reach the views without an Activity reference; each
	 * onCreate points them at the newest activity's views.
	 */
	public static TextView DisplaySend;

	/**
	 * This code is passed with the request, but onRequestPermissionsResult never compares it and
	 * only looks at grantResults.
	 */
	private static final int REQUEST_BLE_PERMISSIONS = 1;
	/**
	 * Both permissions are needed before startScan runs, because scanning and connecting each need
	 * one of them.
	 */
	private static final String[] BLE_PERMISSIONS = {
			Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

	private final BleLedCmd bleLedCmd = new BleLedCmd();
	private final BleLedDevTree bleLedDevTree = new BleLedDevTree();
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * This stays null until the first scan result arrives and is never reset, so it also acts as
	 * the guard that lets only one device be connected.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * This is null until service discovery finds the ScatterNet service, and sendTextData skips
	 * the write while it is null.
	 */
	private BluetoothGattCharacteristic scatterNetChar;
	private EditText sendText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_rec_data);
		sendText = findViewById(R.id.SendText);
		DisplaySend = findViewById(R.id.DisplaySend);
		DisplayRecv = findViewById(R.id.DisplayRecv);
		findViewById(R.id.SendButton).setOnClickListener(v -> sendTextData());

		// The first missing permission asks for both and returns, so the scan then waits for
		// onRequestPermissionsResult.
		for (String permission : BLE_PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(BLE_PERMISSIONS, REQUEST_BLE_PERMISSIONS);
				return;
			}
		}
		startScan();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// One denied entry is enough to stay idle; the test passes GRANTED plus DENIED and sees no
		// Scan log.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return;
			}
		}
		startScan();
	}

	private void startScan() {
		// The adapter is fetched here rather than in onCreate, so it is only set once the
		// permissions are in place; scanCallback uses it.
		bluetoothAdapter = getSystemService(BluetoothManager.class).getAdapter();
		BleLedCmd.BleLogger("Scan", "start");
		// The UUID array limits results to devices that advertise the ScatterNet service.
		bluetoothAdapter.startLeScan(new UUID[]{ToshibaBleServiceUuid.ScatterNetServiceUuid}, scanCallback);
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Results can still arrive after the first one, and this check keeps them from opening
			// a second connection.
			if (bluetoothGatt != null) {
				return;
			}
			// The scan is stopped with the same callback instance that started it, which Android
			// needs in order to match the scan.
			bluetoothAdapter.stopLeScan(this);
			BleLedCmd.BleLogger("Connect", device.getAddress());
			bluetoothGatt = device.connectGatt(BleCom_SendRecData.this, false, gattCallback);
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// getService can only find services after discovery, so onServicesDiscovered carries
			// on the setup from here.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(ToshibaBleServiceUuid.ScatterNetServiceUuid);
			// Without the service, notifications are never enabled and scatterNetChar stays null,
			// so later sends are only logged.
			if (service == null) {
				return;
			}
			scatterNetChar = service.getCharacteristic(ToshibaBleServiceUuid.ScatterNetGattCharUuid);
			// This call only enables delivery on the phone's side. The descriptor write below is
			// what asks the remote device to send notifications, so both calls are needed.
			gatt.setCharacteristicNotification(scatterNetChar, true);
			BluetoothGattDescriptor config = scatterNetChar.getDescriptor(ToshibaBleServiceUuid.ScatterNetGattCharConfigUuid);
			gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			BleLedCmd.BleLogger("Recv", value);
			// Frames whose head is Svr2Node6 stop after the Recv log. Every other frame gives one
			// Tree log; three node frames give three such logs in the test.
			if (value[0] != BleLedCmd.Svr2Node6) {
				bleLedDevTree.set(bleLedCmd.analizeNodeData(value));
				// sort gives an empty string while the tree has no root node.
				BleLedCmd.BleLogger("Tree", bleLedDevTree.sort());
			}
		}
	};

	/**
	 * The order matters here: the static fields must hold the new text before MakeCommand builds
	 * the Svr2Node6 frame from them. The frame is logged even when nothing is connected.
	 */
	private void sendTextData() {
		senddata = sendText.getText().toString();
		send_data = senddata.getBytes(StandardCharsets.UTF_8);
		Send_ByteIndex = 0;
		Send_ByteFlag = 1;
		byte[] frame = bleLedCmd.MakeCommand(BleLedCmd.Svr2Node6, "", BleLedCmd.TargetSingle, (short) 0, "");
		BleLedCmd.BleLogger("Send", frame);
		// scatterNetChar is set only after connectGatt has assigned bluetoothGatt, so
		// bluetoothGatt is non-null whenever this check passes.
		if (scatterNetChar != null) {
			bluetoothGatt.writeCharacteristic(scatterNetChar, frame, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		}
	}
}
