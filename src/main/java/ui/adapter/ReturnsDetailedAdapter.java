/*
 * Lists earnings rows with bike number, date and amount.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.List;

import baseframe.tools.Util;
import ui.modes.GetReturnsDetailed;

/**
 * 收益明细列表：车号、日期、收益，和收益管理页的最近收益同一行布局
 */
public class ReturnsDetailedAdapter extends RowAdapter<GetReturnsDetailed> {

    public ReturnsDetailedAdapter(Context context, List<GetReturnsDetailed> list) {
        super(context, list, R.layout.returns_detailed_item);
    }

    /**
     * earningsdate is read as milliseconds and formatted by Util.time2String, so non-numeric text
     * throws. The earning is shown with String.valueOf and gets no currency suffix.
     */
    @Override
    protected void bind(View row, GetReturnsDetailed data) {
        ((TextView) row.findViewById(R.id.item_returnDetailedNumber_textView)).setText(data.getBikenumber());
        ((TextView) row.findViewById(R.id.item_returnDetailedTime_textView)).setText(Util.time2String(Long.parseLong(data.getEarningsdate())));
        ((TextView) row.findViewById(R.id.item_returnDetailedMoney_textView)).setText(String.valueOf(data.getEarning()));
    }
}
