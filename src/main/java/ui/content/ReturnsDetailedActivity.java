/*
 * Shows a list received as the "list" intent extra in a pull-to-refresh list, ten items per page.
 * getData must run before initView, because initView reads the full list. showReturnsDetailedList
 * is the window the adapter draws: initView and pull-down fill it with the first ten items, and
 * each pull-up appends up to ten more. isCanRefresh records whether items remain beyond that
 * window.
 */
package ui.content;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import baseframe.core.BaseActivity;
import baseframe.tools.Util;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopudian.spbike.R;

import java.util.ArrayList;
import java.util.List;

import ui.adapter.ReturnsDetailedAdapter;
import ui.modes.GetReturnsDetailed;

public class ReturnsDetailedActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView returnsDetailed_listView;
    private RelativeLayout returnsDetailed_emptyView_relativeLayout;
    private ReturnsDetailedAdapter returnsDetailedAdapter;
    private ImageView returnsDetailed_backKey_imageView;

    /**
     * Backs the adapter. It is changed in place and followed by notifyDataSetChanged, so it must
     * never be replaced by a new list.
     */
    private List<GetReturnsDetailed> showReturnsDetailedList;
    private List<GetReturnsDetailed> getReyurnsDetailedList;
    /**
     * The full list from the intent. It is only read, and all paging copies items from it.
     */
    private List<GetReturnsDetailed> getGetReturnsDetailedList;

    /**
     * True while the full list holds more items than are shown; it decides what onPullUpToRefresh
     * does.
     */
    private boolean isCanRefresh;
    private int  downNumber = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_returns_detailed);

        getData();
        initView();
        // The empty view is only shown here, at creation; refreshing never hides or shows it
        // again.
        if(getGetReturnsDetailedList.size() == 0) {
            returnsDetailed_emptyView_relativeLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getData() {
        getGetReturnsDetailedList = (ArrayList<GetReturnsDetailed>) getIntent().getSerializableExtra("list");
    }

    private void initView() {
        showReturnsDetailedList = new ArrayList<>();
        returnsDetailed_emptyView_relativeLayout = (RelativeLayout)findViewById(R.id.returnsDetailed_emptyView_relativeLayout);
        returnsDetailed_listView = (PullToRefreshListView)findViewById(R.id.returnsDetailed_listView);
        returnsDetailed_backKey_imageView = (ImageView)findViewById(R.id.returnsDetailed_backKey_imageView);
        returnsDetailed_backKey_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // For example, 23 items show indices 0 to 9 with isCanRefresh true, while 10 items show
        // all ten with it false.
        if(getGetReturnsDetailedList.size() <= 10) {
            isCanRefresh = false;
            for (int i = 0; i < getGetReturnsDetailedList.size(); i++) {
                showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
            }
        }else {
            isCanRefresh = true;
            for (int i = 0; i < 10; i++) {
                showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
            }
        }

        returnsDetailedAdapter = new ReturnsDetailedAdapter(this,showReturnsDetailedList);
        returnsDetailed_listView.setAdapter(returnsDetailedAdapter);
        // BOTH enables pull-down, which resets to the first page, and pull-up, which loads the
        // next page.
        returnsDetailed_listView.setMode(PullToRefreshBase.Mode.BOTH);
        returnsDetailed_listView.setOnRefreshListener(this);
    }

    @Override
    public void noNet() {

    }

    @Override
    public void haveNet() {

    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Dropping every loaded page and rebuilding the first ten gives the same state as
        // initView.
        showReturnsDetailedList.clear();
        if(getGetReturnsDetailedList.size() <= 10) {
            isCanRefresh = false;
            for (int i = 0; i < getGetReturnsDetailedList.size(); i++) {
                showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
            }
        }else {
            isCanRefresh = true;
            for (int i = 0; i < 10; i++) {
                showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
            }
        }
        returnsDetailedAdapter.notifyDataSetChanged();
        // The refresh indicator is closed and the toast shown 1000 ms later, posted on the list
        // view itself.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onRefreshComplete();
                Util.toToastAnimation(ReturnsDetailedActivity.this,getResources().getString(R.string.refresh_success),1500);
            }
        },1000);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        if(isCanRefresh) {
            int showListSize = showReturnsDetailedList.size();
            // For example, with 23 items and 10 shown, 13 remain, so indices 10 to 19 are added.
            // The next pull sees 3 left and adds 20 to 22, ending paging. Because the test is
            // strict, exactly 10 remaining are also loaded by the else branch and paging ends.
            if(getGetReturnsDetailedList.size() - showListSize > 10) {
                for (int i = showReturnsDetailedList.size(); i < showListSize + 10 ; i++) {
                    showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
                }
                isCanRefresh = true;
            }else {
                for (int i = showReturnsDetailedList.size(); i < getGetReturnsDetailedList.size(); i++) {
                    showReturnsDetailedList.add(getGetReturnsDetailedList.get(i));
                }
                isCanRefresh = false;
            }
            returnsDetailedAdapter.notifyDataSetChanged();
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 加载完毕后调用
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(ReturnsDetailedActivity.this,getResources().getString(R.string.load_success),1500);
                }
            },1000);
        }else {
            // With nothing left, the indicator is still closed and the same load_success toast is
            // shown after 1000 ms.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 加载完毕后调用
                    refreshView.onRefreshComplete();
                    Util.toToastAnimation(ReturnsDetailedActivity.this,getResources().getString(R.string.load_success),1500);
                }
            },1000);
        }
    }
}
