/*
 * Shows either a drop-down list of strings or a free-text field in the same place, and switches to
 * the field when the user picks the extra row that setAdapter appends. setAdapter chooses the
 * starting mode: a non-empty adapter gets that row added and the list shown, while a null or empty
 * adapter shows only the field. The spinnerMode flag tracks which child is visible, and getText
 * reads from that child. setSelectedItem selects a row and stores the text that later prefills the
 * field.
 */
package com.quatalin.nemoviewrelease.customWidget.customSpinner;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quatalin.nemoviewrelease.R;

public class CustomSpinner extends LinearLayout {
    private EditText editText;
    private Spinner spinner;

    /**
     * True while the list is visible; set false whenever the text field replaces it.
     */
    private boolean spinnerMode = true;
    private String lastSpinnerText;
    public CustomSpinner(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_spinner_layout, this);

        spinner = findViewById(R.id.csl_spinner);
        // Default listener that drives the switch to text entry. A call to
        // setOnItemSelectedListener replaces it, and after that, picking the extra row switches
        // only if the new listener calls OnItemNewSelected.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                OnItemNewSelected(view,context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        editText = findViewById(R.id.csl_edittext);
    }
    /**
     * Matches on the displayed text, so any row whose text equals the spinner_new string triggers
     * the switch. The field is prefilled with the text last passed to setSelectedItem (empty
     * before any), and the cursor is placed at its end.
     */
    public void OnItemNewSelected(View view, Context context) {
        // A null row view is ignored, so no switch happens.
        if (view != null) {
            if (((TextView) view).getText().toString().equals(getContext().getString(R.string.spinner_new))) {
                spinner.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.setText(lastSpinnerText);
                editText.setSelection(editText.getText().length());
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                spinnerMode = false;
            }
        }
    }

    /**
     * Appends the extra row to the given adapter object itself, so passing the same adapter again
     * adds a second copy; three items become four rows on the first call and five on the second.
     */
    public void setAdapter(CustomSpinnerAdapter adapter) {
        if (adapter != null && adapter.getCount() != 0) {
            adapter.add(getContext().getString(R.string.spinner_new));
            spinner.setAdapter(adapter);
            editText.setVisibility(View.GONE);
            spinner.setVisibility(View.VISIBLE);
            spinnerMode = true;
        } else {
            // Width is read while the list is still visible so the text field can take the same
            // width.
            int width = spinner.getWidth();
            spinner.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            editText.setWidth(width);
            spinnerMode = false;
        }
    }

    /**
     * Returns null when no adapter has been set; the cast requires the list's adapter to be a
     * CustomSpinnerAdapter.
     */
    public CustomSpinnerAdapter getAdapter() {
        return (CustomSpinnerAdapter) spinner.getAdapter();
    }
    public void setSelectedItem(String selectedItem) {
        // Falls back to index 0 when no item matches. With duplicate items the last match wins.
        // Without an adapter (text-entry mode) only the text is kept.
        int selectedIndex = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(selectedItem)) {
                selectedIndex = i;
            }
        }
        spinner.setSelection(selectedIndex);

        lastSpinnerText = selectedItem;
    }

    public boolean isSpinnerMode() {
        return spinnerMode;
    }

    private void setSpinnerMode(boolean spinnerMode) {
        this.spinnerMode = spinnerMode;
    }
    /**
     * Forwards one listener to this layout and to both children, so it fires whichever child holds
     * focus.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        super.setOnFocusChangeListener(onFocusChangeListener);
        editText.setOnFocusChangeListener(onFocusChangeListener);
        spinner.setOnFocusChangeListener(onFocusChangeListener);
    }
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * In list mode this is the selected row's text; after the switch it is whatever was typed into
     * the field.
     */
    public String getText() {
        return isSpinnerMode() ? spinner.getSelectedItem().toString() : editText.getText().toString();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // A null listener is ignored and the current one stays in place.
        if (listener != null) {
            spinner.setOnItemSelectedListener(listener);
        }
    }
}
