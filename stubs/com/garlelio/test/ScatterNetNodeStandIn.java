package com.garlelio.test;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Stand-in for a ScatterNet lamp node, a Bluetooth LE device that is not rebuilt here. Through
 * Robolectric's Bluetooth shadows it answers the app's scan, serves the ScatterNet service and
 * characteristic with its notification config descriptor, notifies frames as Android delivers
 * them and hands back what the app wrote.
 */
public class ScatterNetNodeStandIn {

	private final BluetoothAdapter bluetoothAdapter;
	private final BluetoothDevice device;
	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic scatterNetChar;
	private BluetoothGatt gatt;

	public ScatterNetNodeStandIn(String address) {
		bluetoothAdapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
		device = bluetoothAdapter.getRemoteDevice(address);
		scatterNetChar = new BluetoothGattCharacteristic(ToshibaBleServiceUuid.ScatterNetGattCharUuid,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		scatterNetChar.addDescriptor(new BluetoothGattDescriptor(ToshibaBleServiceUuid.ScatterNetGattCharConfigUuid,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service = new BluetoothGattService(ToshibaBleServiceUuid.ScatterNetServiceUuid,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(scatterNetChar);
	}

	/** Answers the app's running scan, then accepts the GATT connection the app makes. */
	public void answerScanAndConnect() {
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(bluetoothAdapter).getLeScanCallbacks())) {
			// The scan record is empty and the RSSI is fixed at -50, whereas a real advertising
			// device reports its own advertisement bytes and measured signal strength.
			callback.onLeScan(device, -50, new byte[0]);
		}
		gatt = shadowOf(device).getBluetoothGatts().get(0);
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(scatterNetChar);
		shadowOf(gatt).notifyConnection(device.getAddress());
	}

	public void notifyFrame(byte[] frame) {
		scatterNetChar.setValue(frame);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, scatterNetChar, frame);
	}

	/** What the app wrote last, to the characteristic or to its config descriptor. */
	public byte[] lastWritten() {
		return shadowOf(gatt).getLatestWrittenBytes();
	}
}
