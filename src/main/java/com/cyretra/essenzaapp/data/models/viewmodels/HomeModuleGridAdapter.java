/*
 * Turns NavigationItem objects into home grid tiles. getView inflates a tile or reuses a recycled
 * one, fills in its icon and title, then sets the background and text colours from ColorUtility on
 * every bind. updateList swaps the adapter's own copy of the items and sends a single change
 * notice.
 */
package com.cyretra.essenzaapp.data.models.viewmodels;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyretra.essenzaapp.download.ColorUtility;
import com.cyretra.essenzaapp.download.IconTextSetter;

import java.util.ArrayList;

import memberclicks.aira.org.R;

/**
 * Home grid tiles (icon and title) in the payload's home tile colours; the reverse colours show
 * while a tile is pressed.
 */
public class HomeModuleGridAdapter extends ArrayAdapter<NavigationItem> {
    private int layoutResource;

    public HomeModuleGridAdapter(Context context, int layoutResource, ArrayList<NavigationItem> items) {
        // A copy, so updateList's clear never empties the caller's list.
        super(context, layoutResource, new ArrayList<>(items));
        this.layoutResource = layoutResource;
    }

    public void updateList(ArrayList<NavigationItem> items) {
        // Turned off so that clear and addAll do not each notify. ArrayAdapter's
        // notifyDataSetChanged turns it back on, so later single add or remove calls notify again.
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }

        NavigationItem item = getItem(position);
        TextView iconView = (TextView) view.findViewById(R.id.home_module_grid_item_icon);
        TextView titleView = (TextView) view.findViewById(R.id.home_module_grid_item_title);

        titleView.setText(item.getTitle());
        // A recycled tile may still hold the previous item's GONE icon, so both branches set the
        // visibility.
        if (item.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);
            IconTextSetter.setIconText(getContext(), iconView, item.getIcon());
        } else {
            iconView.setVisibility(View.GONE);
        }

        // Colours are applied on every bind, so a recycled tile never keeps colours from an
        // earlier bind.
        int backgroundColor = ColorUtility.getHomeTileBackgroundColor();
        int pressedBackgroundColor = ColorUtility.getHomeTileReverseBackgroundColor();
        // RippleDrawable exists only from API 21, so older devices get the pressed-state drawable
        // built from the same two colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setBackground(ColorUtility.createRippleDrawable(backgroundColor, pressedBackgroundColor));
        } else {
            view.setBackground(ColorUtility.createPressedStateDrawable(backgroundColor, pressedBackgroundColor));
        }

        // Icon and title share one state list made from the normal and reverse foreground colours,
        // so both change together.
        ColorStateList textColors = ColorUtility.createColorStateList(ColorUtility.getHomeTileForegroundColor(),
                ColorUtility.getHomeTileReverseForegroundColor());
        iconView.setTextColor(textColors);
        titleView.setTextColor(textColors);

        return view;
    }
}
