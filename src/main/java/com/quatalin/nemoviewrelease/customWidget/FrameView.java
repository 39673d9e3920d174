/*
 * Builds a collapsible vertical section whose first child, the inflated header row, toggles all
 * later children on click. The constructor tints the arrow, can inflate a custom layout into the
 * header content view, and reads the initial expanded state. onViewAdded re-applies that state
 * after every addition. expandFrame starts at index 1, so the header is never hidden, and children
 * tagged "alwaysVisible" stay shown when collapsed.
 */
package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quatalin.nemoviewrelease.R;

public class FrameView extends LinearLayout {

    private View headerView;
    private ImageView headerArrow;

    private boolean isExpanded;

    public FrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.frame_view_layout, this);
        headerArrow = view.findViewById(R.id.fvl_header_arrow);
        headerView = view.findViewById(R.id.fvl_header_content);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FrameView);

        //set icon
        Drawable drawable = ta.getDrawable(R.styleable.FrameView_fv_icon);
        if(drawable != null) headerArrow.setImageDrawable(drawable);

        //set icon color
        int color = ta.getColor(R.styleable.FrameView_fv_iconColor, 0xFFAAAAAA);
        // Grey is the default tint when the attribute is missing. It is applied after any icon
        // replacement, so a custom icon is tinted too.
        headerArrow.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        //set header content
        int headerContent = ta.getResourceId(R.styleable.FrameView_fv_headerContent, 0);
        // A resource id of 0 means the attribute is absent. Otherwise the layout is inflated into
        // the header content view, which must be a ConstraintLayout for the cast to hold.
        if(headerContent != 0) inflater.inflate(headerContent, (ConstraintLayout)headerView, true);

        //set expanded
        this.isExpanded = ta.getBoolean(R.styleable.FrameView_fv_isExpanded, true);

        ta.recycle();
    }

    @Override
    public void onViewAdded(View child){
        super.onViewAdded(child);
        // A count of 1 means the header row from the constructor's inflate, so only that row
        // receives the toggle listener.
        if(this.getChildCount() == 1){
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setExpanded(!isExpanded);
                }
            });
        }
        // During the constructor's inflate this runs before isExpanded is read, but only the
        // header exists then, so the loop does nothing.
        this.expandFrame();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.isExpanded = expanded;
        this.expandFrame();
    }

    private void expandFrame() {
        for(int i = 1; i<this.getChildCount(); ++i){
            View child = this.getChildAt(i);
            if(this.isExpanded){
                child.setVisibility(View.VISIBLE);
                // The arrow is rotated only inside the loop, so with no children after the header
                // its rotation stays as it was.
                headerArrow.setRotation(90.0f);
            }
            else if(!this.isExpanded && (child.getTag() == null || !child.getTag().toString().equals("alwaysVisible"))){
                child.setVisibility(View.GONE);
                headerArrow.setRotation(0.0f);
            }
        }
    }

    public View getHeaderView() {
        return headerView;
    }
}
