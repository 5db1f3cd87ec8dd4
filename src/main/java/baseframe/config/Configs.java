/*
 * Builds the IntentFilters used when broadcast receivers are registered. One filter matches the
 * four GATT events from BluetoothLeService, and the other matches the phone's Bluetooth on/off
 * changes. Each call returns a new filter, so callers may change it freely.
 */
package baseframe.config;

import android.bluetooth.BluetoothAdapter;
import android.content.IntentFilter;

import ui.service.BluetoothLeService;

/**
 * 广播过滤配置
 */
public class Configs {

	/**
	 * 蓝牙锁GATT广播：连接、断开、发现服务、收到数据
	 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		return intentFilter;
	}

	/**
	 * 手机蓝牙开关状态广播
	 */
	public static IntentFilter bluetoothIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		// ACTION_STATE_CHANGED carries the previous and new adapter state as the
		// EXTRA_PREVIOUS_STATE and EXTRA_STATE extras, so a receiver reads the new state from the
		// intent.
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}
}
