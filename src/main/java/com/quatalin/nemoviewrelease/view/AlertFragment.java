/*
 * Shows active and cleared alerts in two RecyclerViews, each fed by a LiveData list from the
 * AlertViewModel scoped to this fragment. A right swipe on an active row clears that alert through
 * the view model and moves it from the active adapter to the cleared one without waiting for new
 * data. refresh asks the Repository singleton to reload alerts for both flag values with the same
 * view model. The adapters are replaced whenever the observers receive a list, so a swipe acts on
 * the adapter set by the last emission.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.adapter.AlertListAdapter;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.listener.SimpleItemTouchCallback;
import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.viewModel.AlertViewModel;

import java.util.List;

public class AlertFragment extends VirtualNVFragment implements SimpleItemTouchCallback.RecyclerViewItemSwipeListener {

    private AlertViewModel viewModel;
    private AlertListAdapter activeAlertsAdapter;
    private AlertListAdapter clearedAlertsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call comes first; its returned view is ignored and the layout inflated below is
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        // Scoped to this fragment, so the same view model and its lists outlive a recreated view.
        viewModel = ViewModelProviders.of(this).get(AlertViewModel.class);

        ProgressBar bar = getActivity().findViewById(R.id.progressBar);
        FrameLayout frame = getActivity().findViewById(R.id.cloud_fragment_container);
        frame.setVisibility(View.VISIBLE);
        bar.setVisibility(View.GONE);

        // Rebuilt only when the menu does not already hold three items, in the order menu,
        // dashboard, connection.
        if (bottomNavigationView.getMenu().size() != 3) {
            bottomNavigationView.getMenu().clear();
            bottomNavigationView.getMenu().add(Menu.NONE,R.id.mbb_action_drawer,0,R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE,R.id.mbb_action_dashboard,1,R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE,R.id.mbb_action_connexion,2,R.string.connection).setIcon(R.mipmap.ic_floating);
        }

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // One decoration object is shared by both lists.
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_separator));

        final RecyclerView activeAlertList = view.findViewById(R.id.fa_rv_activeAlerts);
        activeAlertList.addItemDecoration(itemDecoration);
        // Observed for the life of this view, so a view made again does not add to the observers.
        viewModel.getActiveAlertList().observe(getViewLifecycleOwner(), new Observer<List<Alert>>() {
            @Override
            public void onChanged(@Nullable List<Alert> alerts) {
                // Every list, an empty one included, replaces the adapter, so the rows and the
                // swipes always follow the alerts last loaded. A null emission keeps the adapter.
                if (alerts!=null)
                {
                    activeAlertsAdapter = new AlertListAdapter(alerts);
                    activeAlertList.setAdapter(activeAlertsAdapter);

                }

            }
        });
        // RIGHT is passed for both direction arguments with this fragment as listener, and the
        // helper is attached only to the active list, so only its rows reach onSwiped.
        ItemTouchHelper.Callback simpleCallback = new SimpleItemTouchCallback(ItemTouchHelper.RIGHT,ItemTouchHelper.RIGHT,this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(activeAlertList);

        RecyclerView clearedAlertList = view.findViewById(R.id.fa_rv_oldAlerts);
        clearedAlertList.addItemDecoration(itemDecoration);
        viewModel.getClearedAlertList().observe(getViewLifecycleOwner(), new Observer<List<Alert>>() {
            @Override
            public void onChanged(@Nullable List<Alert> alerts) {
                // Unlike the active list, an empty or null list is ignored here, so the cleared
                // rows already shown stay in place.
                if (alerts!=null && alerts.size()>0)
                {
                    clearedAlertsAdapter = new AlertListAdapter(alerts);
                    clearedAlertList.setAdapter(clearedAlertsAdapter);

                }

            }
        });

        return view;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The alert is read before removeItem shifts the positions; it is cleared in the view
        // model, then moved locally between the adapters.
        Alert alert = activeAlertsAdapter.getAlert(position);
        viewModel.clearAlert(alert);
        activeAlertsAdapter.removeItem(position);
        // No cleared list is shown yet until the first cleared alert arrives
        if (clearedAlertsAdapter != null) {
            clearedAlertsAdapter.addItem(alert);
        }

    }

    @Override
    public void refresh() {
        // Called once with false and once with true, both times with the view model whose lists
        // are observed above.
        Repository.getInstance().refreshAlerts(false, viewModel);
        Repository.getInstance().refreshAlerts(true, viewModel);
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.ALERT_FRAG;
    }

    @Override
    public String getFragmentTag() {
        // The enum constant's name serves as the fragment tag.
        return getFragmentType().name();
    }
}
