/*
 * Holds a single TCP connection to a fixed server and turns its traffic into app broadcasts.
 * createNetWork() connects on a background thread, applies the socket options, sets
 * connectSuccess, starts a heartbeat loop and sends the 11@ login with the stored user id and
 * token. receiveNetWork() starts a polling loop that broadcasts each new reply and records it in
 * result. sendMsgToServer() writes a message and, for some message types, resends it until result
 * shows a reply. A failed send or heartbeat leads to reconnection, and a 00@0 broadcast is sent
 * after a failed send. setContext() must come first, because every broadcast goes through context.
 */
package baseframe.manager;

import android.content.Context;
import android.content.Intent;

import baseframe.tools.Log;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理socket连接
 */
public class SocketManager {

    public Context context;
    private static final String SERVERIP = "203.0.113.15";
    private static final int PORT = 7834;

    private DataOutputStream heartOut;
    private PrintWriter out;
    /**
     * Latest reply seen by the receive loop. sendMsgToServer() clears it and its resend loops poll
     * it, so several threads read and write it.
     */
    private String result;
    /**
     * The previous read, used to drop a read that is identical to the one just before it.
     */
    private String lastResult;
    /**
     * Retry counter shared by both resend loops in sendMsgToServer().
     */
    private int count;
    //是否连上Socket
    public boolean connectSuccess;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Created when the class loads; the getter returns this same instance.
     */
    private static SocketManager _instaance = new SocketManager();

    public static SocketManager get_instaance() {
        synchronized (SocketManager.class) {
            if (_instaance == null) {
                _instaance = new SocketManager();
            }

        }
        return _instaance;
    }

    //Socket对象
    public Socket socket = new Socket();
    private ArrayList<String> results = new ArrayList<String>();

    /**
     * 初始化一些参数
     */
    private void initSocket() {
        // Runs after every new connection and also builds out, the autoflushing writer that
        // sendMsgToServer() uses. Any exception here is swallowed and leaves out unchanged.
        try {
            //设置超时
            socket.setSoTimeout(5000);
            socket.setTcpNoDelay(true);
            // 设置关闭时的延迟时间
            socket.setSoLinger(true, 30);
            // 设置发送缓冲大小
            socket.setSendBufferSize(1024 * 4);
            // 设置接收缓冲大小
            socket.setReceiveBufferSize(1024 * 4);
            //启动网络连接保活机制，当系统检查到连接是存活的时，就不做任何操作，否则连接就会断开。
            socket.setKeepAlive(true);
            //启用或禁用OOBINLINE功能
            socket.setOOBInline(true);
            socket.sendUrgentData(68);
            out = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        } catch (Exception e) {
        }
    }

