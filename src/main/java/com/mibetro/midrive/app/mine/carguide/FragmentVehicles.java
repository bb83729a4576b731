/*
 * Shows the account's cars in a pull-to-refresh list whose rows can be swiped to reveal an unbind
 * action, and keeps a local DB copy in step with the server. onResume runs loadVehicles when
 * needRefresh is set; loadVehicles first reports offline plugins and then fetches the first page.
 * Pull-to-refresh runs refreshVehicles and reaching the end runs loadMoreVehicles. Each server
 * page is written into the vehicles list and the DB, and lastCar marks the last car seen, so the
 * next page and the DB range purge continue from it. When the request or the plugin report fails
 * and nothing is listed yet, the cars cached in the DB are shown instead.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.utils.DensityUtils;

import callback.ResultCallback;
import carservice.DeleteAccountCarService;
import carservice.AccountCarListService;
import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆管理的车辆列表
 */
public class FragmentVehicles extends SmartRefreshFragment {

    private TopSpacingDecoration topSpacing;
    private VehicleAdapter vehicleAdapter;
    /**
     * Backing list for the adapter. The adapter and holders read this field on every call, so when
     * the fallback paths replace it with the DB list, the change shows after notifyDataSetChanged.
     */
    private List<DBCarserviceAccountcar> vehicles = new ArrayList<>();
    /**
     * Created in onCreate and also handed to the host activity. Each bound row attaches its
     * SwipeLayout to it, it is detached after an unbind, and it is closed on resume.
     */
    private SwipeTouchHandler swipeManager;

    /**
     * True only when the last page received had at least 30 cars. unbindVehicle shows the empty
     * state only when the list is empty and this is false.
     */
    private boolean hasMore;
    /**
     * Last car appended from a server page. Its id is the cursor passed to getAccountCarList for
     * the next page and the lower bound of the DB range purge.
     */
    private DBCarserviceAccountcar lastCar;
    private VehiclesActivity activity;
    private DbService carService;
    /**
     * Starts true so that the first onResume loads the list. requestRefresh sets it again so that
     * the next onResume reloads.
     */
    private boolean needRefresh = true;

    /**
     * One row: the content area opens the car's detail screen and the action view unbinds the car.
     * Both clicks go through onClick.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipeLayout;
        private ImageView icon;
        private TextView nameView;
        private TextView actionView;
        private View contentView;
        private View divider;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            icon = swipeLayout.findViewById(R.id.icon);
            nameView = swipeLayout.findViewById(R.id.name);
            divider = swipeLayout.findViewById(R.id.divider);
            contentView = swipeLayout.findViewById(R.id.content);

            actionView = swipeLayout.findViewById(R.id.action);
            contentView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        public void bindView(int position) {
            // Holders are reused, so the row's SwipeLayout is attached to the shared handler each
            // time the row is bound.
            swipeManager.attach(swipeLayout);
            DBCarserviceAccountcar vehicle = vehicles.get(position);
            nameView.setText(vehicle.getCarName());
            // The first row hides its divider and every other row shows it. Both branches set the
            // visibility, so a recycled holder never keeps the wrong state.
            if (position == 0){
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A row still sliding out after its removal has no position any more.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The action view starts the unbind. The content view opens VehicleDetailActivity for
            // the car at the current adapter position.
            if (v.getId() == R.id.action) {
                unbindVehicle(getAdapterPosition());
            } else if (v.getId() == R.id.content) {
                Intent vehicleDetailIntent = new Intent(getActivity(), VehicleDetailActivity.class);
                vehicleDetailIntent.putExtra("carId", vehicles.get(getAdapterPosition()).getId());
                // Started through the host activity with request code 1, so the result goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(vehicleDetailIntent, 1);
            }
        }
    }

    /**
     * Pull-to-refresh runs refreshVehicles, and reaching the end of the list runs loadMoreVehicles.
     */
    @Override
    public void onRefreshData(RefreshLayout refreshLayout) {
        refreshVehicles();
    }

    @Override
    public void onLoadMoreData(RefreshLayout refreshLayout) {
        loadMoreVehicles();
    }

    /**
     * The item count and the rows come straight from the vehicles field, so each change to that
     * list needs a matching notify call.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vehicle, parent, false));
        }

        @Override
        public int getItemCount() {
            return vehicles.size();
        }
    }

    /**
     * Adds a top gap above the row at adapter position 0 only, so no other row is padded. Its
     * constructor reads getActivity(), so it can only be built while the fragment is attached.
     */
    public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
        private int topOffset;

