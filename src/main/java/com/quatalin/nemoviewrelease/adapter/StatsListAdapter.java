/*
 * Feeds a RecyclerView with campaign statistics shown two per row, mapping row N to list entries
 * 2N and 2N+1. setList swaps in a new list and refreshes only when the new list is at least as
 * long as the current one and differs in size or in some min, average or max value. Each
 * StatsListHolder writes its pair into a data-binding layout and tints the value backgrounds with
 * each stat's colours. It hides the bottom half of a row, or the whole row, when there is no stat
 * to show.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.BR;
import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.databinding.ItemlistStatsBinding;

import java.util.List;

public class StatsListAdapter extends RecyclerView.Adapter<StatsListAdapter.StatsListHolder> {

    /**
     * Backing data, read two entries per row. It stays null until a list is given, which
     * getItemCount reports as zero rows.
     */
    private List<CampaignStatData> list;

    public StatsListAdapter() {}

    public StatsListAdapter(List<CampaignStatData> list) {
        this.list = list;
    }

    public StatsListAdapter(LiveData<List<CampaignStatData>> stats) {

    }

    /**
     * A null list is ignored, and so is one shorter than the current list. With a current list of
     * 3 stats, a new list of 4 replaces it. A new list of 3 replaces it only if valuesHasChanged
     * finds a different value, and a list of 2 is dropped. When the current list is null, any
     * non-null list is taken.
     */
    public void setList(List<CampaignStatData> list) {
        if (list != null && (this.list == null || (list.size() >= this.list.size() && ( list.size() != this.list.size() || valuesHasChanged(list) )))) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Compares positions up to newList's size against the current list and stops at the first
     * difference. setList reaches this only when both lists are the same size, so the indexes stay
     * in range.
     */
    private boolean valuesHasChanged(List<CampaignStatData> newList) {
        boolean rslt = false;
        int i = 0;

        while (! rslt && i < newList.size()) {
            CampaignStatData s = newList.get(i);
            rslt = ! (this.list.get(i).getMin().equals(s.getMin())
                    && this.list.get(i).getAverage().equals(s.getAverage())
                    && this.list.get(i).getMax().equals(s.getMax()));
            i++;
        }
        return rslt;
    }

    @NonNull
    @Override
    public StatsListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(
                inflater,
                R.layout.itemlist_stats,
                parent,
                false);
        return new StatsListHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull StatsListHolder holder, int position) {
        // Each row shows two consecutive stats; an odd last one is shown alone
        if (getItemCount() == 0) {
            holder.bind(new CampaignStatData("","","","",""), new CampaignStatData("","","","",""));
        }
        else if (this.list.size() % 2 == 1 && position == getItemCount() - 1) {
            // For example, 5 stats give 3 rows, and row 2 is the last. It binds index 4 with null,
            // which hides the bottom half.
            holder.bind(this.list.get(position * 2), null);
        }
        else {
            // Row 1 of a 4-stat list binds indexes 2 and 3.
            holder.bind(this.list.get(position * 2), this.list.get(position * 2 + 1));
        }
    }

    @Override
    public int getItemCount() {
        if (this.list == null ) {
            return 0;
        }
        // Rounds the half up: 5 stats give 5/2 + 5%2 = 2 + 1 = 3 rows, and 4 stats give 2.
        return (this.list.size() == 0) ? 0 : this.list.size() / 2 + this.list.size() % 2;
    }


    public class StatsListHolder extends RecyclerView.ViewHolder {
        private TextView averageValue1;
        private TextView averageValue2;
        private LinearLayout bottomLinearLayout;
        private Context context;
        private LinearLayout linearLayout;
        private TextView maxTitle1;
        private TextView maxTitle2;
        private TextView maxValue1;
        private TextView maxValue2;
        private TextView minTitle1;
        private TextView minTitle2;
        private TextView minValue1;
        private TextView minValue2;
        private TextView varName1;
        private TextView varName2;
        private TextView varUnity1;
        private TextView varUnity2;
        private final ItemlistStatsBinding binding;
        /**
         * Takes the binding that onCreateViewHolder inflated from itemlist_stats and casts it to
         * that layout's generated class.
         */
        public StatsListHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = (ItemlistStatsBinding)binding;
        }

        /**
         * d1 fills the top stat block and d2 the bottom one. A null d2 hides only the bottom
         * block, and a null d1 hides both. Visibility is set on every path because holders are
         * recycled and would otherwise keep a previous row's state.
         */
        public void bind(CampaignStatData d1, CampaignStatData d2) {
            if (d1 != null) {
                binding.setVariable(BR.campStatData1, d1);
                Drawable bkrd = binding.lisMinValue1.getBackground();
                // MULTIPLY blends the stat's colour into the existing background, so each value
                // cell is tinted by its own min, average or max colour.
                bkrd.setColorFilter(d1.getMinColor(), PorterDuff.Mode.MULTIPLY);

                bkrd = binding.lisAverageValue1.getBackground();
                bkrd.setColorFilter(d1.getAverageColor(), PorterDuff.Mode.MULTIPLY);

                bkrd = binding.lisMaxValue1.getBackground();
                bkrd.setColorFilter(d1.getMaxColor(), PorterDuff.Mode.MULTIPLY);
                binding.lisLayoutStats.setVisibility(View.VISIBLE);
                if (d2 != null) {
                    binding.setVariable(BR.campStatData2, d2);
                    bkrd = binding.lisMinValue2.getBackground();
                    bkrd.setColorFilter(d2.getMinColor(), PorterDuff.Mode.MULTIPLY);

                    bkrd = binding.lisAverageValue2.getBackground();
                    bkrd.setColorFilter(d2.getAverageColor(), PorterDuff.Mode.MULTIPLY);

                    bkrd = binding.lisMaxValue2.getBackground();
                    bkrd.setColorFilter(d2.getMaxColor(), PorterDuff.Mode.MULTIPLY);
                    binding.lisBottomStatsLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.lisBottomStatsLinearLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                binding.lisBottomStatsLinearLayout.setVisibility(View.INVISIBLE);
                binding.lisLayoutStats.setVisibility(View.INVISIBLE);
            }
            // Applies the new variables now rather than at the next frame, so a recycled row does
            // not briefly show the previous stats.
            binding.executePendingBindings();
        }
    }
}
