/*
 * Computes where a divider sits beside each RecyclerView item, to its right or to its left in a
 * reversed layout, and how much space to reserve for it. The builder supplies a
 * DividerSizeProvider for top and bottom insets, which the constructor reads once through
 * getSizeProvider; thickness comes separately from the paint, size or drawable provider the base
 * decoration holds. getDividerBounds turns position, margins and translation into a rectangle, and
 * setItemOffsets reserves the same thickness on that side unless the divider is drawn inside the
 * item.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends BaseDividerDecoration {
    /**
     * Top and bottom insets per position; distinct from dividerSizeProvider, which gives
     * thickness.
     */
    private DividerSizeProvider sizeProvider;

    protected DividerItemDecoration(DividerBuilder builder) {
        super(builder);
        sizeProvider = DividerBuilder.getSizeProvider(builder);
    }

    @Override
    protected Rect getDividerBounds(int position, RecyclerView parent, View view) {
        final Rect bounds = new Rect(0, 0, 0, 0);

        //get divider bounds based on its position.
        final float x = ViewCompat.getTranslationX(view);
        // x and y from ViewCompat are added to every edge, so the divider shifts with them.
        final float y = ViewCompat.getTranslationY(view);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // The divider spans the parent's padded height minus the insets. Example: height 200,
        // padding 8 at top and bottom and insets of 10 each give top 18 and bottom 182.
        bounds.top = parent.getPaddingTop() + sizeProvider.getTopSize(position, parent) + (int) y;
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom() - sizeProvider.getBottomSize(position, parent) + (int) y;

        int size = getSize(position, parent);
        boolean reverse = isReverseLayout(parent);
        // A drawable needs a full rectangle of width size; otherwise the bounds collapse to a
        // zero-width line at the divider's centre for a stroke of that width. Example: size 4,
        // item right edge 100, no margin or translation gives left = right = 102, so the stroke
        // covers 100 to 104.
        if (dividerType == BaseDividerDecoration.DividerType.DRAWABLE) {
            if (reverse) {
                bounds.right = view.getLeft() - params.leftMargin + (int) x;
                bounds.left = bounds.right - size;
            } else {
                bounds.left = view.getRight() + params.rightMargin + (int) x;
                bounds.right = bounds.left + size;
            }
        } else {
            // Integer division: an odd size such as 5 gives a centre offset of 2.
            int halfSize = size / 2;
            if (reverse) {
                bounds.left = view.getLeft() - params.leftMargin - halfSize + (int) x;
            } else {
                bounds.left = view.getRight() + params.rightMargin + halfSize + (int) x;
            }
            bounds.right = bounds.left;
        }

        //shift the divider back over the item when it is drawn inside it.
        if (drawInsideItem) {
            if (reverse) {
                bounds.left += size;
                bounds.right += size;
            } else {
                bounds.left -= size;
                bounds.right -= size;
            }
        }

        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // An inside-item divider overlaps the item, so no space is reserved; otherwise the gap
        // equals getSize, on the right, or on the left when reversed.
        if (drawInsideItem) {
            outRect.set(0, 0, 0, 0);
        } else {
            if (isReverseLayout(parent)) {
                outRect.set(getSize(position, parent), 0, 0, 0);
            } else {
                outRect.set(0, 0, getSize(position, parent), 0);
            }
        }
    }

    /**
     * Thickness comes from the first provider that is set, in the order paint stroke width,
     * explicit size, drawable intrinsic width; with none set it throws.
     */
    private int getSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            Paint paint = paintProvider.dividerPaint(position, parent);
            return (int) paint.getStrokeWidth();
        } else if (dividerSizeProvider != null) {
            return dividerSizeProvider.dividerSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.dividerDrawable(position, parent).getIntrinsicWidth();
        } else {
            throw new RuntimeException("failed to get size");
        }
    }

    public interface DividerSizeProvider {
        int getBottomSize(int position, RecyclerView parent);

        int getTopSize(int position, RecyclerView parent);
    }

    public static class DividerBuilder extends BaseDividerDecoration.Builder<DividerBuilder> {
        /**
         * Zero insets by default, so the divider spans the full padded height.
         */
        private DividerSizeProvider sizeProvider = new DividerSizeProvider() {
            @Override
            public int getBottomSize(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getTopSize(int position, RecyclerView parent) {
                return 0;
            }
        };

        public DividerBuilder(Context context) {
            super(context);
        }

        public DividerBuilder setSizeRes(@DimenRes int sizeId) {
            return setSizeResources(sizeId, sizeId);
        }

        /**
         * Converts the dimension resources to whole pixels once, so the sizes are fixed when this
         * is called.
         */
        public DividerBuilder setSizeResources(@DimenRes int topSizeId, @DimenRes int bottomSizeId) {
            final int topSize = resources.getDimensionPixelSize(topSizeId);
            final int bottomSize = resources.getDimensionPixelSize(bottomSizeId);
            return this.setSizes(topSize, bottomSize);
        }

        public DividerBuilder setSize(int size) {
            return this.setSizes(size, size);
        }

        public DividerBuilder setSizes(final int topSize, final int bottomSize) {
            return setSizeProvider(new DividerSizeProvider() {
                @Override
                public int getTopSize(int position, RecyclerView parent) {
                    return topSize;
                }

                @Override
                public int getBottomSize(int position, RecyclerView parent) {
                    return bottomSize;
                }
            });
        }

        public DividerBuilder setSizeProvider(DividerSizeProvider sizeProvider) {
            this.sizeProvider = sizeProvider;
            return this;
        }

        /**
         * checkParams runs the base builder's validation before the decoration is constructed.
         */
        public DividerItemDecoration build() {
            checkParams();
            return new DividerItemDecoration(this);
        }

        /**
         * Lets the decoration's constructor read the builder's private provider.
         */
        static DividerSizeProvider getSizeProvider(DividerBuilder builder) {
            return builder.sizeProvider;
        }
    }
}
