/*
 * Gives the first item of a RecyclerView a left margin and the last item a right margin of
 * edgeMargin pixels. It does this by writing the item's own layout-param margins, not outRect.
 * Every other item has its margins reset to zero, which clears margins left on recycled views. A
 * single-item list gets both margins. Vertical margins are always set to zero.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EdgeSpacingDecoration extends androidx.recyclerview.widget.RecyclerView.ItemDecoration {
    int edgeMargin; // in px

    public EdgeSpacingDecoration(int edgeMargin) {
        super();
        this.edgeMargin = edgeMargin;
    }

    @Override
    public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull androidx.recyclerview.widget.RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // Without an adapter, no margins are touched and the view keeps its previous params.
        if (parent.getAdapter() != null) {
            int itemCount = parent.getAdapter().getItemCount();
            int left = 0, right = 0;
            if (itemPosition == 0) {
                left = edgeMargin;
            }
            if (itemPosition == itemCount - 1) {
                right = edgeMargin;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Assumes RecyclerView.LayoutParams; outRect is left to the base class.
            params.setMargins(left, 0, right, 0);

            view.setLayoutParams(params);
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}
