/*
 * Shows the parameters of one locus of a logger, each with a switch, so the user can choose which
 * variables are displayed. onCreateView reads the "serial" and "position" arguments, builds a
 * four-item bottom menu, has LoggerDetailsViewModel load that locus and rebuilds the list adapter
 * each time a Locus is emitted. Each switch change is passed to the view model, and refresh
 * reloads the locus through Repository into the same LiveData.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.adapter.VariableListAdapter;
import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.Locus;
import com.quatalin.nemoviewrelease.viewModel.LoggerDetailsViewModel;

public class LegendOptionsFragment extends VirtualNVFragment implements VariableListAdapter.ParamSwitchCallback {

    private LoggerDetailsViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_legend_options, container, false);

        // The arguments must be present, with the logger serial under "serial"; a missing
        // "position" reads as 0.
        final String loggerSerial = this.getArguments().getString("serial");
        int pagerPosition = this.getArguments().getInt("position");

        nemoViewToolbar.setImage(R.mipmap.ic_home_blanc);
        nemoViewToolbar.setTitle(getString(R.string.display_options));

        // Always rebuilt, so the item at index 2 is the validate action, which is then shown as
        // checked.
        bottomNavigationView.getMenu().clear();
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, Menu.NONE, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbld_action_displayconfirm, 2, R.string.validate).setIcon(R.mipmap.ic_mode_edit_bleu);
        bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 3, R.string.connection).setIcon(R.mipmap.ic_floating);
        bottomNavigationView.getMenu().getItem(2).setChecked(true);

        this.viewModel = ViewModelProviders.of(this).get(LoggerDetailsViewModel.class);
        // Loading is started before the observer is registered; the observer still receives the
        // latest value once it attaches.
        this.viewModel.loadData(loggerSerial, pagerPosition);

        final RecyclerView recyclerView = rootView.findViewById(R.id.flo_variable_recyclerview);

        this.viewModel.getLocus().observe(getViewLifecycleOwner(), new Observer<Locus>() {
            @Override
            public void onChanged(@Nullable Locus locus) {
                // Each emitted locus gets a fresh adapter, so the switches always reflect the
                // locus last loaded.
                VariableListAdapter variableListAdapter = new VariableListAdapter(locus.getParameters(), LegendOptionsFragment.this);
                recyclerView.setAdapter(variableListAdapter);
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refresh() {
        // The cast relies on getLocus returning a MutableLiveData. postValue may be called from
        // any thread, and the observer above then rebuilds the list.
        Repository.getInstance().loadLocusDetails(viewModel.getLoggerSerial(), viewModel.getPosition(), loc -> ((MutableLiveData<Locus>) viewModel.getLocus()).postValue(loc));
    }

    @Override
    public void onSwitchChanged(String parameterNumber, boolean isVisible) {
        this.viewModel.setParamVisibility(parameterNumber, isVisible);
    }

    @Override
    public String getFragmentTag() {
        return getFragmentType().name();
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.LOGGER_DISPLAYCONFIG_FRAG;
    }
}
