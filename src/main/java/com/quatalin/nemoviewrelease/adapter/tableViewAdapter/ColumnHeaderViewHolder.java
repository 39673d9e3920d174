/*
 * Displays a column header's text in the item_tableview TextView, sized to its text horizontally
 * and to the full height of the header row vertically.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;
import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * View holder pour les entêtes de colonnes
 */
class ColumnHeaderViewHolder extends AbstractViewHolder {
    private final TextView textView;
    private final ITableView tableView;

    public ColumnHeaderViewHolder(View itemView, ITableView tableView) {
        super(itemView);
        this.tableView = tableView;
        textView = itemView.findViewById(R.id.itv_tv_cell);
    }

    /**
     * Set textview data with text
     * @param columnHeader the header whose content is displayed
     */
    public void setColumnHeader(ColumnHeader columnHeader) {
        textView.setText(columnHeader.getData());
        textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        // The layout params are changed in place, which by itself does not re-run layout;
        // requestLayout makes the new width and height take effect, also when a recycled holder is
        // rebound to another header.
        textView.requestLayout();
    }
}
