/*
 * A Cell typed as a column header; it adds no state or behaviour.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

public class ColumnHeader extends Cell {

    public ColumnHeader(String id) {
        super(id);
    }

    public ColumnHeader(String id, String data) {
        super(id, data);
    }

}
