package com.quatalin.nemoviewrelease.bluetooth;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.cache.CampaignStatData;
import com.quatalin.nemoviewrelease.quatalinUtils.Enum_VariableName;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter de RecyclerView de StatsList
 */
public class OldStatsListAdapter extends RecyclerView.Adapter<OldStatsListAdapter.StatsListHolder> {

    /** Liste des statistiques */
    private List<CampaignStatData> list;

    /**
     * Constructeur par défaut
     */
    public OldStatsListAdapter() {
        list = new ArrayList<>();
    }

    /**
     * Constructeur à partir d'une liste
     * @param list liste de stats
     */
    public OldStatsListAdapter(List<CampaignStatData> list){
        // The caller's list is kept by reference, not copied. Later changes to it must be followed
        // by setList or notifyDataSetChanged, since the row count is derived from its size.
        this.list = list;
    }

    /**
     * Récupère la liste des stats
     * @return liste des stats
     */
    public List<CampaignStatData> getList() {
        // Returns the internal list itself, so edits to it change what the adapter shows.
        return list;
    }

    /**
     * Charge la liste des statistiques
     * @param list liste de stats
     */
    public void setList(List<CampaignStatData> list) {
        this.list = list;
        // Required because getItemCount depends on the list size. Without it the RecyclerView
        // keeps stale rows or indexes past the new list.
        notifyDataSetChanged();
    }

