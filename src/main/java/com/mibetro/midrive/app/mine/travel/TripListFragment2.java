/*
 * Shows a map with a draggable bottom-sheet trip list for the trips passed in through the fragment
 * arguments. bindViews looks up the views, puts a map view into the container and makes the sheet
 * behavior, and onViewCreated2 then registers listeners on those fields, so it needs them already
 * bound. When the map reports ready, the map views are bound, the list is handed to the trip view,
 * and the first trip becomes the current one with its local path loaded. Dragging the sheet fades
 * the video and location buttons and switches the top bar's look. A bus notification fetches fresh
 * data and either reloads the map or swaps in an empty-state fragment.
 */
package com.mibetro.midrive.app.mine.travel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.core.widget.NestedScrollView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.travel.upload.TripUploadFragment;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.view.TripView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.Serializable;
import java.util.List;

import callback.Function;

public class TripListFragment2 extends BaseTravelFragment implements View.OnClickListener {

    /**
     * Also used with "888" appended as the tag for debug logging.
     */
    public static final String TAG = "m0";

    private TripView tripView;
    private NestedScrollView bottomSheetParent;
    private BottomSheetBehavior<NestedScrollView> bottomSheetBehavior;
    private ImageView videoImage;

    /**
     * Set to true only in onMapReady; until then, item clicks, the location button and path
     * loading do nothing, and onVisible skips the render.
     */
    private boolean mapShown;

    public RelativeLayout topBarParent;
    public ImageView returnBackground;
    public ImageView menuBackground;
    public RelativeLayout returnLayout;
    public RelativeLayout menuLayout;
    private View statusView;
    public RelativeLayout topBar;

    private static final String ARG_PATH_LIST = "pathListBean";
    private List<WheelPathReDesignBean.ListBean> pathList;

    public ImageView locationButton;
    private View logoAnchor;
    /**
     * The first trip of the loaded list; it stays null until loadTrips succeeds, and the video
     * button ignores clicks while it is null.
     */
    private WheelPathReDesignBean.ListBean currentTrip;

