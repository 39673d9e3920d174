/*
 * Builds a dashboard of four collapsible sections (pinned loggers, loggers with local data, active
 * alerts and a map of logger locations), all fed by LiveData from DashBoardViewModel through
 * FragmentDashBoardBinding. onCreateView sets each section's starting visibility, registers
 * observers tied to the view lifecycle and starts the MapView, whose onMapReady callback adds the
 * location observer. onResume and refresh ask the view model to reload, which runs those observers
 * again. A swipe on an alert row removes it from the current adapter and asks the view model to
 * clear it, and expanding a logger row asks the view model for its fast details. The fragment
 * forwards its own lifecycle calls to the MapView.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.VirtualLoggerListContainerFragment;
import com.quatalin.nemoviewrelease.adapter.AlertListAdapter;
import com.quatalin.nemoviewrelease.adapter.LocalListAdapter;
import com.quatalin.nemoviewrelease.adapter.nemoExpandListAdapter.NemoListAdapter;
import com.quatalin.nemoviewrelease.cache.Alert;
import com.quatalin.nemoviewrelease.cache.LocationInfo;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.databinding.FragmentDashBoardBinding;
import com.quatalin.nemoviewrelease.listener.FastDetailsListener;
import com.quatalin.nemoviewrelease.listener.SimpleItemTouchCallback;
import com.quatalin.nemoviewrelease.viewModel.DashBoardViewModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class DashBoardFrag extends VirtualLoggerListContainerFragment implements OnMapReadyCallback, SimpleItemTouchCallback.RecyclerViewItemSwipeListener, FastDetailsListener {

    private DashBoardViewModel viewModel;
    private FragmentDashBoardBinding binding;
    /**
     * Must receive the fragment's lifecycle calls (onCreate, onResume, onPause, onLowMemory,
     * onDestroy), which the methods below forward.
     */
    private MapView mapView;
    /**
     * Null until onMapReady runs, so getGoogleMap() returns null before the map is ready.
     */
    private GoogleMap googleMap;

    /**
     * Always the adapter now on the alert list, replaced each time a new alert list arrives;
     * onSwiped reads from it and removes from it.
     */
    private AlertListAdapter alertListAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance and
        // its LiveData survive a configuration change.
        this.viewModel = ViewModelProviders.of(this).get(DashBoardViewModel.class);

        // Inflated with attachToRoot false because the root is handed back to the framework at the
        // end of this method.
        this.binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.fragment_dash_board, container, false);
        // Without a lifecycle owner, LiveData expressions in the layout would not update the bound
        // views.
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        // Show the cloud fragment container & hide the progress bar
        ProgressBar progressBar = getActivity().findViewById(R.id.progressBar);
        FrameLayout cloudFragmentContainer = getActivity().findViewById(R.id.cloud_fragment_container);
        cloudFragmentContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        nemoViewToolbar.setImage(R.mipmap.ic_home_blanc);

        // The menu is rebuilt only when it does not hold exactly three items, so a four-item menu
        // left by another screen is replaced; a menu that already has three items is kept as it
        // is.
        if(bottomNavigationView.getMenu().size() != 3) {

            bottomNavigationView.getMenu().clear();
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_drawer, Menu.NONE, R.string.menu).setIcon(R.mipmap.ic_menu_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_dashboard, 1, R.string.dashboard).setIcon(R.mipmap.ic_home_bleu);
            bottomNavigationView.getMenu().add(Menu.NONE, R.id.mbb_action_connexion, 2, R.string.connection).setIcon(R.mipmap.ic_floating);
        }





        // ----------------------------------- Pinned Loggers Frame -----------------------------------
        // Contrainte = on a pas besoin d'une liste de favoris si celle-ci ne contient rien
        // En attendant, on les cache et on les affiche que si elles contiennent au moins un logger
        TextView header = this.binding.fdbFavFrame.getHeaderView().findViewById(R.id.sh_tv_title);
        header.setText(R.string.favorite);
        header.setTextColor(Color.WHITE);
        this.binding.fdbFavFrame.setVisibility(View.GONE);

        this.viewModel.getNemolist().observe(getViewLifecycleOwner(), new Observer<List<NemoDevice>>() {
            @Override
            public void onChanged(@Nullable List<NemoDevice> listLogger) {

                // The adapter is built once, on the first non-null list for which the cache holds
                // at least one pinned logger; later emissions only refresh it. Until then, each
                // new emission tries again.
                if(binding.fdbFavList.getAdapter() == null) {

                    if (listLogger != null) {

                        // The rows come from the cache's pinned list, not from listLogger, which
                        // only decides whether to build the adapter.
                        List<NemoDevice> nemoDeviceList = NemoViewCache.getInstance().getFavDeviceList();    // Get only pinned loggers list

                        if (nemoDeviceList.size() > 0) {


                            ((View) binding.fdbFavList.getParent()).setVisibility(View.VISIBLE);
                            NemoListAdapter nemoListAdapter = new NemoListAdapter(nemoDeviceList, DashBoardFrag.this);
                            binding.fdbFavList.setAdapter(nemoListAdapter);

                            // Added only on the branch that runs while there is no adapter, so the
                            // list gets a single divider.
                            DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                            divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_separator));
                            binding.fdbFavList.addItemDecoration(divider);

                        }
                    }
                } else {
                    binding.fdbFavList.getAdapter().notifyDataSetChanged();
                }

            }
        });
        //-----------------------------------------------------------------------------------------------




        // ----------------------------------- Local Data Frame --------------------------------------------------------------
        // Liste des loggers qui possèdent des données locales
        header = this.binding.fdbLocalFrame.getHeaderView().findViewById(R.id.sh_tv_title);
        header.setText(R.string.local_data);
        header.setTextColor(Color.WHITE);
        this.binding.fdbLocalFrame.setVisibility(View.GONE);

        RecyclerView localList = this.binding.fdbLocalList;
        localList.setLayoutManager(new LinearLayoutManager(getContext()));

        // A second observer on the same list: on each non-empty emission it builds a new adapter
        // from the devices that have local data. For example, three devices of which one has local
        // data give an adapter of one row and show the section, while none hides it. A null or
        // empty list leaves the section as it was.
        this.viewModel.getNemolist().observe(getViewLifecycleOwner(), new Observer<List<NemoDevice>>() {
            @Override
            public void onChanged(@Nullable List<NemoDevice> nemolist) {

                if(nemolist != null && nemolist.size() > 0) {
                    List<NemoDevice> deviceList = new ArrayList<>();
                    for(int index = 0; index < nemolist.size(); index++) {
                        NemoDevice nemoDevice = nemolist.get(index);
                        // Null entries are skipped, so they never reach the adapter.
                        if(nemoDevice != null && nemoDevice.hasLocalData()) deviceList.add(nemoDevice);
                    }

                    if(deviceList.size() > 0){
                        LocalListAdapter adapter = new LocalListAdapter(deviceList);
                        binding.fdbLocalList.setAdapter(adapter);
                        binding.fdbLocalFrame.setVisibility(View.VISIBLE);
                    }else{
                        binding.fdbLocalFrame.setVisibility(View.GONE);
                    }
                }

            }
        });
        //----------------------------------------------------------------------------------------------------------





        // ----------------------------------- Alert Frame --------------------------------------------------------------
        // Affiche les cartes des capteurs possédant des alertes
        header = this.binding.fdbAlertFrame.getHeaderView().findViewById(R.id.sh_tv_title);
        header.setText(R.string.alerts);
        header.setTextColor(Color.WHITE);

        RecyclerView alertList = this.binding.fdbAlertList;
        alertList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Swipes on alert rows are reported back to this fragment through onSwiped.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new SimpleItemTouchCallback(ItemTouchHelper.RIGHT, ItemTouchHelper.RIGHT, this);
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(alertList);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.line_separator));
        alertList.addItemDecoration(divider);

        // Shows cached alerts before the view model emits. This adapter is stored in
        // alertListAdapter like the observer's below, since onSwiped reads that field.
        List<Alert> activeAlertList = NemoViewCache.getInstance().getActiveAlertsList();
        // A null or empty cached list hides the section and sets no adapter, so the list stays
        // empty until the observer below delivers alerts.
        if(activeAlertList == null || activeAlertList.size() <= 0) {
            binding.fdbAlertFrame.setVisibility(View.GONE);
        } else {
            alertListAdapter = new AlertListAdapter(activeAlertList);
            alertList.setAdapter(alertListAdapter);
        }

        viewModel.getAlertList().observe(getViewLifecycleOwner(), new Observer<List<Alert>>() {
            @Override
            public void onChanged(@Nullable List<Alert> alertList) {
                // Every list replaces the adapter, so the rows and the swipes always follow the
                // alerts last loaded; an empty list hides the section. A null list leaves the
                // section and its adapter unchanged.
                if(alertList != null) {

                    alertListAdapter = new AlertListAdapter(alertList);
                    binding.fdbAlertList.setAdapter(alertListAdapter);
                    binding.fdbAlertFrame.setVisibility(alertList.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Tapping the header toggles the section. Collapsing pins both its minimum and maximum
        // height to the header's height, so only the header shows; expanding lets it grow between
        // 150 and 300 dp.
        binding.fdbAlertFrame.getHeaderView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(binding.fdbAlertFrame.isExpanded()) {
                    ConstraintSet constraintSet = new ConstraintSet();
                    // Cloning the layout's current constraints first means only the alert frame's
                    // heights change when the set is applied.
                    constraintSet.clone(binding.fdbConstraint);
                    constraintSet.constrainMaxHeight(R.id.fdb_alert_frame, binding.fdbAlertFrame.getHeaderView().getHeight());
                    constraintSet.constrainMinHeight(R.id.fdb_alert_frame, binding.fdbAlertFrame.getHeaderView().getHeight());
                    constraintSet.applyTo(binding.fdbConstraint);
                    binding.fdbAlertFrame.setExpanded(false);
                } else {
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(binding.fdbConstraint);

                    int densityDpi = getResources().getDisplayMetrics().densityDpi;

                    // The dp values are turned into pixels as dp × densityDpi / 160; at 480 dpi
                    // that gives 300 × 480 / 160 = 900 px maximum and 450 px minimum. Multiplying
                    // before dividing keeps the integer result exact.
                    constraintSet.constrainMaxHeight(R.id.fdb_alert_frame, 300*densityDpi/DisplayMetrics.DENSITY_DEFAULT);
                    constraintSet.constrainMinHeight(R.id.fdb_alert_frame, 150*densityDpi/DisplayMetrics.DENSITY_DEFAULT);
                    constraintSet.applyTo(binding.fdbConstraint);
                    binding.fdbAlertFrame.setExpanded(true);
                }
            }
        });
        //----------------------------------------------------------------------------------------------------------





        // -------------------------------------- Map Frame---------------------------------------------------------
        // Affiche les loggers du compte utilisateur où ils sont localisés
        header = this.binding.fdbMapFrame.getHeaderView().findViewById(R.id.sh_tv_title);
        header.setText(R.string.map);
        header.setTextColor(Color.WHITE);
        // Left INVISIBLE, which the location observer tests for before showing the map once it has
        // locations.
        this.binding.fdbMapFrame.setVisibility(View.INVISIBLE);

        this.mapView = this.binding.fdbMapView;
        // The MapView must get onCreate with the saved state before getMapAsync, which calls
        // onMapReady once the map is ready.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        //---------------------------------------------------------------------------------------------------------


        return this.binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume because onDestroyView puts the app name back.
        parent.getNemoViewToolbar().setTitle(R.string.dashboard);
        mapView.onResume();
        // Reloading the device list sends a new list to the pinned and local-data observers.
        this.viewModel.refreshDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Nothing is released here: the MapView is destroyed in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to this view: it is destroyed with it, and onCreateView makes the next one.
        mapView.onDestroy();
        // Restores the app name so the next screen starts from the default title.
        nemoViewToolbar.setTitle(R.string.app_name);
    }

    @Override
    public void refresh() {
        this.viewModel.refreshDeviceList();
        this.viewModel.refreshAlerts();
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.DASHBOARD_FRAG;
    }

    @Override
    public String getFragmentTag() {
        // The tag is the enum constant's name, here "DASHBOARD_FRAG".
        return getFragmentType().name();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The observer is registered only after the map exists, so getGoogleMap() is set inside
        // it. Each list replaces the markers of the one before.
        this.viewModel.getLocationsList().observe(getViewLifecycleOwner(), new Observer<List<LocationInfo>>() {
            @Override
            public void onChanged(@Nullable List<LocationInfo> locationInfoList) {
                // A null list neither clears nor redraws the markers.
                if(locationInfoList != null) getGoogleMap().clear();

                // With two or more locations, the camera fits a bounding box around all markers,
                // with 100 px padding at the edges.
                if(locationInfoList != null && locationInfoList.size() > 1) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int index = 0; index < locationInfoList.size(); index++) {
                        LocationInfo locationInfo = locationInfoList.get(index);
                        getGoogleMap().addMarker(new MarkerOptions().position(locationInfo.getLocation()).title(locationInfo.getDeviceName()).snippet(locationInfo.getDeviceSerialNb()));
                        builder.include(locationInfo.getLocation());
                    }

                    LatLngBounds bounds = builder.build();

                    getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                } else if(locationInfoList != null && locationInfoList.size() == 1) {
                    LocationInfo locationInfo = locationInfoList.get(0);
                    getGoogleMap().addMarker(new MarkerOptions().position(locationInfo.getLocation()).title(locationInfo.getDeviceName()).snippet(locationInfo.getDeviceSerialNb()));
                    getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(locationInfo.getLocation(), 15));
                }

                // The map is shown on the first non-empty list and is not hidden again by this
                // observer.
                if(locationInfoList != null && locationInfoList.size() > 0 && binding.fdbMapFrame.getVisibility() == View.INVISIBLE) binding.fdbMapFrame.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The alert is read before its row is removed, because removal moves the later rows up one
        // position.
        Alert alert = alertListAdapter.getAlert(position);
        alertListAdapter.removeItem(position);
        this.viewModel.clearAlert(alert);
    }

    @Override
    public void onFastDetailsExpanded(String loggerSerial) {
        // The view model fetches the details for this logger serial.
        this.viewModel.loadFastDetails(loggerSerial);
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }
}
