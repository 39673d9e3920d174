package com.quatalin.nemoviewrelease;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.customWidget.NemoViewToolbar;

/**
 * Base of every screen. parent and listener are the host activity, set in onAttach when it
 * implements the interface. The toolbar and the bottom bar are taken from parent in onCreateView,
 * once the activity has built them (on a restore, fragments are attached before that), so a
 * subclass that reads them calls super.onCreateView first. parent is kept after onDetach, since
 * timer and worker threads of the Bluetooth screens may still read it.
 */
public abstract class VirtualNVFragment extends Fragment implements NVFragmentInterface {

    protected NVFragmentContainerInterface parent;
    protected NVFragmentListener listener;
    protected NemoViewToolbar nemoViewToolbar;
    protected BottomNavigationView bottomNavigationView;

    public VirtualNVFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NVFragmentContainerInterface)
            parent = (NVFragmentContainerInterface) context;
        if (context instanceof NVFragmentListener)
            listener = (NVFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent != null) {
            nemoViewToolbar = parent.getNemoViewToolbar();
            bottomNavigationView = parent.getBottomNavigationView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
