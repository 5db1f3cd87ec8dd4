/*
 * Reads and switches the state of the default Bluetooth adapter. A device with no adapter counts
 * as off and cannot be switched on.
 */
package baseframe.tools;

import android.bluetooth.BluetoothAdapter;

/**
 * 手机蓝牙开关
 */
public class BluetoothUtil {

	/**
	 * 蓝牙是否已打开，不支持蓝牙时为false
	 */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * 不经用户确认直接打开蓝牙，已打开或开启请求成功时返回true
	 */
	public static boolean turnOnBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		// enable() only starts switching on and returns at once, so true means the request was
		// accepted and the adapter may still be off.
		return adapter.isEnabled() || adapter.enable();
	}
}
