/*
 * Lists withdrawal records: bank name, date, and amount with currency suffix.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import baseframe.tools.Util;
import ui.modes.GetWithdrawalRecord;

/**
 * 提现记录列表：银行、日期、金额
 */
public class WithdrawDepositRecordAdapter extends RowAdapter<GetWithdrawalRecord> {

    public WithdrawDepositRecordAdapter(Context context, ArrayList<GetWithdrawalRecord> list) {
        super(context, list, R.layout.withdraw_deposit_record_item);
    }

    /**
     * withdrawaldate is parsed as milliseconds for Util.time2String, so non-numeric text throws
     * NumberFormatException. The amount gets the money_txt suffix from resources.
     */
    @Override
    protected void bind(View row, GetWithdrawalRecord data) {
        ((TextView) row.findViewById(R.id.item_withdrawRecordBank_textView)).setText(data.getBankname());
        ((TextView) row.findViewById(R.id.item_withdrawRecordTime_textView)).setText(Util.time2String(Long.parseLong(data.getWithdrawaldate())));
        ((TextView) row.findViewById(R.id.item_withdrawRecordMoney_textView)).setText(data.getMoney() + context.getString(R.string.money_txt));
    }
}
