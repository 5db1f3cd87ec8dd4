/*
 * Puts the app into the foreground with a ride notification each time the service is started;
 * tapping the notification opens MainActivity, and no binding is offered.
 */
package ui.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.kaopudian.spbike.R;

import ui.content.MainActivity;

/**
 * 骑行时发送通知服务
 */

public class SendNotifactionService extends Service {
    /**
     * One fixed id, so repeated starts replace the same notification instead of adding new ones.
     */
    private static final int NOTIFICATION_FLAG = 1;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command rebuilds the notification and calls startForeground again; the
        // return value is whatever the base Service chooses.
        sendNotifaction();
        return super.onStartCommand(intent, flags, startId);
    }

    private void sendNotifaction() {
        Intent intent = new Intent(this,MainActivity.class);
        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, updating
        // it rather than creating another.
        pendingIntent=PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.siping24)
                .setContentTitle("四平公共自行车")
                .setContentText("你正在使用用四平公共自行车，请不要关闭App");
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        startForeground(NOTIFICATION_FLAG,builder.build());
    }

}
