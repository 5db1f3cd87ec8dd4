/*
 * Base class for every screen. It registers each activity with ActivityManager on create and
 * removes it on destroy. It listens for connectivity changes only between onResume and onPause,
 * and reports them through the abstract haveNet and noNet hooks. It also offers a dialog that
 * opens the system wireless settings, and it sets isDestroy so that asynchronous callbacks can see
 * that the screen is gone.
 */
package baseframe.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.kaopudian.spbike.R;

import baseframe.manager.ActivityManager;

/**
 * 所有界面的基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    //界面已销毁，网络回调不再操作界面
    protected volatile boolean isDestroy;

    //网络状态变化
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when no network is active, and that case is
            // handled like a network that is present but not connected.
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                haveNet();
            } else {
                noNet();
            }
        }
    };

    public abstract void noNet();

    public abstract void haveNet();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.get_instance().open(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The register here and the unregister in onPause must stay paired, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(netReceiver);
    }

    @Override
    protected void onDestroy() {
        // The volatile flag is set before anything is torn down, so callbacks on other threads see
        // that the screen is destroyed as early as possible.
        isDestroy = true;
        ActivityManager.get_instance().close(this);
        super.onDestroy();
    }

    /**
     * 打开网络设置
     */
    public void setNetworkMethod(final Context context) {
        // context must be able to show a dialog, such as an activity. The positive button opens
        // the wireless settings screen, and the negative button only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.network_settings_title_txt)
                .setMessage(R.string.network_settings_message_txt)
                .setPositiveButton(R.string.network_settings_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel_txt, null)
                .show();
    }
}
