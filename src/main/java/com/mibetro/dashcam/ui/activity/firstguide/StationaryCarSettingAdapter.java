/*
 * Backs a RecyclerView of stationary-car settings on the device guide screen and sends changes
 * made on those rows to the activity's presenter. Callers fill the list with addItem or
 * clearItems, which do not notify the adapter. Each row is drawn by its type: 5 is an on/off
 * switch, 0 opens an option list and shows the current value, and 1 is an action row. A click on a
 * row goes through SettingViewHolder.onClick. From there it either toggles a switch, opens a
 * choice dialog or opens the PTZ position screen. Saves run through presenter.saveSetting with a
 * progress dialog, then refresh either the whole list or only the rows for the changed menu.
 */
package com.mibetro.dashcam.ui.activity.firstguide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.Mai2200HisiDashCam;
import com.mibetro.dashcam.Mai2200HisiDashCamIntl;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.ui.activity.firstguide.presenter.DeviceGuidePresenter;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.AdjustDefaultPositionFragment;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Row values are read from the presenter each time a row is bound, so the rows show the
 * presenter's current state rather than a copy held here.
 */
public class StationaryCarSettingAdapter extends RecyclerView.Adapter<StationaryCarSettingAdapter.SettingViewHolder> {

    /**
     * The index in this list is the adapter position used by bindView, onClick and
     * notifyItemsChanged.
     */
    private final List<SettingMenuItem> menuItems = new ArrayList<>();
    private final DeviceGuideActivity activity;
    private final DeviceGuidePresenter presenter;
    /**
     * Runs after an instant save succeeds and after the PTZ default position is saved.
     */
    private final Runnable refreshCallback;

    public StationaryCarSettingAdapter(DeviceGuideActivity activity, Runnable refreshListener) {
        this.activity = activity;
        // The presenter is taken once here, so the activity must already have one when the adapter
        // is built.
        this.presenter = this.activity.getPresenter();
        this.refreshCallback = refreshListener;
    }

    /**
     * Used as the right-button handler in confirmAdasOpen; the clicked view is ignored and the
     * callback gets true.
     */
    private static void acceptTrue(Consumer<Boolean> inverseCallback, View v) {
        inverseCallback.accept(true);
    }

    /**
     * y270 picks between a full refresh and a refresh of the rows for this menu only. For example,
     * saving EVNET_DETECT_COMMON_FOUR_SENSITIVITY with "4" shows the over-high-temperature alert
     * first, then refreshes and shows the success snack. On failure no row is refreshed.
     */
    private void onSettingResult(SettingMenu menuItem, String targetValue, boolean y270, Boolean success) throws Exception {
        activity.hideProgressDialog();
        if (success) {
            if (menuItem == SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY) {
                if ("4".equals(targetValue)) {
                    DialogHelper.showOverHighTempAlert(activity);
                }
            }
            // A full rebind is needed because other rows may depend on this switch through
            // getDependOnSwtich4Display, and resolveViewType only hides or shows them when they
            // are bound again.
            if (y270) {
                refreshCallback.run();
                notifyDataSetChanged();
            } else {
                notifyItemsChanged(menuItem);
            }
            showMessage(getStringRes(R.string.modify_success));
        } else {
            showMessage(getStringRes(R.string.modify_fail));
        }
    }

