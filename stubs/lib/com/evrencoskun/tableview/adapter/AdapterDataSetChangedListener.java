// Stand-in for com.evrencoskun.tableview.adapter.AdapterDataSetChangedListener (TableView library,
// pre-androidx 0.8.x): told, synchronously, each time the adapter's items are replaced.
package com.evrencoskun.tableview.adapter;

public interface AdapterDataSetChangedListener {

    void onDataSetChanged();
}
