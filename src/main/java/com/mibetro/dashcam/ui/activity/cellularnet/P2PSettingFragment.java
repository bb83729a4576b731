/*
 * Shows a dashcam's parking and time-lapse settings as a list and sends changes to the device. A
 * HisiMenu passed as JSON in the arguments is parsed in onCreate. It decides which rows
 * buildMenuItems adds, and after each successful device request it is updated in place and handed
 * back as JSON through setFragmentResult. Tapping a switch row first queries the parking wire
 * status and sends the toggle only when that query reports false. Sensitivity rows open a choice
 * dialog and send the picked value. The effective button asks the device for a state code and, for
 * some codes, pops this fragment and broadcasts a finish for P2PMonitorActivity.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardSwitchRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStateInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAutoFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestC;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestM;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestN;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingItemAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callback.ResponseCallback2;

import callback.ActionCallback;
import callback.Function;

/**
 * 4G模块的设置开关
 */
public class P2PSettingFragment extends BaseFragment {
    /**
     * Host activity, set in onAttach; the progress dialog, snack messages, title and the dash cam
     * model all go through it.
     */
    private P2PMonitorActivity activity;
    public static final String ARG_MENU = "menu";
    /**
     * Parsed from the ARG_MENU JSON in onCreate; it stays null when the argument is missing or
     * empty, and then only the description row is listed.
     */
    private HisiMenu hisiMenu;

    /**
     * Row order for the adapter, built once in createView before the adapter is attached, because
     * getItemCount reads it directly.
     */
    private List<SettingMenu> menuItems;
    private SettingAdapter adapter;