    /**
     * The throwable is not inspected; any error is treated like a failed save.
     */
    private void onSettingError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        showMessage(getStringRes(R.string.modify_fail));
    }

    /**
     * Every position whose menu matches is collected, so a menu listed twice (say at positions 2
     * and 5) has both rows redrawn.
     */
    private void notifyItemsChanged(SettingMenu menu) {
        List<Integer> adapterPositions = new ArrayList<>();
        for (int i = 0; i < menuItems.size(); i++) {
            SettingMenuItem item = menuItems.get(i);
            if (item.getSettingMenu().equals(menu)) {
                adapterPositions.add(i);
            }
        }
        for (Integer adapterPositionInteger : adapterPositions) {
            notifyItemChanged(adapterPositionInteger);
        }
    }

    /**
     * Only PTZ_WATCH has an action here; other type-1 menus do nothing on click.
     */
    private void handleSettingClick(SettingMenu menuItem) {
        if (menuItem == SettingMenu.PTZ_WATCH) {
            DvrStatusManager dvrStatusManager = DvrStatusManager.getInstance(activity, activity.getPluginName());
            DvrState dvrState = dvrStatusManager.getState();
            // When no state is known yet or the front camera is not active, sensor "0" is
            // requested before the adjust screen opens.
            if (dvrState == null || !dvrState.isFrontCamera()) {
                sendCommand("0");
            }
            showAdjustPosition();
        }
    }

    /**
     * A null callback is passed, so the adapter neither waits for nor checks the outcome; the
     * caller carries on at once.
     */
    private void sendCommand(String sensor) {
        DvrStatusManager dvrStatusManager = DvrStatusManager.getInstance(activity, activity.getPluginName());
        dvrStatusManager.requestSensor(sensor, null);
    }

    /**
     * If ADAS has a current value and is on, a dialog names positionName and asks the user to
     * confirm. The right button calls the callback with true. Cancel has no handler, so the
     * callback is not called at all. If ADAS is off or has no value, the callback gets false at
     * once.
     */
    private void confirmAdasOpen(Consumer<Boolean> inverseCallback, String positionName) {
        String currentValue = (String) presenter.getCurrentValue(SettingMenu.ADAS);
        if (currentValue != null && presenter.isMenuEnabled(SettingMenu.ADAS)) {
            MessageDialog dialog = new MessageDialog(activity);
            dialog.setDialogTitle(getStringRes(com.mibetro.dashcam.R.string.dc_please_note));
            dialog.setMessage(getFormattedString(com.mibetro.dashcam.R.string.dc_ptz_note_adas_open, positionName));
            dialog.setLeftButton(getStringRes(R.string.cancel), null);
            dialog.setRightButton(getStringRes(R.string.setting), v -> {
                acceptTrue(inverseCallback, v);
            });
            dialog.show();
        } else {
            inverseCallback.accept(false);
        }
    }

    /**
     * The progress dialog is shown before the subscription starts, and both the success and the
     * error paths hide it. The subscription is handed to the activity through addDisposable.
     */
    private void saveSetting(SettingMenu menu, String targetValue, boolean refreshAll) {
        activity.showProgressDialog();
        activity.addDisposable(
                presenter.saveSetting(menu, targetValue).subscribe(success -> {
                    onSettingResult(menu, targetValue, refreshAll, success);
                }, throwable -> {
                    onSettingError(throwable);
                })
        );
    }



    /**
     * which is the index the user chose. If it equals the index selected when the dialog opened,
     * nothing is saved and success is shown. For example, with currentIndex 1 and which 2, the
     * value at index 2 is saved. If no value is found at that index, nothing is saved and no
     * message is shown.
     */
    private void onOptionSelected(int currentIndex, SettingMenu menuItem, boolean y270, int which) {
        if (which != currentIndex) {
            String selectedValue = presenter.getValueAt(menuItem, which);
            if (selectedValue != null) {
                saveSetting(menuItem, selectedValue, y270);
            }
        } else {
            showMessage(getStringRes(R.string.modify_success));
        }
    }

    private void showOptionDialog(SettingMenu menuItem, boolean refreshAll, String title, String currentDisplayValue) {
        // currentIndex is read once and captured by the lambda below, so the comparison uses the
        // selection as it was when the dialog opened.
        int currentIndex = presenter.getSelectedIndex(menuItem);
        List<String> options = presenter.getDisplayValues(menuItem);
        DashCamUtils.showSettingChoiceDialog(activity, title, currentDisplayValue, currentIndex,
                options.toArray(new String[0]), menuItem, which -> {
                    onOptionSelected(currentIndex, menuItem, refreshAll, which);
                });
    }

    /**
     * An information dialog with a single button that has no handler, so pressing it only closes
     * the dialog.
     */
    private void showStationaryParkNote() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(getStringRes(com.mibetro.dashcam.R.string.dc_70mai_device_guide_set_stationary_car_park_montor_dialog_centent));
        dialog.setSingleButton(getStringRes(com.mibetro.dashcam.R.string.dc_know), null);
        dialog.show();
    }

    /**
     * Shows the wiring confirmation. The first action does nothing, and the second toggles the
     * setting with the same refresh mode.
     */
    private void checkParkingPermission(SettingMenu menuItem, boolean refreshAll) {
        DialogHelper.showWireOpenConfirm(activity, () -> {
            doNothing();
        }, () -> {
            toggleSwitch(menuItem, refreshAll);
        }, activity.getPluginName());
    }

    private static void doNothing() throws Exception {
    }

    /**
     * getDefaultIndex is asked for the opposite of the current state. For example, a switch that
     * is on gets the default index for off, and the value at that index is saved, turning it off.
     */
    private void toggleSwitch(SettingMenu menuItem, boolean refreshAll) throws Exception {
        boolean enabled = presenter.isMenuEnabled(menuItem);
        String currentValue = presenter.getValueAt(menuItem, presenter.getDefaultIndex(menuItem, !enabled));
        saveSetting(menuItem, currentValue, refreshAll);
    }

    private void showMessage(String message) {
        activity.showSnack(message);
    }

    private String getStringRes(@StringRes int resId) {
        return activity.getString(resId);
    }

    private String getFormattedString(@StringRes int resId, Object... args) {
        return activity.getString(resId, args);
    }

    /**
     * The adjust screen is pushed through the activity. Its save callback only runs
     * refreshCallback; the adapter does not notify itself here.
     */
    private void showAdjustPosition() {
        AdjustDefaultPositionFragment fragment = AdjustDefaultPositionFragment.newInstance(
                new AdjustPositionModel(1, "", getStringRes(R.string.common_save)),
                () -> onPtzSaved());
        activity.start(fragment);
    }

    private void onPtzSaved() {
        refreshCallback.run();
    }

    /**
     * Same inversion as toggleSwitch; onClick uses this for type-5 rows.
     */
    private void toggleMenuSwitch(SettingMenu menuItem, boolean refreshAll) {
        boolean enabled = presenter.isMenuEnabled(menuItem);
        String currentValue = presenter.getValueAt(menuItem, presenter.getDefaultIndex(menuItem, !enabled));
        saveSetting(menuItem, currentValue, refreshAll);
    }

    /**
     * Returned by resolveViewType for rows whose controlling switch is off. It must stay different
     * from the item types 0, 1 and 5 used in this adapter.
     */
    private static final int TYPE_HIDDEN = 7;

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SettingViewHolder holder;
        if (viewType == TYPE_HIDDEN) {
            View view = new View(parent.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0, 0);
            view.setLayoutParams(params);
            holder = new SettingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.mibetro.dashcam.R.layout.dc_item_set_stationary_car, parent, false);
            holder = new SettingViewHolder(view);
        }
        return holder;
    }

    /**
     * A row is hidden only when it names a controlling switch and that switch is off. Otherwise
     * the item's own type is used, so an ExtendedMenuItem built withSwitch reports 5.
     */
    private int resolveViewType(int position) {
        SettingMenuItem item = menuItems.get(position);
        if (item.getDependOnSwtich4Display() != null && !presenter.isMenuEnabled(item.getDependOnSwtich4Display())) {
            return TYPE_HIDDEN;
        } else {
            return item.getType();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        // The visibility check is made again at bind time, so the placeholder holder never reaches
        // bindView.
        int viewType = resolveViewType(position);
        if (viewType != TYPE_HIDDEN) {
            holder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return resolveViewType(position);
    }

    /**
     * Does not notify; the caller must refresh the adapter after adding or clearing rows.
     */
    public void addItem(SettingMenuItem menuItem) {
        this.menuItems.add(menuItem);
    }

    public void clearItems() {
        this.menuItems.clear();
    }

    /**
     * Adds builder-style extras to a row. menuTitle and menuValue replace the menu name and value
     * as the choice dialog's title and current text. instant becomes the full-refresh flag on
     * save, and hasSwitch forces switch type 5.
     */
    public static class ExtendedMenuItem extends SettingMenuItem {
        /**
         * Null means the row shows no icon.
         */
        @DrawableRes
        Integer iconResId;
        String menuTitle = "";
        String menuValue = "";
        boolean instant;
        boolean hasSwitch;

        public ExtendedMenuItem(SettingMenu settingMenu) {
            super(settingMenu);
        }

        public ExtendedMenuItem(SettingMenu settingMenu, Direction direction) {
            super(settingMenu, direction);
        }

        public ExtendedMenuItem(SettingMenu settingMenu, boolean isChangedWithDefaultSwitch, Direction direction) {
            super(settingMenu, isChangedWithDefaultSwitch, direction);
        }

        public ExtendedMenuItem(SettingMenu settingMenu, String introduce, Direction direction) {
            super(settingMenu, introduce, direction);
        }

        /**
         * Rows built this way use Direction.NORMAL, which clears the row background in bindView.
         */
        public ExtendedMenuItem(SettingMenu settingMenu, int type) {
            super(settingMenu, type, Direction.NORMAL);
        }

        public ExtendedMenuItem withIcon(@DrawableRes Integer iconResId) {
            this.iconResId = iconResId;
            return this;
        }

        public ExtendedMenuItem withTitleAndValue(String menuTitle, String menuValue) {
            this.menuTitle = menuTitle;
            this.menuValue = menuValue;
            return this;
        }

        public ExtendedMenuItem withInstant() {
            this.instant = true;
            return this;
        }

        public ExtendedMenuItem withSwitch() {
            this.hasSwitch = true;
            return this;
        }

        @Override
        public int getType() {
            return hasSwitch ? 5 : super.getType();
        }
    }

    /**
     * The same holder listens for clicks on both the row layout and the switch image, and both
     * lead to onClick.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView iconView;
        ImageView switchView;
        View dividerView;
        TextView explainView;
        View settingLayout;
        View spaceView;

        /**
         * Views are looked up once per holder; on a hidden placeholder every field stays null.
         */
        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(com.mibetro.dashcam.R.id.name);
            valueView = itemView.findViewById(com.mibetro.dashcam.R.id.value);
            arrowView = itemView.findViewById(com.mibetro.dashcam.R.id.list_arrow);
            switchView = itemView.findViewById(com.mibetro.dashcam.R.id.btn_switch);

            iconView = itemView.findViewById(com.mibetro.dashcam.R.id.dc_item_set_stationary_car_iv);
            dividerView = itemView.findViewById(com.mibetro.dashcam.R.id.divide);
            explainView = itemView.findViewById(com.mibetro.dashcam.R.id.setting_explain);
            settingLayout = itemView.findViewById(com.mibetro.dashcam.R.id.setting_ll);
            spaceView = itemView.findViewById(com.mibetro.dashcam.R.id.layout_space);
        }

        /**
         * Replaces the row background's drawable state with a one-element array holding 0. It
         * returns false, so the touch is not consumed and the switch's click still reaches
         * onClick.
         */
        private boolean onTouchFeedback(View v, MotionEvent event) {
            if (settingLayout.getBackground() != null) {
                settingLayout.getBackground().setState(new int[]{0});
            }
            return false;
        }

        /**
         * Holders are recycled, so every view's visibility and text is set again here rather than
         * left from the previous row.
         */
        public void bindView(int position) {
            SettingMenuItem item = menuItems.get(position);
            dividerView.setVisibility(View.GONE);
            nameView.setText(item.getMenuName());
            settingLayout.setOnClickListener(this);
            // The direction-based backgrounds are skipped when the activity's dash cam is one of
            // the two model classes checked here.
            if (!(activity.getDashCam() instanceof Mai2200HisiDashCam || activity.getDashCam() instanceof Mai2200HisiDashCamIntl)) {
                if (item.getDirection() == SettingMenuItem.Direction.TOP) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_top_round_8dp));
                } else if (item.getDirection() == SettingMenuItem.Direction.CENTER) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_0dp));
                } else if (item.getDirection() == SettingMenuItem.Direction.BOTTOM) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_bottom_round_8dp));
                } else if (item.getDirection() == SettingMenuItem.Direction.ROUND) {
                    settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_round_8dp));
                } else if (item.getDirection() == SettingMenuItem.Direction.NORMAL) {
                    settingLayout.setBackground(null);
                }
            }


            spaceView.setVisibility(View.GONE);
            // The spacer shows only when the item asks for a divide line and its controlling
            // switch is on.
            if (item.getDependOnSwtich4Display() != null) {
                spaceView.setVisibility(item.ismShowDivideLine() && presenter.isMenuEnabled(item.getDependOnSwtich4Display()) ? View.VISIBLE : View.GONE);
            }
            if (!TextUtils.isEmpty(item.getIntroduce())) {
                // For items marked switch-changed, the explanation shows only while the switch is
                // off. Other items show it whenever there is text.
                if (!item.isSwitchChanged() || !presenter.isMenuEnabled(item.getSettingMenu())) {
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(item.getIntroduce());
                } else {
                    explainView.setVisibility(View.GONE);
                }
            } else {
                explainView.setVisibility(View.GONE);
            }

            if (item instanceof ExtendedMenuItem) {
                ExtendedMenuItem em = (ExtendedMenuItem) item;
                if (em.iconResId != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(em.iconResId);
                } else {
                    iconView.setVisibility(View.GONE);
                }
            } else {
                iconView.setVisibility(View.GONE);
            }
            // Type 5 hides the arrow, clears the value text and shows the switch image for the
            // current on/off state.
            if (item.getType() == 5) {
                if (item.isSwitchChanged() && !(activity.getDashCam() instanceof Mai2200HisiDashCam || activity.getDashCam() instanceof Mai2200HisiDashCamIntl)) {
                    // the background shape follows the switch state
                    settingLayout.setBackground(ContextCompat.getDrawable(activity,
                            presenter.isMenuEnabled(item.getSettingMenu()) ? com.mibetro.dashcam.R.drawable.drawable_white_radius_top_round_8dp : com.mibetro.dashcam.R.drawable.drawable_white_radius_round_8dp));
                }
                arrowView.setVisibility(View.GONE);
                switchView.setVisibility(View.VISIBLE);
                valueView.setText("");

                boolean switchOpen = presenter.isMenuEnabled(item.getSettingMenu());
                switchView.setImageResource(switchOpen ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
                // The touch listener only adjusts feedback; the actual toggle comes from the click
                // listener set next.
                switchView.setOnTouchListener((v, event) -> {
                    return onTouchFeedback(v, event);
                });
                switchView.setOnClickListener(this);
            } else if (item.getType() == 0) {
                arrowView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                valueView.setText(presenter.getDisplayValue(item.getSettingMenu()));
            } else if (item.getType() == 1) {
                arrowView.setVisibility(View.VISIBLE);
                switchView.setVisibility(View.GONE);
                valueView.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so the click maps to the item now at that
            // position rather than the one bound earlier.
            int adapterPosition = getBindingAdapterPosition();
            SettingMenuItem dashCamSettingMenuItem = menuItems.get(adapterPosition);
            SettingMenu settingMenu = dashCamSettingMenuItem.getSettingMenu();
            String title_value = dashCamSettingMenuItem.getMenuName();
            String value = "";
            boolean y270 = false;
            if (dashCamSettingMenuItem instanceof ExtendedMenuItem) {
                ExtendedMenuItem em = (ExtendedMenuItem) dashCamSettingMenuItem;
                title_value = em.menuTitle;
                value = em.menuValue;
                y270 = em.instant;
            }
            // Turning on TIME_LAPSE or EVENT_DETECTION first goes through the wiring confirmation,
            // whatever the row type. The return stops the click from also being dispatched below.
            if ((settingMenu == SettingMenu.TIME_LAPSE || settingMenu == SettingMenu.EVENT_DETECTION) && !presenter.isMenuEnabled(settingMenu)) {
                checkParkingPermission(settingMenu, y270);
                return;
            }
            // The row type decides the action: 5 toggles, 0 opens the choice dialog and 1 runs the
            // menu's action.
            if (dashCamSettingMenuItem.getType() == 5) {
                toggleMenuSwitch(settingMenu, y270);
            } else if (dashCamSettingMenuItem.getType() == 0) {
                showOptionDialog(settingMenu, y270, title_value, value);
            } else if (dashCamSettingMenuItem.getType() == 1) {
                handleSettingClick(settingMenu);
            }
        }
    }
}
