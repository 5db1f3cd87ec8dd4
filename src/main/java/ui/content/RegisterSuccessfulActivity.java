/*
 * Shows a registration-success page with a back image and an immediate-use button. The layout is
 * inflated before the views are looked up and their click listener is set. Both controls simply
 * finish the activity and hand control back to whatever opened it.
 */
package ui.content;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import baseframe.core.BaseActivity;

import com.kaopudian.spbike.R;

/**
 * 注册成功界面
 */
public class RegisterSuccessfulActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backKeyImageView;                         //返回按钮
    private Button immediateUseButton;                          //立即使用按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registersuccessful_layout);

        initView();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * 初始化点击事件
     */
    private void initClick() {
        immediateUseButton.setOnClickListener(this);
        backKeyImageView.setOnClickListener(this);
    }

    /**
     * 初始化View
     */
    private void initView() {
        backKeyImageView = (ImageView)findViewById(R.id.registerSuccessful_backKey_imageView);
        immediateUseButton = (Button)findViewById(R.id.registerSuccessful_immediateUse_button);
    }

    @Override
    public void onClick(View v) {
        // Both ids end the same way, and neither sets a result, so the screen that launched this
        // one sees the default result.
        switch (v.getId()) {
            case R.id.registerSuccessful_backKey_imageView:     //返回按钮
                finish();
                break;
            case R.id.registerSuccessful_immediateUse_button:   //立即使用按钮
                finish();
                break;
        }
    }
}
