package ui.geometry;

import androidx.compose.runtime.Stable;

import androidx.annotation.NonNull;

/**
 * Nothing keeps left <= right or top <= bottom, so check isEmpty before relying on the width,
 * height or size.
 */
public final class MutableRect {
    
    private float left;
    private float top;
    private float right;
    private float bottom;

    public MutableRect(float left_, float top_, float right_, float bottom_) {
        left = left_;
        top = top_;
        right = right_;
        bottom = bottom_;
    }

    public final float getLeft() {
        return left;
    }

    public final void setLeft(float left) {
        this.left = left;
    }

    public final float getTop() {
        return top;
    }

    public final void setTop(float top) {
        this.top = top;
    }

    public final float getRight() {
        return right;
    }

    public final void setRight(float right) {
        this.right = right;
    }

    public final float getBottom() {
        return bottom;
    }

    public final void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /**
     * True if the [Rect]'s dimensions are <= 0
     */
    public final boolean isEmpty() {
        // Uses >=, so a rectangle with zero width or zero height counts as empty.
        return left >= right || top >= bottom;
    }

    /**
     * The distance between the left and right edges of this rectangle.
     */
    public final float getWidth() {
        // Negative when the edges are inverted.
        return getRight() - getLeft();
    }

    /**
     * The distance between the top and bottom edges of this rectangle.
     */
    public final float getHeight() {
        return getBottom() - getTop();
    }

    /**
     * The [getWidth] and [getHeight] of this [Rect] represented as a [Size].
     */
    public final long getSize() {
        return ui.geometry.Size.of(getRight() - getLeft(), getBottom() - getTop());
    }

    /**
     * Sets the boundaries of the rectangle.
     */
    public final void set(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Intersects the other rectangle with this rectangle and stores the result in this rectangle.
     */
    @Stable
    public final void intersect(float left, float top, float right, float bottom) {
        // Without overlap the edges end up inverted. For example, (0,0,10,10) intersected with
        // (20,0,30,10) gives left 20 and right 10, and isEmpty then reports true.
        this.left = Math.max(left, this.left);
        this.top = Math.max(top, this.top);
        this.right = Math.min(right, this.right);
        this.bottom = Math.min(bottom, this.bottom);
    }

    /**
     * Determine if the provided [offset] point, measured in the same coordinate space as
     * this rectangle, fits inside this rectangle.  The right and bottom edges of this rectangle are
     * not considered to be part of the rectangle.
     */
    public final boolean contains(long offset) {
        // Half-open: a point with x == right or y == bottom lies outside.
        return OffsetAccessorsKt.getX(offset) >= left && OffsetAccessorsKt.getX(offset) < right &&
                OffsetAccessorsKt.getY(offset) >= top && OffsetAccessorsKt.getY(offset) < bottom;
    }

    @NonNull
    @Override
    public String toString() {
        // Each edge is shown with one decimal using formatFloat's rounding.
        return "MutableRect(" +
                FloatFormatKt.formatFloat(left, 1) + ", " +
                FloatFormatKt.formatFloat(top, 1) + ", " +
                FloatFormatKt.formatFloat(right, 1) + ", " +
                FloatFormatKt.formatFloat(bottom, 1) + ")";
    }
}
