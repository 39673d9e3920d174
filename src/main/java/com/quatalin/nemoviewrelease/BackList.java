/*
 * Keeps one lazily created, app-wide stack of NVFragment values for back navigation; push and pop
 * happen at the end, so the last element is the newest.
 */
package com.quatalin.nemoviewrelease;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BackList {
    /**
     * getBackList returns this same list, so edits made through it change the stack.
     */
    private List<NVFragment> backList = new ArrayList<>();
    private static BackList instance = null;

    private BackList() {
    }

    public static BackList getInstance() {
        if (instance == null) instance = new BackList();
        return instance;
    }

    public List<NVFragment> getBackList() {
        return backList;
    }

    public int getBackListSize() {
        return backList.size();
    }

    public NVFragment getLastFrag() {
        // Returns null on an empty stack instead of throwing.
        if (backList.size() > 0)
            return backList.get(backList.size() - 1);
        else return null;
    }

    public void addFragToList(NVFragment fragTag) {
        backList.add(fragTag);
        Log.e("backlist", fragTag.name() + " added");
    }

    public void removeLastFragToList() {
        // Popping an empty stack is silently ignored.
        if (backList.size() > 0) {
            Log.e("backlist", backList.get(backList.size() - 1).name() + " removed");
            backList.remove(backList.size() - 1);
        }
    }
}
