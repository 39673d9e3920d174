// Stand-in for com.evrencoskun.tableview.ITableView (TableView library, pre-androidx 0.8.x), which no
// registry here serves: what the adapter's holders receive and what Pagination works through.
package com.evrencoskun.tableview;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;

public interface ITableView {

    AbstractTableAdapter getAdapter();

    /**
     * Shows only the rows from start (included) to end (excluded) of the adapter's rows; an end
     * beyond the last row stops at the last row.
     */
    void showRows(int start, int end);
}