    /**
     * 发送消息到服务器
     *
     * @param msg 要发的消息
     */
    public void sendMsgToServer(final String msg) {
       // Cleared before sending, so the resend loops below only react to a reply that arrives
       // after this message.
       result = "";
        try {
            out.print(msg);
            out.flush();
            // PrintWriter does not throw on write errors, so checkError() is the only way a failed
            // write reaches the catch below and triggers reconnection.
            if (out.checkError()) throw new IOException("send failed");
            // 登录消息带有token，不写入日志
            Log.d("socket", "sendMsgToServer: 发送的---" + (msg != null && msg.startsWith("11@") ? "11@***" : msg));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (connectSuccess) {
                            //9@或6@不成功重发
                            if (msg.contains("9@") || msg.contains("6@")) {
                                count = 0;
                                Thread.sleep(3000);
                                while (!result.contains("@")) {
                                    count++;
                                    Thread.sleep(10 * 1000);
                                    out.print(msg);
                                    out.flush();
                                    if (count > 2) {
                                        result = "00@0";
                                        count = 0;
                                        Intent intent = new Intent("com.kaopudian.socket.ACTION_SOCKET_MESSAGE");
                                        intent.putExtra("socketMsg", "00@0");
                                        context.sendBroadcast(intent);
                                    }
                                }
                            }
                            // While the reply is exactly 6@0, the message is resent every 10 s,
                            // and once count passes 2 result is cleared and 00@0 is broadcast.
                            // count is not reset on entry, so this limit starts from whatever
                            // value the first loop left.
                            while (result.equals("6@0")) {
                                count++;
                                Thread.sleep(10 * 1000);
                                out.print(msg);
                                out.flush();
                                if (count > 2) {
                                    count = 0;
                                    result = "";
                                    Intent intent = new Intent("com.kaopudian.socket.ACTION_SOCKET_MESSAGE");
                                    intent.putExtra("socketMsg", "00@0");
                                    context.sendBroadcast(intent);
                                }
                            }

                        } else {
                            // When not connected, no resend is tried. After 10 s the timer
                            // broadcasts 00@0 once and then cancels itself.
                            final Timer timer = new Timer();
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent("com.kaopudian.socket.ACTION_SOCKET_MESSAGE");
                                    intent.putExtra("socketMsg", "00@0");
                                    context.sendBroadcast(intent);
                                    timer.cancel();
                                }
                            }, 10000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
            // 发送消息失败则 重新连接
            createNetWork();
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent("com.kaopudian.socket.ACTION_SOCKET_MESSAGE");
                    intent.putExtra("socketMsg", "00@0");
                    context.sendBroadcast(intent);
                    timer.cancel();
                }
            }, 10000);
            Log.d("TAG", "客户端-----断开连接");
        }

    }

    /**
     * 开启连接网络线程
     */
    public void createNetWork() {
        // Skips when already connected. The thread checks again because another connect may finish
        // in between.
        if (!connectSuccess)
            new Thread(createnetwork).start();
    }

    // 连接网络的线程
    private Runnable createnetwork = new Runnable() {
        public void run() {
            if (!connectSuccess)
                try {
                    socket = new Socket(SERVERIP, PORT);
                    initSocket();
                    Log.d("socket","获取输出流成功-----");
                    connectSuccess = true;
                    // Each successful connect here starts another heartbeat thread, while the
                    // reconnect path in sendHeard() keeps using the thread that is already
                    // running.
                    sendHeardWork();
                    sendMsgToServer("11@"+ UserManager.getInstance().getUserLoginInfo().getUserid() + "," + UserManager.getInstance().getUserLoginInfo().getToken());
                } catch (UnknownHostException e) {
                    Log.d("socket", "连接错误UnknownHostException重新获取");
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();

                }
        }
    };

    public void receiveNetWork() {
        new Thread(receiveDrawnetwork).start();
    }

    // 接收消息的线程
    private Runnable receiveDrawnetwork = new Runnable() {
        public void run() {
            while (true) {
                try {
                    // Polls about every 17 ms. The loop never exits, and an interrupt only prints
                    // the trace before the loop continues.
                    Thread.sleep(17);
                    receiveConnect();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void sendHeardWork() {
        new Thread(sendHeartbeat).start();
    }

    /**
     * The Thread object serves only as a Runnable: new Thread(sendHeartbeat) calls its run(),
     * which hands off to the inner runnable.
     */
    private Runnable sendHeartbeat = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(10 * 1000);
                    sendHeard();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    });

    // 接收数据
    private void receiveConnect()  {
        try {
            if (true == socket.isConnected()&& !socket.isClosed()) {
                InputStream isRead = socket.getInputStream();
                // Reads only the bytes already available. A poll with nothing buffered yields an
                // empty string, and a reply split across polls arrives in pieces. The bytes are
                // decoded with the platform default charset.
                byte[] buffer = new byte[isRead.available()];
                isRead.read(buffer);
                String responseInfo = new String(buffer);
                results.add(responseInfo);
                // A non-blank read is broadcast only if it differs from the previous read. Empty
                // reads also update lastResult, so the sequence A, nothing, A broadcasts A twice,
                // while A followed directly by A broadcasts it once.
                if (!responseInfo.trim().equals("") && !results.get(results.size() - 1).equals(lastResult)) {
                    Intent intent = new Intent("com.kaopudian.socket.ACTION_SOCKET_MESSAGE");
                    intent.putExtra("socketMsg", responseInfo);
                    context.sendBroadcast(intent);
                    Log.d("socket",responseInfo);
                    result = responseInfo;
                }
                // The entry added above is removed again, so results holds only this one read, and
                // only between the add and this line.
                results.remove(results.size() - 1);
                lastResult = responseInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送通知服务器连接正常
     */
    private void sendHeard() {
        try {
            heartOut = new DataOutputStream(socket.getOutputStream());
            // The heartbeat is the single byte '0', written through a fresh stream wrapper on the
            // current socket.
            heartOut.write("0".getBytes("UTF-8"));
            heartOut.flush();
            Log.d("socket", "sendHeartbeat: 发送心跳");

        } catch (Exception e) {
            e.printStackTrace();
            // A failed heartbeat closes the socket and reconnects right here on the heartbeat
            // thread, then logs in again with 11@. If that also fails, socket stays null, and the
            // next heartbeat 10 s later fails on it and tries again.
            connectSuccess = false;
            Log.d("socket", "客户端-----断开连接");
            Log.d("socket", "重连中。。。");
            socketClose();
            socket = null;
            try {
                socket = new Socket(SERVERIP,PORT);
                initSocket();
                connectSuccess = true;
                sendMsgToServer("11@"+ UserManager.getInstance().getUserLoginInfo().getUserid() + "," + UserManager.getInstance().getUserLoginInfo().getToken());
                Log.d("socket", "重连成功");
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * 关闭socket
     */
    public void socketClose() {
        try {
            // Close errors are only printed. The field keeps its reference, so callers that want a
            // new socket must replace it themselves.
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
