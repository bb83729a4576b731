/*
 * A sliding panel with three fixed speed buttons (0.5x, 1x, 2x) whose selected state mirrors
 * mSpeed. The panel starts shifted 200 dp to the right. showOrHideSpeedView slides it in or out by
 * its measured width, ignoring requests while an animation is running. A button tap sets the
 * speed, reports the new speed and its label through SpeedChangeListener, updates the selection
 * and closes the panel.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.R;

public class VideoSpeedChoiceView extends FrameLayout implements View.OnClickListener {
    private ObjectAnimator mCloseAnim;
    private ObjectAnimator mOpenAnim;
    private View mSpeedContainer;
    private View mFast;
    private View mNormal;
    private View mSlow;
    private SpeedChangeListener mSpeedChangeListener;
    /**
     * The current playback speed, always one of the three button values unless setSpeed is given
     * another value.
     */
    private float mSpeed = 1;

    // isOpen记录倍速选择布局的开启状态
    private boolean isOpen;

    public void setSpeedChangeListener(SpeedChangeListener listener) {
        mSpeedChangeListener = listener;
    }

    public VideoSpeedChoiceView(Context context) {
        this(context, null);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSpeedChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 关闭倍速选择布局
     */
    public void close() {
        // Does nothing before layout, when the width is still 0.
        if (mSpeedContainer.getWidth() > 0) {
            isOpen = false;
            int width = mSpeedContainer.getWidth();
            mCloseAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX", 0, width).setDuration(500);
            mCloseAnim.start();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getSpeedText(float speed) {
        if (speed == 2) {
            return getContext().getString(R.string.playback_speed_fast);
        } else if (speed == 0.5) {
            return getContext().getString(R.string.playback_speed_slow);
        }
        return getContext().getString(R.string.playback_speed_normal);
    }

    void initView() {
        View containerView = View.inflate(getContext(), R.layout.midrive_media_speed_view, this);
        mSpeedContainer = containerView.findViewById(R.id.tv_speed_container);
        // Starts the panel off-screen to the right before any layout, so it stays hidden until
        // open() slides it to 0.
        mSpeedContainer.setTranslationX(DensityUtils.dpToPx(200));
        mFast = findViewById(R.id.tv_speed_fast);
        mFast.setOnClickListener(this);
        mNormal = findViewById(R.id.tv_speed_normal);
        mNormal.setOnClickListener(this);
        mSlow = findViewById(R.id.tv_speed_slow);
        mSlow.setOnClickListener(this);

        mNormal.setSelected(true);
        // Applies the default speed of 1 so that only the normal button is selected.
        setSpeed(mSpeed);
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onClick(View view) {
        // Maps the tapped button to its speed: fast is 2, normal is 1 and slow is 0.5.
        if (view.getId() == R.id.tv_speed_fast) {
            mSpeed = 2;
        }
        if (view.getId() == R.id.tv_speed_normal) {
            mSpeed = 1;
        }
        if (view.getId() == R.id.tv_speed_slow) {
            mSpeed = 0.5f;
        }
        if (mSpeedChangeListener != null) {
            // The listener is notified before the button selection is refreshed.
            mSpeedChangeListener.update(mSpeed, getSpeedText(mSpeed));
        }
        setSpeed(mSpeed);
        close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOpen) {
            close();
            // Returning false leaves the touch that closed the panel unconsumed.
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 打开倍速选择布局
     */
    public void open() {
        if (mSpeedContainer.getWidth() > 0) {
            isOpen = true;
            int width = mSpeedContainer.getWidth();
            mOpenAnim = ObjectAnimator.ofFloat(mSpeedContainer, "translationX", width, 0).setDuration(500);
            mOpenAnim.start();
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // These are exact float comparisons, so a speed such as 1.5 leaves all three buttons
        // unselected.
        mFast.setSelected(speed == 2);
        mNormal.setSelected(speed == 1);
        mSlow.setSelected(speed == 0.5);
    }

    /**
     * 切换倍速选择布局的显示状态,动画进行中时不做处理
     */
    public boolean showOrHideSpeedView() {
        // Calls made while either slide animation is running return the current state without
        // toggling.
        if (mCloseAnim != null && mCloseAnim.isRunning()) {
            return isOpen;
        }
        if (mOpenAnim != null && mOpenAnim.isRunning()) {
            return isOpen;
        }
        if (isOpen) {
            close();
        } else {
            open();
        }
        // Reflects the new state, or stays false if the panel was not laid out and open() skipped.
        return isOpen;
    }

    public interface SpeedChangeListener {
        void update(float newSpeed, String speedText);
    }
}