        public TopSpacingDecoration() {
            topOffset = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? topOffset : 0;
        }
    }

    /**
     * 解绑车辆
     */
    public void unbindVehicle(final int position) {
        // The car id is taken when the row is clicked. On success the DB row is deleted first, then
        // the car's list entry, looked up by that id since the list may have changed meanwhile,
        // then the adapter is notified.
        showCircleProgress();
        final long carId = vehicles.get(position).getId();
        // The progress indicator is hidden in both callbacks. On error only the server message is
        // shown, and neither the list nor the DB is touched.
        new DeleteAccountCarService(getActivity(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                activity.showSnack(msg);
            }

            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                activity.showSnack(getString(R.string.debind_success));
                //删除DB中的车辆信息
                carService.deleteCarserviceAccountcarByKey(carId);
                //删除list中的车辆信息
                for (int i = 0; i < vehicles.size(); i++) {
                    if (vehicles.get(i).getId() == carId) {
                        vehicles.remove(i);
                        vehicleAdapter.notifyItemRemoved(i);
                        break;
                    }
                }
                swipeManager.detach();
                // While hasMore is true an empty list is left as is, because more cars may still
                // be fetched.
                if (vehicles.size() == 0 && !hasMore) {
                    //隐藏列表，显示empty
                    setRecyclerVisibility(View.INVISIBLE);
                    activity.showEmptyState();
                    hideFullScreenError();
                }
                // Posts on the "auto_refresh" LiveDataBus channel so that observers outside this
                // screen can react to the unbind.
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        }).deleteAccountCar(carId);
    }

    /**
     * Full first-page load behind a progress indicator. Offline plugins are reported first, and
     * page one is requested with a null cursor only if that report returns true. Load-more stays
     * disabled until a page of 30 or more arrives.
     */
    public void loadVehicles() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String errorMsg) throws Exception {
                if (result){
                    new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onError(int code, String msg) {
                            hideCircleProgress();
                            // The DB fallback applies only when nothing is listed yet. If cars are
                            // already shown, the error appears as a snack and the current list is
                            // kept.
                            if (vehicles.size() == 0) {
                                //从DB中获取车辆信息
                                List<DBCarserviceAccountcar> dbVehicles = carService.getCarserviceAccountcars();
                                if (dbVehicles != null && dbVehicles.size() > 0) {
                                    // The field is replaced by the DB list object itself; nothing
                                    // is copied into the old list.
                                    vehicles = dbVehicles;
                                    //显示列表
                                    setRecyclerVisibility(View.VISIBLE);
                                    activity.hideErrorView();
                                    hideFullScreenError();
                                    vehicleAdapter.notifyDataSetChanged();
                                    //禁止加载更多
                                    setLoadMoreEnabled(false);
                                } else {
                                    //显示empty
                                    setRecyclerVisibility(View.INVISIBLE);
                                    activity.hideErrorView();
                                    // With no cached cars either, the full-screen error is shown
                                    // instead of the empty state.
                                    showFullScreenError(0);
                                }
                            } else {
                                activity.showSnack(msg);
                            }
                            hasMore = false;
                        }

                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> response) {
                            hideCircleProgress();
                            // The first page replaces whatever was listed before.
                            vehicles.clear();
                            if (response != null && response.size() > 0) {
                                for (DBCarserviceAccountcar car : response) {
                                    vehicles.add(car);
                                    //批量清除DB中的数据
                                    carService.deleteCarserviceAccountcarsInRange(lastCar != null ? lastCar.getId() + 1 : 0, car.getId() - 1);
                                    carService.saveCarserviceAccountcar(car);
                                    lastCar = car;
                                }
                            }
                            if (vehicles.size() > 0) {
                                //显示列表
                                setRecyclerVisibility(View.VISIBLE);
                                activity.hideErrorView();
                                hideFullScreenError();
                                //是否有下一页数据
                                if (response != null && response.size() >= 30) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                vehicleAdapter.notifyDataSetChanged();
                            } else {
                                //显示empty
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyState();
                                hideFullScreenError();
                            }
                        }
                    }).getAccountCarList(null);
                } else {
                    // The plugin report failed: this is the same DB fallback as for a failed list
                    // request, but it shows the report's error message.
                    hideCircleProgress();
                    if (vehicles.size() == 0) {
                        //从DB中获取车辆信息
                        List<DBCarserviceAccountcar> dbVehicles = carService.getCarserviceAccountcars();
                        if (dbVehicles != null && dbVehicles.size() > 0) {
                            vehicles = dbVehicles;
                            //显示列表
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideErrorView();
                            hideFullScreenError();
                            vehicleAdapter.notifyDataSetChanged();
                            //禁止加载更多
                            setLoadMoreEnabled(false);
                        } else {
                            //显示empty
                            setRecyclerVisibility(View.INVISIBLE);
                            activity.hideErrorView();
                            showFullScreenError(0);
                        }
                    } else {
                        activity.showSnack(errorMsg);
                    }
                    hasMore = false;
                }
            }
        });
    }

    /**
     * Appends the page after lastCar, so lastCar must be non-null; load-more is only enabled after
     * a page that set it. On error the load-more state ends with the message and the list stays
     * unchanged.
     */
    public void loadMoreVehicles() {
        new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int code, String msg) {
                finishRefreshWithError(msg);
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> response) {
                if (response != null && response.size() > 0) {
                    for (DBCarserviceAccountcar car : response) {
                        vehicles.add(car);
                        //批量清除DB中的数据
                        carService.deleteCarserviceAccountcarsInRange(lastCar != null ? lastCar.getId() + 1 : 0, car.getId() - 1);
                        carService.saveCarserviceAccountcar(car);
                        lastCar = car;
                    }
                }
                //是否有下一页数据
                if (response != null && response.size() >= 30) {
                    setLoadMoreEnabled(true);
                    hasMore = true;
                } else {
                    // Unlike the first-page loads, a short page here also disables load-more
                    // explicitly.
                    setLoadMoreEnabled(false);
                    hasMore = false;
                }
                vehicleAdapter.notifyDataSetChanged();
                finishRefresh();
            }
        }).getAccountCarList(lastCar.getId());
    }

    /**
     * Pull-to-refresh version of loadVehicles, with no progress indicator and no DB fallback.
     * Errors show a snack and stop the refresh spinner, keeping the current list.
     */
    public void refreshVehicles() {
        setLoadMoreEnabled(false);
        AppUtils.reportAllOfflinePlugins(getContext(), new ResultCallback<Boolean, String>() {
            @Override
            public void onResult(Boolean result, String errorMsg) throws Exception {
                if (result){
                    new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onError(int code, String msg) {
                            activity.showSnack(msg);
                            setRefreshing(false);
                        }

                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> response) {
                            //显示列表
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideErrorView();
                            hideFullScreenError();
                            setRefreshing(false);
                            vehicles.clear();
                            if (response != null && response.size() > 0) {
                                for (DBCarserviceAccountcar car : response) {
                                    vehicles.add(car);
                                    //批量清除DB中的数据
                                    carService.deleteCarserviceAccountcarsInRange(lastCar != null ? lastCar.getId() + 1 : 0, car.getId() - 1);
                                    carService.saveCarserviceAccountcar(car);
                                    lastCar = car;
                                }
                            }
                            if (vehicles.size() <= 0) {
                                //显示empty
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyState();
                            } else {
                                //是否有下一页数据
                                if (response != null && response.size() >= 30) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                vehicleAdapter.notifyDataSetChanged();
                            }
                        }
                    }).getAccountCarList(null);
                } else {
                    activity.showSnack(errorMsg);
                    setRefreshing(false);
                }
            }
        });
    }

    /**
     * Only sets the flag; the reload itself happens in the next onResume.
     */
    public void requestRefresh() {
        needRefresh = true;
    }


    @Override
    public void lazyInit() {
        super.lazyInit();
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new TopSpacingDecoration());
        setAdapter(vehicleAdapter);
    }

    /**
     * The cast requires the host to be a VehiclesActivity. The adapter, the swipe handler and the
     * DB service are created here, before lazyInit and onResume use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VehiclesActivity) getActivity();
        vehicleAdapter = new VehicleAdapter();
        swipeManager = new SwipeTouchHandler();
        activity.setSwipeManager(swipeManager);
        carService = DbService.getInstance(getContext());
        disableMotionEventSplitting();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any row left open is closed each time the screen returns.
        swipeManager.closeSwipe();
        if (needRefresh) {
            // The flag is cleared before loading, so each request causes exactly one reload.
            needRefresh = false;
            loadVehicles();
        }
    }
}
