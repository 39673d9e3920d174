/*
 * Shows the loci of one logger in a ViewPager, one LoggerDetailFragment per page, each given the
 * serial and its page position as arguments. onCreateView takes a first page count from the local
 * repository or the supervisor, then LoggerPagerViewModel's device LiveData updates that count,
 * the no-data message and the toolbar title. Chart mode is kept here and pushed to every page the
 * adapter holds. When the fragment is removed, its pages are removed from the fragment manager and
 * the toolbar title is reset.
 */
package com.quatalin.nemoviewrelease.view;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quatalin.nemoviewrelease.NVFragment;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.Supervisor;
import com.quatalin.nemoviewrelease.VirtualNVFragment;
import com.quatalin.nemoviewrelease.Repository;
import com.quatalin.nemoviewrelease.cache.NemoDevice;
import com.quatalin.nemoviewrelease.cache.NemoViewCache;
import com.quatalin.nemoviewrelease.databinding.FragmentLoggerDetailPagerBinding;
import com.quatalin.nemoviewrelease.viewModel.LoggerPagerViewModel;

import java.util.ArrayList;
import java.util.List;

public class PagerFragment extends VirtualNVFragment {

    private LoggerDetailPagerAdapter adapter;
    private FragmentLoggerDetailPagerBinding binding;
    private String loggerSerial;
    /**
     * The position last requested from getItem.
     */
    private int campToShow = 0;
    private ViewGroup container;
    private LoggerPagerViewModel viewModel;

    /**
     * Starts in chart mode; setChartMode changes it on all held pages.
     */
    private boolean isChartMode = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Add detail fragment dynamically
        this.container = container;
        Bundle arg = this.getArguments();
        // The "serial" argument is required: it is looked up in the cache right below, and the
        // device found there is used without a check.
        this.loggerSerial = arg.getString("serial");

        binding = FragmentLoggerDetailPagerBinding.inflate(inflater, container, false);

        Supervisor supervisor = new Supervisor();

        int campCount = 0;

        // Until the view model reports, the page count comes from the supervisor, and only for a
        // registered user, or from the local loci the device shows. It is forced to at least 1 so
        // the pager always has a page.
        if(NemoViewCache.getInstance().getDevice(this.loggerSerial).isLocalDetails())
            campCount = Repository.getInstance().getLocusCount(this.loggerSerial);
        else if(supervisor.hasUserRegistered())
            campCount = supervisor.getInfoLociForLogger(this.loggerSerial).length;

        if(campCount == 0) campCount = 1;

        // Pages live in the host's fragment manager, so the adapter's constructor can pick up
        // detail fragments that are already in it.
        this.adapter = new LoggerDetailPagerAdapter(getFragmentManager(), campCount);
        binding.pager.setAdapter(adapter);


        viewModel = ViewModelProviders.of(this).get(LoggerPagerViewModel.class);
        // Set before binding so that bound expressions see the logger from the start.
        viewModel.setLoggerSerial(loggerSerial);
        binding.setLifecycleOwner(PagerFragment.this);
        binding.setPagerData(viewModel);

        viewModel.getCampList().observe(this, new Observer<NemoDevice>() {
            @Override
            public void onChanged(@Nullable NemoDevice nemoDevice) {

                // On the normal path the adapter already exists, so each new device updates the
                // page count, refreshes the pager and shows the no-data text unless hasCamp()
                // returns 1.
                if(adapter == null) {
                    if (nemoDevice.getLocusList().size() > 0) {
                        adapter = new LoggerDetailPagerAdapter(getFragmentManager(), nemoDevice.getLocusList().size());
                        binding.pager.setAdapter(adapter);
                    }
                } else {
                    adapter.setCount(nemoDevice.getLocusList().size());
                    adapter.notifyDataSetChanged();

                    if(viewModel.hasCamp() == 1)
                        binding.fldpTvNoData.setVisibility(View.GONE);
                    else {
                        binding.fldpTvNoData.setText(R.string.no_data_for_this_logger);
                        binding.fldpTvNoData.setVisibility(View.VISIBLE);
                    }
                }

                // The logger name replaces the title only when there is no title or it is still
                // the app name, so a title set elsewhere is kept.
                if(parent.getNemoViewToolbar().getTitle() == null ||
                        parent.getNemoViewToolbar().getTitle().toString().equals(getString(R.string.app_name))) {
                    String loggerName = viewModel.getLoggerName();
                    if (loggerName != null){
                        parent.getNemoViewToolbar().setTitle(loggerName);
                    }
                }

            }
        });

