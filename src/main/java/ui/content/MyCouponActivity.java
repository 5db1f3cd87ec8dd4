/*
 * Loads up to 100 coupons in one request and shows them in a pull-to-refresh list ten at a time.
 * initView creates the two lists and adds a footer; initData fetches, and a non-empty answer goes
 * to setList, which fills showList with the first page, attaches a new adapter and turns on both
 * pull directions. Pulling down repeats the request, and pulling up copies the next ten, or the
 * rest, from myCouPons into showList. isCanRefresh records whether coupons are left to reveal.
 */
package ui.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import baseframe.core.BaseActivity;
import baseframe.manager.UserManager;
import baseframe.net.interactor.UserServiceImpl;
import baseframe.tools.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopudian.spbike.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import ui.adapter.MyCouponAdapter;
import ui.modes.BaseDataObject;
import ui.modes.MyCouPon;

/**
 * 我的优惠券界面
 */
public class MyCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView myCoupon_listView;
    private ImageView myCoupon_backKey_imageView;
    /**
     * The full answer; showList holds the prefix on screen, and the adapter is given showList, so
     * additions appear after notifyDataSetChanged.
     */
    private ArrayList<MyCouPon> myCouPons;
    private MyCouponAdapter adapter;
    private RelativeLayout myCoupon_emptyView_relativeLayout;
    private boolean isCanRefresh;
    private ArrayList<MyCouPon> showList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        initView();
        initData();
    }

    private void initData() {
        int userid = UserManager.getInstance().getPersonalInfo().getUserid();
        String token = UserManager.getInstance().getPersonalInfo().getToken();
        // Only the coupons this one request returns are ever shown.
        String starttime = "0";
        int pagesize = 100;
        UserServiceImpl.getInstance().getCouponList(userid, token, starttime, pagesize, new Observer<BaseDataObject<ArrayList<MyCouPon>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<MyCouPon>> arrayListBaseDataObject) {
                if (isDestroy)
                    return;
                myCouPons = arrayListBaseDataObject.getInfo();
                // The answer replaces what is shown, so a failed or a second refresh leaves no gap or double.
                showList.clear();
                // An empty result shows only the empty view, and the list keeps no adapter (or its emptied one).
                if (myCouPons.size() == 0) {
                    myCoupon_emptyView_relativeLayout.setVisibility(View.VISIBLE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    setList();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isDestroy)
                    return;
                Util.toastErr(MyCouponActivity.this, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }


    private void setList() {
        // 7 coupons puts all 7 on screen and isCanRefresh false; 25 puts the first 10 and sets it
        // true.
        if (myCouPons.size() <= 10) {
            isCanRefresh = false;
            for (int i = 0; i < myCouPons.size(); i++)
                showList.add(myCouPons.get(i));
        } else {
            isCanRefresh = true;
            for (int i = 0; i < 10; i++)
                showList.add(myCouPons.get(i));
        }
        // A new adapter is made on each non-empty load; pulling in either direction only works
        // once this has run.
        adapter = new MyCouponAdapter(showList, this);
        myCoupon_listView.setAdapter(adapter);
        myCoupon_listView.setMode(PullToRefreshBase.Mode.BOTH);
        myCoupon_listView.setOnRefreshListener(this);

    }

    private void initView() {
        myCouPons = new ArrayList<>();
        showList = new ArrayList<>();
        // Inflated without a parent and added to the inner ListView as its footer.
        View footView = LayoutInflater.from(this).inflate(R.layout.mydiscount_footview_item, null);
        myCoupon_emptyView_relativeLayout = (RelativeLayout) findViewById(R.id.myCoupon_emptyView_relativeLayout);
        myCoupon_backKey_imageView = (ImageView) findViewById(R.id.myCoupon_backKey_imageView);
        myCoupon_listView = (PullToRefreshListView) findViewById(R.id.myCoupon_listView);
        ListView listView = myCoupon_listView.getRefreshableView();
        listView.addFooterView(footView);
        myCoupon_backKey_imageView = (ImageView) findViewById(R.id.myCoupon_backKey_imageView);
        myCoupon_backKey_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // The pull is ended after a fixed second with a success toast, apart from when or whether
        // the request answers.
        initData();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
                Util.toToastAnimation(MyCouponActivity.this, getResources().getString(R.string.refresh_success), 1500);
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        if (isCanRefresh) {
            // With 25 coupons and 10 shown, 15 > 10 adds ten to reach 20; then 5 remain, so the
            // rest are added and paging stops. With 20 and 10 shown, 10 is not > 10, so all the
            // rest come at once.
            if (myCouPons.size() - showList.size() > 10) {
                int start = showList.size();
                for (int i = start; i < start + 10; i++)
                    showList.add(myCouPons.get(i));
                isCanRefresh = true;
            } else {
                for (int i = showList.size(); i < myCouPons.size(); i++)
                    showList.add(myCouPons.get(i));
                isCanRefresh = false;
            }
            adapter.notifyDataSetChanged();
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(MyCouponActivity.this, getResources().getString(R.string.load_success), 1500);
                }
            }, 1000);
        } else {
            // With nothing left, the pull is still closed after a second with the same toast.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(MyCouponActivity.this, getResources().getString(R.string.load_success), 1500);
                }
            }, 1000);
        }
    }
}
