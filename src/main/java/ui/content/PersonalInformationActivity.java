/*
 * Shows the user's profile and lets them change their phone number or company. onCreate binds the
 * views, attaches click handlers, and requests the profile with the stored user id and token. The
 * reply is cached in UserManager and written into the avatar, nickname, phone and company views.
 * Returning from the company screen with RESULT_OK repeats the request so the new company appears.
 * The phone screen is opened without a result, so no reload follows it.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.RoundImageView;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.bumptech.glide.Glide;
import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseDataObject;
import ui.modes.PersonalInfo;

/**
 * 个人信息
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that marks results coming back from the company screen.
     */
    private static final int COMPANY_OR_SCHOOL_CODE = 1;

    private ImageView backKeyImageView;                 // 返回按键
    private RoundImageView personalInformation_headImage_imageView;
    private TextView personalInformation_nickname_textView;
    private TextView personalInformation_phoneNumber_textView;
    private TextView personalInformation_company_textView;
    private RelativeLayout personalInformation_phoneNumber_layout;
    private RelativeLayout personalInformation_company_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personalinformation_layout);
        // Order matters: the views must exist before click handlers are attached and before the
        // request's callback fills them.
        initView();
        initClick();
        requestPersonalInfo();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initView() {
        backKeyImageView = (ImageView) findViewById(R.id.personalInformation_backKey_imageView);
        personalInformation_headImage_imageView = (RoundImageView) findViewById(R.id.personalInformation_headImage_imageView);
        personalInformation_nickname_textView = (TextView) findViewById(R.id.personalInformation_nickname_textView);
        personalInformation_phoneNumber_textView = (TextView) findViewById(R.id.personalInformation_phoneNumber_textView);
        personalInformation_company_textView = (TextView) findViewById(R.id.personalInformation_company_textView);
        personalInformation_phoneNumber_layout = (RelativeLayout) findViewById(R.id.personalInformation_phoneNumber_layout);
        personalInformation_company_layout = (RelativeLayout) findViewById(R.id.personalInformation_company_layout);
    }

    private void initClick() {
        backKeyImageView.setOnClickListener(this);
        personalInformation_phoneNumber_layout.setOnClickListener(this);
        personalInformation_company_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Both rows open their screens through intent action strings from
        // ActivityManager.
        switch (v.getId()) {
            case R.id.personalInformation_backKey_imageView:
                finish();
                break;
            case R.id.personalInformation_phoneNumber_layout:
                // Opened without a result, so the number shown here is not refreshed when the user
                // returns.
                startActivity(new Intent(ActivityManager.CHANGE_PHONE_NUMBER_ACTIVITY));
                break;
            case R.id.personalInformation_company_layout:
                // The result comes back to onActivityResult under COMPANY_OR_SCHOOL_CODE.
                startActivityForResult(new Intent(ActivityManager.COMPANY_OR_SCHOOL_ACTIVITY), COMPANY_OR_SCHOOL_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or any other request leaves the shown data as it is.
        if (requestCode == COMPANY_OR_SCHOOL_CODE && resultCode == RESULT_OK) {
            requestPersonalInfo();
        }
    }

    // 请求个人信息
    private void requestPersonalInfo() {
        int userid = UserManager.getInstance().getLocationUserId(this);
        String token = UserManager.getInstance().getLocationToken(this);
        UserServiceImpl.getInstance().getPersonalInfo(userid, token, new Observer<BaseDataObject<PersonalInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<PersonalInfo> personalInfoBaseData) {
                // A late reply after the screen is destroyed is ignored before anything is cached.
                if (isDestroy) {
                    return;
                }
                PersonalInfo personalInfo = personalInfoBaseData.getInfo();
                // Stored in UserManager on every successful reply, before the views are filled.
                UserManager.getInstance().setPersonalInfo(personalInfo);
                String headUrl = personalInfo.getHeadportrait();
                // Without an avatar URL, the image view keeps whatever it already shows.
                if (headUrl != null) {
                    // Glide is tied to this activity, so the load follows its lifecycle.
                    Glide.with(PersonalInformationActivity.this).load(headUrl)
                            .into(personalInformation_headImage_imageView);
                }
                personalInformation_nickname_textView.setText(personalInfo.getNickname());
                personalInformation_phoneNumber_textView.setText(personalInfo.getPhonenumber());
                personalInformation_company_textView.setText(personalInfo.getCompany());
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    // Shows the network message for connection errors, and otherwise the error's
                    // own text.
                    Util.toastErr(PersonalInformationActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
