// Stand-in for com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder (TableView
// library, pre-androidx 0.8.x), which no registry here serves: the base of the cell, column header and
// row header holders an AbstractTableAdapter creates.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbstractViewHolder extends RecyclerView.ViewHolder {

    public AbstractViewHolder(View itemView) {
        super(itemView);
    }
}
