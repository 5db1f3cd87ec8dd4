// The smart-lock stand-in (a BLE device): advertises its bike number, takes GATT connections, opens on a valid unlock command and reports closing.
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A bike lock with a 13-digit number and a MAC. While no phone is connected it advertises every second to
 * every LE scan running on the phone; its scan record's third AD structure is the number. A phone that
 * connects finds the lock service (a write and a notify characteristic); enabling notifications makes the
 * lock send its 81 status frame. An unlock command (0xC9, 4 password bytes, 2, the phone in 5 bytes) whose
 * password matches the lock's own (FNV-1a of key 0x4012, the connection count and the MAC bytes in reverse
 * order, as the app's encryption library computes it) opens the lock: it answers 82 with result 1 and keeps
 * the phone; a wrong password gets 82 with result 0. {@link #close()} shuts the lock and sends 83.
 * Frames: byte 0 the frame length, byte 1 the type; multi-byte numbers big-endian.
 */
public class BikeLock {
    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int KEY = 0x4012;
    private static final int OPEN = 1, LOCKED = 2;

    public final String number;
    public final String mac;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing in this lock ever changes the battery level, so every status, unlock and close frame
     * reports 90, whereas a real lock's battery drains with use.
     */
    private int battery = 90;
    private int state = LOCKED;
    private long phone;
    private int unlockSeconds;
    private long openedAt;
    private int connections;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public BikeLock(String number, String mac) {
        this.number = number;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.post(advertise);
    }

    /** The phone number the last unlock command carried. */
    public long phone() {
        return phone;
    }

    /** A phone holds the connection (and hears the lock's frames). */
    public boolean isConnected() {
        return gatt != null;
    }

    public boolean isOpen() {
        return state == OPEN;
    }

    /** The rider shuts the lock: it reports 83 (closed) with the time it was open, if a phone is connected. */
    public void close() {
        if (state == OPEN) {
            unlockSeconds = (int) ((SystemClock.elapsedRealtime() - openedAt) / 1000);
        }
        state = LOCKED;
        byte[] frame = new byte[15];
        frame[1] = (byte) 0x83;
        frame[2] = (byte) battery;
        frame[3] = LOCKED;
        put(frame, 11, unlockSeconds, 4);
        send(frame);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (gatt == null) {
                for (BluetoothAdapter.LeScanCallback callback
                        : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    // The signal strength is always -60 in this lock, whereas a real radio reports
                    // a value that changes with distance and surroundings.
                    callback.onLeScan(device, -60, scanRecord());
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** Flags, the service's 16-bit UUID, then the number as the complete local name; padded to 62 bytes. */
    private byte[] scanRecord() {
        byte[] name = number.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[62];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) 0xE7, (byte) 0xFE, (byte) (name.length + 1), 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(name, 0, record, head.length, name.length);
        return record;
    }

    /** A phone's connectGatt reached this lock: offer the service and report the connection. */
    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new LockSide());
        gatt = newGatt;
        connections++;
        handler.post(() -> shadow.notifyConnection(mac));
    }

    /** Sits between the phone's GATT and its callback: passes everything on and hears what the phone writes. */
    private class LockSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt = null;
                // over the air the phone hears of it a moment later (after its own work of the moment, such as the
                // unbinding of its service), and not at all once it has closed its GATT
                handler.post(() -> handler.post(() -> {
                    if (!shadowOf(g).isClosed()) app.onConnectionStateChange(g, status, newState);
                }));
                return;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            app.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) {
                command(c.getValue());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                byte[] frame = new byte[18];
                frame[1] = (byte) 0x81;
                frame[3] = (byte) battery;
                frame[4] = (byte) state;
                put(frame, 7, phone, 5);
                put(frame, 12, unlockSeconds, 4);
                put(frame, 16, connections, 2);
                send(frame);
            }
        }
    }

    private void command(byte[] c) {
        if (c == null || c.length != 11 || (c[0] & 0xFF) != 0xC9 || c[5] != 2) {
            return;
        }
        boolean valid = Arrays.equals(Arrays.copyOfRange(c, 1, 5), password());
        if (valid) {
            state = OPEN;
            openedAt = SystemClock.elapsedRealtime();
            phone = 0;
            for (int i = 6; i < 11; i++) {
                phone = (phone << 8) | (c[i] & 0xFF);
            }
        }
        send(new byte[] {4, (byte) 0x82, (byte) battery, (byte) (valid ? 1 : 0)});
    }

    private byte[] password() {
        int hash = 0x811C9DC5;
        byte[] input = new byte[12];
        put(input, 0, KEY, 2);
        put(input, 2, connections, 4);
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            input[6 + i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        for (byte b : input) {
            hash = (hash ^ (b & 0xFF)) * 0x01000193;
        }
        byte[] result = new byte[4];
        put(result, 0, hash, 4);
        return result;
    }

    /** Notifies the connected phone (a moment later, as a radio would). */
    private void send(byte[] frame) {
        frame[0] = (byte) frame.length;
        final BluetoothGatt to = gatt;
        if (to == null) {
            return;
        }
        handler.post(() -> {
            notify.setValue(frame);
            app.onCharacteristicChanged(to, notify, frame);
        });
    }

    private static void put(byte[] frame, int offset, long value, int length) {
        for (int i = 0; i < length; i++) {
            frame[offset + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }
}
