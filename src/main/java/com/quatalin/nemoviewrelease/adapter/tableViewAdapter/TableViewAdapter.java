/*
 * Feeds the TableView library by creating one holder kind for each table area (cells, column
 * headers, row headers), all inflated from the same item_tableview layout. Each holder is bound by
 * casting the library's value to Cell, ColumnHeader or RowHeader. Every view-type method returns
 * 0, so the library never has variants to tell apart, and any other model type passed to the table
 * fails those casts.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.R;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Adapeter setup pour création et remplissage d'un tableview
 */
        public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private final LayoutInflater mInflater;

    public TableViewAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCellItemViewType(int row) {
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int row) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int column) {
        return 0;
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        return new CellViewHolder(mInflater.inflate(R.layout.item_tableview, parent, false));
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object value, int column, int row) {
        Cell cell = (Cell) value;
        CellViewHolder cellViewHolder = (CellViewHolder) holder;
        cellViewHolder.setCell(cell);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ColumnHeaderViewHolder(mInflater.inflate(R.layout.item_tableview, parent, false), getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object value, int column) {
        ColumnHeader columnHeader = (ColumnHeader) value;
        ColumnHeaderViewHolder headerViewHolder = (ColumnHeaderViewHolder) holder;
        headerViewHolder.setColumnHeader(columnHeader);
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        return new RowHeaderViewHolder(mInflater.inflate(R.layout.item_tableview, parent, false));
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object value, int row) {
        RowHeader rowHeader = (RowHeader) value;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        // String.valueOf turns null row-header text into the literal text null rather than an
        // empty cell.
        rowHeaderViewHolder.getTextView().setText(String.valueOf(rowHeader.getData()));
        rowHeaderViewHolder.getTextView().setSingleLine(true);
        // Single-line text at parent width keeps each row header to one line spanning the header
        // column, whatever the text length.
        rowHeaderViewHolder.getTextView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        rowHeaderViewHolder.getTextView().requestLayout();
    }

    @Override
    public View onCreateCornerView() {
        // Inflated with no parent, so no parent layout params are computed for it; the 1000-pixel
        // minimum width then holds the corner open.
        View cornerView = mInflater.inflate(R.layout.item_tableview, null, false);
        cornerView.setMinimumWidth(1000);
        return cornerView;
    }
}
