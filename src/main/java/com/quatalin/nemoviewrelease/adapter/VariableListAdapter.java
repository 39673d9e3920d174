/*
 * Lists parameters as switches, one row per (name, checked) pair, each with a colour swatch beside
 * it. Toggling a switch passes the switch's text and new state to the ParamSwitchCallback given at
 * construction. The adapter itself never changes the pair list.
 */
package com.quatalin.nemoviewrelease.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.quatalin.nemoviewrelease.R;
import com.quatalin.nemoviewrelease.quatalinUtils.QuatalinConversion;

import java.util.List;

public class VariableListAdapter extends RecyclerView.Adapter<VariableListAdapter.VariableListHolder> {

    private ParamSwitchCallback switchCallback;
    /**
     * Each pair holds a displayed name and whether its switch starts checked. Row i shows
     * parameters.get(i).
     */
    private List<Pair<String, Boolean>> parameters;

    public interface ParamSwitchCallback {
        void onSwitchChanged(String title, boolean state);
    }

    public VariableListAdapter(List<Pair<String, Boolean>> parameterSet, ParamSwitchCallback swcall) {
        this.parameters = parameterSet;
        this.switchCallback = swcall;
    }

    @Override
    public VariableListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_list_variable, parent, false);
        return new VariableListHolder(view);
    }

    @Override
    public void onBindViewHolder(VariableListHolder holder, int position) {
        holder.bind(parameters.get(position));
    }

    @Override
    public int getItemCount() {
        return parameters.size();
    }

    class VariableListHolder extends RecyclerView.ViewHolder {

        private Switch variable;
        private ImageView variableColor;

        public VariableListHolder(View itemView) {
            super(itemView);
            variable = itemView.findViewById(R.id.liv_switch);
            variableColor = itemView.findViewById(R.id.liv_imageView);
        }

        public void bind(final Pair<String, Boolean> param) {
            // The swatch colour is looked up from the first space-separated word of the name, so
            // "A B" and "A C" get the same colour.
            variableColor.setBackgroundColor(QuatalinConversion.getColorCourbe(param.first.split(" ")[0]));
            variable.setText(param.first);
            variable.setChecked(param.second);
            // Each bind replaces the listener left by this holder's previous row. The new listener
            // reports the current switch text, which is the bound name.
            variable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchCallback.onSwitchChanged(variable.getText().toString(), isChecked);
                }
            });
        }

    }
}
