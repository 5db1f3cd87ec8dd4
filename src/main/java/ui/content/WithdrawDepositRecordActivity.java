/*
 * Shows the user's withdrawal records in a pull-to-refresh list. One request fetches up to 100
 * records, and the screen then reveals them locally in blocks of 10. Pulling down requests the
 * records again and rebuilds the list from the first block. Pulling up adds the next block for as
 * long as isCanRefresh is true. getWithdrawalRecordArrayList holds the full response and
 * showWithdrawalRecordList holds the part that is shown; the adapter reads the second list.
 */
package ui.content;

import android.os.Bundle;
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

import ui.adapter.WithdrawDepositRecordAdapter;
import ui.modes.BaseDataObject;
import ui.modes.GetWithdrawalRecord;

/**
 * 提现记录
 */
public class WithdrawDepositRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private int userid;
    private String token;
    private ImageView withdrawDepositRecord_backKey_imageView;
    private RelativeLayout withdrawDepositRecord_emptyView_relativeLayout;
    private PullToRefreshListView withdrawDepositRecord_listView;
    private WithdrawDepositRecordAdapter withdrawDepositRecordAdapter;
    /**
     * showWithdrawalRecordList is always a prefix of getWithdrawalRecordArrayList, because it is
     * only filled by copying from the start in order.
     */
    private ArrayList<GetWithdrawalRecord> getWithdrawalRecordArrayList, showWithdrawalRecordList;
    /**
     * isCanRefresh is true while records remain that the shown list has not reached yet.
     */
    private boolean isCanRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_deposit_record);
        // Both lists are created before any request, so the paging code never sees a null list,
        // even before the first response.
        getWithdrawalRecordArrayList = new ArrayList<>();
        showWithdrawalRecordList = new ArrayList<>();
        initData();
        initView();
    }

    private void initData() {
        userid = UserManager.getInstance().getPersonalInfo().getUserid();
        token = UserManager.getInstance().getPersonalInfo().getToken();
        // The request asks for records from start 0 with a page size of 100. There is no server
        // paging here; the blocks of 10 are cut locally.
        int starttime = 0;
        int pagesize = 100;
        UserServiceImpl.getInstance().getWithdrawalRecord(userid, token, starttime, pagesize, new Observer<BaseDataObject<ArrayList<GetWithdrawalRecord>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseDataObject<ArrayList<GetWithdrawalRecord>> response) {
                if (!isDestroy) {
                    // The response list replaces the old full list. The empty view is switched on
                    // the UI thread through runOnUiThread.
                    getWithdrawalRecordArrayList = response.getInfo();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //判断列表没有数据,则显示提现记录为空
                            withdrawDepositRecord_emptyView_relativeLayout.setVisibility(getWithdrawalRecordArrayList.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                    });

                    // setList runs after each response, so a pull-down refresh rebuilds the list
                    // from its first block.
                    setList();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!isDestroy) {
                    Util.toastErr(WithdrawDepositRecordActivity.this, e);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void setList() {
        // isCanRefresh is true only when more than 10 records came back. For example, with 25
        // records 10 are shown and paging stays enabled. Clearing first, when the answer comes, keeps
        // the records shown while a refresh fails and adds none twice.
        showWithdrawalRecordList.clear();
        if (getWithdrawalRecordArrayList.size() <= 10) {
            isCanRefresh = false;
            for (int i = 0; i < getWithdrawalRecordArrayList.size(); i++) {
                showWithdrawalRecordList.add(getWithdrawalRecordArrayList.get(i));
            }
        } else {
            isCanRefresh = true;
            for (int i = 0; i < 10; i++) {
                showWithdrawalRecordList.add(getWithdrawalRecordArrayList.get(i));
            }
        }
        // A new adapter is made on every response and bound to the rebuilt shown list; later
        // appends only need notifyDataSetChanged.
        withdrawDepositRecordAdapter = new WithdrawDepositRecordAdapter(this, showWithdrawalRecordList);
        withdrawDepositRecord_listView.setAdapter(withdrawDepositRecordAdapter);
        // Mode.BOTH turns on pull-down refresh and pull-up loading.
        withdrawDepositRecord_listView.setMode(PullToRefreshBase.Mode.BOTH);
        withdrawDepositRecord_listView.setOnRefreshListener(this);
    }

    private void initView() {
        withdrawDepositRecord_emptyView_relativeLayout = (RelativeLayout) findViewById(R.id.withdrawDepositRecord_emptyView_relativeLayout);
        withdrawDepositRecord_listView = (PullToRefreshListView) findViewById(R.id.withdrawDepositRecord_listView);
        withdrawDepositRecord_backKey_imageView = (ImageView) findViewById(R.id.withdrawDepositRecord_backKey_imageView);
        withdrawDepositRecord_backKey_imageView.setOnClickListener(new View.OnClickListener() {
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

    /**
     * The spinner stops and refresh_success appears after a fixed 1000 ms, whether or not the new
     * response has arrived by then.
     */
    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        initData();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
                Util.toToastAnimation(WithdrawDepositRecordActivity.this, getResources().getString(R.string.refresh_success), 1500);
            }
        }, 1000);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        if (isCanRefresh) {
            // Example with 25 records: 10 are shown and 15 remain, more than 10, so records 10 to
            // 19 are added. On the next pull 5 remain, so 20 to 24 are added and paging ends. With
            // exactly 20 records, 10 remain, which is not more than 10, so the second branch adds
            // all of them at once.
            int showListSize = showWithdrawalRecordList.size();
            //判断是否大于10条的数据需要加载
            if (getWithdrawalRecordArrayList.size() - showListSize > 10) {
                // The loop starts at the current size, which equals showListSize, and stops at
                // showListSize + 10, so it adds exactly one block.
                for (int i = showWithdrawalRecordList.size(); i < showListSize + 10; i++) {
                    showWithdrawalRecordList.add(getWithdrawalRecordArrayList.get(i));
                }
                isCanRefresh = true;
            } else {
                for (int i = showWithdrawalRecordList.size(); i < getWithdrawalRecordArrayList.size(); i++) {
                    showWithdrawalRecordList.add(getWithdrawalRecordArrayList.get(i));
                }
                isCanRefresh = false;
            }
            // The adapter holds the same list object, so notifying it is enough for the added rows
            // to appear.
            withdrawDepositRecordAdapter.notifyDataSetChanged();
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(WithdrawDepositRecordActivity.this, getResources().getString(R.string.load_success), 1500);
                }
            }, 1000);
        } else {
            // With nothing more to load, the pull still ends after 1000 ms with the same
            // load_success toast.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(WithdrawDepositRecordActivity.this, getResources().getString(R.string.load_success), 1500);
                }
            }, 1000);
        }
    }

}
