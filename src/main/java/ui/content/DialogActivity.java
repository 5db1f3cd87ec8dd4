/*
 * Shows a yes/no prompt asking the user to turn Bluetooth back on while riding: "yes" calls
 * BluetoothUtil.turnOnBluetooth and closes the screen, "no" just closes it.
 */
package ui.content;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.tools.BluetoothUtil;

import com.kaopudian.spbike.R;

/**
 *  蓝牙关闭的Dialog
 */
public class DialogActivity   extends BaseActivity{

    private Button open_bluetootn_btn  , cancle_btn    ;
    private TextView  bluetooth_off_message ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the cancle_claim_layout dialog layout; initView replaces its message and button
        // labels.
        setContentView(R.layout.cancle_claim_layout);
        initView() ;
        initClick() ;
    }

    private void initClick(){
        open_bluetootn_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish follows at once, without waiting for or checking whether Bluetooth came
                // on.
                BluetoothUtil.turnOnBluetooth() ;
                finish() ;
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish() ;
            }
        });
    }

    private void initView() {
        bluetooth_off_message = (TextView) findViewById(R.id.cancle_claim_dialog_message);
        open_bluetootn_btn = (Button) findViewById(R.id.cancle_claim_dialog_confirm_btn);
        cancle_btn = (Button) findViewById(R.id.cancle_claim_dialog_cancel_btn);
        // Text set here overrides whatever the shared layout holds, giving the Bluetooth message
        // and the 是/否 labels.
        bluetooth_off_message.setText("您当前正在骑行，关闭蓝牙会影响结算结果，是否重新开启蓝牙？");
        open_bluetootn_btn.setText("是");
        cancle_btn.setText("否");
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }
}