        // Show the cloud fragment container & hide the progress bar
        ProgressBar progressBar = getActivity().findViewById(R.id.progressBar);
        FrameLayout cloudFragmentContainer = getActivity().findViewById(R.id.cloud_fragment_container);
        cloudFragmentContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        return binding.getRoot();
    }


    public boolean isChartMode() {
        return isChartMode;
    }

    /**
     * Needs the adapter built in onCreateView; every page it holds switches mode at once.
     */
    public void setChartMode(boolean chartMode) {
        isChartMode = chartMode;
        this.adapter.changeChartMode(chartMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only when the fragment is being removed, rather than just losing its view, are the pages
        // removed and the title reset.
        if(isRemoving()) {
            this.adapter.destroyFragment();
            parent.getNemoViewToolbar().setTitle(R.string.app_name);
        }
    }

    @Override
    public NVFragment getFragmentType() {
        return NVFragment.LOGGER_FRAG;
    }

    @Override
    public String getFragmentTag() {
        return getFragmentType().name();
    }

    public int getPagerPosition() {
        // The pager's current item is the locus position being shown.
        return binding.pager.getCurrentItem();
    }

    @Override
    public void refresh() {
        // The cast relies on getCampList returning a MutableLiveData; the posted device runs the
        // observer in onCreateView.
        Repository.getInstance().loadLoci(loggerSerial, nm -> ((MutableLiveData<NemoDevice>) viewModel.getCampList()).postValue(nm));
    }

    /**
     * Keeps every detail page it creates or finds, so chart mode and removal can reach all of
     * them.
     */
    private class LoggerDetailPagerAdapter extends FragmentStatePagerAdapter {

        private int count;
        private FragmentManager fragmentManager;
        private List<LoggerDetailFragment> fragList = new ArrayList<>();

        /**
         * Any LoggerDetailFragment already in the manager, for example after the activity is
         * recreated, is kept so getItem can reuse it.
         */
        public LoggerDetailPagerAdapter(FragmentManager fm, int camp_count) {
            super(fm);

            this.fragmentManager = fm;
            // On récupère les fragments encore en vie (mémoire ok) /!\ toujours new fragment si la mémoire a été clean
            List<Fragment> fragmentList = fm.getFragments();
            for(int index = 0; index < fragmentList.size(); index++){
                if(fragmentList.get(index) instanceof LoggerDetailFragment)
                    this.fragList.add((LoggerDetailFragment)fragmentList.get(index));
            }

            this.count = camp_count;
        }

        /**
         * Callers must follow this with notifyDataSetChanged for the pager to see the new count.
         */
        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public Fragment getItem(int pos) {
            LoggerDetailFragment detailFragment;

            // A cached page is matched by the position it was made for, whatever the order in
            // which pages were requested or picked up.
            detailFragment = null;
            // A cached page is reused if its "position" argument equals pos, and the last match
            // wins. For example, with pages held for positions 0 and 2, a request for 2 returns
            // that page instead of making a new one.
            for(int index = 0; index < fragList.size(); index++){
                if(fragList.get(index).getArguments() != null && fragList.get(index).getArguments().getInt("position") == pos)
                    detailFragment = fragList.get(index);
            }
            if(detailFragment == null) {
                detailFragment = new LoggerDetailFragment();
                // Without a serial the new page gets no arguments, so later lookups can never
                // match it and a new page is made each time.
                if(loggerSerial != null) {
                    Bundle args = new Bundle();
                    args.putString("serial", loggerSerial);
                    args.putInt("position", pos);
                    detailFragment.setArguments(args);
                }
                fragList.add(detailFragment);
            }

            campToShow = pos;

            return detailFragment;
        }

        @Override
        public int getCount(){
            return count;
        }

        /**
         * Each page is removed in its own transaction commit.
         */
        public void destroyFragment(){
            for(int index = 0; index < this.fragList.size(); index++){
                fragmentManager.beginTransaction().remove(fragList.get(index)).commit();
            }
        }

        /**
         * Applies to each held page, including pages not on screen.
         */
        public void changeChartMode(boolean isChartMode){
            for(int index = 0; index < this.fragList.size(); index++){
                fragList.get(index).setChartMode(isChartMode);
            }
        }

    }
}
