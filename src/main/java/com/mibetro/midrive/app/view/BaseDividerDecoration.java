/*
 * Draws dividers between RecyclerView items and reserves room for them, leaving the geometry to
 * subclasses: getDividerBounds gives where a visible child's divider is drawn, and setItemOffsets
 * gives the space it takes. The constructor fixes the style once from a Builder, either a
 * per-position Paint for a line or a per-position Drawable. onDraw and getItemOffsets both skip
 * unplaced children and the last adapter position, so lists of zero or one item get no divider.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the list dividers: a subclass says where a divider goes (getDividerBounds) and how much
 * room it takes (setItemOffsets); this draws it after every item but the last, as a paint line or
 * a drawable. Without a paint or drawable from the builder the theme's list divider is used.
 */
public abstract class BaseDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Chosen once in the constructor; PAINT wins whenever a paint provider is set, even if a
     * drawable provider is set too.
     */
    protected enum DividerType {
        DRAWABLE, PAINT
    }

    /**
     * Each provider is asked per adapter position, so dividers may differ from item to item.
     */
    public interface PaintProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable dividerDrawable(int position, RecyclerView parent);
    }

    /**
     * Stored only for drawable dividers; in paint mode the field stays null.
     */
    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    protected DividerType dividerType;
    protected PaintProvider paintProvider;
    protected DrawableProvider drawableProvider;
    protected SizeProvider dividerSizeProvider;
    /**
     * Copied from the builder for subclasses; the drawing in this class does not read it.
     */
    protected boolean drawInsideItem;
    /**
     * One reusable Paint; onDraw copies each provided paint into it instead of drawing with the
     * provider's object.
     */
    private final Paint paint = new Paint();

    protected BaseDividerDecoration(Builder<?> builder) {
        // With a paint provider the size provider is not stored, because dividerSizeProvider is
        // set only in the drawable branch.
        if (builder.paintProvider != null) {
            dividerType = DividerType.PAINT;
            paintProvider = builder.paintProvider;
        } else {
            dividerType = DividerType.DRAWABLE;
            if (builder.drawableProvider == null) {
                // Reads the theme's android:listDivider drawable once; a theme without one gives
                // null, and onDraw then draws nothing.
                TypedArray a = builder.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
                final Drawable divider = a.getDrawable(0);
                // The TypedArray must be recycled after reading, and the drawable it returned
                // stays usable afterwards.
                a.recycle();
                // Every position shares this one drawable object, which is why onDraw sets its
                // bounds right before each draw.
                drawableProvider = (position, parent) -> divider;
            } else {
                drawableProvider = builder.drawableProvider;
            }
            // Can be null when the builder gave no size provider.
            dividerSizeProvider = builder.sizeProvider;
        }
        drawInsideItem = builder.drawInsideItem;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        // The count comes from the adapter, not from the children: with 5 items the last is
        // position 4, so positions 0 to 3 get a divider wherever they are on screen.
        int itemCount = adapter.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // NO_POSITION marks a child that is being removed or is not yet bound; such a child is
            // skipped.
            int position = parent.getChildAdapterPosition(child);
            // No divider after the last item.
            if (position == RecyclerView.NO_POSITION || position >= itemCount - 1) {
                continue;
            }
            // Bounds are asked per visible child, since they follow where that child is on screen
            // now.
            Rect bounds = getDividerBounds(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                Drawable drawable = drawableProvider.dividerDrawable(position, parent);
                if (drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(c);
                }
            } else {
                // paint.set copies every setting of the provided Paint. The line runs from the
                // bounds' top-left to their bottom-right corner, so a horizontal divider needs top
                // equal to bottom.
                paint.set(paintProvider.dividerPaint(position, parent));
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Uses the same skip rule as onDraw, so no room is reserved after the last item or for an
        // unplaced view; outRect is zeroed explicitly for those cases.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(outRect, position, parent);
    }

    /**
     * True only for a LinearLayoutManager set to reverse layout, GridLayoutManager included as a
     * subclass; any other layout manager, or none, gives false.
     */
    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    protected abstract Rect getDividerBounds(int position, RecyclerView parent, View view);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    /**
     * Self-typed builder: T is the subclass builder, so each chained setter returns the subclass
     * type through an unchecked cast.
     */
    public static class Builder<T extends Builder> {
        protected final Context context;
        protected final Resources resources;
        private PaintProvider paintProvider;
        private DrawableProvider drawableProvider;
        private SizeProvider sizeProvider;
        private boolean drawInsideItem;

        public Builder(Context context) {
            this.context = context;
            // Resources are fetched once so subclass builders can read dimensions or colours.
            this.resources = context.getResources();
        }

        @SuppressWarnings("unchecked")
        public T paintProvider(PaintProvider provider) {
            paintProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T drawableProvider(DrawableProvider provider) {
            drawableProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T sizeProvider(SizeProvider provider) {
            sizeProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T drawInsideItem(boolean inside) {
            drawInsideItem = inside;
            return (T) this;
        }

        /**
         * Rejects a paint provider combined with a size provider. The constructor here does not
         * call it, so the check applies only where a subclass builder calls it.
         */
        protected void checkParams() {
            if (paintProvider != null && sizeProvider != null) {
                throw new IllegalArgumentException("a paint divider takes its size from the paint's stroke width");
            }
        }
    }
}
