/*
 * Animates a view transform from one 3x3 matrix to another over 200 ms. The constructor copies
 * both matrices' nine values and runs a fraction from 0 to 1. Each frame blends every value
 * linearly and hands one reused Matrix to the subclass's updateMatrixToView.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Animates a video transform from one matrix to another (values interpolated one by one) and
 * hands every step to updateMatrixToView.
 */
public abstract class VideoScaleEndAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private static final long DURATION = 200;

    private final float[] startValues = new float[9];
    private final float[] endValues = new float[9];
    private final float[] values = new float[9];
    private final Matrix matrix = new Matrix();

    public VideoScaleEndAnimator(Matrix start, Matrix end) {
        // getValues copies the values, so later changes to start or end do not alter the
        // animation.
        start.getValues(startValues);
        end.getValues(endValues);
        setFloatValues(0f, 1f);
        setDuration(DURATION);
        addUpdateListener(this);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        for (int i = 0; i < 9; i++) {
            // Example: at fraction 0.5, a scale going from 1 to 3 becomes 2; translations blend
            // the same way.
            values[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
        }
        matrix.setValues(values);
        // The same Matrix instance arrives on every frame, so a subclass that keeps it must copy
        // it.
        updateMatrixToView(matrix);
    }

    protected abstract void updateMatrixToView(Matrix matrix);
}
