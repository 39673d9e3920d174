// Stand-in for com.evrencoskun.tableview.TableView (TableView library, pre-androidx 0.8.x), which no
// registry here serves. Drawn plainly: a header line (the corner, then the column headers) above a
// vertical RecyclerView of rows (a row header, then that row's cells), the whole scrolling sideways.
// Each column is as wide as its widest header or shown cell; the row header column is
// setRowHeaderWidth wide. Everything is built from the adapter's onCreate*/onBind* calls and rebuilt
// each time the adapter's items change or other rows are to be shown.
package com.evrencoskun.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.AdapterDataSetChangedListener;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TableView extends FrameLayout implements ITableView {

    private AbstractTableAdapter mAdapter;
    private int mRowHeaderWidth;
    private View mCornerView;
    // Rows shown: from mStartRow (included) to mEndRow (excluded); an mEndRow of -1 shows all rows.
    private int mStartRow = 0;
    private int mEndRow = -1;
    private int[] mColumnWidths = new int[0];

    private final LinearLayout mHeaderLine;
    private final RecyclerView mRowsView;
    private final RowsAdapter mRowsAdapter = new RowsAdapter();

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        mHeaderLine = new LinearLayout(context);
        grid.addView(mHeaderLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRowsView = new RecyclerView(context);
        mRowsView.setLayoutManager(new LinearLayoutManager(context));
        mRowsView.setAdapter(mRowsAdapter);
        grid.addView(mRowsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 1));
        // The corner and the row headers sit inside this scroller, so here they scroll sideways
        // with the cells, whereas the library keeps the corner and the row header column in place
        // while the column headers and cells scroll sideways.
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setRowHeaderWidth(int rowHeaderWidth) {
        mRowHeaderWidth = rowHeaderWidth;
        refresh();
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        mAdapter = adapter;
        adapter.setTableView(this);
        adapter.addAdapterDataSetChangedListener(new AdapterDataSetChangedListener() {
            @Override
            public void onDataSetChanged() {
                refresh();
            }
        });
        refresh();
    }

    @Override
    public AbstractTableAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void showRows(int start, int end) {
        mStartRow = start;
        mEndRow = end;
        refresh();
    }

    private int getRowCount() {
        return Math.max(mAdapter.getRowHeaderItems().size(), mAdapter.getCellItems().size());
    }

    private int getShownEnd() {
        return mEndRow < 0 ? getRowCount() : Math.min(mEndRow, getRowCount());
    }

    private List getCells(int row) {
        List cells = row < mAdapter.getCellItems().size() ? (List) mAdapter.getCellItems().get(row) : null;
        return cells == null ? new ArrayList() : cells;
    }

    /** Rebuilds the header line, works out the column widths and rebinds the shown rows. */
    private void refresh() {
        mHeaderLine.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        if (mCornerView == null) {
            mCornerView = mAdapter.onCreateCornerView();
        }
        mHeaderLine.addView(mCornerView, new LinearLayout.LayoutParams(mRowHeaderWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        List columnHeaders = mAdapter.getColumnHeaderItems();
        int columnCount = columnHeaders.size();
        for (int row = mStartRow; row < getShownEnd(); row++) {
            columnCount = Math.max(columnCount, getCells(row).size());
        }
        mColumnWidths = new int[columnCount];

        List<View> headerViews = new ArrayList<>();
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = mAdapter.onCreateColumnHeaderViewHolder(mHeaderLine, mAdapter.getColumnHeaderItemViewType(column));
            mAdapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            mColumnWidths[column] = measureWidth(holder.itemView);
            headerViews.add(holder.itemView);
        }
        // One spare cell holder per column, bound with each shown cell in turn to measure it.
        LinearLayout measureParent = new LinearLayout(getContext());
        for (int column = 0; column < columnCount; column++) {
            AbstractViewHolder holder = mAdapter.onCreateCellViewHolder(measureParent, mAdapter.getCellItemViewType(column));
            for (int row = mStartRow; row < getShownEnd(); row++) {
                List cells = getCells(row);
                if (column < cells.size()) {
                    mAdapter.onBindCellViewHolder(holder, cells.get(column), column, row);
                    mColumnWidths[column] = Math.max(mColumnWidths[column], measureWidth(holder.itemView));
                }
            }
        }

        int totalWidth = mRowHeaderWidth;
        for (int column = 0; column < columnCount; column++) {
            if (column < headerViews.size()) {
                mHeaderLine.addView(headerViews.get(column), withWidth(headerViews.get(column), mColumnWidths[column]));
            }
            totalWidth += mColumnWidths[column];
        }
        mRowsView.getLayoutParams().width = totalWidth;
        mRowsView.requestLayout();
        mRowsAdapter.notifyDataSetChanged();
    }

    private static int measureWidth(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /** The view's own layout parameters with the given width (new ones if it has none). */
    private static ViewGroup.LayoutParams withWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        return params;
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final LinearLayout line;
        AbstractViewHolder rowHeader;
        final List<AbstractViewHolder> cells = new ArrayList<>();

        RowHolder(LinearLayout line) {
            super(line);
            this.line = line;
        }
    }

    /** The shown rows; the view type of a row is its row header's. */
    private class RowsAdapter extends RecyclerView.Adapter<RowHolder> {

        @Override
        public int getItemCount() {
            return mAdapter == null ? 0 : Math.max(0, getShownEnd() - mStartRow);
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getRowHeaderItemViewType(mStartRow + position);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout line = new LinearLayout(parent.getContext());
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            RowHolder holder = new RowHolder(line);
            holder.rowHeader = mAdapter.onCreateRowHeaderViewHolder(line, viewType);
            line.addView(holder.rowHeader.itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            int row = mStartRow + position;
            List rowHeaders = mAdapter.getRowHeaderItems();
            if (row < rowHeaders.size()) {
                holder.rowHeader.itemView.setVisibility(View.VISIBLE);
                mAdapter.onBindRowHeaderViewHolder(holder.rowHeader, rowHeaders.get(row), row);
            } else {
                holder.rowHeader.itemView.setVisibility(View.INVISIBLE);
            }
            holder.rowHeader.itemView.setLayoutParams(withWidth(holder.rowHeader.itemView, mRowHeaderWidth));

            List cells = getCells(row);
            for (int column = 0; column < Math.max(mColumnWidths.length, holder.cells.size()); column++) {
                if (column == holder.cells.size()) {
                    AbstractViewHolder cellHolder = mAdapter.onCreateCellViewHolder(holder.line, mAdapter.getCellItemViewType(column));
                    holder.cells.add(cellHolder);
                    holder.line.addView(cellHolder.itemView);
                }
                View cellView = holder.cells.get(column).itemView;
                if (column >= mColumnWidths.length) {
                    cellView.setVisibility(View.GONE);
                    continue;
                }
                if (column < cells.size()) {
                    cellView.setVisibility(View.VISIBLE);
                    mAdapter.onBindCellViewHolder(holder.cells.get(column), cells.get(column), column, row);
                } else {
                    // A short row keeps the space of its missing cells, so later columns stay aligned.
                    cellView.setVisibility(View.INVISIBLE);
                }
                cellView.setLayoutParams(withWidth(cellView, mColumnWidths[column]));
            }
        }
    }
}
