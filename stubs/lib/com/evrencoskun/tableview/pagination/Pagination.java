// Stand-in for com.evrencoskun.tableview.pagination.Pagination (TableView library, pre-androidx
// 0.8.x), which no registry here serves: splits the adapter's rows into pages of itemsPerPage rows
// and has the TableView show the current page. Pages are numbered from 1. T is the row item type.
package com.evrencoskun.tableview.pagination;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.AdapterDataSetChangedListener;

public class Pagination<T> {

    private final ITableView mTableView;
    private final int mItemsPerPage;
    private int mCurrentPage = 1;
    private int mPageCount;

    /** The table view must have its adapter already; the pages follow each change of its items. */
    public Pagination(ITableView tableView, int itemsPerPage) {
        mTableView = tableView;
        mItemsPerPage = itemsPerPage;
        tableView.getAdapter().addAdapterDataSetChangedListener(new AdapterDataSetChangedListener() {
            @Override
            public void onDataSetChanged() {
                reloadPages();
            }
        });
        reloadPages();
    }

    private void reloadPages() {
        AbstractTableAdapter adapter = mTableView.getAdapter();
        int rowCount = Math.max(adapter.getRowHeaderItems().size(), adapter.getCellItems().size());
        mPageCount = (rowCount + mItemsPerPage - 1) / mItemsPerPage;
        showPage();
    }

    /** Keeps the current page within 1..page count, then shows its rows. */
    private void showPage() {
        mCurrentPage = Math.max(1, Math.min(mCurrentPage, mPageCount));
        int start = (mCurrentPage - 1) * mItemsPerPage;
        mTableView.showRows(start, start + mItemsPerPage);
    }

    /** Stays on the last page when already there. */
    public void nextPage() {
        mCurrentPage++;
        showPage();
    }

    /** Stays on the first page when already there. */
    public void previousPage() {
        mCurrentPage--;
        showPage();
    }

    /** A page outside 1..page count is ignored. */
    public void goToPage(int page) {
        if (page >= 1 && page <= mPageCount) {
            mCurrentPage = page;
        }
        showPage();
    }

    public int getPageCount() {
        return mPageCount;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }
}
