/*
 * Shows and edits one account car: the car is read from the local DbService by id (from saved
 * state or the intent), four editable rows are built, then bound devices are fetched
 * asynchronously and appended as a blank row, a label row, and either device rows sorted by bind
 * time or one placeholder row. ItemAdapter and ItemViewHolder render the shared `items` list by
 * row type and send clicks to input dialogs, the bind screen or the ability screen. Each edit goes
 * to UpdateAccountCarService first, and only on success is the car changed, saved locally and its
 * row refreshed. Unbinding goes through the device's own platform plugin, and results from the
 * bind screen (request code 1) and the ability screen (request code 2) patch the device rows in
 * place.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ResultCallback;
import carservice.AccountDeviceService;
import carservice.UpdateAccountCarService;
import callback.ResponseCallback;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.CarPlateDialog;
import com.mibetro.midrive.base.ui.view.DateInputDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchHandler;
import com.mibetro.midrive.base.ui.view.TextInputDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleDetailActivity extends BaseActivity {
    /**
     * Used as the intent extra key and the saved-state key, and passed on to the bind screen under
     * the same key.
     */
    public static final String EXTRA_CAR_ID = "carId";
    /**
     * Row view types, returned by getItemViewType and switched on in onCreateViewHolder, bindItem
     * and onClick.
     */
    public static final int ITEM_TYPE_EDIT = 0;
    public static final int ITEM_TYPE_EMPTY = 1;
    public static final int ITEM_TYPE_LABEL = 2;
    public static final int ITEM_TYPE_DEVICE = 3;
    public static final int ITEM_TYPE_DEVICE_EMPTY = 4;

    /**
     * Field ids stored as ListItem.value of the edit rows; the four used ones match rows 0 to 3,
     * whose positions are hard-coded in the notifyItemChanged calls of the update methods.
     */
    public static final int FIELD_CAR_NAME = 0;
    public static final int FIELD_PLATE = 1;
    public static final int FIELD_MILE = 2;
    public static final int FIELD_BUY_TIME = 3;
    public static final int FIELD_SERIES = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;

    private long carId;
    private DBCarserviceAccountcar car;
    private DbService carService;
    private String carName;
    /**
     * Filled in onCreate from every plugin's supportList; if two plugins list the same type, the
     * later one iterated overwrites the earlier. parseDevice uses it to pick the plugin that
     * builds a device.
     */
    private Map<DeviceType, IPlatformPlugin> pluginsByType = new HashMap<>();
    private RecyclerView recyclerView;
    /**
     * Positions 0 to 3 are the edit rows; after loading come a blank row, the label row, then
     * device rows or a single device-empty row. debindDevice, onActivityResult and bindItem all
     * depend on this layout.
     */
    private List<ListItem> items = new ArrayList<>();
    private ItemAdapter adapter;
    private SwipeTouchHandler swipeManager;
    /**
     * Keyed by plugin name; debindDevice looks up device.getPlugin() here.
     */
    private Map<String, IPlatformPlugin> platformPlugins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setTitle(R.string.usercenter_car_detail);
        // Builds the type-to-plugin index once, before any device JSON is parsed.
        platformPlugins = BaseApplication.fromContext(this)
                .getPlatformPlugins();
        for (IPlatformPlugin service : platformPlugins.values()) {
            for (DeviceType type : service.supportList()) {
                pluginsByType.put(type, service);
            }
        }
        carService = DbService.getInstance(this);

        // Saved state wins, so a recreated activity reopens the same car; a missing id falls back
        // to 0.
        if (savedInstanceState != null) {
            carId = savedInstanceState.getLong(EXTRA_CAR_ID, 0);
        } else {
            carId = getIntent().getLongExtra(EXTRA_CAR_ID, 0);
        }
        // The same handler is attached to each device row's SwipeLayout in bindItem, detached
        // after an unbind and closed in onResume.
        swipeManager = new SwipeTouchHandler();
        setSwipeManager(swipeManager);
        // Loaded synchronously because bindItem reads the car's fields directly when the edit rows
        // are first drawn.
        car = carService.getCarserviceAccountcar(carId);
        // The order of these four adds fixes positions 0 to 3 (name, plate, mile, buy time) relied
        // on by the update methods and by subList(0, 4) in loadDevices.
        items.add(new ListItem(ITEM_TYPE_EDIT, getString(R.string.vehicle_series), FIELD_CAR_NAME));
        items.add(new ListItem(ITEM_TYPE_EDIT, getString(R.string.vehicle_plate), FIELD_PLATE));
        items.add(new ListItem(ITEM_TYPE_EDIT, getString(R.string.vehicle_mile), FIELD_MILE));
        items.add(new ListItem(ITEM_TYPE_EDIT, getString(R.string.vehicle_buy_time), FIELD_BUY_TIME));
        // The adapter must exist before loadDevices, whose callback notifies it.
        initList();
        loadDevices();
    }

    private void loadDevices() {
        // Both callbacks hide the loading state; only a response rebuilds the device section.
        AccountDeviceService service = new AccountDeviceService(this, new ResponseCallback<AccountDeviceDataPage>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                showSnack(message);
            }

            @Override
            public void onResponse(AccountDeviceDataPage o) {
                hideLoading();
                // keep the four editable rows and rebuild the device section after them
                items = items.subList(0, 4);
                // A blank spacer, then the label row whose add button opens the bind screen.
                items.add(new ListItem(ITEM_TYPE_EMPTY, null, null));
                items.add(new ListItem(ITEM_TYPE_LABEL, getString(R.string.vehicle_ablity_category), null));
                List<ListItem> deviceList = new ArrayList<>();
                if (o != null) {
                    // Car devices and offline devices are merged into one list; a null list from
                    // either source is skipped.
                    List<JSONObject> carDevices = o.getCardeviceserviceCardeviceList();
                    List<JSONObject> offlineDevices = o.getOfflinedeviceserviceDeviceList();
                    if (carDevices != null) {
                        for (JSONObject json : carDevices) {
                            deviceList.add(new ListItem(ITEM_TYPE_DEVICE, null, parseDevice(json)));
                        }
                    }
                    if (offlineDevices != null) {
                        for (JSONObject json : offlineDevices) {
                            deviceList.add(new ListItem(ITEM_TYPE_DEVICE, null, parseDevice(json)));
                        }
                    }
                    // Sorts ascending by bind time; a device with a null bind time sorts before
                    // the one it is compared with.
                    Collections.sort(deviceList, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem o1, ListItem o2) {
                            Long times1 = ((PlatformDevice) o1.value).getBindTime();
                            Long times2 = ((PlatformDevice) o2.value).getBindTime();
                            if (times1 == null) {
                                return -1;
                            }
                            if (times2 == null) {
                                return 1;
                            }
                            // The long difference is clamped into int range so the cast keeps its
                            // sign, e.g. 5,000,000,000 ms clamps to Integer.MAX_VALUE instead of
                            // wrapping.
                            long subcount = times1 - times2;
                            if (subcount < Integer.MIN_VALUE) {
                                return Integer.MIN_VALUE;
                            } else if (subcount > Integer.MAX_VALUE) {
                                return Integer.MAX_VALUE;
                            }
                            return (int) subcount;
                        }
                    });
                }
                // With no devices at all, one placeholder row stands in the device section.
                if (deviceList.size() > 0) {
                    items.addAll(deviceList);
                } else {
                    items.add(new ListItem(ITEM_TYPE_DEVICE_EMPTY, null, null));
                }
                // Everything from position 4 on is new; e.g. two devices give 8 rows and a range
                // of 4 (blank, label, two devices).
                adapter.notifyItemRangeInserted(4, items.size() - 4);
            }
        });
        service.getDeviceByAccountCarId(carId);
    }

    private void initList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Linear scan of the device rows: true if any device's bind type equals the given ability
     * value. Feeds the ablityUsed flag in openDeviceAbility.
     */
    private boolean isAbilityUsed(Integer bindAblity) {
        for (ListItem item : items) {
            if (item.type == ITEM_TYPE_DEVICE) {
                PlatformDevice platformDevice = (PlatformDevice) item.value;
                if (platformDevice.getBindType() != null && platformDevice.getBindType().equals(bindAblity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The JSON's type and module select a plugin, which builds the device from the JSON text;
     * types no plugin supports become an unknown placeholder device. Null JSON yields null.
     */
    private PlatformDevice parseDevice(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceType type = parseDeviceType(json);
        IPlatformPlugin platformPlugin = pluginsByType.get(type);
        if (platformPlugin != null) {
            return platformPlugin.updateDevice(json.toJSONString());
        } else {
            return buildUnknownDevice(json);
        }
    }

    /**
     * Runs only for devices that have a real plugin; the row is changed only when the plugin
     * reports success.
     */
    private void debindDevice(int position) {
        ListItem item = items.get(position);
        PlatformDevice device = (PlatformDevice) item.value;
        // Placeholder devices carry the plugin name "unkown", for which platformPlugins has no
        // entry to call.
        if (device != null && !device.getPlugin().equals("unkown")) {
            showLoading();
            platformPlugins.get(device.getPlugin())
                    .debindDeviceAccountCar(carId, device, new ResultCallback<Boolean, String>() {
                        @Override
                        public void onResult(Boolean aBoolean, String s) throws Exception {
                            hideLoading();
                            if (aBoolean) {
                                // If the label is now the last row, the removed device was the
                                // only one, so the placeholder row is put back.
                                items.remove(position);
                                ListItem lastItem = items.get(items.size() - 1);
                                if (lastItem.type == ITEM_TYPE_LABEL) {
                                    items.add(new ListItem(ITEM_TYPE_DEVICE_EMPTY, null, null));
                                    adapter.notifyItemChanged(items.size() - 1);
                                } else {
                                    adapter.notifyItemRemoved(position);
                                }
                                // Releases the swipe state of the removed row.
                                swipeManager.detach();

                                showSnack(getString(R.string.debind_success));
                                // Other screens listening on "auto_refresh" are told the device
                                // list changed.
                                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                            } else {
                                showSnack(s);
                            }
                        }
                    });
        }
    }

    /**
     * Marks the device with the plugin name "unkown", which onClick and debindDevice check to
     * leave it alone. A missing bindTime key gives null; a value that is not a Long makes the cast
     * throw and 0 is used instead.
     */
    public PlatformDevice buildUnknownDevice(JSONObject json) {
        PlatformDevice device = new PlatformDevice();
        device.setPlugin("unkown");
        device.setName(getString(R.string.unknow_device));
        Object bindTimeObj = json.get("bindTime");
        Long bindTime;
        try {
            bindTime = (Long) bindTimeObj;
        } catch (Exception e) {
            bindTime = 0L;
        }
        device.setBindTime(bindTime);
        return device;
    }

    /**
     * Collects every positive bind type among the device rows; the bind screen receives it as
     * "usedAblity".
     */
    private ArrayList<Integer> boundTypes() {
        ArrayList<Integer> types = new ArrayList<>();
        for (ListItem item : items) {
            if (item.type == ITEM_TYPE_DEVICE) {
                PlatformDevice device = (PlatformDevice) item.value;
                if (device.getBindType() != null && device.getBindType() > 0) {
                    types.add(device.getBindType());
                }
            }
        }
        return types;
    }

    public void openBindDevice() {
        Intent intent = new Intent(this, VehicleBindDeviceActivity.class);
        intent.putExtra(EXTRA_CAR_ID, carId);
        intent.putIntegerArrayListExtra("usedAblity", boundTypes());
        // Request code 1 is handled in onActivityResult, which appends the returned device.
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2 brings the edited device back for onActivityResult.
     */
    public void openDeviceAbility(PlatformDevice device) {
        Intent intent = new Intent(this, VehicleDeviceAblityActivity.class);
        intent.putExtra("device", device);
        // False when the device already holds a positive bind type; otherwise true if another
        // device is bound to this device's ability. E.g. bindType 0 and bindAblity 3, with another
        // device at bindType 3, gives true.
        intent.putExtra("ablityUsed", device.getBindType() != null && device.getBindType() > 0 ? false : isAbilityUsed(device.getBindAblity()));
        startActivityForResult(intent, 2);
    }

    /**
     * fastjson's getIntValue returns 0 for a missing key, so JSON without type or module maps to 0
     * for that part.
     */
    public DeviceType parseDeviceType(JSONObject json) {
        DeviceType type = new DeviceType();
        type.setType(json.getIntValue("type"));
        type.setModule(json.getIntValue("module"));
        return type;
    }

    /**
     * The server is updated first; the car, the local database and row 0 change only in
     * onResponse, so a failure leaves the shown name untouched.
     */
    public void updateCarName(final String name) {
        showLoading();
        UpdateAccountCarService updateAccountCarService = new UpdateAccountCarService(this, new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                showSnack(message);
            }

            @Override
            public void onResponse(Boolean o) {
                hideLoading();
                car.setCarName(name);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(0);
                setKeptResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        });
        updateAccountCarService.updateAccountCarName(car.getId(), name);
    }

    /**
     * The value is in metres; row 2 shows it divided by 1000 as kilometres.
     */
    public void updateMile(final long mile) {
        showLoading();
        UpdateAccountCarService updateAccountCarService = new UpdateAccountCarService(this, new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                showSnack(message);
            }

            @Override
            public void onResponse(Boolean o) {
                hideLoading();
                car.setMile(mile);
                carService.saveCarserviceAccountcar(car);
                // Row 2 is the mileage row, by the order set in onCreate.
                adapter.notifyItemChanged(2);
                showSnack(getString(R.string.vehicle_mile_success));
                setKeptResult(RESULT_OK);
            }
        });
        updateAccountCarService.updateAccountCarMile(car.getId(), mile);
    }

    /**
     * Same server-then-local pattern as updateCarName, refreshing row 1.
     */
    public void updateLicenseCode(final String licenseCode) {
        showLoading();
        UpdateAccountCarService updateAccountCarService = new UpdateAccountCarService(this, new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                showSnack(message);
            }

            @Override
            public void onResponse(Boolean o) {
                hideLoading();
                car.setCarLicenseCode(licenseCode);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(1);
                setKeptResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }
        });
        updateAccountCarService.updateAccountCarLicense(car.getId(), licenseCode);
    }

    /**
     * Takes epoch milliseconds from saveShoppingDate and refreshes row 3 on success.
     */
    public void updateShoppingTime(final long shoppingTime) {
        showLoading();
        UpdateAccountCarService updateAccountCarService = new UpdateAccountCarService(this, new ResponseCallback<Boolean>() {
            @Override
            public void onFailure(int code, String message) {
                hideLoading();
                showSnack(message);
            }

            @Override
            public void onResponse(Boolean o) {
                hideLoading();
                car.setShoppingTime(shoppingTime);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(3);
                setKeptResult(RESULT_OK);
            }
        });
        updateAccountCarService.updateAccountCarShoppingTime(car.getId(), shoppingTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bind screen result: the returned device is added to the end of the device section.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // A placeholder as the last row means there were no devices, so it is swapped for the
            // new device.
            ListItem lastItem = items.get(items.size() - 1);
            if (lastItem.type == ITEM_TYPE_DEVICE_EMPTY) {
                items.remove(lastItem);
                PlatformDevice device = data.getParcelableExtra("device");
                items.add(new ListItem(ITEM_TYPE_DEVICE, null, device));
                adapter.notifyItemChanged(items.size() - 1);
            } else {
                PlatformDevice device = data.getParcelableExtra("device");
                // the new device takes over its ability from devices already bound to it
                if (device.getBindAblity() != null && device.getBindAblity() != 0 && device.getBindAblity().equals(device.getBindType())) {
                    // Walks back from the end while rows are device rows, stopping at the label,
                    // and clears the bind type of each earlier device holding the same ability.
                    for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                        ListItem item = items.get(i);
                        if (item.type == ITEM_TYPE_DEVICE) {
                            PlatformDevice preDevice = (PlatformDevice) item.value;
                            if (preDevice.getBindAblity() != null && preDevice.getBindAblity().equals(device.getBindAblity())) {
                                preDevice.setBindType(0);
                            }
                        } else {
                            break;
                        }
                    }
                }
                // New devices are appended, so the section stays in bind order after the initial
                // sort.
                items.add(new ListItem(ITEM_TYPE_DEVICE, null, device));
                adapter.notifyItemInserted(items.size() - 1);
            }
            // Listeners on "auto_refresh" learn that a device was bound.
            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            PlatformDevice device = data.getParcelableExtra("device");
            // Same backward walk over the device section as above, ending at the first non-device
            // row.
            for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                ListItem item = items.get(i);
                if (item.type == ITEM_TYPE_DEVICE) {
                    PlatformDevice preDevice = (PlatformDevice) item.value;
                    if (device.getDeviceId().equals(preDevice.getDeviceId())) {
                        preDevice.setBindType(device.getBindType());
                    } else {
                        if (preDevice.getBindAblity() != null && preDevice.getBindAblity().equals(device.getBindAblity())) {
                            preDevice.setBindType(0);
                        }
                    }
                } else {
                    break;
                }
            }
        }

    }

    /**
     * Closes any open swipe before the screen shows again.
     */
    @Override
    protected void onResume() {
        swipeManager.closeSwipe();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the savedInstanceState branch in onCreate.
        outState.putLong(EXTRA_CAR_ID, carId);
    }

    /**
     * One row of the list: value holds an Integer field id for edit rows, a PlatformDevice for
     * device rows, and null for the other types.
     */
    public static class ListItem {
        public ListItem(int type, String title, Object value) {
            this.type = type;
            this.title = title;
            this.value = value;
        }

        public int type;
        public String title;
        public Object value;
    }

    /**
     * Reads the activity's `items` field on every call, so the list replaced in loadDevices is
     * what it shows.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Each row type has its own layout; the same ItemViewHolder class wraps all of them.
            switch (viewType) {
                case ITEM_TYPE_EDIT:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_edit, parent, false));
                case ITEM_TYPE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_empty, parent, false));
                case ITEM_TYPE_LABEL:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_label, parent, false));
                case ITEM_TYPE_DEVICE:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_device, parent, false));
                case ITEM_TYPE_DEVICE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_device_empty, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One holder for all layouts; views missing from a layout stay null, so bindItem and onClick
     * only use the views of the current row type.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView actionView;
        private ImageView arrowView;
        private View addView;
        private TextView valueView;
        private ImageView notifyMarkView;
        private View dividerView;
        private View contentView;
        private SwipeLayout swipeLayout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            addView = itemView.findViewById(R.id.add);
            notifyMarkView = itemView.findViewById(R.id.notify_mark);
            arrowView = itemView.findViewById(R.id.arrow_msg);
            actionView = itemView.findViewById(R.id.action);
        }

        /**
         * Sets text, dividers and click listeners per row type from the current `items` and car
         * values.
         */
        private void bindItem(int position) {
            switch (getItemViewType()) {
                case ITEM_TYPE_EDIT:
                    itemView.setOnClickListener(this);
                    nameView.setText(items.get(position).title);
                    // For edit rows value is the field id set in onCreate.
                    Integer field = (Integer) items.get(position).value;
                    switch (field) {
                        case FIELD_BUY_TIME:
                            if (car.getShoppingTime() != null) {
                                // Formats the stored purchase time with the date pattern from
                                // resources; no purchase time shows an empty value.
                                DateFormat sdf = new SimpleDateFormat(getString(com.mibetro.midrive.base.R.string.date_format_yyyyMMdd));
                                valueView.setText(sdf.format(new Date(car.getShoppingTime())));
                            } else {
                                valueView.setText("");
                            }
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case FIELD_CAR_NAME:
                            // Only a non-empty name updates the cached carName and the text;
                            // otherwise text and divider are left as they were.
                            String tCarName = car.getCarName();
                            if (!TextUtils.isEmpty(tCarName)) {
                                carName = tCarName;
                                valueView.setText(carName);
                                dividerView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case FIELD_PLATE:
                            valueView.setText(car.getCarLicenseCode());
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                        case FIELD_MILE:
                            if (car.getMile() != null) {
                                // Stored metres are integer-divided to kilometres, e.g. 12,345,678
                                // m shows "12345 km".
                                valueView.setText((car.getMile()) / 1000 + " km");
                            } else {
                                valueView.setText("");
                            }
                            dividerView.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;
                case ITEM_TYPE_LABEL:
                    nameView.setText(items.get(position).title);
                    addView.setOnClickListener(this);
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case ITEM_TYPE_DEVICE:
                    // Device rows are swipeable, revealing the unbind action.
                    swipeManager.attach(swipeLayout);
                    notifyMarkView.setVisibility(View.GONE);
                    PlatformDevice device = (PlatformDevice) items.get(position).value;
                    nameView.setText(device.getName());
                    // Only devices with a positive ability show the arrow and open the ability
                    // screen when tapped.
                    if (device.getBindAblity() != null && device.getBindAblity() > 0) {
                        arrowView.setVisibility(View.VISIBLE);
                        contentView.setOnClickListener(this);
                    } else {
                        arrowView.setVisibility(View.GONE);
                        contentView.setOnClickListener(null);
                    }

                    actionView.setText(R.string.vehicle_device_debind);
                    actionView.setOnClickListener(this);
                    // The first device after the label hides its divider; position - 1 always
                    // exists because device rows follow the label.
                    if (items.get(position - 1).type == ITEM_TYPE_LABEL) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case ITEM_TYPE_DEVICE_EMPTY:
                    break;
            }
        }

        /**
         * Caches the new name before asking the server; the car itself changes only on success.
         */
        private void saveCarName(String carName) {
            VehicleDetailActivity.this.carName = carName;
            updateCarName(VehicleDetailActivity.this.carName);
        }

        private void saveLicenseCode(String license) {
            updateLicenseCode(license);
        }

        /**
         * A non-numeric or negative entry leaves kms below 0 and nothing is sent. E.g. "120"
         * becomes 120,000 m.
         */
        private void saveMile(String mile) {
            int kms = -1;
            try {
                kms = Integer.parseInt(mile);
            } catch (Exception e) {
            }
            if (kms >= 0) {
                // the input is in kilometres, the car stores metres
                updateMile(kms * 1000L);
            }
        }

        /**
         * The dialog's month is taken as 1-based and shifted for Calendar's 0-based months;
         * starting from epoch 0 fixes the time-of-day fields, so one date always yields the same
         * millis.
         */
        private void saveShoppingDate(int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(0L);
            c.set(year, month - 1, day);
            updateShoppingTime(c.getTimeInMillis());
        }

        /**
         * Uses the holder's current adapter position, which may differ from the one it was bound
         * at.
         */
        private void confirmDebind(View view) {
            debindDevice(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            switch (getItemViewType()) {
                case ITEM_TYPE_EDIT:
                    // The field id stored for this row decides which dialog opens.
                    int field = (int) items.get(getAdapterPosition()).value;
                    switch (field) {
                        case FIELD_BUY_TIME:
                            DateInputDialog datePicker = new DateInputDialog(VehicleDetailActivity.this);
                            datePicker.setDate(System.currentTimeMillis());
                            datePicker.setTitle(getString(R.string.shopping_time));
                            datePicker.setDateListener((year, month, day) -> {
                                saveShoppingDate(year, month, day);
                            });
                            datePicker.show();
                            break;
                        case FIELD_CAR_NAME:
                            TextInputDialog carNameInput = new TextInputDialog(VehicleDetailActivity.this);
                            carNameInput.setTitle(getString(R.string.car_name_title));
                            carNameInput.setHint(getString(R.string.input_car_name_hint));
                            carNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Names must be 1 to 20 characters.
                            carNameInput.setMaxLength(20);
                            carNameInput.setMinLength(1);
                            carNameInput.setListener(value -> {
                                saveCarName(value);
                            });
                            carNameInput.show();
                            break;
                        case FIELD_PLATE:
                            CarPlateDialog licenseInput = new CarPlateDialog(VehicleDetailActivity.this);
                            licenseInput.setListener(licenseCode -> {
                                saveLicenseCode(licenseCode);
                            });
                            licenseInput.show();
                            break;
                        case FIELD_MILE:
                            TextInputDialog mileInput = new TextInputDialog(VehicleDetailActivity.this);
                            mileInput.setTitle(getString(R.string.vehicle_mile));
                            mileInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            mileInput.setHint(getString(R.string.input_mileage_hint));
                            // Up to six digits in kilometres; the multiplication in saveMile is
                            // done as long.
                            mileInput.setMaxLength(6);
                            mileInput.setMinLength(1);
                            mileInput.setListener(milStr -> {
                                saveMile(milStr);
                            });
                            mileInput.show();
                            break;
                    }
                    break;
                // The label row's add button opens the bind screen.
                case ITEM_TYPE_LABEL:
                    openBindDevice();
                    break;
                case ITEM_TYPE_DEVICE_EMPTY:

                    break;
                case ITEM_TYPE_DEVICE:
                    PlatformDevice device = (PlatformDevice) items.get(getAdapterPosition()).value;
                    if (device != null) {
                        // Placeholder devices ignore all clicks.
                        if ("unkown".equals(device.getPlugin())) {
                            return;
                        }
                        // The swipe action button asks to confirm unbinding; a tap on the row
                        // content opens the ability screen.
                        if (v.getId() == R.id.action) {
                            MessageDialog messageDialog = new MessageDialog(VehicleDetailActivity.this);
                            messageDialog.setMessage(getString(R.string.vehicle_debind_device_confirm));
                            messageDialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
                            messageDialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), view -> confirmDebind(view));
                            messageDialog.show();
                        } else {
                            openDeviceAbility(device);
                        }
                    }
                    break;
            }
        }
    }
}
