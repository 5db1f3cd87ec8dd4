/*
 * Shows each coupon's name, amount with currency suffix, and expiry date in list rows.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import baseframe.tools.Util;
import ui.modes.MyCouPon;

/**
 * 我的优惠券列表：名称、金额、有效期
 */
public class MyCouponAdapter extends RowAdapter<MyCouPon> {

    public MyCouponAdapter(ArrayList<MyCouPon> list, Context context) {
        super(context, list, R.layout.my_coupon_item);
    }

    /**
     * enddate must be a millisecond timestamp held as text, or binding throws
     * NumberFormatException. The formatted date goes into the coupon_valid_until format string.
     */
    @Override
    protected void bind(View row, MyCouPon data) {
        ((TextView) row.findViewById(R.id.item_couponName_textView)).setText(data.getCouponname());
        ((TextView) row.findViewById(R.id.item_couponMoney_textView)).setText(data.getMoney() + context.getString(R.string.money_txt));
        ((TextView) row.findViewById(R.id.item_couponDate_textView)).setText(context.getString(R.string.coupon_valid_until, Util.time2String(Long.parseLong(data.getEnddate()))));
    }
}
