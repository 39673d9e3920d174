/*
 * A toolbar that inflates its own image and title views and shows the title in a custom font named
 * by the fontName attribute. setTitle writes into the inflated title view and re-applies the font
 * on every call. A title that the base constructor sets before that view exists is held in
 * pendingTitle and replayed at the end of the constructor.
 */
package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quatalin.nemoviewrelease.R;

public class NemoViewToolbar extends Toolbar{

    private ImageView imageView;
    private CustomFontTextView titleTextView;

    private String fontName;
    // A layout's title, which the base constructor sets before the title view is inflated.
    private CharSequence pendingTitle;

    public NemoViewToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.appbar_layout, this);

        imageView = view.findViewById(R.id.appbar_im);
        titleTextView = view.findViewById(R.id.appbar_title);

        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.NemoViewToolbar);
        fontName = ta.getString(R.styleable.NemoViewToolbar_fontName);
        ta.recycle();
        // The replay comes after fontName is read, so a title given in the layout still gets the
        // custom font.
        if (pendingTitle != null) setTitle(pendingTitle);
    }

    public void setImage(int resid){
        this.imageView.setImageResource(resid);
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleTextView == null) { pendingTitle = title; return; }
        this.titleTextView.setText(title);
        // A null fontName leaves the typeface unchanged, because setTypeFace ignores null.
        this.titleTextView.setTypeFace(fontName);
    }
}
