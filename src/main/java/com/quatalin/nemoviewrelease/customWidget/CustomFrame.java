/*
 * Builds a collapsible section from an inflated layout with a clickable header, holding an arrow
 * icon and a title, and a container below it. Every child added after inflation is sent into that
 * container. Children other than the header are kept in childList. expandFrame shows all of them
 * when the section is expanded, and when collapsed hides those not tagged "alwaysVisible", turning
 * the arrow to 90 or 0 degrees. The expanded attribute is only stored by the constructor. It takes
 * effect when the next child is added or setExpanded is called.
 */
package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatalin.nemoviewrelease.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFrame extends LinearLayout{

    private boolean expanded;

    private LinearLayout frameContainer;

    private LinearLayout header;
    private ImageView headerArrow;
    private CustomFontTextView headerTitleView;

    /**
     * Holds the content children in the order they were added, which is the order in which
     * expandFrame shows or hides them.
     */
    private List<View> childList = new ArrayList<>();

    public CustomFrame(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this calls addView while frameContainer is still null, so the layout's
        // own views are added to the LinearLayout itself.
        LayoutInflater.from(context).inflate(R.layout.custom_frame_layout, this);

        frameContainer = findViewById(R.id.cfl_frame_container);

        header = findViewById(R.id.cfl_frame_header);
        header.setOnClickListener(new OnClickHeaderListener());
        headerArrow = findViewById(R.id.cfl_header_arrow);
        headerTitleView = findViewById(R.id.cfl_header_title);

        //Attributes initialization
        TypedArray ta =  context.obtainStyledAttributes(attrs, R.styleable.CustomFrame);
        String title = ta.getString(R.styleable.CustomFrame_cf_title);
        if(title != null) this.setTitle(title);

        String titleFont = ta.getString(R.styleable.CustomFrame_cf_titleFont);
        if(titleFont != null) this.setTitleFont(titleFont);

        //set icon
        Drawable drawable = ta.getDrawable(R.styleable.CustomFrame_cf_icon);
        // The icon is replaced before setTitleColor runs, so a custom icon is tinted with the
        // title colour too.
        if(drawable != null) headerArrow.setImageDrawable(drawable);

        //set title color
        int heading_color = ta.getColor(R.styleable.CustomFrame_cf_titleColor, Color.BLACK);
        // This runs even without the attribute, so the title and arrow default to black.
        this.setTitleColor(heading_color);

        //set header left padding
        int left_padding = ta.getDimensionPixelSize(R.styleable.CustomFrame_cf_headerLeftPadding, 0);
        this.setHeaderLeftPadding(left_padding);

        //set expanded type and expand it
        expanded = ta.getBoolean(R.styleable.CustomFrame_cf_expanded, true) ;

        ta.recycle();
    }

    private class OnClickHeaderListener implements OnClickListener{
        @Override
        public void onClick(View view) {
            // The toggle direction comes from the arrow's rotation, not from the expanded field.
            // An arrow at 90 degrees, set by an expanded frame, collapses the section.
            if(headerArrow.getRotation() == 90.0f){
                setExpanded(false);
            }
            else{
                setExpanded(true);
            }
        }
    }

    private void expandFrame(){
        if(expanded){//expand
            headerArrow.setRotation(90.0f);
            for(int i=0; i<childList.size(); ++i) childList.get(i).setVisibility(View.VISIBLE);
        }
        else{ //compact
            headerArrow.setRotation(0.0f);
            for(int i=0; i<childList.size(); ++i){
                View child = childList.get(i);
                // The tag is compared through toString, so any tag object whose string is
                // "alwaysVisible" keeps its child shown while collapsed.
                if(child.getTag() == null || !child.getTag().toString().equals("alwaysVisible")) child.setVisibility(View.GONE);
            }
        }
    }

    private void setHeaderLeftPadding(int padding){
        this.header.setPadding(padding, this.header.getPaddingTop(), this.header.getPaddingRight(), this.header.getPaddingBottom());
    }

    private void setTitleColor(int color){
        this.headerTitleView.setTextColor(color);
        this.headerArrow.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    private void setTitleFont(String fontName){
        this.headerTitleView.setTypeFace(fontName);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // frameContainer is null only during the constructor's inflate, which is how the layout's
        // own views bypass the container.
        if(frameContainer == null) super.addView(child, index, params);
        else {
            frameContainer.addView(child, index, params);
            if(child != header) this.childList.add(child);
            // Each addition re-applies the current state, so a child added while collapsed is
            // hidden at once.
            this.expandFrame();
        }
    }

    public void setTitle(String title){
        this.headerTitleView.setText(title);
    }

    public String getTitle(){
        return (String)this.headerTitleView.getText();
    }

    public boolean isExpanded(){
        return expanded;
    }

    public void setExpanded(boolean expanded){
        this.expanded = expanded;
        this.expandFrame();
    }

    /**
     * The header's listener is replaced rather than added to, so a caller's listener removes the
     * built-in toggle unless it calls setExpanded itself.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.header.setOnClickListener(l);
    }
}
