/*
 * Has no state or behaviour; its constructor does nothing.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

public class TableViewModel {

    public TableViewModel() {

    }
}
