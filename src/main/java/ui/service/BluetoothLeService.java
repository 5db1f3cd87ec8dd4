/*
 * Holds at most one GATT connection to a bike lock for clients bound through LocalBinder. Callers
 * call initialize first, then connect with the lock's address. Connection changes, service
 * discovery and lock data come back only as broadcasts, with lock data as raw bytes under
 * EXTRA_DATA. After ACTION_GATT_SERVICES_DISCOVERED, callers fetch the lock service's two
 * characteristics, enable notification on the read one and write commands to the write one.
 * mBluetoothGatt and mBluetoothDeviceAddress together describe the current connection, and close
 * clears both.
 */
package ui.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import baseframe.tools.Log;

import java.util.UUID;

/**
 * 蓝牙锁服务：连接车锁的GATT服务，连接状态和车锁发来的数据以广播发出
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    /**
     * Intents with these actions go out through sendBroadcast; receivers filter on the strings, so
     * changing one means changing every receiver's filter.
     */
    public final static String ACTION_GATT_CONNECTED = "com.kaopu.bluetooth.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.kaopu.bluetooth.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.kaopu.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.kaopu.bluetooth.ACTION_DATA_AVAILABLE";
    /**
     * Holds the characteristic value as a byte array. It is absent when that value is null or
     * empty, and getByteArrayExtra then returns null.
     */
    public final static String EXTRA_DATA = "com.kaopu.bluetooth.EXTRA_DATA";

    // 车锁服务，写特征值（开锁命令）和通知特征值（车锁数据）
    public final static UUID UUID_LOCK_SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_LOCK_WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_LOCK_READ = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    // 打开通知用的描述符
    private final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The address mBluetoothGatt was created for; connect compares against it to decide whether to
     * reuse the connection.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Decided by newState alone; status is not checked, and the connecting and
            // disconnecting states produce no broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.d(TAG, "Connected to GATT server.");
                // 连接后查找车锁服务
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so a caller waiting for services discovered keeps
            // waiting.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.d(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Arrives for each notification once setCharacteristicNotification has enabled it. It
            // uses the same action as read results, so receivers cannot tell the two apart.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // 车锁数据原样放入广播，由接收方按帧解析
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    /**
     * Works only for clients in the same process, which get the service object itself and call its
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Unbinding ends the GATT connection, so a client that binds again has to connect again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // 解绑时释放GATT连接
        close();
        return super.onUnbind(intent);
    }

    /**
     * 取得蓝牙适配器，失败返回false
     */
    public boolean initialize() {
        // The manager is requested only once. A false return leaves the adapter null, and connect
        // then refuses every address.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // The adapter is null on a device without Bluetooth; whether Bluetooth is switched on is
        // not checked here.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 连接车锁，结果由广播通知；连接请求发出返回true
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.d(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // 同一把锁已有连接时重连
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            // Reconnects the existing BluetoothGatt with its callback unchanged. The return value
            // only says whether the request was started; the outcome still comes as a broadcast.
            return mBluetoothGatt.connect();
        }
        // getRemoteDevice throws IllegalArgumentException for an address that is not upper-case
        // hex in colon form, such as a lower-case MAC.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect false asks for a direct connection attempt now, instead of waiting in the
        // background for the lock to appear.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // Recorded after connectGatt, so the next connect with this address takes the reuse branch
        // above; true means only that the attempt started.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * 断开连接，结果由广播通知
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Keeps mBluetoothGatt and the address, so connect with the same address can reconnect;
        // only close frees the connection.
        mBluetoothGatt.disconnect();
    }

    /**
     * 用完后释放连接
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        // Clearing the address as well makes the next connect build a new BluetoothGatt, even for
        // the same lock.
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The value arrives later through onCharacteristicRead as ACTION_DATA_AVAILABLE. Android
        // runs one GATT operation at a time, so a read requested while another is pending does not
        // start.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The caller sets the command bytes on the characteristic beforehand; no broadcast reports
        // the write's completion.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 打开或关闭特征值通知，同时写通知描述符让车锁开始推送
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // Without the descriptor only local delivery changes; when the descriptor is present, its
        // write is asynchronous and occupies the GATT queue until it completes.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Call after ACTION_GATT_SERVICES_DISCOVERED; before that, or after close, both getters return
     * null.
     */
    public BluetoothGattCharacteristic getReadGattCharacteristic() {
        return getLockCharacteristic(UUID_LOCK_READ);
    }

    public BluetoothGattCharacteristic getWriteGattCharacteristic() {
        return getLockCharacteristic(UUID_LOCK_WRITE);
    }

    /**
     * 车锁服务的特征值，未连接或未发现服务时为null
     */
    private BluetoothGattCharacteristic getLockCharacteristic(UUID uuid) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(UUID_LOCK_SERVICE);
        return service == null ? null : service.getCharacteristic(uuid);
    }
}
