/*
 * Shows the user's credit score. onCreate binds the views and the back button, then asks
 * UserServiceImpl for the credit record of the locally stored user id and writes the score into
 * one text view. Replies that arrive after isDestroy is set are dropped, and failures go to
 * Util.toastErr.
 */
package ui.content;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseDataObject;
import ui.modes.CreditRecordService;

/**
 * 信用积分
 */
public class CreditScoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backKeyImageView;                 // 返回按键
    private TextView creditScore_credit_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creditscore_layout);
        backKeyImageView = (ImageView) findViewById(R.id.creditScore_backKey_imageView);
        creditScore_credit_textView = (TextView) findViewById(R.id.creditScore_credit_textView);
        backKeyImageView.setOnClickListener(this);
        // The views must be bound before the request starts, because its callbacks write to them.
        initData();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.creditScore_backKey_imageView) {
            finish();
        }
    }

    // 请求信用积分
    private void initData() {
        // Only the user id is sent with this request, not a token.
        int userid = UserManager.getInstance().getLocationUserId(this);
        UserServiceImpl.getInstance().getCreditRecordService(userid, new Observer<BaseDataObject<CreditRecordService>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<CreditRecordService> creditRecordServiceBaseDataObject) {
                if (!isDestroy) {
                    // The numeric score is turned into text with String.valueOf.
                    creditScore_credit_textView.setText(String.valueOf(creditRecordServiceBaseDataObject.getInfo().getCredit()));
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    // Connection failures show the generic network message. Other errors show
                    // their own text.
                    Util.toastErr(CreditScoreActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
