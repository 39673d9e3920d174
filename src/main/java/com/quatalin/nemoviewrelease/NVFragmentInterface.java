package com.quatalin.nemoviewrelease;

/**
 * Implemented by each fragment so the container can identify it and ask it to redraw.
 */
public interface NVFragmentInterface {
    /**
     * return the fragment type
     * @return The fragment type
     */
    NVFragment getFragmentType();

    /**
     * return the fragment tag
     * @return The fragment tag
     */
    String getFragmentTag();

    /**
     * refresh the fragment view
     */
    void refresh();
}