    /**
     * Measures drag distance from the sheet's top as recorded on the first slide after it last
     * collapsed.
     */
    private class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        /**
         * -1 means no baseline is recorded yet; onStateChanged resets it on collapse.
         */
        private int lastTop = -1;

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {
            if (lastTop == -1) {
                lastTop = view.getTop();
            }
            // Fade the video and location buttons while the sheet is dragged up
            float alpha = (float) (lastTop - view.getTop()) / DensityUtils.dp2px(50);
            // Clamping keeps alpha in 0..1. Dragging up 25dp from the baseline gives 0.5, so the
            // buttons are half transparent; 50dp or more hides them fully, and dragging below the
            // baseline leaves them opaque.
            if (alpha > 1) {
                alpha = 1;
            } else if (alpha < 0) {
                alpha = 0;
            }
            videoImage.setAlpha(1 - alpha);
            // A location button that is not visible keeps its alpha unchanged.
            if (locationButton.getVisibility() == View.VISIBLE) {
                locationButton.setAlpha(1 - alpha);
            }
            restoreMapViews();
            // Once the sheet's top passes above the top-bar area (60dp plus the status bar
            // height), the bar turns white and the button backgrounds are hidden; below that the
            // bar is transparent and the backgrounds show.
            if (view.getTop() < DensityUtils.dp2px(60) + StatusBarUtil.getStatusBarHeight(activity)) {
                topBarParent.setBackgroundColor(Color.WHITE);
                returnBackground.setVisibility(View.GONE);
                menuBackground.setVisibility(View.GONE);
            } else {
                returnBackground.setVisibility(View.VISIBLE);
                menuBackground.setVisibility(View.VISIBLE);
                topBarParent.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // Clearing the baseline makes the next drag measure from the collapsed position again.
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                lastTop = -1;
            }
        }
    }

    /**
     * The cast to Serializable throws ClassCastException if the given List implementation is not
     * serializable.
     */
    public static TripListFragment2 newInstance(List<WheelPathReDesignBean.ListBean> pathListBean) {
        TripListFragment2 fragment = new TripListFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PATH_LIST, (Serializable) pathListBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_travel_list;
    }

    @Override
    public void onViewCreated2() {
        // Consume all touch events on the trip view
        tripView.setOnTouchListener((v, event) -> true);
        returnLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        videoImage.setOnClickListener(this);
        bottomSheetBehavior.addBottomSheetCallback(new SheetCallback());
        // Collapses the sheet and scrolls it back to the top before opening details, and opens
        // them only once the map is ready.
        tripView.setOnTripItemClickListener(new Consumer<WheelPathReDesignBean.ListBean>() {
            @Override
            public void accept(WheelPathReDesignBean.ListBean listBean) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                bottomSheetParent.smoothScrollTo(0, 0);
                if (mapShown) {
                    extraTransaction().startDontHideSelf(TripDetailsFragment.newInstance(listBean));
                }
            }
        });
        tripView.setAllTripsListener(TripListFragment2.this::onAllTripsClicked);
        tripView.setUploadTripsListener(TripListFragment2.this::onUploadTripsClicked);
        mapView.setOnMapReadyListener(this::onMapReady);
        // The Integer sent on this channel is ignored; any notification re-fetches the list.
        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class)
                .observe(getViewLifecycleOwner(), this::onNotifyPathChanged);
        setLoadCallback(this::onSheetOpenChanged);
        // The final peek height is set first, then animated from 20dp up to it over 500ms. Each
        // frame moves the video button and logo anchor by the same margin, so they follow the
        // sheet's edge.
        tripView.setPeekHeightConsume(new Consumer<Integer>() {
            @Override
            public void accept(Integer peekHeight) {
                bottomSheetBehavior.setPeekHeight(peekHeight);
                Logger2.debugTag(TAG + "888", "accept: " + DensityUtils.dp2px(241) + "  peekHeight::" + peekHeight);
                ValueAnimator animator = ValueAnimator.ofInt(DensityUtils.dp2px(20),
                        peekHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (int) animation.getAnimatedValue();
                        setVideoBottomMargin(value);
                        bottomSheetBehavior.setPeekHeight(value);
                        restoreMapViews();
                    }
                });
                animator.setDuration(500).start();
            }
        });
    }

    private void onNotifyPathChanged(Integer isMore) {
        // Successful data goes to onTripListUpdated and a failure message is only logged.
        loadTripData(5, vo -> onTripListUpdated(vo), s -> logPathListData(s));
    }

    private void onTripListUpdated(WheelPathReDesignBean vo) {
        // A non-empty list replaces pathList, clears the map and reloads; a null or empty list
        // replaces this screen with NoTripsFragment.
        if (vo.getList() != null && !vo.getList().isEmpty()) {
            com.mibetro.midrive.base.utils.Logger2.debug("===> 接收到删除轨迹通知 " + vo.getList().get(0).getDistance());
            this.pathList = vo.getList();
            mapView.clearMap();
            loadTrips();
        }else{
            replaceFragment(NoTripsFragment.newInstance(false));
        }
    }

    private static void logPathListData(String s) {
        Logger2.debugTag(TAG + "888", "获取轨迹list数据: " + s);
    }

    /**
     * Shows or hides the location button as the map reports show and hide, but only while the
     * fragment is visible to the user.
     */
    private class MapStateListener implements com.mibetro.midrive.base.map.listener.MapStateListener {
        final TripListFragment2 fragment;

        MapStateListener(TripListFragment2 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onHide() {
            if (fragment.visibleToUser) {
                locationButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onShow() {
            if (fragment.visibleToUser) {
                locationButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onMapReady() {
        // Set before loadTrips so that onCurrentTripSelected goes on to load the first trip's
        // path.
        mapShown = true;
        bindMapViews(requireView().findViewById(R.id.container), logoAnchor, MapAlignment.right,
                0, bottomSheetParent);
        // The back and menu buttons appear only after the map is ready.
        returnLayout.setVisibility(View.VISIBLE);
        menuLayout.setVisibility(View.VISIBLE);
        loadTrips();
        mapView.setMapStateListener(new MapStateListener(this));
    }

    /**
     * When the load callback reports open, a render is scheduled and routeLength is passed to the
     * trip view; the video button is visible only in that case.
     */
    private void onSheetOpenChanged(Boolean isOpen) {
        if (isOpen) {
            scheduleAlarmRender();
            tripView.setHighSpeed(routeLength);
        }
        videoImage.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * The Boolean argument is ignored; the sheet collapses before the upload screen opens.
     */
    private void onUploadTripsClicked(Boolean o) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        extraTransaction().startDontHideSelf(TripUploadFragment.newInstance());
    }

    /**
     * The Boolean argument is ignored; the sheet collapses before the full trip list opens.
     */
    private void onAllTripsClicked(Boolean o) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        extraTransaction().startDontHideSelf(TripListFragment.newInstance());
    }

    private void onCurrentTripSelected(WheelPathReDesignBean.ListBean listBean) {
        listBean.getStoreType();
        // Flags the trip as the first one before its path is loaded.
        listBean.setFirstTrip(true);
        if (mapShown) {
            loadLocalPath(listBean);
        }
    }

    /**
     * Emits pathList, fills the trip view inside flatMap, then passes on only the first item. An
     * empty list makes get(0) throw inside flatMap; that error reaches the error handler, which
     * shows its message in a snackbar. The subscription is passed to addDisposable.
     */
    private void loadTrips() {
        addDisposable(Observable.just(pathList)
                .flatMap(new Function<List<WheelPathReDesignBean.ListBean>, ObservableSource<WheelPathReDesignBean.ListBean>>() {
                    @Override
                    public ObservableSource<WheelPathReDesignBean.ListBean> apply(@NonNull List<WheelPathReDesignBean.ListBean> listBeans) throws Exception {
                        tripView.setVisibility(View.VISIBLE);
                        tripView.setListData(listBeans);
                        return Observable.just(listBeans.get(0));
                    }
                }).subscribe(listBean -> {
                    onTripLoaded(listBean);
                }, throwable -> {
                    onTripLoadFailed(throwable);
                }));
    }

    private void onTripLoaded(WheelPathReDesignBean.ListBean listBean) throws Exception {
        // Stored so the video button can open this trip's animation.
        currentTrip = listBean;
        onCurrentTripSelected(listBean);
    }

    private void onTripLoadFailed(Throwable throwable) throws Exception {
        showSnack(throwable.getMessage());
    }

    @Override
    public void bindViews(View view) {
        // The map view is a fragment placed in R.id.container through the child fragment manager,
        // so map callbacks come after this commit.
        mapView = BaseApplication.fromContext(requireContext())
                .getMapManager().getMapView(requireContext(), 4);
        getChildFragmentManager().beginTransaction().replace(R.id.container, mapView).commit();

        videoImage = view.findViewById(R.id.ivVideo);
        logoAnchor = view.findViewById(R.id.logoAnchor);
        tripView = view.findViewById(R.id.bottomSheet);
        bottomSheetParent = view.findViewById(R.id.bottomSheetParent);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetParent);//对NestedScrollView 这个父View配置
        topBar = view.findViewById(R.id.rlTopBar);
        topBarParent = view.findViewById(R.id.rlTopBarParent);
        statusView = view.findViewById(R.id.viewStatus);

        returnLayout = view.findViewById(R.id.rlReturn);
        menuLayout = view.findViewById(R.id.rlMenu);
        returnBackground = view.findViewById(R.id.ivReturnBg);
        menuBackground = view.findViewById(R.id.ivMenuBg);
        locationButton = view.findViewById(R.id.ivLocation);

        // Gives the status placeholder the status bar's height so the top bar sits below it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        layoutParams.height = StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * Applies the same bottom margin to the video button and, if present, the logo anchor, so both
     * stay level with the sheet's peek edge.
     */
    private void setVideoBottomMargin(int value) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoImage.getLayoutParams();
        layoutParams.bottomMargin = value;
        videoImage.setLayoutParams(layoutParams);
        if (logoAnchor != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoAnchor.getLayoutParams();
            params.bottomMargin = value;
            logoAnchor.setLayoutParams(params);
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Assumes the host activity is a TravelActivity; any other host throws ClassCastException
        // here.
        activity = (TravelActivity) context;
    }

    /**
     * Back closes the whole activity instead of popping this fragment, and returning true marks
     * the event as handled.
     */
    @Override
    public boolean onBackPressedSupport() {
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlReturn) {
            activity.finish();
        } else if (v.getId() == R.id.rlMenu) {
            extraTransaction().startDontHideSelf(MapSettingFragment.newInstance());
        } else if (v.getId() == R.id.ivLocation) {
            // Zooming needs a ready map and at least two route points; otherwise the click is
            // ignored.
            if (!mapShown) return;
            if (routePoints == null || routePoints.size() < 2) return;
            mapView.zoomToPoints(routePoints);
        } else if (v.getId() == R.id.ivVideo) {
            if (currentTrip == null) return;
            // A store type of 1 shows the trip_being_processed message; a null or any other value
            // opens the trip animation.
            if (currentTrip.getStoreType() != null && currentTrip.getStoreType() == 1) {
                showSnack(getString(R.string.trip_being_processed));
            } else {
                extraTransaction().startDontHideSelf(TripAnimationFragment.newInstance(currentTrip, true));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument holds the list from newInstance; without arguments pathList stays null.
            pathList = (List<WheelPathReDesignBean.ListBean>) getArguments().getSerializable(ARG_PATH_LIST);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // A render is rescheduled on return only if the map is ready and a path has already been
        // loaded.
        if (mapShown && pathLoaded) {
            scheduleAlarmRender();
        }
    }
}
