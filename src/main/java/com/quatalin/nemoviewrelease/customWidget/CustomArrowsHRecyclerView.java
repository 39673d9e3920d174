/*
 * Wraps an inflated horizontal RecyclerView with left and right arrow images that step through the
 * list one item at a time and hide at either end. The arrow clicks and the user's own scrolling
 * share currentVisibleItem. A click changes it and smooth-scrolls to it, while a drag that comes
 * to rest reads it back from the layout manager. programaticallyScrolled tells these two cases
 * apart. The adapter has to be set before the arrows are updated, because updateNavigationArrows
 * reads its item count.
 */
package com.quatalin.nemoviewrelease.customWidget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.quatalin.nemoviewrelease.R;

public class CustomArrowsHRecyclerView extends ConstraintLayout implements View.OnClickListener{

    /**
     * Set to true by arrow clicks and cleared only when the user starts dragging. While it is
     * true, idle states leave currentVisibleItem alone, so a smooth scroll that stops with another
     * item first fully visible does not overwrite the index chosen by the click.
     */
    private boolean programaticallyScrolled;

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;

    private ImageView leftArrow;
    private ImageView rightArrow;
    int currentVisibleItem = 0;

    public CustomArrowsHRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.custom_arrows_hrecyclerview, this);

        recyclerView = findViewById(R.id.recyclerView);

        // Assumes the inflated layout gives the RecyclerView a LinearLayoutManager, because the
        // idle handler asks it for the first completely visible position.
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if(!programaticallyScrolled) {
                            // After a user drag settles, the index is resynced from the layout.
                            // For example, a fling that leaves items 3 and 4 fully shown sets it
                            // to 3.
                            currentVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                            updateNavigationArrows(false);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // A drag means the user has taken over, so the next idle state may resync
                        // the index again.
                        programaticallyScrolled = false;
                        break;
                }
            }
        });

        leftArrow = findViewById(R.id.arrow_left);
        rightArrow = findViewById(R.id.arrow_right);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
    }

    /**
     * The last-item check runs first, so with a single item (index 0 == count-1) neither arrow
     * shows.
     */
    private void updateNavigationArrows(boolean scrollToModifyPosition) {

        // With 5 items, index 4 hides the right arrow, index 0 hides the left arrow, and index 2
        // shows both.
        if (currentVisibleItem == recyclerView.getAdapter().getItemCount()-1) {
            //if reached last item

            rightArrow.setVisibility(GONE);
            leftArrow.setVisibility(currentVisibleItem == 0 ? GONE : VISIBLE);

        } else {
            if (currentVisibleItem != 0) {
                //if somewhere in middle

                rightArrow.setVisibility(VISIBLE);
                leftArrow.setVisibility(VISIBLE);

            } else {
                if (currentVisibleItem == 0) {
                    //if is at the beginning
                    leftArrow.setVisibility(GONE);
                    rightArrow.setVisibility(VISIBLE);
                }
            }
        }

        // Only arrow clicks pass true. The idle resync passes false because the list is already
        // where the user left it.
        if(scrollToModifyPosition) recyclerView.smoothScrollToPosition(currentVisibleItem);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.arrow_left:
                programaticallyScrolled = true;
                // The left arrow is gone at index 0 and the right arrow at the last index, so a
                // click through a visible arrow steps onto an existing position.
                currentVisibleItem = currentVisibleItem-1;
                updateNavigationArrows(true);
                break;
            case R.id.arrow_right:
                programaticallyScrolled = true;
                currentVisibleItem = currentVisibleItem+1;
                updateNavigationArrows(true);
                break;
        }
    }

    /**
     * Replacing the adapter keeps the old currentVisibleItem, and the arrow state is computed from
     * that index against the new count.
     */
    public void setAdapter(RecyclerView.Adapter adapter){
        this.recyclerView.setAdapter(adapter);
        // The arrows start from the adapter's item count, not both shown as the layout has them.
        updateNavigationArrows(false);
    }

    public RecyclerView.Adapter getAdapter(){
        return(this.recyclerView.getAdapter());
    }

}
