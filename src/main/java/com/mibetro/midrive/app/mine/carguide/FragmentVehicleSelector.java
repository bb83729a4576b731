/*
 * Shows the account's cars in a refreshable list and lets the user pick one, or none, for the
 * device held by VehicleSelectorActivity. loadVehicles runs first from lazyInit, onRefreshData
 * reloads, and onLoadMoreData appends cars requested with the last loaded car's id. Each
 * successful load also updates the local car cache, and loadVehicles falls back to that cache when
 * its request fails while the list is empty. selectedCarId is shared by row binding,
 * toggleSelection and confirmSelection; confirmSelection then finishes, unbinds, hands off to
 * ReplaceDialogCallback, or binds directly.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carservice.AccountCarListService;
import carservice.AccountDeviceService;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

import callback.ResultCallback;
import callback.ResponseCallback2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentVehicleSelector extends SmartRefreshFragment {
    private static final String LOG_TAG = FragmentVehicleSelector.class.getSimpleName();

    private VehicleSelectorActivity selectorActivity;
    private VehicleAdapter adapter;
    /**
     * Backing list for the adapter; every load path changes it in its callback and then notifies
     * the adapter.
     */
    private List<DBCarserviceAccountcar> carList = new ArrayList<>();
    private com.mibetro.midrive.app.service.DbService accountService;
    /**
     * Id of the checked car, seeded from the device in onViewCreated; null means no car is
     * checked, and on confirm it leads to unbinding.
     */
    private Long selectedCarId;
    private boolean reloadRequested = false;

    /**
     * Static accessors let the package-level listeners and ReplaceDialogCallback reach private
     * state.
     */
    static VehicleSelectorActivity getSelectorActivity(FragmentVehicleSelector selector) {
        return selector.selectorActivity;
    }

    static Long getSelectedCarId(FragmentVehicleSelector selector) {
        return selector.selectedCarId;
    }

    /**
     * carId is a primitive long, so a caller passing a null Long fails on unboxing.
     */
    static void bindVehicleDevice(FragmentVehicleSelector selector, int bindAbility, IPlatformPlugin plugin,
                                  PlatformDevice device, long carId) {
        selector.bindDeviceToVehicle(bindAbility, plugin, device, carId);
    }

    // 车辆列表 adapter
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull VehicleViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated with attachToRoot false because RecyclerView attaches it itself.
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_selector, parent, false));
        }

        @Override
        public int getItemCount() {
            // The count is read straight from carList, so every change to carList must be followed
            // by a notify call.
            return carList.size();
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Computed when the decoration is built, so getActivity() must be non-null; onCreate
         * builds it while the fragment is attached.
         */
        private int topSpacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // Only the first row gets the 10 dp top gap; a view whose position is NO_POSITION (-1)
            // gets 0.
            outRect.top = (itemPosition == 0) ? topSpacing : 0;
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first fetch uses loadVehicles for its spinner and its cache fallback.
        loadVehicles();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Assumes the host is VehicleSelectorActivity; any other host throws ClassCastException
        // here.
        selectorActivity = ((VehicleSelectorActivity) _mActivity);
        adapter = new VehicleAdapter();
        accountService = com.mibetro.midrive.app.service.DbService.getInstance(getContext());
        setLayoutManager(new LinearLayoutManager(getContext()));
        setItemDecoration(new SpacingDecoration());
        setAdapter(adapter);
        disableMotionEventSplitting();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Starts with the device's current car checked; this id may be null for an unbound device.
        selectedCarId = selectorActivity.getDevice().getAccountCarId();
    }

    @Override
    public void onRefreshData(RefreshLayout refreshLayout) {
        // Load-more stays off unless this response returns 30 or more cars.
        setLoadMoreEnabled(false);
        AccountCarListService service = new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int code, String message) {
                // The current list is kept; only the message is shown and the refresh animation
                // stopped.
                selectorActivity.showSnack(message);
                setRefreshing(false);
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> t) {
                setRecyclerVisibility(View.VISIBLE);
                selectorActivity.hideLoading();
                hideFullScreenError();
                setRefreshing(false);
                // Replaces rather than appends, because a refresh restarts from the first batch,
                // requested with a null id.
                carList.clear();
                if (t != null && t.size() > 0) {
                    DBCarserviceAccountcar previous = null;
                    // Example of the cache range: previous id 5 and car id 9 clear 6 to 8, and the
                    // first car clears 0 up to its id − 1; ids after the last car are left alone.
                    for (DBCarserviceAccountcar car : t) {
                        carList.add(car);
                        // drop cached cars whose ids lie between the previous car and this one
                        accountService.deleteCarserviceAccountcarsInRange(previous != null ? previous.getId() + 1 : 0, car.getId() - 1);
                        accountService.saveCarserviceAccountcar(car);
                        previous = car;
                    }
                }
                // An empty or null response shows the activity's empty state instead of the list.
                if (carList.size() <= 0) {
                    setRecyclerVisibility(View.INVISIBLE);
                    selectorActivity.showEmptyState();
                } else {
                    selectorActivity.showContent();
                    if (t != null && t.size() >= 30) {
                        setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        service.getAccountCarList(null);
    }

    @Override
    public void onLoadMoreData(RefreshLayout refreshLayout) {
        AccountCarListService service = new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int code, String message) {
                // A failure ends the load-more animation with the message and leaves the loaded
                // cars unchanged.
                finishRefreshWithError(message);
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> t) {
                if (t != null && t.size() > 0) {
                    // The range starts from the last car already shown, so the gap between batches
                    // is cleared too: last shown 40 and first new 45 clear 41 to 44.
                    DBCarserviceAccountcar previous = carList.get(carList.size() - 1);
                    for (DBCarserviceAccountcar car : t) {
                        carList.add(car);
                        accountService.deleteCarserviceAccountcarsInRange(previous != null ? previous.getId() + 1 : 0, car.getId() - 1);
                        accountService.saveCarserviceAccountcar(car);
                        previous = car;
                    }
                }
                adapter.notifyDataSetChanged();
                // Each batch decides again: 30 or more cars keep load-more on, and fewer switch it
                // off.
                if (t != null && t.size() >= 30) {
                    setLoadMoreEnabled(true);
                } else {
                    setLoadMoreEnabled(false);
                }
                finishRefresh();
            }
        });
        // Requires a non-empty carList; load-more is only switched on in branches where carList
        // holds cars.
        service.getAccountCarList(carList.get(carList.size() - 1).getId());
    }


    /**
     * Row for one car; the whole row is the click target and toggles its selection.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameText;
        private ImageView checkBox;
        private View divider;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bindView(final int position) {
            DBCarserviceAccountcar car = carList.get(position);
            nameText.setText(car.getCarName());
            checkBox.setVisibility(View.VISIBLE);
            // The divider separates a row from the one above, so the first row has none.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // Compared by id, so the check mark survives a reload that brings new car objects.
            boolean isSelected = selectedCarId != null && selectedCarId.equals(car.getId());
            AppLogger.debugTag(LOG_TAG, position + "--- " + isSelected);
            checkBox.setImageResource(isSelected ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_unchecked);
        }

        @Override
        public void onClick(View v) {
            toggleSelection(getAdapterPosition());
        }
    }

    /**
     * Initial fetch with the circle spinner; unlike onRefreshData, it falls back to cached cars on
     * failure.
     */
    public void loadVehicles() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        AccountCarListService service = new AccountCarListService(getActivity(), new ResponseCallback2<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                // The cache fallback applies only when nothing is shown yet; otherwise the list
                // stays and only the message appears.
                if (carList.size() == 0) {
                    List<DBCarserviceAccountcar> carserviceAccountcars = accountService.getCarserviceAccountcars();
                    if(carserviceAccountcars != null && carserviceAccountcars.size() > 0) {
                        for (DBCarserviceAccountcar cc : carserviceAccountcars) {
                            carList.add(cc);
                        }
                        setRecyclerVisibility(View.VISIBLE);
                        selectorActivity.hideLoading();
                        selectorActivity.showContent();
                        hideFullScreenError();
                        adapter.notifyDataSetChanged();
                        // Load-more stays off while cached cars are shown.
                        setLoadMoreEnabled(false);
                    } else {
                        setRecyclerVisibility(View.INVISIBLE);
                        selectorActivity.hideLoading();
                        // No network data and no cached cars, so the full-screen error is shown.
                        showFullScreenError(0);
                    }
                } else {
                    selectorActivity.showSnack(message);
                }
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> t) {
                hideCircleProgress();
                carList.clear();
                // The same cache sync and 30-car rule as in onRefreshData apply here.
                if (t != null && t.size() > 0) {
                    DBCarserviceAccountcar previous = null;
                    for (DBCarserviceAccountcar car : t) {
                        carList.add(car);
                        accountService.deleteCarserviceAccountcarsInRange(previous != null ? previous.getId() + 1 : 0, car.getId() - 1);
                        accountService.saveCarserviceAccountcar(car);
                        previous = car;
                    }
                }
                if (carList.size() > 0) {
                    setRecyclerVisibility(View.VISIBLE);
                    selectorActivity.hideLoading();
                    selectorActivity.showContent();
                    hideFullScreenError();
                    if (t != null && t.size() >= 30) {
                        setLoadMoreEnabled(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    setRecyclerVisibility(View.INVISIBLE);
                    selectorActivity.showEmptyState();
                    hideFullScreenError();
                }
            }
        });
        service.getAccountCarList(null);
    }

    /**
     * Starts the refresh layout's automatic refresh, as if the user had pulled down.
     */
    public void requestReload() {
        reloadRequested = true;
        refreshLayout.autoRefresh();
    }

    /**
     * Finds the row of the current selection, then clears the selection if that row is tapped
     * again, or moves it to the tapped row, redrawing only the rows involved. Example: row 2
     * checked and row 5 tapped redraws rows 2 and 5; tapping row 5 again sets the selection to
     * null and redraws row 5.
     */
    public void toggleSelection(int position) {
        int oldIndex = -1;
        // oldIndex stays -1 if nothing is selected or the selected car is not among the loaded
        // cars; then only the tapped row is redrawn.
        if(selectedCarId != null){
            for (int i = 0; i < carList.size(); i++) {
                if (selectedCarId.equals(carList.get(i).getId())) {
                    oldIndex = i;
                    break;
                }
            }
        }
        if (oldIndex == position) {
            selectedCarId = null;
            adapter.notifyItemChanged(position);
        } else {
            selectedCarId = carList.get(position).getId();
            if(oldIndex >= 0 && oldIndex < carList.size()){
                adapter.notifyItemChanged(oldIndex);
            }
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * carResult is set only when the selected id is among the loaded cars.
     */
    public void confirmSelection() {
        DBCarserviceAccountcar carResult = null;
        if (selectedCarId != null) {
            for (int i = 0; i < carList.size(); i++) {
                if (selectedCarId.equals(carList.get(i).getId())) {
                    carResult = carList.get(i);
                    break;
                }
            }
        }
        // Nothing changes, so the screen closes: either nothing is chosen and the device has no
        // car, or the chosen id equals the device's current car.
        if ((carResult == null && selectorActivity.getDevice().getAccountCarId() == null)
                || (selectedCarId != null && selectedCarId.equals(selectorActivity.getDevice().getAccountCarId()))
                || (carResult != null && selectorActivity.getDevice().getAccountCarId() != null && selectorActivity.getDevice().getAccountCarId().equals(carResult.getId()))) {
            selectorActivity.finish();
            return;
        }
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(
                getContext()).getPlatformPlugins();
        // Without a plugin for the device's plugin key there is no way to bind or unbind, so the
        // screen just closes.
        if (plugins == null || plugins.get(selectorActivity.getDevice().getPlugin()) == null) {
            selectorActivity.finish();
        } else {
            showCircleProgress();
            // The device has a car and no loaded car is chosen, so the current car is unbound.
            if (selectorActivity.getDevice().getAccountCarId() != null && carResult == null) {
                showCircleProgress();
                plugins.get(selectorActivity.getDevice().getPlugin())
                        .debindDeviceAccountCar(
                                selectorActivity.getDevice().getAccountCarId(), selectorActivity.getDevice(),new ResultCallback<Boolean, String>() {
                                    @Override
                                    public void onResult(Boolean aBoolean, String s) throws Exception {
                                        hideCircleProgress();
                                        if (aBoolean) {
                                            // The auto_refresh event is posted on the bus before
                                            // the screen closes, so its observers learn that the
                                            // binding changed.
                                            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                                            selectorActivity.finish();
                                        } else {
                                            selectorActivity.showSnack(s);
                                        }
                                    }
                                });
            } else {
                // Here carResult is non-null, because the null cases finished or unbound above, so
                // selectedCarId is non-null when unboxed to long.
                if (selectorActivity.getDevice().getBindAblity() != null
                        && selectorActivity.getDevice().getBindAblity() > 0) {
                    // With a positive bind ability, first fetch the devices already on the chosen
                    // car; ReplaceDialogCallback decides whether to prompt.
                    AccountDeviceService service = new AccountDeviceService(getContext(),
                            new ReplaceDialogCallback(this, plugins

                            ));
                    service.getDeviceByAccountCarIdAndBindType(selectedCarId, selectorActivity.getDevice().getBindAblity());
                } else {
                    // A bind ability that is null or not positive leads to a direct bind that
                    // passes 0.
                    bindDeviceToVehicle(0, plugins.get(selectorActivity.getDevice().getPlugin()),
                            selectorActivity.getDevice(), selectedCarId);
                }
            }
        }
    }

    /**
     * Every bind path ends here, including ReplaceDialogCallback and its two listeners, and this
     * callback hides the spinner those paths showed.
     */
    private void bindDeviceToVehicle(int bindAbility, IPlatformPlugin iPlatformPlugin, PlatformDevice platformDevice, long selectedCarId) {
        iPlatformPlugin.deviceBindVehicle(selectedCarId,
                platformDevice, bindAbility, new ResultCallback<Boolean, String>() {
                    @Override
                    public void onResult(Boolean aBoolean, String s) throws Exception {
                        hideCircleProgress();
                        if (aBoolean) {
                            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                            MessageDialog dialog = new MessageDialog(
                                    getContext());
                            dialog.setDialogTitle(getString(R.string.bind_success));
                            dialog.setMessage(getString(R.string.vehicle_selector_bind_success_info));
                            dialog.setSingleButton(getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectorActivity.finish();
                                }
                            });
                            // Not cancelable, so the user can leave only through the button, which
                            // finishes the activity.
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // On failure the screen stays open and shows the plugin's message.
                            selectorActivity.showSnack(s);
                        }
                    }
                });
    }
}
