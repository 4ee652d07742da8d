package com.cyretra.essenzaapp.data.models.viewmodels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyretra.essenzaapp.download.IconTextSetter;

import java.util.ArrayList;

import memberclicks.aira.org.R;

/**
 * Drawer rows (icon and title). The position getters return ListView positions for
 * setItemChecked, which count the drawer header as position 0.
 */
public class DrawerNavigationAdapter extends ArrayAdapter<NavigationItem> {
    /**
     * The drawer list has one header view above the rows (NavigationDrawerFragment).
     */
    private static final int HEADER_COUNT = 1;

    private int layoutResource;

    public DrawerNavigationAdapter(Context context, int layoutResource, ArrayList<NavigationItem> items) {
        // A copy, so updateList's clear never empties the caller's list.
        super(context, layoutResource, new ArrayList<>(items));
        this.layoutResource = layoutResource;
    }

    public void updateList(ArrayList<NavigationItem> items) {
        setNotifyOnChange(false);
        clear();
        addAll(items);
        notifyDataSetChanged();
    }

    /**
     * -1 when there is no Home row.
     */
    public int getPositionOfHomeInList() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getItemType() == NavigationItemType.HOME) {
                return i + HEADER_COUNT;
            }
        }

        return -1;
    }

    /**
     * -1 when no row shows the partner client module.
     */
    public int getPositionOfModuleInList(int partnerClientModuleId) {
        for (int i = 0; i < getCount(); i++) {
            NavigationItem item = getItem(i);
            if (item.getItemType() == NavigationItemType.NORMAL
                    && item.getPartnerClientModule().getID() == partnerClientModuleId) {
                return i + HEADER_COUNT;
            }
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResource, parent, false);
        }

        NavigationItem item = getItem(position);
        TextView iconView = (TextView) view.findViewById(R.id.drawer_list_item_icon);
        TextView titleView = (TextView) view.findViewById(R.id.drawer_list_item_title);

        titleView.setText(item.getTitle());
        if (item.getIcon() != null) {
            IconTextSetter.setIconText(getContext(), iconView, item.getIcon());
        } else {
            iconView.setText("");
        }

        return view;
    }
}
