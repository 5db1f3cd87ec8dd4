/*
 * Screen that shows the signed-in user's invitation code and shares a web page about the app to
 * five social platforms through the Umeng share SDK. onCreate creates the progress dialog, fills
 * the platform list, builds the shared page, requests the invitation code, then binds the views
 * and click handlers. Each share button carries an index into share_medias that picks its
 * platform. The share listener shows the dialog while a share runs, and onActivityResult hands
 * platform results back to the SDK.
 */
package ui.content;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.SocializeUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.modes.Invitationcode;

public class InviteFriendsActivity extends BaseActivity {
    private ImageView backKeyImageView;
    private TextView inviteFriends_inviteCode_textView;
    private LinearLayout invite_wechar_share_btn;//分享到微信
    private LinearLayout invite_wxfriend_share_btn;//分享到微信朋友圈
    private LinearLayout invite_qq_share_btn;//分享到qq上
    private LinearLayout invite_qqzone_share_btn;//分享到qq空间
    private LinearLayout invite_weibo_share_btn;//分享到微博上
    private UMWeb web;
    /**
     * Order must match the indices given in initClick, e.g. index 3 is QZONE for the QQ-space
     * button.
     */
    private SHARE_MEDIA[] share_medias = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA};
    /**
     * Created in onCreate before any click can start a share, so the listener always has a dialog
     * to show or close.
     */
    private ProgressDialog dialog;
    private String invitationCodee;
    /**
     * Filled by initPlatforms in the same order as share_medias.
     */
    private ArrayList<SnsPlatform> platforms = new ArrayList<>();
    /**
     * Shows the dialog when a share starts and closes it on result, error or cancel, so every
     * outcome dismisses it.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitefriends_layout);
        dialog = new ProgressDialog(this);
        initPlatforms();
        initMedia();
        initData();
        initView();
        initClick();
    }

    //邀请码接口
    private void initData() {
        // With no signed-in user no request is made, and the code label keeps its layout text.
        if(UserManager.getInstance().getPersonalInfo()!=null){
            int userid=UserManager.getInstance().getPersonalInfo().getUserid();
            String token=UserManager.getInstance().getPersonalInfo().getToken();
            UserServiceImpl.getInstance().getInvitationcode(userid, token, new Observer<Invitationcode>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Invitationcode invitationcode) {
                    // The response can arrive after the screen is destroyed, so views are only
                    // touched while it is alive.
                    if(!isDestroy){
                        // Kept in a field as well as shown, e.g. code "AB12" displays as
                        // "邀请码：AB12".
                        invitationCodee= invitationcode.getInvitationCode();
                        inviteFriends_inviteCode_textView.setText("邀请码："+invitationCodee);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are shown as a toast through Util.toastErr, again only while the
                    // screen is alive.
                    if(!isDestroy){
                        Util.toastErr(InviteFriendsActivity.this,e);
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    /**
     * The no-argument constructor leaves position at 0; only the back key uses it, and that case
     * finishes instead of sharing.
     */
    class MyClickListener implements View.OnClickListener {
        private int position;

        public MyClickListener() {

        }

        public MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The view id only decides between sharing and finishing; for every share button, the
            // position passed in initClick picks the platform.
            switch (view.getId()) {
                case R.id.invite_wechar_share_btn://分享微信
                    share(position);
                    break;
                case R.id.invite_wxfriend_share_btn://分享微信朋友圈
                    share(position);
                    break;
                case R.id.invite_qq_share_btn://分享qq
                    share(position);
                    break;
                case R.id.invite_qqzone_share_btn://分享qq空间
                    share(position);
                    break;
                case R.id.invite_weibo_share_btn://分享到微博
                    share(position);
                    break;
                case R.id.inviteFriends_backKey_imageView:
                    InviteFriendsActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void initPlatforms() {
        // Clearing first keeps the list at five entries if this is ever called again.
        platforms.clear();
        platforms.add(SHARE_MEDIA.WEIXIN.toSnsPlatform());
        platforms.add(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QQ.toSnsPlatform());
        platforms.add(SHARE_MEDIA.QZONE.toSnsPlatform());
        platforms.add(SHARE_MEDIA.SINA.toSnsPlatform());
    }

    private void initClick() {
        backKeyImageView.setOnClickListener(new MyClickListener());
        // Indices 0 to 4 follow share_medias: WeChat, WeChat moments, QQ, QQ space, Weibo.
        invite_wechar_share_btn.setOnClickListener(new MyClickListener(0));
        invite_wxfriend_share_btn.setOnClickListener(new MyClickListener(1));
        invite_qq_share_btn.setOnClickListener(new MyClickListener(2));
        invite_qqzone_share_btn.setOnClickListener(new MyClickListener(3));
        invite_weibo_share_btn.setOnClickListener(new MyClickListener(4));
    }

    private void initView() {
        inviteFriends_inviteCode_textView=findViewById(R.id.inviteFriends_inviteCode_textView);
        backKeyImageView = findViewById(R.id.inviteFriends_backKey_imageView);
        invite_wechar_share_btn = findViewById(R.id.invite_wechar_share_btn);
        invite_wxfriend_share_btn = findViewById(R.id.invite_wxfriend_share_btn);
        invite_qq_share_btn = findViewById(R.id.invite_qq_share_btn);
        invite_qqzone_share_btn = findViewById(R.id.invite_qqzone_share_btn);
        invite_weibo_share_btn = findViewById(R.id.invite_weibo_share_btn);
    }

    private void initMedia() {
        String url;
        // The user name goes into the page's name query parameter; without a signed-in user a
        // fixed placeholder name is used instead.
        if(UserManager.getInstance().getPersonalInfo()==null){
            url="http://bike.share.example/shareToFriends.html?name=***";
        }else{
           url="http://bike.share.example/shareToFriends.html?name="+UserManager.getInstance().getPersonalInfo().getUsername();
        }
        // Built once in onCreate and reused by every share, so the page reflects the user at
        // screen creation.
        web = new UMWeb(url);//链接地址
        web.setTitle("欢迎使用四平公共自行车");//标题
        web.setThumb(new UMImage(this,R.mipmap.logo));  //缩略图
        web.setDescription("共享单车，邀请您的加入");//描述
    }

    private void share(int position) {
        // position indexes share_medias directly, so only 0 to 4 are valid; the same web page and
        // listener are used for every platform.
        new ShareAction(this).withMedia(web).setPlatform(share_medias[position]).setCallback(shareListener).share();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the dialog on return from a platform app, then passes the result to UMShareAPI so
        // the SDK can finish the share and report to shareListener.
        SocializeUtils.safeCloseDialog(dialog);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private String buildTransaction(final String type) {
        // Appends the current millisecond count to type, e.g. "img" gives "img" followed by those
        // digits; a null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
