package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import ui.modes.LocationInfo;

/**
 * 地址列表：mode 1 为搜索历史，mode 2 为搜索结果，每行显示地点名称和地址
 */
public class CommonAddressAdapter extends BaseAdapter {
    private ArrayList<LocationInfo> list;
    private Context context;
    private int mode;

    public CommonAddressAdapter(ArrayList<LocationInfo> list, Context context, int mode) {
        this.list = list;
        this.context = context;
        this.mode = mode;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.commonaddress_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.commonAddressItem_icon_imageView);
            holder.title = (TextView) convertView.findViewById(R.id.commonAddressItem_title_textView);
            holder.snippet = (TextView) convertView.findViewById(R.id.commonAddressItem_snippet_textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LocationInfo locationInfo = list.get(position);
        // 历史记录和搜索结果用不同的图标
        holder.icon.setImageResource(mode == 1 ? R.mipmap.search_history : R.mipmap.search_location);
        holder.title.setText(locationInfo.getLocationTitle());
        holder.snippet.setText(locationInfo.getLocationSnippet());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView snippet;
    }
}
