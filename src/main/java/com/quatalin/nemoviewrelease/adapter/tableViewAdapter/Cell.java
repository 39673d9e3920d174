/*
 * Holds a table cell's identifier, fixed at construction, and its text, which stays null under the
 * one-argument constructor until setData replaces it.
 */
package com.quatalin.nemoviewrelease.adapter.tableViewAdapter;

public class Cell {

    private String mId;
    private String mData;

    public Cell(String id) {
        this.mId = id;
    }

    public Cell(String id, String data) {
        this.mId = id;
        this.mData = data;
    }

    public String getId() {
        return mId;
    }

    public String getData() {
        return mData;
    }

    public void setData(String mData) {
        this.mData = mData;
    }
}
