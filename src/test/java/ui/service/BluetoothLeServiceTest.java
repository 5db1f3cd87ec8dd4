package ui.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import baseframe.config.Configs;
import baseframe.tools.ReadUtil;
import lock.BikeLock;
import testutil.AppTestBase;

public class BluetoothLeServiceTest extends AppTestBase {
    private final List<Intent> broadcasts = new ArrayList<>();

    @Test
    public void unlocksAndHearsTheLockClose() throws Exception {
        BikeLock lock = new BikeLock("8716117000042", "C8:FD:19:4A:0B:7E");
        BluetoothLeService service = ((BluetoothLeService.LocalBinder) Robolectric
                .buildService(BluetoothLeService.class).create().get().onBind(new Intent())).getService();
        service.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, Configs.makeGattUpdateIntentFilter());

        assertTrue(service.initialize());
        assertTrue(service.connect(lock.mac));
        await(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        BluetoothGattCharacteristic read = service.getReadGattCharacteristic();
        service.readCharacteristic(read);
        service.setCharacteristicNotification(read, true);
        byte[] status = await(BluetoothLeService.ACTION_DATA_AVAILABLE).getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
        assertEquals("81", String.format("%02X", ReadUtil.readByteOff(status, 1, 1)[0]));
        int count = Integer.parseInt(ReadUtil.bytesToHexString(ReadUtil.readByteOff(status, 16, 2)), 16);

        // The unlock command as MainActivity.sendUnlockCommand builds it.
        byte[] command = new byte[11];
        command[0] = (byte) 0xC9;
        byte[] password = myCallEncrypt((short) 0x4012, count, ReadUtil.getMacShorts16(ReadUtil.getBackMAC(lock.mac)));
        System.arraycopy(password, 0, command, 1, 4);
        command[5] = 2;
        byte[] phone = ReadUtil.change(Long.toHexString(Long.parseLong("13800138000")));
        System.arraycopy(phone, 0, command, 6, phone.length);
        BluetoothGattCharacteristic write = service.getWriteGattCharacteristic();
        write.setValue(command);
        service.writeCharacteristic(write);
        byte[] open = await(BluetoothLeService.ACTION_DATA_AVAILABLE).getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
        assertArrayEquals(new byte[] {(byte) 0x82, 1}, new byte[] {open[1], open[3]});
        assertEquals(13800138000L, lock.phone());

        lock.close();
        byte[] closed = await(BluetoothLeService.ACTION_DATA_AVAILABLE).getByteArrayExtra(BluetoothLeService.EXTRA_DATA);
        assertArrayEquals(new byte[] {(byte) 0x83, 2}, new byte[] {closed[1], closed[3]});

        service.disconnect();
        await(BluetoothLeService.ACTION_GATT_DISCONNECTED);
    }

    /** The next broadcast with this action (earlier other ones are dropped), once it has arrived. */
    private Intent await(String action) throws Exception {
        waitFor(() -> broadcasts.stream().anyMatch(intent -> action.equals(intent.getAction())));
        while (!action.equals(broadcasts.get(0).getAction())) {
            broadcasts.remove(0);
        }
        return broadcasts.remove(0);
    }

    /**
     * The encryption library called through MainActivity's own native declaration. A JNI library binds to one
     * class loader per JVM (the app's, in Robolectric), so the call runs in a JVM of its own.
     */
    private static byte[] myCallEncrypt(short key, int count, short[] mac) throws Exception {
        File source = File.createTempFile("MainActivity", ".java");
        source.deleteOnExit();
        Files.write(source.toPath(), ("package ui.content; public class MainActivity {"
                + " public native static byte[] MyCallEncrypt(short str, int i, short[] passwordStr);"
                + " static { System.loadLibrary(\"MyCallEncrypt\"); }"
                + " public static void main(String[] a) { short[] m = new short[a.length - 2];"
                + " for (int i = 0; i < m.length; i++) m[i] = Short.parseShort(a[i + 2]);"
                + " for (byte b : MyCallEncrypt(Short.parseShort(a[0]), Integer.parseInt(a[1]), m)) System.out.println(b); } }")
                .getBytes("UTF-8"));
        List<String> command = new ArrayList<>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        command.add("-Djava.library.path=" + System.getProperty("java.library.path"));
        command.add(source.getPath());
        command.add(String.valueOf(key));
        command.add(String.valueOf(count));
        for (short part : mac) {
            command.add(String.valueOf(part));
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        byte[] password = new byte[4];
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
            for (int i = 0; i < 4; i++) {
                password[i] = Byte.parseByte(out.readLine());
            }
        }
        assertEquals(0, process.waitFor());
        return password;
    }
}
