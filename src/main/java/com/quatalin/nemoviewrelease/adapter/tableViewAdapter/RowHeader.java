/*
 * A Cell typed as a row header; it adds no state or behaviour.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

public class RowHeader extends Cell {

    public RowHeader(String id) {
        super(id);
    }

    public RowHeader(String id, String data) {
        super(id, data);
    }

}
