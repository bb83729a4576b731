/*
 * Shows the dash cam's parking-monitor settings as a list of switch and choice cards, and sends
 * each change to the camera. createView builds the flat items list from the HisiMenu parsed out of
 * the fragment arguments, placing a group's child rows directly after it only while that group is
 * on; the adapter, the item decoration and the click handler all index into that same list. Each
 * change goes through an Observable wrapping a callback request, runs on io and is delivered on
 * main. On success it updates the item and the shared menu, then publishes the menu as JSON
 * through setFragmentResult. Collision sensitivity is held either as a preset code or as code "6"
 * with a 1–100 custom value.
 */
package com.mibetro.dashcam.ui.activity.cellularnet;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardTripleRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStateInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetTimeRequest;
import com.mibetro.dashcam.model.CustomException;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.view.SensitivityPickerDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.dashcam.utils.ParkMonitorTimeFormatter;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import callback.ResponseCallback2;

import callback.Function;

public class P2PSettingFragment2 extends BaseFragment {
    /**
     * Position of the custom entry in the sensitivity picker; sensitivityIndex also returns it for
     * code "6" and for any code not found in SENSITIVITY_CODES.
     */
    private static final int CUSTOM_INDEX = 5;
    /**
     * Code written to both collision sensitivity fields when the level comes from
     * collision_custom_value instead of a preset.
     */
    private static final String CUSTOM_SENS_CODE = "6";
    /**
     * Upper bound of the custom slider and of parseIntOrDefault; the lower bound used in both
     * places is 1.
     */
    private static final int MAX_SENSITIVITY = 100;
    /**
     * Fallback level for unknown codes, unparsable text and out-of-range values; for example
     * parseIntOrDefault("abc") gives 65.
     */
    private static final String DEFAULT_SENSITIVITY = "65";
    private static final String TAG = "P2PSettingV2Fragment";
    private static final int RESULT_MODIFIED = 1;
    public static final String ARG_MENU = "menu";
    private P2PMonitorActivity activity;
    private HisiMenu menu;
    private SettingAdapter adapter;
    /**
     * SENSITIVITY_VALUES and SENSITIVITY_CODES are parallel arrays: index i pairs a preset code
     * with its level, the same pairs toSensitivityValue returns. For example, index 1 pairs code
     * "3" with "65". The same index selects the entry in the six-sensitivity menu's display
     * values.
     */
    private static final String[] SENSITIVITY_VALUES = { "80", "65", "50", "35", "20" };
    private static final String[] SENSITIVITY_CODES = { "4", "3", "2", "1", "5" };
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;
    /**
     * Flat list the adapter renders: each group row, followed by its children only while the group
     * is on. applyToggle inserts and removes children in place, so positions shift after a toggle.
     */
    private final List<SettingItem> items = new ArrayList<>();

    /**
     * Takes the menu as a JSON string; onCreate parses it back into a HisiMenu.
     */
    public static P2PSettingFragment2 newInstance(String menu) {
        P2PSettingFragment2 fragment = new P2PSettingFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_MENU, menu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container rather than the inflated layout,
        // but findViewById on it still reaches the inflated children.
        View rootView = inflater.inflate(R.layout.fragment_p2p_setting, container, true);
        // Must run before setupRecycler, because the adapter and the decoration read items as soon
        // as they are attached.
        buildItems();
        setupRecycler(rootView);
    }

