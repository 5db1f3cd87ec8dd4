/*
 * Listens for Bluetooth lock broadcasts while the service runs, decodes lock data packets into
 * fields on the service and logs what it finds. The receiver is registered when the service is
 * bound or started and is unregistered on destroy. The cached packet fields (error code, status,
 * unlock length, battery) are what requestLock sends to the lock API, so a request reflects the
 * latest packet, or zeros if none arrived.
 */
package ui.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;

import baseframe.config.Configs;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Log;
import baseframe.tools.ReadUtil;
import baseframe.tools.Util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseData;

/**
 * 蓝牙连接服务
 */

public class BluetoothConnectService extends Service {
    private CountDownTimer unlockDownTimer;
    private long successGIFDuration;
    //上次使用车锁的手机号
    private String lastuserPhoneNumber;
    private int errorcode;
    private int status;

    // 车锁返回相关信息：开锁时长、当前用户手机号、错误码、状态、锁电池电量、连接次数
    private int unLockLength;
    private int lockelectricity;
    private String connectionCount;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface to call; registering the receiver is
        // the only effect of binding.
        registerReceiver(mGattUpdateReceiver, Configs.makeGattUpdateIntentFilter());
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        registerReceiver(mGattUpdateReceiver, Configs.makeGattUpdateIntentFilter());
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            //连接成功
            if ("com.kaopu.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
            } else if ("com.kaopu.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent.getByteArrayExtra("com.kaopu.bluetooth.EXTRA_DATA");
                if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);
                    for (byte byteChar : data)
                        stringBuilder.append(String.format("%02X ", byteChar));
                    Log.d("服务里接收到data", "data----" + stringBuilder.toString());
                }
                // The byte at offset 1 is formatted as two uppercase hex digits, so a signed byte
                // of -127 becomes "81" rather than a negative number, which lets the switch match
                // plain hex codes.
                final String headStr = String.format("%02X", ReadUtil.readByteOff(data, 1, 1)[0]).trim();   //数据头
                switch (headStr) {
                    case "81":  //主动推送车锁数据
                        byte[] state = ReadUtil.readByteOff(data, 4, 1);  //车锁状态
                        // Casting a byte to int sign-extends, so raw values 0x80 to 0xFF arrive as
                        // -128 to -1; the comparisons with 2 and 3 below only match small positive
                        // values.
                        int stateInt = (int) state[0];
                        byte[] errorcodeStr = ReadUtil.readByteOff(data, 5, 1);
                        errorcode = (int) errorcodeStr[0];
                        byte[] statusStr = ReadUtil.readByteOff(data, 6, 1);
                        status = (int) statusStr[0];
                        byte[] lastuserPhone = ReadUtil.readByteOff(data, 7, 5);  //上次使用的手机号
                        byte[] unlockLength = ReadUtil.readByteOff(data, 12, 4);    //两进制转十进制
                        unLockLength = ReadUtil.bytesToInt4(unlockLength, 0);
                        byte[] lockelectricity_ = ReadUtil.readByteOff(data, 3, 1);
                        lockelectricity = (int) lockelectricity_[0];
                        byte connectionCountBytes[] = ReadUtil.readByteOff(data, 16, 2);
                        // The two bytes at offset 16 are read as one big-endian hex number; for
                        // example 01 2C gives "012C" and then 300.
                        connectionCount = String.valueOf(Integer.parseInt(ReadUtil.bytesToHexString(connectionCountBytes), 16));
                        String lastuserPhone_ = ReadUtil.bytesToHexString(lastuserPhone);
                        // Five bytes give ten hex digits, up to about 1.1 trillion, enough for an
                        // eleven-digit phone number; for example 00 00 00 01 00 parses to 256, and
                        // leading zero digits of the number are not kept.
                        lastuserPhoneNumber = String.valueOf(Long.parseLong(lastuserPhone_, 16));
                        Log.d("lastuserPhoneNumber", lastuserPhoneNumber);
                        //如果当前用户使用状态为2
                        if (UserManager.getInstance().getUserLoginInfo().getUsetype() == 2 && lastuserPhoneNumber.equals(UserManager.getInstance().getUserLoginInfo().getPhonenumber())) {
                            if (stateInt == 2) {
                                Log.d("bluetooth", "=======如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，并且车锁状态是锁状态，请求锁车接口");
                            } else if (stateInt == 3) {
                                Log.d("bluetooth", "=======如果当前用户使用状态为2，并且接收到的上次使用的手机号为当前用户的手机号，如果车锁是故障状态，直接给用户结算");
                            }
                        }
                        break;
                    case "82":  //蓝牙查询车锁状态
                        // Here the battery byte sits at offset 2, not offset 3 as in the 0x81
                        // push, and it overwrites the cached value that requestLock sends.
                        byte[] electricity = ReadUtil.readByteOff(data, 2, 1);
                        lockelectricity = (int) electricity[0];
                        byte[] openResult = ReadUtil.readByteOff(data, 3, 1);
                        if ((int) openResult[0] == 1) {
                        }
                        break;
                    case "83":  //关锁回应
                        Log.d("service", "服务接收到关锁回应命令");
                        byte[] locktypeStr = ReadUtil.readByteOff(data, 3, 1);
                        // A lock type of 2 is the case treated as a successful close; its body
                        // only checks whether the app is in the background.
                        int locktype = (int) locktypeStr[0];
                        if (locktype == 2) {
                            //关锁成功
                            if (Util.isBackground(getApplicationContext())) {
                            }
                        }
                        break;
                }
            }
            //掉线
            else if ("com.kaopu.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Disconnects are only logged; the cached packet fields keep their last values.
                Log.d("bluetooth", "================蓝牙断开了");
            }
        }
    };

    /**
     * 请求开始关锁接口，
     */
    private void requestLock(String bikeNumber) {
        // User id and token are read on each call, so a request uses whatever login is stored at
        // that moment.
        int userid = UserManager.getInstance().getLocationUserId(getApplicationContext());
        String token = UserManager.getInstance().getLocationToken(getApplicationContext());
        Log.d("lockelectricity", "===关锁==========" + lockelectricity);
        // Sends the bike number with the fields cached by the receiver plus fixed arguments 100
        // and 0.0, 0.0; only errors reach the user, as a toast, and a successful result is
        // ignored.
        UserServiceImpl.getInstance().vehicleLock(bikeNumber, unLockLength, 100, lockelectricity,
                userid,
                0.0, 0.0,
                token,
                errorcode,
                status,
                new Observer<BaseData>() {
                    @Override
                    public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull BaseData vehicleLockResult) {

                    }

                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        Util.toastErr(getApplicationContext(), e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }
        );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver so it is not left registered once the service is gone.
        unregisterReceiver(mGattUpdateReceiver);
    }
}
