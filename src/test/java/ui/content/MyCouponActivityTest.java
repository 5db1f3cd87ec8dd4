/*
 * Checks the coupon list's paging and reload against the server. The first page holds ten coupons,
 * a pull from the bottom appends the next page, and a pull from the top replaces the list with the
 * server's current coupons. A failed reload keeps the rows already shown, and an account with no
 * coupons shows the empty view.
 */
package ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopudian.spbike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyCouponActivityTest extends SignedInTestBase {

    @Test
    public void listsCollectedCouponsTenAtATimeAndReloads() throws Exception {
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        PullToRefreshListView pulled = activity.findViewById(R.id.myCoupon_listView);
        ListView list = pulled.getRefreshableView();
        // the footer counts as a row
        waitFor(() -> list.getCount() == 10 + 1);
        View first = list.getChildAt(0);
        assertEquals("骑行券", ((TextView) first.findViewById(R.id.item_couponName_textView)).getText().toString());
        assertEquals("1.0元", ((TextView) first.findViewById(R.id.item_couponMoney_textView)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.item_couponDate_textView)).getText().toString().startsWith("有效期至"));
        // pull(pulled, false) loads more: the eleventh coupon is appended, giving 11 plus the
        // footer.
        pull(pulled, false);
        assertEquals(11 + 1, list.getCount());

        // Removing every 1.0 coupon on the server leaves five, so the reload must drop the old
        // rows rather than append to them.
        server.state.user(USER).coupons.removeIf(coupon -> coupon.money == 1.0);
        pull(pulled, true);
        waitFor(() -> list.getCount() == 5 + 1);
        // Five rows remain, so the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.myCoupon_emptyView_relativeLayout).getVisibility());
    }

    @Test
    public void aFailedRefreshKeepsTheCoupons() throws Exception {
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        PullToRefreshListView pulled = activity.findViewById(R.id.myCoupon_listView);
        waitFor(() -> pulled.getRefreshableView().getCount() == 10 + 1);
        // With the server stopped, the refresh fails and raises the network toast.
        server.stop();
        pull(pulled, true);
        waitFor(() -> ShadowToast.showedToast("网络连接失败，请检查网络"));
        assertEquals(10 + 1, pulled.getRefreshableView().getAdapter().getCount());
    }

    @Test
    public void noCouponsShowsTheEmptyView() throws Exception {
        server.state.user(USER).coupons.clear();
        MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        View empty = activity.findViewById(R.id.myCoupon_emptyView_relativeLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
    }
}
