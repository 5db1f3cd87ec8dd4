/*
 * Fills address rows with a LocationInfo's title and snippet. The mode decides which leading icon
 * is shown.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopudian.spbike.R;

import java.util.ArrayList;

import ui.modes.LocationInfo;

/**
 * 地址列表：mode 1 为搜索历史，mode 2 为搜索结果，每行显示地点名称和地址
 */
public class CommonAddressAdapter extends RowAdapter<LocationInfo> {
    /**
     * Mode 1 shows the history icon. Any other value shows the location icon.
     */
    private int mode;

    public CommonAddressAdapter(ArrayList<LocationInfo> list, Context context, int mode) {
        super(context, list, R.layout.commonaddress_list_item);
        this.mode = mode;
    }

    /**
     * Sets the icon and both texts on every call, because RowAdapter reuses rows that still hold
     * the previous item's content.
     */
    @Override
    protected void bind(View row, LocationInfo locationInfo) {
        // 历史记录和搜索结果用不同的图标
        ((ImageView) row.findViewById(R.id.commonAddressItem_icon_imageView)).setImageResource(mode == 1 ? R.mipmap.search_history : R.mipmap.search_location);
        ((TextView) row.findViewById(R.id.commonAddressItem_title_textView)).setText(locationInfo.getLocationTitle());
        ((TextView) row.findViewById(R.id.commonAddressItem_snippet_textView)).setText(locationInfo.getLocationSnippet());
    }
}
