package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import baseframe.tools.DateUtilsl;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import ui.modes.Mytrip;

/**
 * 我的行程列表：开始时间、车辆编号、费用
 */
public class MyTripAdapter extends BaseAdapter {
    private ArrayList<Mytrip> list;
    private Context context;

    public MyTripAdapter(ArrayList<Mytrip> list, Context context) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mytrip_list_item, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.mytripItem_time_textView);
            holder.bikeNumber = (TextView) convertView.findViewById(R.id.mytripItem_bikeNumber_textView);
            holder.fee = (TextView) convertView.findViewById(R.id.mytripItem_fee_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Mytrip mytrip = list.get(position);
        holder.time.setText(DateUtilsl.getDateToString(Long.parseLong(mytrip.getStarttime())));
        holder.bikeNumber.setText(context.getResources().getString(R.string.bikeNumber) + mytrip.getBikenumber());
        holder.fee.setText(mytrip.getFee() + context.getResources().getString(R.string.money_txt));
        return convertView;
    }

    static class ViewHolder {
        TextView time;
        TextView bikeNumber;
        TextView fee;
    }
}
