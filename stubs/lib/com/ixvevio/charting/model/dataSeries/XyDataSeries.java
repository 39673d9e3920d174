// Stand-in for com.ixvevio.charting.model.dataSeries.XyDataSeries of the charting library
// com.ixvevio (served by no registry): X/Y points kept in X order, safe to fill from a worker
// thread while the UI thread draws.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.data.model.RangeBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class XyDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> implements IDataSeries<TX, TY> {

    private final List<TX> xValues = new ArrayList<>();
    private final List<TY> yValues = new ArrayList<>();
    private final CopyOnWriteArraySet<Runnable> changeListeners = new CopyOnWriteArraySet<>();
    private String seriesName;

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    /** The points are always kept in X order, so data in any order is accepted either way. */
    public void setAcceptsUnsortedData(boolean acceptsUnsortedData) {
    }

    /** A point whose X is below the last one is inserted in X order, after equal X values. */
    public void append(TX x, TY y) {
        synchronized (this) {
            int lo = 0;
            int hi = xValues.size();
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (xValues.get(mid).compareTo(x) <= 0) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            xValues.add(lo, x);
            yValues.add(lo, y);
        }
        changed();
    }

    /** Appends the points pairwise, as far as the shorter of the two runs, then sorts by X if needed. */
    public void append(Iterable<TX> xs, Iterable<TY> ys) {
        synchronized (this) {
            boolean sorted = true;
            Iterator<TY> y = ys.iterator();
            for (TX x : xs) {
                if (!y.hasNext()) {
                    break;
                }
                if (!xValues.isEmpty() && x.compareTo(xValues.get(xValues.size() - 1)) < 0) {
                    sorted = false;
                }
                xValues.add(x);
                yValues.add(y.next());
            }
            if (!sorted) {
                sortByX();
            }
        }
        changed();
    }

    /** A stable sort, so points with equal X keep their order. */
    private void sortByX() {
        Integer[] order = new Integer[xValues.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return xValues.get(a).compareTo(xValues.get(b));
            }
        });
        List<TX> xs = new ArrayList<>(xValues);
        List<TY> ys = new ArrayList<>(yValues);
        for (int i = 0; i < order.length; i++) {
            xValues.set(i, xs.get(order[i]));
            yValues.set(i, ys.get(order[i]));
        }
    }

    public void clear() {
        synchronized (this) {
            xValues.clear();
            yValues.clear();
        }
        changed();
    }

    public synchronized int getCount() {
        return xValues.size();
    }

    /** A read-only copy of the X values. */
    public synchronized List<TX> getXValues() {
        return Collections.unmodifiableList(new ArrayList<>(xValues));
    }

    @Override
    public synchronized double[][] getValuesAsDouble() {
        int n = xValues.size();
        double[][] values = new double[2][n];
        for (int i = 0; i < n; i++) {
            values[0][i] = RangeBase.toDouble(xValues.get(i));
            values[1][i] = RangeBase.toDouble(yValues.get(i));
        }
        return values;
    }

    @Override
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    @Override
    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void changed() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
