package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import com.quatalin.nemoviewrelease.R;

/**
 * Text view that loads its typeface from assets/fonts/ using the name in its first styleable
 * attribute.
 */
public class CustomFontTextView extends AppCompatTextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skips font loading in the layout editor preview.
        if (isInEditMode()) return;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        //get custom font name from attributes
        String font = ta.getString(R.styleable.CustomFontTextView_fontName);
        ta.recycle();  //recycle it so that it could be used later
        setTypeFace(font);
    }

    /**
     * Without attributes no font is applied; callers set one through setTypeFace.
     */
    public CustomFontTextView(Context context){
        super(context);
        if (isInEditMode()) return;
    }

    //this method is used to set text typeface
    public void setTypeFace(String font){
        // A null name leaves the typeface unchanged. A missing asset is only logged, so the
        // default typeface stays.
        if (font != null){
            try {
                Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
                setTypeface(typeface);
            }catch (Exception e){
                //we make an log here
                Log.e("FONT",font + "not found ",e);
            }
        }
    }
}
