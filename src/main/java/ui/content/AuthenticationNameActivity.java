/*
 * Collects a real name and an ID number, checks them locally and sends them for real-name
 * verification. On a success code it plays a GIF once and, when its total frame time has passed,
 * opens RegisterSuccessfulActivity and finishes. A Timer carries the delay, and onDestroy cancels
 * it so leaving the screen stops the pending jump. Network results are ignored once the activity
 * is destroyed.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

import ui.modes.RealName;

public class AuthenticationNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText importRealName_editText;
    private EditText importIdNumber_editText;
    private Button authenticationNameButton;
    private ImageView backKeyImageView;
    private ImageView authenticationNameImageView;
    /**
     * Total play time of the GIF in milliseconds, summed in onResourceReady and reset to 0 once
     * the timer fires.
     */
    private int duration = 0;
    /**
     * Set only after the GIF loads; onDestroy checks it for null because the user may leave before
     * any verification.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticationname_layout);
        initView();
        initClick();
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    private void initClick() {
        authenticationNameButton.setOnClickListener(this);
        backKeyImageView.setOnClickListener(this);
    }

    private void initView() {
        importRealName_editText = (EditText) findViewById(R.id.authenticationName_importRealName_editText);
        importIdNumber_editText = (EditText) findViewById(R.id.authenticationName_importIdNumber_editText);
        backKeyImageView = (ImageView) findViewById(R.id.authenticationName_backKey_imageView);
        authenticationNameImageView = (ImageView) findViewById(R.id.authenticationName_authenticationGif_imageView);
        authenticationNameButton = (Button) findViewById(R.id.authenticationName_authentication_button);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.authenticationName_backKey_imageView:
                finish();
                break;
            case R.id.authenticationName_authentication_button:
                authenticationName();
                break;
        }
    }

    private void authenticationName() {
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getUserLoginInfo().getToken();
        String username = importRealName_editText.getText().toString();
        String id_number = importIdNumber_editText.getText().toString();
        // Names must be non-empty and at most 5 characters; both failures show the same name
        // message.
        if(!username.equals("")) {
            if(username.length()<= 5) {
                if(!id_number.equals("")) {
                    // The ID number must be exactly 18 characters; an empty one and a wrong length
                    // show the same ID message, and nothing is sent.
                    if(id_number.length() == 18) {
                        UserServiceImpl.getInstance().getRealName(userid, username, id_number, token, new Observer<RealName>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(RealName realName) {
                                if(isDestroy) return;
                                // Only a return code of 1 moves on; any other code leaves the
                                // screen as it is with no message.
                                if(realName.getRetCode() == 1) {
                                    goActivity();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(isDestroy) return;

                                Util.toastErr(AuthenticationNameActivity.this, e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else {
                        Util.toToastAnimation(this, getResources().getString(R.string.id_number_not_conformity_txt));
                    }
                } else {
                    Util.toToastAnimation(this, getResources().getString(R.string.id_number_not_conformity_txt));
                }
            } else {
                Util.toToastAnimation(this, getResources().getString(R.string.name_not_conformity_txt));
            }
        } else {
           Util.toToastAnimation(this, getResources().getString(R.string.name_not_conformity_txt));
        }
    }

    private void goActivity() {
        // Loads the GIF resource into the image view with a loop count of 1, so it plays once, and
        // the listener times the jump to match one play.
        Glide.with(this)
                .load(R.drawable.register)
                .listener(new RequestListener<Integer, GlideDrawable>() {

                    @Override
                    public boolean onException(Exception e, Integer model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide handle a load failure as usual; no timer is
                        // then started, so the screen stays open.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Integer model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The cast assumes the loaded resource is a GIF; its decoder gives the
                        // delay of each frame.
                        GifDrawable drawable = (GifDrawable) resource;
                        GifDecoder decoder = drawable.getDecoder();
                        // Adds up every frame delay, e.g. 20 frames at 50 ms give a 1000 ms delay
                        // before the jump.
                        for (int i = 0; i < drawable.getFrameCount(); i++) {
                            duration = duration + decoder.getDelay(i);
                        }

                        timer = new Timer();
                        TimerTask timerTask = new TimerTask() {
                            Intent intent = new Intent(AuthenticationNameActivity.this, RegisterSuccessfulActivity.class);
                            @Override
                            public void run() {
                                startActivity(intent);
                                duration = 0;
                                finish();
                            }
                        };
                        // The task runs on the Timer's own thread once the summed delay has
                        // passed, then starts the success screen and finishes this one.
                        timer.schedule(timerTask, duration);
                        // Returning false lets Glide still put the drawable into the target so the
                        // animation shows.
                        return false;
                    }
                }).into(new GlideDrawableImageViewTarget(authenticationNameImageView, 1));
    }

    @Override
    protected void onDestroy() {
        //离开界面时不再跳转，结束计时线程
        if (timer != null) timer.cancel();
        super.onDestroy();
    }
}
