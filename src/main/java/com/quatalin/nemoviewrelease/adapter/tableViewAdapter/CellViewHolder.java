package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * View holder pour du contenu de tableview
 */
class CellViewHolder extends AbstractViewHolder {
    private Cell cell;
    private final TextView textView;

    public CellViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.itv_tv_cell);
    }

    /**
     * Set textview data with text
     * @param cell the cell whose content is displayed
     */
    public void setCell(Cell cell) {
        // Stored on every bind, so a recycled holder always refers to the cell it currently shows.
        this.cell = cell;

        // Définition du text dans textview
        textView.setText(String.valueOf(cell.getData()));
        // Width is reset to wrap content on every bind. Changing the LayoutParams object in place
        // does not lay the view out again, so requestLayout must follow.
        textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        textView.requestLayout();
    }
}
