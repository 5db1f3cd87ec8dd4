/*
 * Lists trips with start time, a labelled bike number, and the fee with currency suffix.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import baseframe.tools.DateUtilsl;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import ui.modes.Mytrip;

/**
 * 我的行程列表：开始时间、车辆编号、费用
 */
public class MyTripAdapter extends RowAdapter<Mytrip> {

    public MyTripAdapter(ArrayList<Mytrip> list, Context context) {
        super(context, list, R.layout.mytrip_list_item);
    }

    /**
     * starttime is parsed as a long before DateUtilsl formats it, so non-numeric text throws
     * NumberFormatException. The label and the suffix come from string resources.
     */
    @Override
    protected void bind(View row, Mytrip mytrip) {
        ((TextView) row.findViewById(R.id.mytripItem_time_textView)).setText(DateUtilsl.getDateToString(Long.parseLong(mytrip.getStarttime())));
        ((TextView) row.findViewById(R.id.mytripItem_bikeNumber_textView)).setText(context.getResources().getString(R.string.bikeNumber) + mytrip.getBikenumber());
        ((TextView) row.findViewById(R.id.mytripItem_fee_textView)).setText(mytrip.getFee() + context.getResources().getString(R.string.money_txt));
    }
}
