/*
 * Shows a share sheet over a background bitmap, with the share preview image, a horizontal row of
 * six platform icons and a cancel button. createView inflates the layout and initViews binds the
 * views. initViews also posts a step that reads the background's height after layout and slides
 * the bottom panel up from that offset. Tapping any icon reports -1 to the ShareListener and
 * closes the fragment. That listener is set only when the hosting context is a TravelActivity.
 * Both bitmaps come in through the constructor and are held in fields.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.ImageUtils2;

public class TripShareFragment extends BaseFragment {

    private static final String TAG = "g1";
    private final Bitmap shareImage;
    private String info;
    private final Bitmap backgroundImage;

    private ImageView imageView;
    private ConstraintLayout bottomLayout;
    private ISnsManager snsManager;

    /**
     * Bitmaps and text are kept in fields rather than in an arguments Bundle; the bitmaps are
     * shown in initViews and createView.
     */
    public TripShareFragment(Bitmap backgroundImage,Bitmap shareImage,String info) {
        this.shareImage = shareImage;
        this.backgroundImage = backgroundImage;
        this.info = info;
    }


    @Override
    public int setTitleBar() {
        return R.id.rlTop;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The share manager is fetched from the application at lazy init.
        snsManager = BaseApplication.fromContext(_mActivity).getSnsManager();
    }


    /**
     * Stays null unless the host is a TravelActivity, hence the null check before each callback.
     */
    private ShareListener listener;

    public interface ShareListener {
        void onShareResult(int type);
    }
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false);
            return new ShareViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The fixed count matches the six cases in bindView, so adding a platform means
            // changing both.
            return 6;
        }

        class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;

            public ShareViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv);
                icon.setOnClickListener(this);
            }

            public void bindView(int position) {
                // Maps each position to one platform icon; with no default, any position past 5
                // keeps whatever image the recycled view last had.
                switch (position) {
                    case 0:
                        icon.setImageResource(R.mipmap.ic_share_dou_yin);
                        break;
                    case 1:
                        icon.setImageResource(R.mipmap.ic_share_wechat);
                        break;
                    case 2:
                        icon.setImageResource(R.mipmap.ic_share_wechat_moments);
                        break;
                    case 3:
                        icon.setImageResource(R.mipmap.ic_share_weibo);
                        break;
                    case 4:
                        icon.setImageResource(R.mipmap.ic_share_qq);
                        break;
                    case 5:
                        icon.setImageResource(R.mipmap.ic_share_qq_zone);
                }
            }

            @Override
            public void onClick(View view) {
                getBindingAdapterPosition();
                // Every icon reports the same -1, whatever its position.
                if(listener!=null){
                    listener.onShareResult(-1);
                }
                // The sheet closes right after notifying, whether or not a listener exists.
                pop();
            }
        }

    }

    private void initViews(View rootView) {
        imageView = rootView.findViewById(R.id.iv);
        bottomLayout = rootView.findViewById(R.id.clShareBottom);
        ImageView ivBg = rootView.findViewById(R.id.ivBg);
        ivBg.setImageBitmap(backgroundImage);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(new ShareAdapter());
        rootView.findViewById(R.id.ivCancel).setOnClickListener(this::onCancelClicked);
        // Posted so the height is read after the layout pass; before layout getHeight returns 0
        // and the panel would not move.
        mSafeHandler.post(() -> onImageMeasured(ivBg));
    }

    private void onCancelClicked(View view) {
        pop();
    }

    private void onImageMeasured(ImageView ivBg) {
        int height = ivBg.getHeight();
        animateIn(height);
    }

    private void animateIn(int height) {
        // Starts the bottom panel shifted down by the background's height and slides it to 0 over
        // 500 ms. With a height of 1800 px, for example, it begins 1800 px below its final place.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", height, 0);
        objectAnimator.setDuration(500).start();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so the lookups in initViews
        // search the container's whole tree.
        View rootView = inflater.inflate(R.layout.fragment_trip_share_video, container, true);
        initViews(rootView);
        // The preview is drawn after initViews has bound imageView, with 12 dp converted to pixels
        // for the device density.
        ImageUtils2.displayBitmap(imageView, this.shareImage, 0, DensityUtils.dp2px(12));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // TravelActivity must implement ShareListener, or this cast throws ClassCastException.
        if(context instanceof TravelActivity){
            listener = (ShareListener)context;
        }
    }
}
