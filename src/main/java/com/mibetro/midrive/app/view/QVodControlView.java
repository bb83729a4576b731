/*
 * Extends the on-demand player control bar with a video quality picker and a playback speed
 * control. Tapping the quality button hides the bar and opens a popup list whose rows read this
 * view's qualities and selectedIndex. A row tap updates selectedIndex, reports the choice through
 * VideoQualityListener, relabels the button and closes the popup. Tapping the speed label toggles
 * VideoSpeedChoiceView, whose callback relabels the speed text and forwards the speed to
 * SpeedChangeListener. setQualities must run before the button is tapped, since the popup list is
 * built from the stored qualities.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.R;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.VodControlView;
import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

public class QVodControlView extends VodControlView {

    /**
     * Shows the selected quality's grade, and is clickable only after setQualities receives two or
     * more qualities.
     */
    private TextView qualityButton;
    private VideoQualityListener qualityListener;
    private RecyclerView recyclerView;

    private PopupWindow popupWindow;
    /**
     * Index into qualities of the current selection. setQualities, the popup rows and the row
     * click handler all share it.
     */
    private int selectedIndex;
    /**
     * Inflated once per control view and handed to every PopupWindow that showQualityPopup
     * creates, so the RecyclerView and its layout manager are set up only in the constructors.
     */
    private View popupView;
    private VideoQualityAdapter adapter;
    private List<VideoQuality> qualities;
    private SpeedChangeListener speedChangeListener;
    private VideoSpeedChoiceView speedView;
    private TextView speedText;
    /**
     * Each of the three constructors repeats the same wiring after the superclass constructor has
     * run, and the findViewById lookups depend on that layout already being inflated.
     */
    public QVodControlView(@NonNull Context context) {
        super(context);
        qualityButton = findViewById(R.id.f_video_quality);
        qualityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The control bar is hidden before the popup is created. Any dismissal of
                // popupWindow that onVisibilityChanged makes during the hide can therefore reach
                // only an earlier window, not the one about to open.
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        // With a null root the popup layout stays detached here; the PopupWindow hosts it once
        // shown.
        popupView = LayoutInflater.from(getContext()).inflate(com.mibetro.midrive.app.R.layout.video_pop, null);
        recyclerView = popupView.findViewById(com.mibetro.midrive.app.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(com.mibetro.midrive.app.R.id.tv_speed);
        speedText.setOnClickListener(this::onSpeedTextClicked);
        speedView.setSpeedChangeListener(this::onSpeedChanged);
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        qualityButton = findViewById(R.id.f_video_quality);
        qualityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        popupView = LayoutInflater.from(getContext()).inflate(com.mibetro.midrive.app.R.layout.video_pop, null);
        recyclerView = popupView.findViewById(com.mibetro.midrive.app.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(com.mibetro.midrive.app.R.id.tv_speed);
        speedText.setOnClickListener(this::onSpeedTextClicked);
        speedView.setSpeedChangeListener(this::onSpeedChanged);
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        qualityButton = findViewById(R.id.f_video_quality);
        qualityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        popupView = LayoutInflater.from(getContext()).inflate(com.mibetro.midrive.app.R.layout.video_pop, null);
        //PopupWindow悬浮窗关联recyclerView
        recyclerView = popupView.findViewById(com.mibetro.midrive.app.R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(com.mibetro.midrive.app.R.id.tv_speed);
        speedText.setOnClickListener(this::onSpeedTextClicked);
        speedView.setSpeedChangeListener(this::onSpeedChanged);
    }

    private void onSpeedTextClicked(View view) {
        speedView.showOrHideSpeedView();
    }

    /**
     * The speedText parameter shadows the field, so the label is reached through this.speedText.
     */
    private void onSpeedChanged(float speed, String speedText) {
        this.speedText.setText(speedText);
        if (speedChangeListener != null) {
            speedChangeListener.onSpeedChange(speed);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mai_player_layout_vod_control_view;
    }

    /**
     * Falls back to normal speed 1f when no speed chooser view is present.
     */
    public float getSpeed() {
        if (speedView != null) {
            return speedView.getSpeed();
        }
        return 1f;
    }

    /**
     * Only the label is hidden; setSpeed still drives the chooser.
     */
    public void hideSpeedText() {
        if (speedText != null) {
            speedText.setVisibility(GONE);
        }
    }

    /**
     * This is an inner class of the control view, not of the adapter, so it reads the enclosing
     * view's qualities and selectedIndex rather than the adapter's own fields.
     */
    private class VideoQualityViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        TextView titleView;

        public VideoQualityViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.mibetro.midrive.app.R.id.txt_vv);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            titleView.setText(qualities.get(position).grade);
            // The selected row is tinted lightseagreen and every other row white. The highlight
            // moves only when rows are rebound after selectedIndex changes.
            titleView.setTextColor(
                    position == selectedIndex ? ContextCompat.getColor(itemView.getContext(), com.mibetro.midrive.base.R.color.lightseagreen) : ContextCompat.getColor(itemView.getContext(), com.mibetro.midrive.app.R.color.white)
            );
        }

        @Override
        public void onClick(View view) {
            int position = getBindingAdapterPosition();
            // Tapping the current selection returns early: no callback, no relabel, and the popup
            // stays open.
            if (position == selectedIndex) {
                return;
            }
            selectedIndex = position;
            if (qualityListener != null) {
                // The listener is notified before the button is relabelled and the popup
                // dismissed. It receives the new index and the matching VideoQuality.
                qualityListener.onQualitySelected(position, qualities.get(selectedIndex));
            }
            qualityButton.setText(qualities.get(selectedIndex).grade);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * A new adapter is built on each popup opening from the current qualities and selectedIndex.
     */
    public class VideoQualityAdapter extends RecyclerView.Adapter<VideoQualityViewHolder> {
        private List<VideoQuality> qualities;
        private int selectedIndex;

        public VideoQualityAdapter(List<VideoQuality> qualities, int selectedIndex) {
            this.qualities = qualities;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void onBindViewHolder(@NonNull VideoQualityViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public VideoQualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoQualityViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.app.R.layout.item_video_qulity, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so the popup opens empty if setQualities never stored a
            // list.
            return qualities == null ? 0 : qualities.size();
        }
    }

    public void setQualities(List<VideoQuality> qualities, int defaultSelectIndex) {
        // With null, empty or single-quality input there is nothing to choose, so the button is
        // disabled and blanked and the previously stored list and index stay as they were. For
        // example, two qualities with defaultSelectIndex 0 take the else branch and show the first
        // grade.
        if (qualities == null || qualities.size() <=1) {
            qualityButton.setClickable(false);
            qualityButton.setText("");
        } else {
            qualityButton.setClickable(true);
            // defaultSelectIndex must be a valid index into qualities, otherwise get throws.
            qualityButton.setText(qualities.get(defaultSelectIndex).grade);
            this.qualities = qualities;
            this.selectedIndex = defaultSelectIndex;
        }
    }

    private void showQualityPopup() {
        // Each tap creates a fresh window, 200 dp wide and as tall as its parent, that reuses the
        // shared popupView as its content.
        popupWindow = new PopupWindow(popupView, (int) DensityUtils.dp2px(getResources(), 200f), ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow可触摸
        popupWindow.setTouchable(true);

        // 设置点击窗口外边窗口消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Positioned through qualityButton's window at the end edge, with no offset.
        popupWindow.showAtLocation(qualityButton, Gravity.END, 0, 0);
        // Setting a new adapter on each opening makes the highlight follow the latest
        // selectedIndex.
        adapter = new VideoQualityAdapter(qualities, selectedIndex);
        recyclerView.setAdapter(adapter);

    }

    public void setVideoQualityListener(VideoQualityListener qualityListener) {
        this.qualityListener = qualityListener;
    }

    public void setVideoSpeedChangedListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    @Override
    public void onPlayerStateChanged(int playState) {
        super.onPlayerStateChanged(playState);
        // Only state 11 shows the quality button and the speed chooser. Every other state hides
        // both, dismisses the quality popup and closes the speed chooser.
        switch (playState) {
            case 11: {
                qualityButton.setVisibility(VISIBLE);
                speedView.setVisibility(VISIBLE);
                break;
            }
            default: {
                qualityButton.setVisibility(GONE);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (speedView != null) {
                    speedView.setVisibility(GONE);
                    speedView.close();
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // The popup is closed whenever the bar hides, so the list never outlives the controls that
        // opened it.
        if (!isVisible) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    public interface VideoQualityListener {
        void onQualitySelected(int index, VideoQuality quality);
    }

    public interface SpeedChangeListener {
        void onSpeedChange(float speed);
    }

    /**
     * Updates both the chooser and its label text; nothing happens when speedView is null.
     */
    public void setSpeed(float speed) {
        if (speedView != null) {
            speedView.setSpeed(speed);
            speedText.setText(speedView.getSpeedText(speed));
        }
    }
}
