/*
 * Edits the company or school name in the user's profile. initView fills the field from
 * UserManager's cached personal info. A submit tap sends the text, with the stored userid and
 * token, through updatePersonInfo, where it is the only non-empty text argument. On success the
 * activity returns RESULT_OK and closes; while it is alive, errors are shown as a toast.
 */
package ui.content;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import ui.modes.BaseData;

public class CompanyOrSchoolActivity extends BaseActivity implements View.OnClickListener {

    private EditText companyOrSchool_companyName_edt;
    private ImageView backKeyImageView;
    private Button companyOrSchool_submit_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyorschool_layout);
        initView();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initClick(){
        backKeyImageView.setOnClickListener(this);
        companyOrSchool_submit_button.setOnClickListener(this);
    }

    private void initView() {
        companyOrSchool_companyName_edt = (EditText) findViewById(R.id.companyOrSchool_companyName_edt);
        // Pre-filled from the cached profile, so submitting without edits still sends a request.
        companyOrSchool_companyName_edt.setText(UserManager.getInstance().getPersonalInfo().getCompany());
        backKeyImageView = (ImageView) findViewById(R.id.companyOrSchool_backKey_imageView);
        companyOrSchool_submit_button = (Button) findViewById(R.id.companyOrSchool_submit_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.companyOrSchool_backKey_imageView:
                finish();
                break;
            case R.id.companyOrSchool_submit_button:
                upDataCompanyOrSchool();
                break;
            default:
                break;
        }
    }

    private void upDataCompanyOrSchool() {
        String companyOrSchoolName = companyOrSchool_companyName_edt.getText().toString();
        // Only an exactly empty string is skipped, and silently; text made only of spaces is still
        // sent.
        if (!companyOrSchoolName.equals("")) {
            int userid = UserManager.getInstance().getPersonalInfo().getUserid();
            String token = UserManager.getInstance().getPersonalInfo().getToken();
            // The name goes in the second argument, and every other text argument is an empty
            // string, unlike the phone-change call, which fills the number and code slots.
            UserServiceImpl.getInstance().updatePersonInfo(userid, companyOrSchoolName, "", "", "", "", token, new Observer<BaseData>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseData baseData) {
                    // The result and finish run only if the activity is still alive when the
                    // response arrives.
                    if (!isDestroy) {
                        // The caller gets RESULT_OK with no data Intent.
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (!isDestroy) {
                        Util.toastErr(CompanyOrSchoolActivity.this, e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }
}
