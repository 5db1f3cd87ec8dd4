package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.List;

import baseframe.tools.Util;
import ui.modes.GetReturnsDetailed;

/**
 * 收益明细列表：车号、日期、收益，和收益管理页的最近收益同一行布局
 */
public class ReturnsDetailedAdapter extends BaseAdapter {
    private Context context;
    private List<GetReturnsDetailed> list;

    public ReturnsDetailedAdapter(Context context, List<GetReturnsDetailed> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.returns_detailed_item, parent, false);
        GetReturnsDetailed data = list.get(position);
        ((TextView) convertView.findViewById(R.id.item_returnDetailedNumber_textView)).setText(data.getBikenumber());
        ((TextView) convertView.findViewById(R.id.item_returnDetailedTime_textView)).setText(Util.time2String(Long.parseLong(data.getEarningsdate())));
        ((TextView) convertView.findViewById(R.id.item_returnDetailedMoney_textView)).setText(String.valueOf(data.getEarning()));
        return convertView;
    }
}
