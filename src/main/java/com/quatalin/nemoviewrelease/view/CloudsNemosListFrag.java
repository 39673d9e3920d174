/*
 * Shows the list of cloud devices held by a NemoListViewModel, through a data-binding layout bound
 * to that view model. onCreateView sets the toolbar image and title, rebuilds the bottom menu to
 * its three cloud entries when needed, shows the container and hides the progress bar. It then
 * observes the view model's device list to create or update the list adapter. refresh asks the
 * view model to reload the devices, and expanding a device's quick details asks it to load them
 * for that device id.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualLoggerListContainerFragment;
import com.quatalin.nemoviewrelease.adapter.nemoExpandListAdapter.NemoListAdapter;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.databinding.FragmentListeNemosCloudBinding;
import com.quatalin.nemoviewrelease.listener.FastDetailsListener;
import com.quatalin.nemoviewrelease.viewModel.NemoListViewModel;

import java.util.List;

/**
 * Fragment pour afficher la liste du Nemo du Cloud
 */
public class CloudsNemosListFrag extends VirtualLoggerListContainerFragment implements FastDetailsListener {
    /**
     * Set in onCreateView; refresh and onFastDetailsExpanded use it, so they need the view to have
     * been created first.
     */
    private NemoListViewModel viewModel;

    public CloudsNemosListFrag() {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so a recreated view
        // gets the same instance and the list it already loaded.
        viewModel = ViewModelProviders.of(this).get(NemoListViewModel.class);
        final FragmentListeNemosCloudBinding binding = FragmentListeNemosCloudBinding.inflate(inflater, container, false);
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);
        final ProgressBar progressBar = this.getActivity().findViewById(R.id.progressBar);
        final FrameLayout mainContainer = this.getActivity().findViewById(R.id.cloud_fragment_container);

        nemoViewToolbar.setImage(R.mipmap.ic_cloud_blanc);
        nemoViewToolbar.setTitle(R.string.frag_cnlf_nemocloud);

        // The menu is rebuilt only when it does not already hold three items, so returning to this
        // screen keeps the existing entries. Orders 0 to 2 give menu, dashboard and connection.
        if(bottomNavigationView.getMenu().size() != 3){
            bottomNavigationView.getMenu().clear(); //the new menu
            // exemple showing how to swap icon and titles in bottom menu
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, 0, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 2, R.string.connection).setIcon(R.mipmap.ic_floating);
        }

        mainContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        // Null or empty lists are ignored, so the last list shown stays on screen. Observed for
        // the life of this view, so a view made again does not add to the observers.
        viewModel.getNemolist().observe(getViewLifecycleOwner(), new Observer<List<NemoDevice>>() {
            @Override public void onChanged(@Nullable List<NemoDevice> nemoList) {
                if (nemoList != null && nemoList.size()>0) {
                    // The divider count records whether the list was set up. The first non-empty
                    // list creates the adapter and adds one divider, and every later list is
                    // passed to setDeviceList on that same adapter.
                    if (binding.fcnlNemosList.getItemDecorationCount() == 0) {
                        // The fragment is passed as the FastDetailsListener, so the adapter's
                        // expand events come back to onFastDetailsExpanded.
                        NemoListAdapter adapter = new NemoListAdapter(nemoList, CloudsNemosListFrag.this);
                        binding.fcnlNemosList.setAdapter(adapter);
                        DividerItemDecoration itemDecor = new DividerItemDecoration(CloudsNemosListFrag.this.getContext(), DividerItemDecoration.VERTICAL);
                        itemDecor.setDrawable(ContextCompat.getDrawable(CloudsNemosListFrag.this.getContext(), R.drawable.line_separator));
                        binding.fcnlNemosList.addItemDecoration(itemDecor);
                    }else {
                        ((NemoListAdapter) binding.fcnlNemosList.getAdapter()).setDeviceList(nemoList);
                    }
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.CLOUD_NEMOSLIST_FRAG;
    }

    @Override
    public String getFragmentTag() {
        return getFragmentType().name();
    }

    @Override
    public void refresh() {
        // Only starts the reload; the observer above shows the new list once it arrives, and only
        // if it is non-empty.
        viewModel.refreshDeviceList();
    }

    @Override
    public void onFastDetailsExpanded(String nemoId) {
        // Called through the listener given to NemoListAdapter; the view model loads the details
        // for that device id.
        viewModel.loadFastDetails(nemoId);
    }
}
