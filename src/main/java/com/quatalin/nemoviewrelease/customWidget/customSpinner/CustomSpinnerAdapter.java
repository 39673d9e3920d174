/*
 * Supplies string rows to a list or drop-down and applies one shared typeface, loaded from the
 * app's font assets, to every row view and drop-down view it returns. setFontName changes the font
 * file and reloads the typeface; only views built after that call get the new one.
 */
package com.quatalin.nemoviewrelease.customWidget.customSpinner;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private String fontName = "centurygothic.ttf";
    private Typeface typeface;
    public CustomSpinnerAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
        // Loaded from the fonts folder in assets, here and again by setFontName. Every view built
        // later shares this instance.
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/" + fontName);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Casting requires the row layout's root to be a TextView; the same holds in
        // getDropDownView.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setTypeface(typeface);
        return textView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        textView.setTypeface(typeface);
        return textView;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        // The name is stored before the load, so if loading fails the new name stays paired with
        // the old typeface.
        this.fontName = fontName;
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
    }
}
