/*
 * Shows the user's trip history as a list that is fetched once, when the screen is created.
 * onCreate binds the views, asks the server for the first page of trips and then wires the
 * listeners. The response either fills the list through MyTripAdapter or shows the empty-state
 * layout, and the result is kept in isData. Tapping a row passes that trip's fields to
 * ItineraryDetailsActivity. The back icon and the key handler either restore the trip header from
 * the help title or leave the screen.
 */
package ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import baseframe.core.BaseActivity;
import baseframe.core.custom.ProgressHUD;
import baseframe.manager.ActivityManager;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.adapter.MyTripAdapter;
import ui.modes.BaseDataObject;
import ui.modes.Mytrip;

public class MyTripActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView myTrip_topActionBarTitle_textView;
    private TextView myTrip_tripQuestion_textView;
    private ImageView backKeyImageView;                 // 返回按键
    private TextView myTrip_detail_textView;
    private ListView myTrip_tripInformation_listView;
    private boolean isHelpState = true;
    private MyTripAdapter myTripAdapter;
    /**
     * Holds the list from the server. onItemClick indexes it by row position, which works because
     * the adapter is built from this same list instance.
     */
    private ArrayList<Mytrip> mytripArrayList;
    private LinearLayout mytrip_no_data;
    /**
     * Becomes true only after a non-empty list arrives. Before the response, or after an empty or
     * failed fetch, tapping the detail link in onClick does nothing.
     */
    private boolean isData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mytrip_layout);
        // initView must run first, because initClick and the request callback both use the view
        // fields it assigns.
        initView();
        initData();
        initClick();
    }

    /**
     * Left empty, so this screen ignores both connectivity callbacks from BaseActivity.
     */
    @Override
    public void noNet() {
    }

    @Override
    public void haveNet() {
    }

    private void initData() {
        // This progress dialog is dismissed in onNext or onError, and only while the activity is still alive.
        final ProgressHUD progressHUD = ProgressHUD.show(this, this.getResources().getString(R.string.please_wait_txt), true, true, null);
        // The id and token come from UserManager's getLocationUserId and getLocationToken, which
        // need this context.
        int userid = UserManager.getInstance().getLocationUserId(this);
        String token = UserManager.getInstance().getLocationToken(this);
        // Only page 1 with 20 rows is requested, and this screen never fetches a later page.
        int rows = 20;
        int page = 1;
        UserServiceImpl.getInstance().getmytrip(userid, token, rows, page, new Observer<BaseDataObject<ArrayList<Mytrip>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseDataObject<ArrayList<Mytrip>> arrayListBaseDataObject) {
                // isDestroy comes from BaseActivity and keeps the callback from touching views
                // after the screen is gone.
                if (!isDestroy) {
                    mytripArrayList = arrayListBaseDataObject.getInfo();
                    // A non-empty list gets a new adapter. An empty list shows mytrip_no_data,
                    // hides the detail link and leaves the ListView without an adapter.
                    if (mytripArrayList.size() > 0) {
                        isData = true;
                        myTripAdapter = new MyTripAdapter(mytripArrayList, MyTripActivity.this);
                        myTripAdapter.notifyDataSetChanged();
                        myTrip_tripInformation_listView.setAdapter(myTripAdapter);
                    } else {
                        isData = false;
                        mytrip_no_data.setVisibility(View.VISIBLE);
                        myTrip_detail_textView.setVisibility(View.GONE);
                    }
                    progressHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list stays empty and isData stays false, so the detail link stays
                // inert.
                if (!isDestroy) {
                    progressHUD.dismiss();
                    Util.toastErr(MyTripActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void initClick() {
        backKeyImageView.setOnClickListener(this);
        myTrip_detail_textView.setOnClickListener(this);
        myTrip_tripInformation_listView.setOnItemClickListener(this);
    }

    private void initView() {
        myTrip_topActionBarTitle_textView = (TextView) findViewById(R.id.myTrip_topActionBarTitle_textView);
        myTrip_tripQuestion_textView = (TextView) findViewById(R.id.myTrip_tripQuestion_textView);
        backKeyImageView = (ImageView) findViewById(R.id.myTrip_backKey_imageView);
        myTrip_detail_textView = (TextView) findViewById(R.id.myTrip_detail_textView);
        myTrip_tripInformation_listView = (ListView) findViewById(R.id.myTrip_tripInformation_listView);
        mytrip_no_data = (LinearLayout) findViewById(R.id.mytrip_no_data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myTrip_backKey_imageView:
                // The title text acts as a mode flag. While it reads the scan-help string, back
                // hides the question text, shows the detail link again and restores the trip title
                // instead of closing the screen.
                if (myTrip_topActionBarTitle_textView.getText().equals(getResources().getString(R.string.scan_help_text))) {
                    isHelpState = true;
                    myTrip_tripQuestion_textView.setVisibility(View.GONE);
                    myTrip_detail_textView.setVisibility(View.VISIBLE);
                    myTrip_topActionBarTitle_textView.setText(getResources().getString(R.string.my_trip_txt));
                } else {
                    finish();
                }
                break;
            case R.id.myTrip_detail_textView:
                if (isData) {
                    // The web screen is opened through the action string in ActivityManager, and
                    // pageUrl is given as a relative path.
                    Intent helpInformationIntent = new Intent(ActivityManager.BASE_WEBVIEW_ACTIVITY);
                    helpInformationIntent.putExtra("pageUrl", "/helpStroke.html");
                    startActivity(helpInformationIntent);
                }
                break;
        }
    }

    /**
     * The position maps straight into mytripArrayList. The receiving activity has to read these
     * exact keys, including "useid", which carries the trip's getId value.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 旅行     详情点击事件、
        Intent tripInformationIntent = new Intent(MyTripActivity.this, ItineraryDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("useid", mytripArrayList.get(position).getId());
        bundle.putString("bikenumber", mytripArrayList.get(position).getBikenumber());
        bundle.putString("fee", mytripArrayList.get(position).getFee());
        bundle.putString("starttime", mytripArrayList.get(position).getStarttime());
        bundle.putString("distance", mytripArrayList.get(position).getDistance());
        bundle.putString("endtime", mytripArrayList.get(position).getEndtime());
        tripInformationIntent.putExtras(bundle);
        startActivity(tripInformationIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In help mode every key, not only back, restores the trip header and returns false.
        // Otherwise BaseActivity's default handling decides, which ends the screen on back.
        boolean flag = false;
        if (myTrip_topActionBarTitle_textView.getText().equals(getResources().getString(R.string.scan_help_text))) {
            isHelpState = true;
            myTrip_tripQuestion_textView.setVisibility(View.GONE);
            myTrip_detail_textView.setVisibility(View.VISIBLE);
            myTrip_topActionBarTitle_textView.setText(getResources().getString(R.string.my_trip_txt));
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
