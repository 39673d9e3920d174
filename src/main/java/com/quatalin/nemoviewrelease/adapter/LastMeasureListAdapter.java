/*
 * Shows the latest measurements as rows of parameter, unit and value, with the parameter and unit
 * drawn in a per-row colour. Each row is a String[] holding parameter, unit, value and the colour
 * as integer text. setList swaps in a new list only if it is at least as long as the current one
 * and, when the lengths are equal, only if some string differs; a shorter list is ignored.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;

import java.util.List;

public class LastMeasureListAdapter extends RecyclerView.Adapter<LastMeasureListAdapter.LastMeasureListHolder> {

    private List<String[]> list;

    public LastMeasureListAdapter(List<String[]> lastMeas) {
        list = lastMeas;
    }

    public void setList(List<String[]> nvList) {
        if ( nvList != null) {
            // A null or shorter list leaves the current rows in place.
            if (nvList.size() >= list.size()) {
                boolean needRefresh = true;
                if (nvList.size() == list.size()) {
                    needRefresh = valuesHasChanged(nvList);
                }

                if (needRefresh) {
                    list = nvList;
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Compares the rows position by position over the length of each new row and stops at the
     * first differing string. Each old row must therefore be at least as long as the new row at
     * the same index.
     */
    private boolean valuesHasChanged(List<String[]> nvList) {
        boolean hasChanged = false;
        for(int i = 0; !hasChanged && i < nvList.size(); i++) {
            String[] nvDonnees = nvList.get(i);
            for (int j = 0; !hasChanged && j < nvDonnees.length; j++) {
                if (!list.get(i)[j].equals(nvDonnees[j])) {
                    hasChanged = true;
                }
            }
        }
        return hasChanged;
    }

    @Override
    public LastMeasureListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the parent's layout parameters are not applied to the row
        // root.
        View itemv = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_liste_dernieremesure, null);
        return new LastMeasureListHolder(itemv);
    }

    @Override
    public void onBindViewHolder(LastMeasureListHolder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return ((list == null) ? 0 : list.size());
    }

    class LastMeasureListHolder extends RecyclerView.ViewHolder {

        private TextView parametre;
        private TextView unite;
        private TextView valeur;

        public LastMeasureListHolder(View itemView) {
            super(itemView);

            parametre = itemView.findViewById(R.id.ildm_tv_parametre);
            unite = itemView.findViewById(R.id.ildm_tv_unite);
            valeur = itemView.findViewById(R.id.ildm_tv_valeur);
        }

        public void bind(String[] strings) {
            // The fourth string is parsed as a decimal integer colour; text that is not an integer
            // throws NumberFormatException.
            int color = Integer.valueOf(strings[3]);
            parametre.setText(strings[0]);
            parametre.setTextColor(color);
            unite.setText(strings[1]);
            unite.setTextColor(color);
            valeur.setText(strings[2]);
        }
    }

}
