package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import baseframe.tools.Util;
import ui.modes.MyCouPon;

/**
 * 我的优惠券列表：名称、金额、有效期
 */
public class MyCouponAdapter extends BaseAdapter {
    private ArrayList<MyCouPon> list;
    private Context context;

    public MyCouponAdapter(ArrayList<MyCouPon> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.my_coupon_item, parent, false);
        MyCouPon data = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_couponName_textView)).setText(data.getCouponname());
        ((TextView) convertView.findViewById(R.id.item_couponMoney_textView)).setText(data.getMoney() + context.getString(R.string.money_txt));
        ((TextView) convertView.findViewById(R.id.item_couponDate_textView)).setText(context.getString(R.string.coupon_valid_until, Util.time2String(Long.parseLong(data.getEnddate()))));
        return convertView;
    }
}