    /**
     * The new value is the opposite of the current one: a current value equal to VersionDefaultOne
     * gives VersionDefaultZero, and any other value, null included, gives VersionDefaultOne. The
     * parking wire query runs first. A true result short-circuits to false without sending
     * anything, so onToggleResult shows the "cannot change" tip instead. The progress dialog is
     * hidden only in onToggleComplete or onToggleError.
     */
    private void toggleSwitch(SettingMenu menu, String curSwitchValue) {
        activity.showProgressDialog();
        String toggleValue = DashCamConstants.VersionDefaultOne.equals(curSwitchValue)
                ? DashCamConstants.VersionDefaultZero : DashCamConstants.VersionDefaultOne;
        addDisposable(createQueryRequest()
                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean isParking) throws Exception {
                        if (isParking) return Observable.just(false);
                        return createSwitchRequest(menu, toggleValue);
                    }
                })
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(s -> onToggleResult(menu, toggleValue, s), (throwable) -> onToggleError(throwable), () -> onToggleComplete()));
    }

    /**
     * Picks the device request by menu. Collision uses StringFlagRequestC, time-lapse uses
     * SetAutoFlag and event detection uses HisiCardSwitchRequest. Each one emits true and
     * completes on response, whatever Boolean the device returns, and turns a failure into a
     * CustomException carrying the error code and message.
     */
    private Observable<Boolean> createSwitchRequest(SettingMenu menu, String toggleValue) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) throws Exception {
                if (menu.equals(SettingMenu.PARK_MONITOR_TOTAL_SWITCH)) {
                    new StringFlagRequestC(_mActivity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onFailure(int errorCode, String message) {
                            emitter.onError(new CustomException(errorCode, message));
                        }

                        @Override
                        public void onResponse(Boolean data) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).sendStringFlag(toggleValue);
                } else if (menu.equals(SettingMenu.TIME_LAPSE)) {
                    new SetAutoFlag(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            emitter.onError(new CustomException(errorCode, msg));
                        }

                        @Override
                        public void onResponse(Boolean data) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).send(toggleValue);
                } else if (menu.equals(SettingMenu.EVNET_DETECT_TOTAL_SWITCH)) {
                    new HisiCardSwitchRequest(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onFailure(int errorCode, String msg) {
                            emitter.onError(new CustomException(errorCode, msg));
                        }

                        @Override
                        public void onResponse(Boolean data) {
                            emitter.onNext(true);
                            emitter.onComplete();
                        }
                    }).sendCommand(toggleValue);
                }
            }
        });
    }

    /**
     * The open icon shows only for a value equal to VersionDefaultOne; null or any other value
     * shows the closed icon.
     */
    private int getSwitchIconRes(String value) {
        return DashCamConstants.VersionDefaultOne.equals(value) ? com.mibetro.midrive.base.R.mipmap.ic_switch_open
                : com.mibetro.midrive.base.R.mipmap.ic_switch_close;
    }

    /**
     * Rows appear only for fields the device reported. For example, a menu where only lapserec_on
     * is non-null gives [TIME_LAPSE, P2P_DESC]. The collision switch and its sensitivity row are
     * added together.
     */
    private void buildMenuItems() {
        menuItems = new ArrayList<>();
        if (hisiMenu != null) {
            if (hisiMenu.getCollision_detection_enable() != null) {
                menuItems.add(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
                menuItems.add(SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY);
            }
            if (hisiMenu.getParking_activity_enable() != null) {
                menuItems.add(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
            }
            if (!TextUtils.isEmpty(hisiMenu.getParking_activity_sens())) {
                SettingMenu eventMenu = SettingMenu.EVNET_DETECT_COMMON_SENSITIVITY;
                // The event sensitivity row is skipped entirely when the activity is not attached
                // yet; the Mai2200HisiDashCamIntl model gets the four-level variant, and every
                // other model gets the common one.
                if (null != activity) {
                    DashCam dashCam = activity.getDashCam();
                    if (null != dashCam && dashCam instanceof Mai2200HisiDashCamIntl) {
                        eventMenu = SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY;
                    }
                    menuItems.add(eventMenu);
                }
            }
            if (hisiMenu.getLapserec_on() != null) {
                menuItems.add(SettingMenu.TIME_LAPSE);
            }
        }
        // The description row is always added and always comes last, even when hisiMenu is null.
        menuItems.add(SettingMenu.P2P_DESC);
    }

    private void initRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
        // The effective button is wired here rather than in the layout, so it triggers
        // effectiveObservable on each click.
        rootView.findViewById(R.id.tvEffective).setOnClickListener(this::onEffectiveClick);
    }


    /**
     * Wraps ParkingWireStatusRequest as a single-value observable; toggleSwitch uses its Boolean
     * to decide whether the switch request may be sent.
     */
    private Observable<Boolean> createQueryRequest() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Boolean> emitter) throws Exception {
                new ParkingWireStatusRequest(getContext(), new ResponseCallback2<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        emitter.onError(new CustomException(errorCode, msg));
                    }

                    @Override
                    public void onResponse(Boolean data) {
                        emitter.onNext(data);
                        emitter.onComplete();
                    }
                }).sendQuery();
            }
        });
    }

    /**
     * For true, the new value is written into the matching hisiMenu field, the whole menu is
     * returned as JSON under "menu" with result code 1, and the list is redrawn so the switch icon
     * flips. For false, which means a parking wire was reported, the menu is left unchanged and
     * the tip names the affected setting. A menu outside the three switches leaves menuName empty.
     */
    private void onToggleResult(SettingMenu menu, String toggleValue, Boolean s) throws Exception {
        if (s) {
            switch (menu) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    hisiMenu.setCollision_detection_enable(toggleValue);
                    break;
                case EVNET_DETECT_TOTAL_SWITCH:
                    hisiMenu.setParking_activity_enable(toggleValue);
                    break;
                case TIME_LAPSE:
                    hisiMenu.setLapserec_on(toggleValue);
                    break;
                default:
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putString("menu", JsonUtils.toJson(hisiMenu));
            setFragmentResult(1, bundle);
            adapter.notifyDataSetChanged();
        } else {
            String menuName = "";
            switch (menu) {
                case PARK_MONITOR_TOTAL_SWITCH:
                    menuName = getString(R.string.dc_detect_crash_title);
                    break;
                case EVNET_DETECT_TOTAL_SWITCH:
                    menuName = getString(R.string.dc_event_detection);
                    break;
                case TIME_LAPSE:
                    menuName = getString(R.string.dc_time_lapse_title);
                    break;
            }
            activity.showSnack(String.format(Locale.getDefault(), getString(R.string.dc_p2p_setting_tips), menuName));
            AppLogger.errorTag("888", "controlCollision: false");
        }
    }

    /**
     * Errors from either the wire query or the switch request end up here; the exception message
     * is shown as is.
     */
    private void onToggleError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(e.getMessage());
        AppLogger.errorTag("888", "controlCollision: " + e.getMessage());
    }

    private void onToggleComplete() throws Exception {
        activity.hideProgressDialog();
    }

    /**
     * Handles the state code from HisiStateInteractor. Codes 0 and 3 show their message, pop this
     * fragment and broadcast a finish for P2PMonitorActivity. Code 2 only shows a message and
     * leaves the screen open. Code 1 and any unlisted code show the generic error.
     */
    private void onEffectiveResult(Integer s) throws Exception {
        switch (s) {
            case 0:
                activity.showSnackById(R.string.dc_setting_is_in_effect);
                popQuiet();
                BaseProjectActivity.sendFinishBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            case 2:
                activity.showSnackById(R.string.dc_recording_try_again_later);
                break;
            case 3:
                activity.showSnackById(R.string.dc_dashcam_soon_shut_down);
                popQuiet();
                BaseProjectActivity.sendFinishBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            case 1:
            default:
                activity.showSnackById(R.string.dc_error_try_again_later);
        }
    }

    private void onEffectiveError(Throwable e) throws Exception {
        AppLogger.debug("===> " + e.getMessage());
        activity.showSnackById(R.string.dc_error_try_again_later);
    }

    /**
     * Each click starts a new request, and addDisposable keeps it so it can be disposed together
     * with the fragment's other streams.
     */
    private void onEffectiveClick(View v) {
        addDisposable(effectiveObservable().subscribe((s) -> onEffectiveResult(s), (e) -> onEffectiveError(e)));
    }

    /**
     * IntegerCallback forwards the device's integer state to the emitter, so the observable emits
     * exactly one code or one error.
     */
    private void requestEffective(ObservableEmitter emitter) throws Exception {
        new HisiStateInteractor(activity, new IntegerCallback(this, emitter)).requestState();
    }

    private void showProgress(Disposable d) throws Exception {
        showCircleProgress();
    }

    /**
     * The menu argument is expected to be HisiMenu serialized as JSON, because onCreate parses it
     * back with JsonUtils.fromString.
     */
    public static P2PSettingFragment newInstance(String menu) {
        P2PSettingFragment fragment = new P2PSettingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds menuItems to three row layouts: switch rows toggle on tap, sensitivity rows open a
     * choice dialog, and the last row is static description text.
     */
    private class SettingAdapter extends RecyclerView.Adapter<SettingItemAdapter.ViewHolder> {
        private void pickSensitivity(SettingMenu menu, int index) {
            applySensitivity(index, menu);
        }

        /**
         * The current index preselects the dialog choice, and the chosen index goes through
         * pickSensitivity to applySensitivity.
         */
        private void showCollisionSensitivityDialog(int current, SettingMenu menu, View v) {
            DashCamUtils.showChoiceDialog(activity, getString(R.string.dc_sensitivity), getString(R.string.ic_setting_park_monotoring_threshold_dialog_desc), current, menu.getValuesDisplay(),
                    index -> pickSensitivity(menu, index));
        }

        private void pickEventSensitivity(SettingMenu menu, int index) {
            applySensitivity(index, menu);
        }

        /**
         * Same flow as the collision dialog, but without a message, for the three- or four-level
         * event sensitivity menus.
         */
        private void showEventSensitivityDialog(int current, SettingMenu menu, View v) {
            DashCamUtils.showChoiceDialogNoMessage(activity, getString(R.string.dc_event_senser), current, menu.getValuesDisplay(),
                    index -> pickEventSensitivity(menu, index));
        }

        /**
         * Passes the value currently stored in hisiMenu, so the toggle always flips the last
         * confirmed state rather than the icon shown.
         */
        private void onCollisionSwitchClick(View v) {
            toggleSwitch(SettingMenu.PARK_MONITOR_TOTAL_SWITCH, hisiMenu.getCollision_detection_enable());
        }

        private void onParkingSwitchClick(View v) {
            toggleSwitch(SettingMenu.EVNET_DETECT_TOTAL_SWITCH, hisiMenu.getParking_activity_enable());
        }

        private void onTimeLapseSwitchClick(View v) {
            toggleSwitch(SettingMenu.TIME_LAPSE, hisiMenu.getLapserec_on());
        }

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        /**
         * GROUP_PARK_GUARD maps to a label, P2P_DESC to the description, and every other menu to a
         * regular setting row.
         */
        @Override
        public int getItemViewType(int position) {
            int result = 0;
            SettingMenu menu = menuItems.get(position);

            switch (menu) {
                case GROUP_PARK_GUARD:
                    result = TYPE_LABEL;
                    break;
                case P2P_DESC:
                    result = TYPE_DESC;
                    break;
                default:
                    result = TYPE_ITEM;
            }
            return result;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull SettingItemAdapter.ViewHolder holder, int position) {
            SettingMenu menu = menuItems.get(position);
            int viewType = getItemViewType(position);
            if (viewType == TYPE_LABEL) {
                if (menu.equals(SettingMenu.GROUP_PARK_GUARD)) {
                    holder.setText2(R.id.tv, menu.getNameString());
                }
            } else if (viewType == TYPE_DESC) {
                ((TextView) holder.itemView).setText(R.string.dc_p2p_setting_desc2);
            } else if (viewType == TYPE_ITEM) {
                switch (menu) {
                    case PARK_MONITOR_TOTAL_SWITCH:
                        holder.setText2(R.id.name, menu.getNameString());
                        // Without a hisiMenu only the name is bound, and the row gets no icon or
                        // click handler.
                        if (hisiMenu != null) {
                            holder.setVisible(R.id.list_arrow, View.GONE)
                                    .setVisible(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIconRes(hisiMenu.getCollision_detection_enable()))
                                    .setOnClick(R.id.setting_ll, SettingAdapter.this::onCollisionSwitchClick);
                        }
                        break;
                    case EVNET_DETECT_TOTAL_SWITCH:
                        holder.setText2(R.id.name, menu.getNameString());
                        if (hisiMenu != null) {
                            holder.setVisible(R.id.list_arrow, View.GONE)
                                    .setVisible(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIconRes(hisiMenu.getParking_activity_enable()))
                                    .setOnClick(R.id.setting_ll, SettingAdapter.this::onParkingSwitchClick);
                        }
                        break;
                    case TIME_LAPSE:
                        holder.setText2(R.id.name, menu.getNameString());
                        if (hisiMenu != null) {
                            holder.setVisible(R.id.list_arrow, View.GONE)
                                    .setVisible(R.id.btn_switch, View.VISIBLE)
                                    .setImageRes(R.id.btn_switch, getSwitchIconRes(hisiMenu.getLapserec_on()))
                                    .setOnClick(R.id.setting_ll, SettingAdapter.this::onTimeLapseSwitchClick);
                        }
                        break;
                    case PARK_MONITOR_COMMON_SENSITIVITY: {
                        holder.setText2(R.id.name, menu.getNameString());
                        if (hisiMenu != null) {
                            // The index of the stored sensitivity inside the menu's device values
                            // selects the display label and is passed on as the dialog's
                            // preselection.
                            int index = DashCamUtils.indexOfString(menu.getHisiValues(), hisiMenu.getCollision_detection_sens());
                            holder.setVisible(R.id.list_arrow, View.VISIBLE)
                                    .setVisible(R.id.btn_switch, View.GONE)
                                    .setText2(R.id.value, menu.getValuesDisplay()[index])
                                    .setOnClick(R.id.setting_ll, v -> showCollisionSensitivityDialog(index, menu, v));
                            // The sensitivity row is disabled while the collision master switch is
                            // not enabled, so it cannot be changed independently.
                            setSwitchEnabled(holder, DashCamUtils.isEnabledValue(hisiMenu.getCollision_detection_enable()));
                        }
                        break;
                    }
                    case EVNET_DETECT_COMMON_SENSITIVITY:
                    case EVNET_DETECT_COMMON_FOUR_SENSITIVITY: {
                        holder.setText2(R.id.name, menu.getNameString());
                        if (hisiMenu != null) {
                            int index = DashCamUtils.indexOfString(menu.getHisiValues(), hisiMenu.getParking_activity_sens());
                            holder.setText2(R.id.name, menu.getNameString())
                                    .setVisible(R.id.list_arrow, View.VISIBLE)
                                    .setVisible(R.id.btn_switch, View.GONE)
                                    .setText2(R.id.value, menu.getValuesDisplay()[index])
                                    .setOnClick(R.id.setting_ll, v -> showEventSensitivityDialog(index, menu, v));
                            // The event sensitivity row follows the parking activity switch in the
                            // same way.
                            setSwitchEnabled(holder, DashCamUtils.isEnabledValue(hisiMenu.getParking_activity_enable()));
                        }
                        break;
                    }
                }
            }
        }

        @NonNull
        @Override
        public SettingItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            int layout = 0;
            switch (viewType) {
                case TYPE_LABEL:
                    layout = R.layout.dc_item_p2p_setting_lable;
                    break;
                case TYPE_DESC:
                    layout = R.layout.dc_item_p2p_desc;
                    break;
                case TYPE_ITEM:
                    layout = R.layout.dc_item_setting;
                    break;
            }
            return new SettingItemAdapter.ViewHolder(inflater.inflate(layout, parent, false));
        }
    }

    /**
     * Disabling the clickable container also blocks the dialog click set on it in
     * onBindViewHolder.
     */
    private void setSwitchEnabled(SettingItemAdapter.ViewHolder holder, boolean enabled) {
        holder.findView(R.id.setting_ll).setEnabled(enabled);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns parent itself, so the later findViewById calls
        // search the whole parent. The menu list must exist before initRecyclerView attaches the
        // adapter.
        View view = inflater.inflate(R.layout.fragment_p2p_setting, parent, true);
        buildMenuItems();
        initRecyclerView(view);
    }

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; they only need to be
     * distinct.
     */
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_DESC = 2;
    public static final int TYPE_ITEM = 3;


    /**
     * The device state request runs on the IO scheduler and delivers on the main thread. The
     * circle progress shows on subscribe and doFinally hides it after success, error or disposal.
     */
    private Observable<Integer> effectiveObservable() {
        return Observable.<Integer>create((s) -> requestEffective(s))
                .compose(RxSchedulers.ioMainTransformer())
                .doOnSubscribe((d) -> showProgress(d)).doFinally(this::hideCircleProgress);
    }

    /**
     * Failure path shared by both sensitivity requests: it hides the progress and reports that the
     * change failed.
     */
    public void onSetFailed() {
        hideCircleProgress();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    private void saveMenuResult() {
        Bundle bundle = new Bundle();
        bundle.putString("menu", JsonUtils.toJson(hisiMenu));
        setFragmentResult(1, bundle);
    }

    /**
     * On true, the action first updates hisiMenu and then the list is redrawn and the new menu is
     * returned as the fragment result. If the action throws, the change is reported as failed and
     * no result is saved. On false, nothing is changed.
     */
    public void onSetResult(Boolean data, ActionCallback action) {
        hideCircleProgress();
        if (data) {
            try {
                action.run();
                adapter.notifyDataSetChanged();
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_success));
                saveMenuResult();
            } catch (Exception e) {
                showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
                e.printStackTrace();
            }
        } else {
            showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
        }
    }

    /**
     * The dialog index selects the device value at the same position. The collision row reads its
     * values from PARK_MONITOR_COMMON_SENSITIVITY, and the event rows use the variant they were
     * bound with, so the three- and four-level lists each map their own indices.
     */
    private void applySensitivity(int index, SettingMenu menu) {
        showCircleProgress();
        switch (menu) {
            case PARK_MONITOR_COMMON_SENSITIVITY:
                String value = SettingMenu.PARK_MONITOR_COMMON_SENSITIVITY.getHisiValues()[index];
                setCollisionSensitivity(value);
                break;
            case EVNET_DETECT_COMMON_SENSITIVITY:
            case EVNET_DETECT_COMMON_FOUR_SENSITIVITY:
                setParkingSensitivity(menu.getHisiValues()[index]);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the event sensitivity with StringFlagRequestM; hisiMenu changes only after the device
     * confirms with true.
     */
    public void setParkingSensitivity(String value) {
        showCircleProgress();
        new StringFlagRequestM(activity, new ResponseCallback2<Boolean>() {
            private void notifyValue(String value) throws Exception {
                hisiMenu.setParking_activity_sens(value);
                // The value "4" also triggers DialogHelper.showOverHighTempAlert once it has been
                // stored.
                if ("4".equals(value)) {
                    DialogHelper.showOverHighTempAlert(activity);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                onSetFailed();
            }

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                onSetResult(data, () -> {
                    notifyValue(value);
                });
            }
        }).sendStringFlag(value);
    }

    /**
     * Sends the collision sensitivity with StringFlagRequestN. The progress indicator is already
     * shown by applySensitivity, and hisiMenu is updated only when onSetResult receives true.
     */
    public void setCollisionSensitivity(String value) {
        new StringFlagRequestN(_mActivity, new ResponseCallback2<Boolean>() {
            private void notifyValue(String value) throws Exception {
                hisiMenu.setCollision_detection_sens(value);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                onSetFailed();
            }

            @Override
            public void onResponse(Boolean data) {
                hideCircleProgress();
                onSetResult(data, () -> {
                    notifyValue(value);
                });
            }
        }).sendStringFlag(value);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast makes P2PMonitorActivity a requirement for the host; any other context throws
        // ClassCastException here.
        activity = (P2PMonitorActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or empty JSON leave hisiMenu null, which limits the list to the
        // description row and leaves switch rows without handlers.
        if (null != getArguments()) {
            String json = getArguments().getString(ARG_MENU);
            if (!TextUtils.isEmpty(json)) {
                hisiMenu = JsonUtils.fromString(json, HisiMenu.class);
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        activity.setTitle(getString(R.string.dc_setting));
        ((P2PMonitorActivity) _mActivity).hideMore();
    }
}
