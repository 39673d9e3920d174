/*
 * Feeds the items of a Menu to a list view as navigation drawer rows, each showing the item's
 * title and icon. A row view passed back by the list view is reused instead of inflated again.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;

public class NavigationDrawerAdapter extends BaseAdapter {

    private Menu menu;

    public NavigationDrawerAdapter(Menu menu) {
        this.menu = menu;
    }

    @Override
    public int getCount() {
        return this.menu.size();
    }

    @Override
    public Object getItem(int i) {
        return this.menu.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so callers must identify an item by its position, not its id.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated without a parent only when no recycled view is passed in.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.item_drawer, null);
        }

        MenuItem item = (MenuItem) getItem(i);

        ((TextView) view.findViewById(R.id.id_tv_menu)).setText(item.getTitle());
        ((ImageView) view.findViewById(R.id.id_im_menu)).setImageDrawable(item.getIcon());

        return view;
    }
}
