package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

import android.view.View;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * View holder pour les entêtes de lignes
 */
class RowHeaderViewHolder extends AbstractViewHolder {

    private final TextView textView;

    /**
     * Unlike the other holders, this one does not bind itself; the adapter fills its TextView
     * through getTextView.
     */
    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.itv_tv_cell);
    }

    /**
     * Get the textview
     * @return this row's textview
     */
    public TextView getTextView() {
        return textView;
    }

}
