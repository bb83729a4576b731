/*
 * A sliding side menu that lists either video quality grades or the three playback speeds in a
 * RecyclerView, depending on the menu type last passed to showOrHideMenu. The caller fills the
 * data first through setMenuQuality and setSpeed, then toggles the panel. Opening slides the
 * container in from the right and rebinds the list for the current type. Tapping an entry updates
 * the selected index, reports it through MenuListener, refreshes the list and slides the panel
 * out.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.model.VideoMenu;
import com.mibetro.midrive.viewer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoMenuView extends FrameLayout {

    /**
     * Menu type values passed to showOrHideMenu; mMenuType decides which list the adapter counts
     * and binds.
     */
    public static final int MENU_QUALITY = 0x6f;
    public static final int MENU_SPEED = 0xde;
    private ObjectAnimator mCloseAnim;
    private ObjectAnimator mOpenAnim;
    private VideoMenuAdapter mAdapter;
    private View mContainer;
    private List<VideoMenu> speeds = new ArrayList<>();
    private List<VideoMenu> qualities = new ArrayList<>();
    private float speed;
    /**
     * The speed that getMenuSpeedIndex matches against; setSpeed assigns it before rebuilding the
     * list.
     */
    private float mSpeed = 1;
    private RecyclerView mRecycleView;
    // isOpen记录菜单布局的开启状态
    private boolean isOpen;
    private MenuListener mMenuListener;
    private int currentQualityIndex;
    private int currentSpeedIndex;
    /**
     * Read by the adapter and holder on every count, bind and click, so changing it only shows up
     * after the next notifyDataSetChanged.
     */
    private int mMenuType;

    public VideoMenuView(Context context) {
        this(context, null);
    }

    public VideoMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 获取当前的清晰度 index
     */
    private int getMenuQualityIndex(String grade){
        int currentQuality = 0;
        for (int i = 0;i<qualities.size();i++){
            if ( qualities.get(i).grade.equals(grade)){
                currentQuality = i;
                break;
            }
        }
        return  currentQuality;
    }

    /**
     * 获取当前的速度 index
     */
    private int getMenuSpeedIndex(float speed){
        int currentSpeed = 0;
        for (int i = 0;i<speeds.size();i++){
            if ( speeds.get(i).speed == mSpeed){
                currentSpeed = i;
                break;
            }
        }
        return  currentSpeed;
    }
    /**
     * 关闭菜单布局
     */
    public void close() {
        // A width of 0 means the panel has not been laid out yet, so nothing happens and isOpen
        // keeps its value.
        if (mContainer.getWidth() > 0) {
            isOpen = false;
            int width = mContainer.getWidth();
            // Slides from on-screen (0) to one full width to the right over 500 ms, which hides
            // the panel off the right edge.
            mCloseAnim = ObjectAnimator.ofFloat(mContainer, "translationX", 0, width).setDuration(500);
            mCloseAnim.start();
        }
    }

    public float getSpeed() {
        // Throws if setSpeed has not been called, because the speed list starts out empty.
        return speeds.get(currentSpeedIndex).speed;
    }

    public String getSpeedText(float speed) {
        // Exact float comparison: 2 maps to the fast label, 0.5 to the slow label, and any other
        // value, such as 1.5, to the normal label.
        if (speed == 2) {
            return getContext().getString(R.string.playback_speed_fast);
        } else if (speed == 0.5) {
            return getContext().getString(R.string.playback_speed_slow);
        }
        return getContext().getString(R.string.playback_speed_normal);
    }

    public String getVideoQuality() {
        // Assumes setMenuQuality supplied a list in which the stored index is valid.
        return qualities.get(currentQualityIndex).grade;
    }

    void initView() {
        View containerView = View.inflate(getContext(), R.layout.midrive_media_menu, this);
        mContainer = containerView.findViewById(R.id.container);
        mRecycleView = findViewById(R.id.list);
        mRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new VideoMenuAdapter();
        mRecycleView.setAdapter(mAdapter);
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the menu is open, any touch reaching this view closes it and returns false, so the
        // gesture is not consumed.
        if (isOpen) {
            close();
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 打开菜单布局
     */
    public void open() {
        if (mContainer.getWidth() > 0) {
            isOpen = true;
            int width = mContainer.getWidth();
            mOpenAnim = ObjectAnimator.ofFloat(mContainer, "translationX", width, 0).setDuration(500);
            mOpenAnim.start();
            // Rebinds the list so that it shows the entries for the menu type that showOrHideMenu
            // just set.
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setMenuListener(MenuListener listener) {
        mMenuListener = listener;
    }

    public void setMenuQuality(List<VideoMenu> videoMenu,int quality) {
        // Keeps the caller's list reference itself, and the index is taken as given with no range
        // check.
        qualities = videoMenu;
        currentQualityIndex = quality;
    }

    public void setSpeed(float speed) {
        this.mSpeed = speed;
        // Rebuilds the three fixed options on each call. For example, setSpeed(2.0f) selects index
        // 2, while setSpeed(1.5f) finds no match and selects index 0.
        speeds.clear();
        speeds.add(new VideoMenu(0.5f));
        speeds.add(new VideoMenu(1.0f));
        speeds.add(new VideoMenu(2.0f));
        currentSpeedIndex = getMenuSpeedIndex(speed);
    }

    /**
     * 切换菜单布局的显示状态,动画进行中时不做处理
     */
    public boolean showOrHideMenu(int menuType) {
        // The type is stored before the animation checks, so it changes even when the toggle
        // itself is skipped.
        mMenuType = menuType;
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
        // Stays false if open() could not run because the panel has no width yet.
        return isOpen;
    }

    private class VideoMenuHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView text;

        public VideoMenuHolder(@NonNull View view) {
            super(view);
            text = view.findViewById(R.id.txt_vv);
            view.setOnClickListener(this);
        }

        public void bindView(int position) {

            if (mMenuType == MENU_QUALITY){
                text.setText(qualities.get(position).grade);
                // The selected entry gets the highlight colour and all others get white.
                text.setTextColor(ContextCompat.getColor(position == currentQualityIndex ? itemView.getContext() : itemView.getContext(), position == currentQualityIndex ? R.color.midrive_play_menu_select:R.color.white));

            } else if (mMenuType == MENU_SPEED){
                text.setTextColor(ContextCompat.getColor(position == currentSpeedIndex ? itemView.getContext() : itemView.getContext(), position == currentSpeedIndex ? R.color.midrive_play_menu_select:R.color.white));
                text.setText(getSpeedText(speeds.get(position).speed));
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects the adapter's current binding
            // rather than the position the holder was created for.
            int position = getBindingAdapterPosition();
            if (mMenuType == MENU_QUALITY){
                // Tapping the entry that is already selected returns early, leaving the panel open
                // and the listener uncalled.
                if (position == currentQualityIndex){
                    return;
                }
                currentQualityIndex = position;
                if (mMenuListener != null) {
                    mMenuListener.updateQuality(qualities.get(currentQualityIndex), currentQualityIndex);
                }
            }else if (mMenuType == MENU_SPEED){
                if (position == currentSpeedIndex){
                    return;
                }
                currentSpeedIndex = position;
                float newSpeed = speeds.get(currentSpeedIndex).speed;
                if (mMenuListener != null) {
                    mMenuListener.updateSpeed(newSpeed, getSpeedText(newSpeed));
                }
            }
            // The list is refreshed before sliding out so the highlight moves to the new
            // selection.
            mAdapter.notifyDataSetChanged();
            close();
        }
    }


    public class VideoMenuAdapter extends RecyclerView.Adapter<VideoMenuHolder> {

        @Override
        public int getItemCount() {
            // Any type other than the two menu constants yields an empty list.
            if (mMenuType == MENU_QUALITY){
                return qualities != null ?qualities.size():0;
            }else if (mMenuType == MENU_SPEED){
                return speeds != null ?speeds.size():0;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull VideoMenuHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public VideoMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoMenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_menu,parent,false));
        }
    }

    public interface MenuListener {
        void updateSpeed(float newSpeed, String speedText);
        void updateQuality(VideoMenu quality, int currentQuality);

        void onMute(boolean isMute);
    }
}
