// Stand-in for AMap's 3D map SDK: a marker on the map, drawn as an image view anchored at its bottom centre.
package com.amap.api.maps.model;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public final class Marker {
    private final LatLng position;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private final ImageView view;
    private final Runnable onRemove;

    /** Made by AMap.addMarker: the view is already on the map view, onRemove takes it off. */
    public Marker(MarkerOptions options, ImageView view, Runnable onRemove) {
        this.position = options.position;
        this.view = view;
        this.onRemove = onRemove;
        icons.add(options.icon);
        view.setImageBitmap(options.icon.getBitmap(view.getResources()));
    }

    public LatLng getPosition() {
        return position;
    }

    public ImageView getView() {
        return view;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void remove() {
        onRemove.run();
    }
}