    private void buildItems() {
        List<GroupItem> groupItems = new ArrayList<>();
        // Leaves items empty, and so the screen blank, when the menu or the dash cam config is
        // missing; menu is null when the argument was absent or empty.
        if (menu == null || activity == null || activity.getDashCam() == null ||
                activity.getDashCam().getSettingConfig().getSensitivityMenus() == null) {
            return;
        }
        // Key 0 supplies the collision sensitivity child and key 1 the event-detection sensitivity
        // child; a missing key just omits that child.
        Map<Integer, SettingMenu> childMenuMap = activity.getDashCam().getSettingConfig().getSensitivityMenus();
        // This group sets no switchValues, so it is shown as a choice row; it appears only when
        // both duration fields are present.
        if (menu.getDefault_duration() != null && menu.getParking_duration() != null) {
            GroupItem timeItem = new GroupItem(SettingMenu.PARK_MONITOR_RECORD_TIME);
            timeItem.value = timeItem.menu.getValue(menu);
            timeItem.cgiName = "setparkingduration.cgi";
            timeItem.settingKey = "duration";
            timeItem.title = getString(R.string.dc_park_monitor_record_time);
            // Durations are sorted numerically on a copy, and the display texts are formatted from
            // that sorted order so the two arrays stay index-aligned.
            timeItem.hisiValues = sortSensitivities(menu.getParking_duration());
            timeItem.displayValues = ParkMonitorTimeFormatter.formatRecordTimes(timeItem.hisiValues, activity);
            timeItem.description = activity.getString(R.string.dc_parking_security_explain);
            groupItems.add(timeItem);
        }
        if (menu.getCollision_detection_enable() != null) {
            GroupItem totalSwitch = new GroupItem(SettingMenu.PARK_MONITOR_TOTAL_SWITCH);
            totalSwitch.title = getString(R.string.dc_detect_crash_title);
            totalSwitch.value = totalSwitch.menu.getValue(menu);
            // switchValues[0] equals defaultValue, so isOn is true exactly when value is "1", and
            // a toggle flips between "1" and "0".
            totalSwitch.switchValues = new String[] { "1", "0" };
            totalSwitch.defaultValue = "1";
            totalSwitch.cgiName = "setparkingenable.cgi";
            totalSwitch.settingKey = "collision_detection_enable";
            totalSwitch.tipText = getString(R.string.dc_detect_crash_title);
            groupItems.add(totalSwitch);
            if (childMenuMap.get(0) != null) {
                // May replace the six-sensitivity menu with the config's default menu; see
                // resolveSensitivityMenu.
                SettingMenu sensMenu = resolveSensitivityMenu(childMenuMap.get(0));
                ChildItem sens = new ChildItem(sensMenu);
                sens.value = sens.menu.getValue(menu);
                sens.cgiName = "setparkingsens.cgi";
                sens.settingKey = "collision_detection_sens";
                // The six-sensitivity variant is edited through showSensitivityPicker, not
                // applyChoiceSetting, so this key and cgi pair is the custom-value command.
                if (sens.menu == SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY) {
                    sens.cgiName = "setcollisionsensitivity.cgi";
                    sens.settingKey = "collision_custom_value";
                }
                sens.hisiValues = sens.menu.getHisiValues();
                sens.displayValues = sens.menu.getValuesDisplay();
                sens.title = getString(R.string.dc_sensitivity);
                sens.description = "";
                // Links both ways: the child records its parent, and the parent's children list
                // gains the child, which is what buildItems and applyToggle later insert or
                // remove.
                sens.attachTo(totalSwitch);
            }
        }
        if (menu.getParking_activity_enable() != null) {
            GroupItem totalSwitch = new GroupItem(SettingMenu.EVNET_DETECT_TOTAL_SWITCH);
            totalSwitch.title = getString(R.string.dc_event_detection);
            totalSwitch.value = totalSwitch.menu.getValue(menu);
            totalSwitch.switchValues = new String[] { "1", "0" };
            totalSwitch.defaultValue = "1";
            totalSwitch.cgiName = "setparkingactivityenable.cgi";
            totalSwitch.settingKey = "parking_activity_enable";
            totalSwitch.tipText = getString(R.string.dc_event_detection);
            groupItems.add(totalSwitch);
            if (childMenuMap.get(1) != null) {
                ChildItem sens = new ChildItem(childMenuMap.get(1));
                sens.value = sens.menu.getValue(menu);
                sens.cgiName = "setparkingactivitysens.cgi";
                sens.settingKey = "parking_activity_sens";
                sens.title = getString(R.string.dc_sensitivity);
                sens.hisiValues = sens.menu.getHisiValues();
                sens.displayValues = sens.menu.getValuesDisplay();
                sens.description = "";
                // When applyChoiceSetting stores the hisi value "4" for this child, the overTip
                // message dialog is shown after the save.
                sens.compareValue = "4";
                sens.overTip = getString(R.string.dc_event_detection_over_high_tip);
                sens.attachTo(totalSwitch);
            }
        }
        if (menu.getLapserec_on() != null) {
            GroupItem total = new GroupItem(SettingMenu.TIME_LAPSE);
            total.value = total.menu.getValue(menu);
            total.title = getString(R.string.dc_time_lapse_title);
            total.switchValues = new String[] { "1", "0" };
            total.defaultValue = "1";
            total.cgiName = "setlapserecattr.cgi";
            total.settingKey = "enable";
            total.tipText = getString(R.string.dc_time_lapse_title);
            groupItems.add(total);
        }
        // Children of a group that is off are kept only in groupItem.children, ready for
        // applyToggle to insert.
        for (GroupItem groupItem : groupItems) {
            items.add(groupItem);
            if (groupItem.isOn()) {
                items.addAll(groupItem.children);
            }
        }
        // Only the final row carries the foot text; onBindViewHolder hides the foot view on all
        // other rows.
        if (!items.isEmpty()) {
            items.get(items.size() - 1).footText = getString(R.string.dc_p2p_setting_desc3);
        }
    }

