/*
 * Keeps a list of local data entries, each a tag paired with the source type decoded from an
 * integer code, and reports the source they share.
 */
package com.quatalin.nemoviewrelease.cache;

import android.support.v4.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LocalData {
    private List<Pair<Long, LocalDataType>> localDataList = new ArrayList<>();

    public List<Pair<Long, LocalDataType>> getLocalDataList() {
        return localDataList;
    }

    public void setLocalDataList(List<Pair<Long, LocalDataType>> localDataList) {
        this.localDataList = localDataList;
    }

    public void addLocalData(long localTag, int localType) {
        // An unknown code yields a null type in the pair.
        Pair localData = new Pair(localTag, LocalDataType.getLocalDataType(localType));

        localDataList.add(localData);
    }

    public int localDataListSize() {
        return localDataList.size();
    }

    public long getLocalTagAt(int i) {
        if (localDataList != null && i >= 0 && i < localDataListSize()) {
            return localDataList.get(i).first;
        }
        // Out of range gives 0, which cannot be told apart from a stored tag of 0.
        return 0;
    }

    public LocalDataType getLocalDataOrigin() {
        LocalDataType origin = null;

        // Returns null for an empty list, the shared type when all entries agree, and All at the
        // first mismatch; for example, Bluetooth, Bluetooth, RFID stops at the third entry.
        for (int i = 0; origin != LocalDataType.All && i < localDataListSize(); i++) {

            if (origin == null) {
                origin = localDataList.get(i).second;
            } else if (origin != localDataList.get(i).second) {
                origin = LocalDataType.All;
            }

        }

        return origin;
    }

    public LocalDataType getLocalTypeAt(int i) {
        if (localDataList != null && i >= 0 && i < localDataListSize()) {
            return localDataList.get(i).second;
        }
        return null;
    }
}