    /**
     * creer un Holder
     * @param parent Vue parent
     * @param viewType type de vue
     * @return Holder de la vue correspondante
     */
    @Override
    public StatsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemlist_stats, null);
        return new StatsListHolder(v);
    }

    /**
     * lie les données de l'entité pour un holder donné
     * @param holder holder à remplir
     * @param position position de la ligne (deux stats par ligne)
     */
    @Override
    public void onBindViewHolder(StatsListHolder holder, int position) {
        // An empty list still shows rows built from empty placeholders. bind sees the empty name,
        // hides the first block and never parses the empty strings as numbers.
        if(list.size() == 0){
            holder.bind(new CampaignStatData("", "", "", "", ""), new CampaignStatData("", "", "", "", ""));
        } else {
            // Each row shows two stats, at positions 2p and 2p+1. With an odd count the last row
            // has only one. With 5 stats: rows 0 and 1 bind (0,1) and (2,3), and row 2 binds index
            // 4 alone.
            if (list.size() % 2 == 1 && position == getItemCount()-1) {
                holder.bind(list.get(position * 2));
            } else {
                holder.bind(list.get(position * 2), list.get(position * 2 + 1));
            }
        }
    }

    /**
     * Récupére le nombre de lignes de la liste
     * @return nombre de lignes de la liste
     */
    @Override
    public int getItemCount() {
        // Two placeholder rows for an empty list; otherwise ceil(size/2). For example, 4 gives 2
        // rows and 5 gives 3.
        if(list.size() == 0){
            return 2;
        } else
            return list.size() / 2 + list.size() % 2;
    }

    /**
     * Holder correspondant à une ligne de la liste de statistiques
     */
    public class StatsListHolder extends RecyclerView.ViewHolder{

        /** Contexte de l'application */
        private Context context;
        /** Layout global des stats */
        private LinearLayout linearLayout;
        /** Nom de la première variable */
        private TextView varName1;
        /** Unité de la première variable */
        private TextView varUnity1;
        /** Valeur minimum de la première variable */
        private TextView minValue1;
        /** Titre pour la valeur minimale de la première variable */
        private TextView minTitle1;
        /** Valeur moyenne de la première variable */
        private TextView averageValue1;
        /** Valeur maximum de la première variable */
        private TextView maxValue1;
        /** Titre pour la valeur maximale de la première variable */
        private TextView maxTitle1;

        /** Nom de la deuxième variable */
        private TextView varName2;
        /** Unité de la deuxième variable */
        private TextView varUnity2;
        /** Valeur minimum de la deuxième variable */
        private TextView minValue2;
        /** Titre pour la valeur minimale de la deuxième variable */
        private TextView minTitle2;
        /** Valeur moyenne de la deuxième variable */
        private TextView averageValue2;
        /** Valeur maximum de la deuxième variable */
        private TextView maxValue2;
        /** Titre pour la valeur maximale de la deuxième variable */
        private TextView maxTitle2;

        /** Deuxième layout des stats */
        private LinearLayout bottomLinearLayout;

        /**
         * Constructeur de StatsListHolder
         * @param itemView View
         */
        public StatsListHolder(View itemView) {
            super(itemView);
            // Kept for conversionVariableNameToCode, which needs a Context to map a displayed name
            // to its code.
            context = itemView.getContext();

            // The ids and casts must match itemlist_stats. A view of another type throws
            // ClassCastException when the holder is created.
            linearLayout = itemView.findViewById(R.id.lis_layout_stats);

            varName1 = itemView.findViewById(R.id.lis_var_name1);
            varUnity1 = itemView.findViewById(R.id.lis_var_unity1);
            minValue1 = itemView.findViewById(R.id.lis_min_value1);
            minTitle1 = itemView.findViewById(R.id.lis_min1);
            averageValue1 = itemView.findViewById(R.id.lis_average_value1);
            maxValue1 = itemView.findViewById(R.id.lis_max_value1);
            maxTitle1 = itemView.findViewById(R.id.lis_max1);

            varName2 = itemView.findViewById(R.id.lis_var_name2);
            varUnity2 = itemView.findViewById(R.id.lis_var_unity2);
            minValue2 = itemView.findViewById(R.id.lis_min_value2);
            minTitle2 = itemView.findViewById(R.id.lis_min2);
            averageValue2 = itemView.findViewById(R.id.lis_average_value2);
            maxValue2 = itemView.findViewById(R.id.lis_max_value2);
            maxTitle2 = itemView.findViewById(R.id.lis_max2);

            bottomLinearLayout = itemView.findViewById(R.id.lis_bottomStats_linearLayout);
        }

        /**
         * Remplit les stats d'une ligne avec deux variables
         * @param statsData1 stats de la première variable
         * @param statsData2 stats de la deuxième variable
         */
        public void bind(CampaignStatData statsData1, CampaignStatData statsData2){
            // Colours are set only for a real stat. This keeps Double.valueOf away from the empty
            // placeholder strings, which would throw NumberFormatException. INVISIBLE keeps the
            // row's space, unlike GONE.
            if(statsData1.getVarName().equals("")){
                linearLayout.setVisibility(View.INVISIBLE);
            }
            else {
                // A recycled row may come from a placeholder or a lone stat, which hid its blocks
                linearLayout.setVisibility(View.VISIBLE);
                bottomLinearLayout.setVisibility(View.VISIBLE);
                int couleur = QuatalinConversion.getColorCourbe(statsData1.getVarName());
                // This local Enum_VariableName hides the field of the same name, so fields are
                // reached through this. After the else block, varName1 is the TextView field
                // again.
                Enum_VariableName varName1 = QuatalinConversion.conversionVariableNameToCode(context, statsData1.getVarName());
                this.varName1.setTextColor(couleur);
                this.varUnity1.setTextColor(couleur);
                // MULTIPLY tints the existing background drawable by the colour that getStatColor
                // picks for this value. Min, average and max must be text that Double.valueOf can
                // parse.
                this.minValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData1.getMin())), PorterDuff.Mode.MULTIPLY);
                this.minTitle1.setTextColor(couleur);
                this.averageValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData1.getAverage())), PorterDuff.Mode.MULTIPLY);
                this.maxTitle1.setTextColor(couleur);
                this.maxValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData1.getMax())), PorterDuff.Mode.MULTIPLY);

                // The second stat is assumed to be real whenever the first one is. The only pair
                // with an empty name is the all-empty placeholder.
                couleur = QuatalinConversion.getColorCourbe(statsData2.getVarName());
                Enum_VariableName varName2 = QuatalinConversion.conversionVariableNameToCode(context, statsData2.getVarName());
                this.varName2.setTextColor(couleur);
                this.varUnity2.setTextColor(couleur);
                this.minTitle2.setTextColor(couleur);
                this.minValue2.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName2, Double.valueOf(statsData2.getMin())), PorterDuff.Mode.MULTIPLY);
                this.averageValue2.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName2, Double.valueOf(statsData2.getAverage())), PorterDuff.Mode.MULTIPLY);
                this.maxTitle2.setTextColor(couleur);
                this.maxValue2.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName2, Double.valueOf(statsData2.getMax())), PorterDuff.Mode.MULTIPLY);

            }
            // Texts are set in both branches, so placeholders blank out any previously bound
            // values.
            varName1.setText(statsData1.getVarName());
            varUnity1.setText(statsData1.getVarUnity());
            minValue1.setText(statsData1.getMin());
            averageValue1.setText(statsData1.getAverage());
            maxValue1.setText(statsData1.getMax());

            varName2.setText(statsData2.getVarName());
            varUnity2.setText(statsData2.getVarUnity());
            minValue2.setText(statsData2.getMin());
            averageValue2.setText(statsData2.getAverage());
            maxValue2.setText(statsData2.getMax());
        }

        /**
         * Remplit les stats d'une ligne avec une variable
         * @param statsData stats d'une variable
         */
        public void bind(CampaignStatData statsData){

            // The single-stat row is only used for a real stat, so Double.valueOf always receives
            // list values here.
            int couleur = QuatalinConversion.getColorCourbe(statsData.getVarName());
            Enum_VariableName varName1 = QuatalinConversion.conversionVariableNameToCode(context, statsData.getVarName());

            this.varName1.setText(statsData.getVarName());
            this.varName1.setTextColor(couleur);
            this.varUnity1.setText(statsData.getVarUnity());
            this.varUnity1.setTextColor(couleur);
            this.minValue1.setText(statsData.getMin());
            this.minValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData.getMin())), PorterDuff.Mode.MULTIPLY);
            this.minTitle1.setTextColor(couleur);
            this.averageValue1.setText(statsData.getAverage());
            this.averageValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData.getAverage())), PorterDuff.Mode.MULTIPLY);
            this.maxValue1.setText(statsData.getMax());
            this.maxValue1.getBackground().setColorFilter(QuatalinConversion.getStatColor(varName1, Double.valueOf(statsData.getMax())), PorterDuff.Mode.MULTIPLY);
            this.maxTitle1.setTextColor(couleur);

            // Hides the second half so a lone stat does not show an empty or stale second block.
            this.bottomLinearLayout.setVisibility(View.GONE);
            this.linearLayout.setVisibility(View.VISIBLE);
        }

    }


}
