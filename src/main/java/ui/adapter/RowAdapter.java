/*
 * Base for single-layout list adapters. It holds the list and the row layout, inflates a row only
 * when no recycled view is given, and lets subclasses fill each row in bind.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 一行一条数据的列表：行布局layout，由子类把数据填进行里
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list;
    private int layout;

    RowAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        // The caller's list object itself is kept, so later changes to it show after
        // notifyDataSetChanged.
        this.list = list;
        this.layout = layout;
    }

    protected abstract void bind(View row, T data);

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
        // The position also serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds old contents, so bind must set every view it uses.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        bind(convertView, list.get(position));
        return convertView;
    }
}
