/*
 * Lists the Bluetooth devices found so far in a vertical RecyclerView with dividers, skipping any
 * device whose address is already listed, and shows a placeholder until the first one arrives. The
 * device list is a field, so it survives re-creation of the view, and onCreateView hides the
 * placeholder when the list already has entries. addNemoToList can run before or after the view
 * exists; it touches the views and the adapter only when they are set.
 */
package com.quatalin.nemoviewrelease.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 *
 */
public class BTNemoConnectFrag extends VirtualNVFragment {

    private static final String TAG = "<NV_BT> BTNemoConnectFrag";

    private ArrayList<BluetoothDevice> mNemoList = new ArrayList<>();
    private View noNemoView;
    private MyBTNemoRecyclerViewAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_btnemo_connect, container, false);
        // Three items as on the dashboard: a detail page leaves its own, whose "table" casts the screen to PagerFragment
        bottomNavigationView = parent.getBottomNavigationView();
        // Rebuilt only when the item count differs, so the three items keep their order 0, 1, 2
        // and their ids for menu, dashboard and connection.
        if (bottomNavigationView.getMenu().size() != 3) {
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, 0, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 2, R.string.connection).setIcon(R.mipmap.ic_floating);
        }

        // View indiquant qu'aucun Nemo n'est encore trouvé
        noNemoView = view.findViewById(R.id.fnc_no_nemo);
        if (!mNemoList.isEmpty())
            noNemoView.setVisibility(View.GONE);


        RecyclerView recyclerView = view.findViewById(R.id.fnc_list);

        // Passage à une liste verticale
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        // A new adapter is built each time the view is created, over the same device list and with
        // the inherited listener.
        mAdapter = new MyBTNemoRecyclerViewAdapter(mNemoList, listener);
        recyclerView.setAdapter(mAdapter);


        // Décoration pour le separateur de ligne
        DividerItemDecoration dl = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // The separator drawable replaces the default divider between rows.
        dl.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_separator));
        recyclerView.addItemDecoration(dl);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than once in onCreateView, so the title is restored whenever
        // this screen comes back to the front.
        parent.getNemoViewToolbar().setTitle(R.string.app_name);
    }


    public void addNemoToList(BluetoothDevice newNemo) {
        boolean toAdd = true;
        // Duplicates are found by comparing address strings against every listed device; the loop
        // does not stop at the first match.
        for (int i = 0 ; i < mNemoList.size(); ++i)
            if (mNemoList.get(i).getAddress().equals(newNemo.getAddress()))
                toAdd = false;

        // Only a new address hides the placeholder and triggers a full rebind through
        // notifyDataSetChanged.
        if (toAdd) {
            // Cache la view d'indication de scan
            if (noNemoView != null) {
                if (noNemoView.getVisibility() != View.GONE) {
                    noNemoView.setVisibility(View.GONE);
                }
            }

            mNemoList.add(newNemo);

            // Before onCreateView the adapter is null; the device is still kept and appears once
            // the view builds its adapter.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public NVFragment getFragmentType() {
        return NVFragment.NEMOCONNECT_FRAG;
    }

    @Override
    public void refresh() {}

    @Override
    public String getFragmentTag() {
        return TAG;
    }



}
