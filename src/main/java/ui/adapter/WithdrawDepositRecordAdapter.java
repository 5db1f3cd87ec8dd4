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
import ui.modes.GetWithdrawalRecord;

/**
 * 提现记录列表：银行、日期、金额
 */
public class WithdrawDepositRecordAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GetWithdrawalRecord> list;

    public WithdrawDepositRecordAdapter(Context context, ArrayList<GetWithdrawalRecord> list) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.withdraw_deposit_record_item, parent, false);
        GetWithdrawalRecord data = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_withdrawRecordBank_textView)).setText(data.getBankname());
        ((TextView) convertView.findViewById(R.id.item_withdrawRecordTime_textView)).setText(Util.time2String(Long.parseLong(data.getWithdrawaldate())));
        ((TextView) convertView.findViewById(R.id.item_withdrawRecordMoney_textView)).setText(data.getMoney() + context.getString(R.string.money_txt));
        return convertView;
    }
}