    /**
     * Uses the config's default menu instead of the six-sensitivity menu only when the HisiMenu
     * has neither collision_detection_sens2 nor a custom value. If the config has no default menu,
     * the original menu is kept.
     */
    private SettingMenu resolveSensitivityMenu(SettingMenu menu) {
        if (menu == SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY &&
                TextUtils.isEmpty(this.menu.getCollision_detection_sens2()) &&
                TextUtils.isEmpty(this.menu.getCollision_custom_value())) {
            SettingMenu value = activity.getDashCam().getSettingConfig().getDefaultMenu();
            return value != null ? value : menu;
        }
        return menu;
    }

    private void setupRecycler(View rootView) {
        RecyclerView recycleView = rootView.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // A negative position means the view is not bound to an adapter row, for example
                // while it is being removed, so it gets no offset.
                int position = parent.getChildAdapterPosition(view);
                if (position < 0) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                int viewType = items.get(position).viewType;
                // Adds a 12dp gap above every group row, so each group and its children read as
                // one card.
                outRect.set(0, viewType == TYPE_GROUP ? (int) DensityUtils.dpToPx(getResources(), 12.0F) : 0, 0, 0);
            }
        });
        adapter = new SettingAdapter();
        // Without an animator, notifyItemChanged and range inserts redraw at once, with no
        // cross-fade between the rounded backgrounds.
        recycleView.setItemAnimator(null);
        recycleView.setAdapter(adapter);
        rootView.findViewById(R.id.tvEffective).setOnClickListener(v -> {
            // The subscription is registered through addDisposable; the snack and finish handling
            // run on the main thread because of ioMainTransformer.
            addDisposable(checkRecordingState().subscribe(
                    result -> handleCheckResult(result),
                    throwable -> handleCheckError(throwable)));
        });
    }

    /**
     * Results 0 and 3 show a snack and also broadcast a finish for P2PMonitorActivity; 1, 2 and
     * any other value only show a snack.
     */
    private void handleCheckResult(Integer result) throws Exception {
        switch (result) {
            case 0:
                activity.showSnackById(R.string.dc_setting_is_in_effect);
                BaseProjectActivity.sendFinishBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            case 1:
                activity.showSnackById(R.string.dc_error_try_again_later);
                break;
            case 2:
                activity.showSnackById(R.string.dc_recording_try_again_later);
                break;
            case 3:
                activity.showSnackById(R.string.dc_dashcam_soon_shut_down);
                BaseProjectActivity.sendFinishBroadcast(activity, true, P2PMonitorActivity.class.getName());
                break;
            default:
                activity.showSnackById(R.string.dc_error_try_again_later);
                break;
        }
    }

    private void handleCheckError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        activity.showSnackById(R.string.dc_error_try_again_later);
    }

    /**
     * HisiStateInteractor delivers its reply to the emitter through ModeCallback. The request runs
     * on io, the progress spinner appears on subscribe, and doFinally hides it after success,
     * error or disposal.
     */
    private Observable<Integer> checkRecordingState() {
        return Observable.<Integer>create(emitter -> new HisiStateInteractor(activity,
                new ModeCallback(P2PSettingFragment2.this, emitter)).requestState()).compose(RxSchedulers.ioMainTransformer())
                .doOnSubscribe(d -> showCircleProgress())
                .doFinally(this::hideCircleProgress);
    }

    /**
     * Shared failure path for every save: it hides the spinner and shows the generic modify-failed
     * snack.
     */
    public void onSaveFailed() {
        hideCircleProgress();
        showSnack(getString(com.mibetro.midrive.base.R.string.modify_fail));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a P2PMonitorActivity, or this cast throws; buildItems and the result
        // handlers rely on it.
        activity = (P2PMonitorActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String menu = getArguments().getString(ARG_MENU);
            if (!TextUtils.isEmpty(menu)) {
                // Runs before createView, so buildItems sees the parsed menu.
                this.menu = JsonUtils.fromString(menu, HisiMenu.class);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).init();
        activity.setTitle(getString(R.string.dc_setting));
        activity.hideMore();
    }

    private class SettingAdapter extends RecyclerView.Adapter<CardViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // Reads the holder's current absolute position rather than the parameter, so the row
            // matches items after inserts and removals.
            int curPostion = holder.getAbsoluteAdapterPosition();
            SettingItem data = items.get(curPostion);
            if (data instanceof GroupItem) {
                bindGroup(holder, (GroupItem) data, curPostion);
            } else {
                bindChild(holder, (ChildItem) data, curPostion);
            }
            // Holders are recycled, so the foot view is reset on every bind rather than only where
            // text exists.
            if (TextUtils.isEmpty(data.footText)) {
                holder.footTextView.setVisibility(View.GONE);
                holder.footTextView.setText("");
            } else {
                holder.footTextView.setVisibility(View.VISIBLE);
                holder.footTextView.setText(data.footText);
            }
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.dc_item_setting_card, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).viewType;
        }

        /**
         * Works out the child's value text and background. For the six-sensitivity menu the text
         * depends on currentSensitivityCode and currentCustomValue, not on child.value.
         */
        private void bindChild(CardViewHolder holder, ChildItem child, int absolutePosition) {
            GroupItem parent = child.parent;
            int parentIndex = items.indexOf(parent);
            holder.nameView.setText(child.menu.getNameString());
            String value = "";
            if (child.menu == SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY) {
                String currentCode = currentSensitivityCode();
                // A preset code maps by position to a display text; for example, code "2" is at
                // index 2 and shows getValuesDisplay()[2]. Code "6" shows the raw custom number.
                if (!CUSTOM_SENS_CODE.equals(currentCode)) {
                    for (int i = 0; i < SENSITIVITY_CODES.length; i++) {
                        if (SENSITIVITY_CODES[i].equals(currentCode)) {
                            value = child.menu.getValuesDisplay()[i];
                            break;
                        }
                    }
                } else {
                    value = currentCustomValue();
                }
            } else if (child.menu.getHisiValues() != null && child.menu.getValuesDisplay() != null) {
                int index = DashCamUtils.indexOfString(child.menu.getHisiValues(), child.value);
                value = child.menu.getValuesDisplay()[index];
            }
            // Covers codes absent from SENSITIVITY_CODES: the custom value, or the code's mapped
            // level, is turned into a preset display text when it exactly equals one of
            // SENSITIVITY_VALUES. For example, "80" shows display index 0, while "42" stays as the
            // number.
            if (child.menu == SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY &&
                    TextUtils.isEmpty(value)) {
                value = currentCustomValue();
                for (int i = 0; i < SENSITIVITY_VALUES.length; i++) {
                    if (SENSITIVITY_VALUES[i].equals(value)) {
                        value = child.menu.getValuesDisplay()[i];
                        break;
                    }
                }
            }
            holder.valueView.setText(value);

            int back;
            if (parent.isOn()) {
                // The child is last when its distance from the parent equals the child count. For
                // example, a group at 3 with one child at 4 gives 4 - 3 == 1, so that row gets the
                // bottom-radius background and the bottom strip.
                boolean isLast = absolutePosition - parentIndex == parent.children.size();
                holder.itemView.setVisibility(View.VISIBLE);
                holder.round_top.setVisibility(View.VISIBLE);
                back = isLast ? com.mibetro.midrive.base.R.drawable.item_select_white_bottom_radius
                        : com.mibetro.midrive.base.R.drawable.item_select_white;
                holder.round_bottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
            } else {
                // Hides the row when its group is off; normally such children are not in items at
                // all.
                holder.itemView.setVisibility(View.GONE);
                holder.round_top.setVisibility(View.GONE);
                holder.round_bottom.setVisibility(View.GONE);
                back = com.mibetro.midrive.base.R.drawable.item_select_white;
            }
            holder.arrow.setVisibility(View.VISIBLE);
            holder.root.setBackgroundResource(back);
        }

        private void bindGroup(CardViewHolder holder, GroupItem parent, int absolutePosition) {
            int back;
            // An open group with children gets a top-only radius and a visible bottom strip, so it
            // joins the child rows below it. Otherwise it is a fully rounded card.
            if (parent.isOn() && parent.children.size() > 0) {
                back = com.mibetro.midrive.base.R.drawable.item_select_white_top_radius;
                holder.round_top.setVisibility(View.GONE);
                holder.round_bottom.setVisibility(View.VISIBLE);
            } else {
                back = com.mibetro.midrive.base.R.drawable.item_select_white_radius;
                holder.round_top.setVisibility(View.GONE);
                holder.round_bottom.setVisibility(View.GONE);
            }
            holder.nameView.setText(parent.title);
            // Switch rows show the on/off image in place of a value text and arrow; the image
            // follows isOn.
            if (parent.switchValues != null) {
                holder.valueView.setText("");
                holder.arrow.setVisibility(View.GONE);
                holder.switchView.setVisibility(View.VISIBLE);
                holder.switchView.setImageResource(parent.isOn() ? com.mibetro.midrive.base.R.mipmap.ic_switch_open
                        : com.mibetro.midrive.base.R.mipmap.ic_switch_close);
            } else {
                String value = "";
                if (parent.menu == SettingMenu.PARK_MONITOR_RECORD_TIME) {
                    // The record-time row formats the stored duration directly instead of looking
                    // it up in the menu's display array.
                    value = ParkMonitorTimeFormatter.formatRecordTime(parent.value, holder.itemView.getContext());
                } else if (parent.menu.getHisiValues() != null && parent.menu.getValuesDisplay() != null) {
                    int index = DashCamUtils.indexOfString(parent.menu.getHisiValues(), parent.value);
                    value = parent.menu.getValuesDisplay()[index];
                }
                holder.valueView.setText(value);
                holder.switchView.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);
            }
            holder.root.setBackgroundResource(back);
        }
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameView;
        public TextView valueView;
        private final View arrow;
        public ImageView switchView;
        private final View round_top;
        private final View round_bottom;
        public View settingLayout;
        public TextView footTextView;

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            round_top = itemView.findViewById(R.id.round_top);
            round_bottom = itemView.findViewById(R.id.round_bottom);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrow = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            settingLayout = itemView.findViewById(R.id.setting_ll);
            footTextView = itemView.findViewById(R.id.foot_text);
            // The position is read when the click happens, so rows moved by applyToggle still
            // resolve to the right item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int absolutePosition = getAbsoluteAdapterPosition();
                    AppLogger.debugTag(TAG, " CardViewHolder onclick " + absolutePosition);
                    SettingItem item = items.get(absolutePosition);    // 获取条目
                    onItemClick(v, item, absolutePosition);
                }
            });
        }
    }

    /**
     * Routes a click by row kind: switch rows toggle at once, the six-sensitivity row opens the
     * preset picker, and any other row opens a single-choice dialog with the current value
     * preselected.
     */
    private void onItemClick(View view, SettingItem item, int absolutePosition) {
        // Rows whose menu has no hisi values ignore clicks, whatever their kind.
        if (item.menu.getHisiValues() == null) {
            return;
        }
        if (item.switchValues != null) {
            applyToggle(item, absolutePosition);
        } else if (item.menu == SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY) {
            showSensitivityPicker(item, absolutePosition, sensitivityIndex());
        } else {
            int index = DashCamUtils.indexOfString(item.hisiValues, item.value);
            DashCamUtils.showChoiceDialog(view.getContext(), item.title, item.description, index,
                    item.displayValues, choice -> applyChoiceSetting(item, absolutePosition, choice));
        }
    }

    /**
     * Flips a group switch once the parking-wire status allows it. The index argument is the
     * group's position in items, and the group's children are inserted at index + 1 or removed
     * from there.
     */
    public void applyToggle(SettingItem item, int index) {
        if (item.menu.getHisiValues() == null) {
            return;
        }
        showCircleProgress();
        // Picks the other switch value; with switchValues {"1", "0"}, a value of "1" gives "0",
        // and any other value gives "1".
        String newValue = item.switchValues[0].equals(item.value) ? item.switchValues[1] : item.switchValues[0];
        // When the wire-status reply is true, no command is sent and the stream emits false, which
        // leads to the tip snack below.
        addDisposable(requestSettingsEnable().flatMap((Function<Boolean, ObservableSource<Boolean>>) status -> {
                    if (status) {
                        return Observable.just(false);
                    } else {
                        return setParkingSetting(item, newValue);
                    }
                }).compose(RxSchedulers.ioMainTransformer())
                .subscribe(success -> {
                            hideCircleProgress();
                            if (success) {
                                item.value = newValue;
                                // Writes the new value back into the shared HisiMenu, so the JSON
                                // published below carries it.
                                item.menu.menuMap(menu, newValue);
                                // Only groups get switchValues in buildItems, so a switch row is
                                // always a GroupItem here.
                                GroupItem groupItem = (GroupItem) item;
                                adapter.notifyItemChanged(index);
                                if (item.isOn()) {
                                    if (groupItem.children.size() > 0) {
                                        // Turning on puts the children right after the group,
                                        // restoring the invariant that each child follows its
                                        // parent.
                                        items.addAll(index + 1, groupItem.children);
                                        adapter.notifyItemRangeInserted(index + 1, groupItem.children.size());
                                    }
                                } else {
                                    if (groupItem.children.size() > 0) {
                                        // Turning off removes the children by identity; they sat
                                        // at index + 1 onward, which is the range reported to the
                                        // adapter.
                                        items.removeAll(groupItem.children);
                                        adapter.notifyItemRangeRemoved(index + 1, groupItem.children.size());
                                    }
                                }
                                showSnack(com.mibetro.midrive.base.R.string.modify_success);
                                Bundle result = new Bundle();
                                result.putString(ARG_MENU, JsonUtils.toJson(menu));
                                // Passes the whole updated menu back as JSON under ARG_MENU with
                                // RESULT_MODIFIED; each save below does the same.
                                setFragmentResult(RESULT_MODIFIED, result);
                            } else {
                                // Shown when the camera rejects the change or the wire-status
                                // check blocks it; the row's tipText names the setting.
                                showSnack(getString(R.string.dc_p2p_setting_tips, item.tipText));
                            }
                        },
                        throwable -> {
                            hideCircleProgress();
                            onSaveFailed();
                        }));
    }

    /**
     * Wraps ParkingWireStatusRequest as a one-shot Observable: a reply emits the boolean and
     * completes, and an error becomes a CustomException with the code and message.
     */
    private Observable<Boolean> requestSettingsEnable() {
        return Observable.<Boolean>create(emitter -> new ParkingWireStatusRequest(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                emitter.onError(new CustomException(code, msg));
            }

            @Override
            public void onResponse(Boolean response) {
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).sendQuery());
    }

    /**
     * Stores the picked choice for a plain choice row. The choice index selects from hisiValues,
     * which lines up with the displayValues shown in the dialog.
     */
    private void applyChoiceSetting(SettingItem item, int index, int choice) {
        if (isInValid()) {
            return;
        }
        if (item.hisiValues == null) {
            return;
        }
        showCircleProgress();
        // For example, for the record-time row, choice 0 sends the smallest duration, because
        // hisiValues was sorted ascending in buildItems.
        String val = item.hisiValues[choice];
        addDisposable(setParkingSetting(item, val).compose(RxSchedulers.ioMainTransformer())
                .subscribe(s -> {
                    hideCircleProgress();
                    item.value = val;
                    item.menu.menuMap(P2PSettingFragment2.this.menu, val);
                    adapter.notifyItemChanged(index);
                    // compareValue is null except on the event-detection child, so only picking
                    // "4" there shows the overTip dialog.
                    if (item.value.equals(item.compareValue)) {
                        showMessageDialog(item.overTip);
                    }
                    showSnack(com.mibetro.midrive.base.R.string.modify_success);
                    Bundle result = new Bundle();
                    result.putString(ARG_MENU, JsonUtils.toJson(menu));
                    setFragmentResult(RESULT_MODIFIED, result);
                }, throwable -> {
                    onSaveFailed();
                }));
    }

    /**
     * Sends the row's own cgiName and settingKey with the given value, emitting the camera's
     * boolean reply once or erroring with a CustomException.
     */
    private Observable<Boolean> setParkingSetting(SettingItem item, String val) {
        return Observable.<Boolean>create(emitter -> {
            new HisiCardTripleRequest(getContext(), new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int code, String msg) {
                    emitter.onError(new CustomException(code, msg));
                }

                @Override
                public void onResponse(Boolean response) {
                    emitter.onNext(response);
                    emitter.onComplete();
                }
            }).sendCommand(item.cgiName, item.settingKey, val);
        });
    }

    private void showMessageDialog(String text) {
        MessageDialog dialog = new MessageDialog(requireContext());
        dialog.setMessage(text);
        dialog.setSingleButton(requireContext().getString(com.mibetro.midrive.base.R.string.know), null);
        dialog.show();
    }

    /**
     * The index preselects the current entry. Choices 0–4 map to SENSITIVITY_CODES by position,
     * and CUSTOM_INDEX opens the 1–100 slider instead of sending a code.
     */
    private void showSensitivityPicker(SettingItem item, int absolutePosition, int index) {
        DashCamUtils.showChoiceDialog(requireContext(), item.title, item.description, index,
                item.displayValues, choice -> {
                    if (choice == CUSTOM_INDEX) {
                        showCustomSensitivityDialog(item, absolutePosition);
                    } else {
                        String sensitivityCode = SENSITIVITY_CODES[choice];
                        applySensitivityValue(item, absolutePosition, sensitivityCode);
                    }
                });
    }

    private void showCustomSensitivityDialog(SettingItem item, int absolutePosition) {
        // Despite its name, this is a level from 1 to 100 taken from the current code or the
        // custom value; for example, code "3" starts the slider at 65.
        int currentValue = currentSensitivityIndex();
        SensitivityPickerDialog dialog = new SensitivityPickerDialog(requireContext());
        dialog.setTitle(getString(R.string.dc_parking_sensitivity_custom));
        dialog.setSubTitle(item.description);
        dialog.setMinValue(1);
        dialog.setMaxValue(MAX_SENSITIVITY);
        dialog.setDefaultValue(currentValue);
        // The slider label shows a preset's display text only at exactly 80, 65, 50, 35 or 20, and
        // is empty at any other value.
        dialog.setLabelFormatter(value -> valueDisplayFor(item, value));
        dialog.setConfirmListener(value -> applyCustomSensitivity(item, absolutePosition, String.valueOf(value)));
        dialog.show();
    }

    /**
     * Saves a slider value through collision_custom_value. If the same value is already active
     * under code "6", it shows success without sending anything.
     */
    private void applyCustomSensitivity(SettingItem item, int absolutePosition, String value) {
        if (isInValid()) {
            return;
        }
        if (TextUtils.equals(currentCustomValue(), value) &&
                TextUtils.equals(currentSensitivityCode(), CUSTOM_SENS_CODE)) {
            showSnack(com.mibetro.midrive.base.R.string.modify_success);
            return;
        }
        showCircleProgress();
        addDisposable(setCustomValue(value).compose(RxSchedulers.ioMainTransformer())
                .subscribe(success -> onCustomValueSaved(item, value, absolutePosition, success),
                        throwable -> onCustomValueError(throwable)));
    }

    /**
     * Sends the custom value through setcollisionsensitivity.cgi and collision_custom_value,
     * emitting the boolean reply once.
     */
    private Observable<Boolean> setCustomValue(String val) {
        return Observable.<Boolean>create(emitter -> new HisiCardTripleRequest(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                emitter.onError(new CustomException(code, msg));
            }

            @Override
            public void onResponse(Boolean response) {
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).sendCommand("setcollisionsensitivity.cgi", "collision_custom_value", val));
    }

    /**
     * On success it marks the item and all three menu sensitivity fields as custom ("6") and
     * stores the value. This way currentSensitivityCode returns "6" and currentCustomValue returns
     * the new number for later binds and pickers.
     */
    private void onCustomValueSaved(SettingItem item, String value, int absolutePosition, Boolean success) throws Exception {
        hideCircleProgress();
        if (success) {
            item.value = CUSTOM_SENS_CODE;
            item.menu.menuMap(menu, CUSTOM_SENS_CODE);
            menu.setCollision_custom_value(value);
            menu.setCollision_detection_sens2(CUSTOM_SENS_CODE);
            menu.setCollision_detection_sens(CUSTOM_SENS_CODE);
            adapter.notifyItemChanged(absolutePosition);
            showSnack(com.mibetro.midrive.base.R.string.modify_success);
            Bundle result = new Bundle();
            result.putString(ARG_MENU, JsonUtils.toJson(menu));
            setFragmentResult(RESULT_MODIFIED, result);
        } else {
            onSaveFailed();
        }
    }

    private void onCustomValueError(Throwable throwable) throws Exception {
        onSaveFailed();
    }

    /**
     * Saves a preset code through setparkingsens.cgi; picking the code already in effect just
     * shows success.
     */
    private void applySensitivityValue(SettingItem item, int absolutePosition, String sensitivityCode) {
        if (isInValid()) {
            return;
        }
        if (TextUtils.equals(currentSensitivityCode(), sensitivityCode)) {
            showSnack(com.mibetro.midrive.base.R.string.modify_success);
            return;
        }
        showCircleProgress();
        addDisposable(setCollisionSensitivity(sensitivityCode).compose(RxSchedulers.ioMainTransformer())
                .subscribe(success -> onSensitivityValueSaved(item, sensitivityCode, absolutePosition, success),
                        throwable -> onSensitivityError(throwable)));
    }

    /**
     * Same one-shot request pattern as setCustomValue, but with the collision_detection_sens key.
     */
    private Observable<Boolean> setCollisionSensitivity(String sensitivityCode) {
        return Observable.<Boolean>create(emitter -> new HisiCardTripleRequest(getContext(), new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                emitter.onError(new CustomException(code, msg));
            }

            @Override
            public void onResponse(Boolean response) {
                emitter.onNext(response);
                emitter.onComplete();
            }
        }).sendCommand("setparkingsens.cgi", "collision_detection_sens", sensitivityCode));
    }

    private void onSensitivityError(Throwable throwable) throws Exception {
        onSaveFailed();
    }

    /**
     * Besides the code, it stores the preset's level as the custom value; for example, code "1"
     * stores "35", so the custom slider later opens at 35.
     */
    private void onSensitivityValueSaved(SettingItem item, String sensitivityCode, int absolutePosition, Boolean success)
            throws Exception {
        hideCircleProgress();
        if (success) {
            item.value = sensitivityCode;
            item.menu.menuMap(menu, sensitivityCode);
            menu.setCollision_detection_sens2(sensitivityCode);
            menu.setCollision_detection_sens(sensitivityCode);
            menu.setCollision_custom_value(toSensitivityValue(sensitivityCode));
            adapter.notifyItemChanged(absolutePosition);
            showSnack(com.mibetro.midrive.base.R.string.modify_success);
            Bundle result = new Bundle();
            result.putString(ARG_MENU, JsonUtils.toJson(menu));
            setFragmentResult(RESULT_MODIFIED, result);
        } else {
            onSaveFailed();
        }
    }

    /**
     * Returns a numerically sorted copy and leaves the input untouched. Non-numeric entries count
     * as 0, so {"30", "10", "x"} becomes {"x", "10", "30"}; null input gives null.
     */
    private String[] sortSensitivities(String[] values) {
        if (values == null) {
            return null;
        }
        String[] sorted = values.clone();
        Arrays.sort(sorted, (o1, o2) -> compareSensitivity(o1, o2));
        return sorted;
    }

    private int compareSensitivity(String left, String right) {
        return Integer.compare(parseIntOrZero(left), parseIntOrZero(right));
    }

    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Falls back to 65 when the text does not parse or lies outside 1–100; for example, "150"
     * gives 65 and "42" gives 42.
     */
    private int parseIntOrDefault(String value) {
        int defaultValue = Integer.parseInt(DEFAULT_SENSITIVITY);
        try {
            defaultValue = Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        if (defaultValue < 1 || defaultValue > MAX_SENSITIVITY) {
            defaultValue = Integer.parseInt(DEFAULT_SENSITIVITY);
        }
        return defaultValue;
    }

    /**
     * Returns the display text of the preset whose level equals value, or an empty string when
     * there is none or the item has too few display values.
     */
    private String valueDisplayFor(SettingItem item, int value) {
        if (item == null || item.displayValues == null) {
            return "";
        }
        String text = String.valueOf(value);
        for (int i = 0; i < SENSITIVITY_VALUES.length; i++) {
            if (SENSITIVITY_VALUES[i].equals(text) && i < item.displayValues.length) {
                return item.displayValues[i];
            }
        }
        return "";
    }

    /**
     * Gives the slider's starting level: the mapped preset level for a preset code, or the custom
     * value when the code is "6", passed through parseIntOrDefault in both cases.
     */
    private int currentSensitivityIndex() {
        String sensitivityCode = currentSensitivityCode();
        if (!CUSTOM_SENS_CODE.equals(sensitivityCode)) {
            return parseIntOrDefault(toSensitivityValue(sensitivityCode));
        }
        return parseIntOrDefault(currentCustomValue());
    }

    /**
     * Gives the picker's preselected position: index of the code in SENSITIVITY_CODES (for
     * example, "1" gives 3), or CUSTOM_INDEX for "6" or an unknown code.
     */
    private int sensitivityIndex() {
        String sensitivityCode = currentSensitivityCode();
        if (CUSTOM_SENS_CODE.equals(sensitivityCode)) {
            return CUSTOM_INDEX;
        }
        for (int i = 0; i < SENSITIVITY_CODES.length; i++) {
            if (SENSITIVITY_CODES[i].equals(sensitivityCode)) {
                return i;
            }
        }
        return CUSTOM_INDEX;
    }

    /**
     * collision_detection_sens2 takes priority, and collision_detection_sens is read only when
     * sens2 is null or empty.
     */
    private String currentSensitivityCode() {
        return TextUtils.isEmpty(menu.getCollision_detection_sens2()) ?
                menu.getCollision_detection_sens() : menu.getCollision_detection_sens2();
    }

    /**
     * An empty custom value falls back to the current code's preset level, and from there to 65
     * for unknown codes.
     */
    private String currentCustomValue() {
        String customValue = menu.getCollision_custom_value();
        if (TextUtils.isEmpty(customValue)) {
            return toSensitivityValue(currentSensitivityCode());
        }
        return customValue;
    }

    /**
     * Maps a preset code to its level as text, matching the SENSITIVITY_CODES and
     * SENSITIVITY_VALUES pairs; code "6", null and any other code give the default 65.
     */
    private String toSensitivityValue(String sensitivityCode) {
        if ("4".equals(sensitivityCode)) {
            return "80";
        } else if ("3".equals(sensitivityCode)) {
            return "65";
        } else if ("2".equals(sensitivityCode)) {
            return "50";
        } else if ("1".equals(sensitivityCode)) {
            return "35";
        } else if ("5".equals(sensitivityCode)) {
            return "20";
        }
        return DEFAULT_SENSITIVITY;
    }

    /**
     * Top-level row. Its children list is filled by ChildItem.attachTo and decides what
     * applyToggle inserts or removes.
     */
    public static class GroupItem extends SettingItem {
        public List<ChildItem> children = new ArrayList<>();

        public GroupItem(SettingMenu menu) {
            super(P2PSettingFragment2.TYPE_GROUP, menu);
        }
    }

    /**
     * Sub-row. Its parent decides its visibility and its rounded corners in bindChild.
     */
    public static class ChildItem extends SettingItem {
        public GroupItem parent;

        public ChildItem(SettingMenu menu) {
            super(P2PSettingFragment2.TYPE_CHILD, menu);
        }

        void attachTo(GroupItem parent) {
            this.parent = parent;
            parent.children.add(this);
        }
    }

    /**
     * Row model shared by groups and children. Fields a row does not use stay null, for example
     * switchValues on choice rows and compareValue on all rows except event detection.
     */
    public static class SettingItem {
        public int viewType;
        public SettingMenu menu;
        public String title;
        public String description;
        public String value;
        public String[] hisiValues;
        public String[] displayValues;
        public String defaultValue;
        public String[] switchValues;
        public String cgiName;
        public String settingKey;
        public String tipText;
        public String compareValue;
        public String overTip;
        public String footText;

        public SettingItem(int viewType, SettingMenu menu) {
            this.viewType = viewType;
            this.menu = menu;
        }

        /**
         * True when value equals defaultValue; value must be non-null. Children have no
         * defaultValue, so this is always false for them.
         */
        public boolean isOn() {
            return value.equals(defaultValue);
        }
    }
}
