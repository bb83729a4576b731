/*
 * Turns a list of SettingMenuItem objects into RecyclerView rows for a dash-cam settings screen,
 * and turns taps on those rows into value changes sent to a BaseSettingPresenter. Each row's view
 * type packs the item's kind, an introduction flag and, when flagged, its position into one int.
 * Rows whose display condition fails resolve to a zero-height empty row. onBindViewHolder picks a
 * SettingViewHolder bind method by the decoded kind. The holder's onClick opens a SelectDialog,
 * MessageDialog or choice dialog, or toggles a switch, and each path ends in presenter.applyValue
 * or presenter.onMenuSelected. The presenter must be set before any row is bound, because
 * view-type resolution and every bind method query it; notifyMenuDependents later re-binds the
 * rows that read a changed menu.
 */
package com.mibetro.dashcam.ui.adapter;

import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.Mai4800HisiDashCam;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SettingMenuItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import com.mibetro.dashcam.utils.ParkMonitorTimeFormatter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Positions in menuItems are the adapter positions, so every lookup by position, including the one
 * in onClick, indexes straight into that list.
 */
public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.SettingViewHolder> {

    /**
     * Held by reference as passed to setMenuItems; getItemCount reports 0 while it is null, so no
     * bind or view-type call runs before it is set.
     */
    private List<SettingMenuItem> menuItems;
    /**
     * Supplies current values, option arrays and display strings for binding and dialogs, and
     * receives every applied value.
     */
    private BaseSettingPresenter presenter;
    /**
     * Scratch result for getDisplayValue, which clears it to an empty string on each call before
     * the menu switch may fill it.
     */
    private String displayValue;
    /**
     * Source of strings, colors, drawables and the dialog context, and of getDashCam for
     * device-specific choices in onClick.
     */
    private BaseDeviceActivity activity;

    private boolean compact = false;

    /**
     * The two-argument constructor delegates here, so the activity is always assigned first.
     */
    public SettingMenuAdapter(BaseDeviceActivity activity) {
        this.activity = activity;
    }

    /**
     * A single holder class serves every row kind, so each field is only as present as the
     * inflated layout allows; onClick reads the item from the holder's current binding position,
     * not from a stored item.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView labelText;
        TextView valueText;
        ImageView switchButton;
        View arrowView;
        View divideView;
        ImageView selectedIcon;
        TextView explainText;
        View settingLayout;
        ImageView syncIcon;
        TextView belowNameText;
        View spaceView;
        LinearLayout leftNameLayout;
        View spaceView2;

        /**
         * findViewById returns null for ids the inflated layout lacks; for the empty row the root
         * is a bare View without an id, so every field stays null, which is why later code checks
         * fields such as settingLayout and divideView for null.
         */
        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(com.mibetro.dashcam.R.id.name);
            labelText = (TextView) itemView.findViewById(com.mibetro.dashcam.R.id.lable);
            valueText = (TextView) itemView.findViewById(com.mibetro.dashcam.R.id.value);
            switchButton = (ImageView) itemView.findViewById(com.mibetro.dashcam.R.id.btn_switch);
            arrowView = itemView.findViewById(com.mibetro.dashcam.R.id.list_arrow);
            divideView = itemView.findViewById(com.mibetro.dashcam.R.id.divide);
            selectedIcon = (ImageView) itemView.findViewById(com.mibetro.dashcam.R.id.selected_iv);
            explainText = (TextView) itemView.findViewById(com.mibetro.dashcam.R.id.setting_explain);
            settingLayout = itemView.findViewById(com.mibetro.dashcam.R.id.setting_ll);
            syncIcon = (ImageView) itemView.findViewById(com.mibetro.dashcam.R.id.syn_iv);
            belowNameText = (TextView) itemView.findViewById(com.mibetro.dashcam.R.id.below_name_tv);
            spaceView = itemView.findViewById(com.mibetro.dashcam.R.id.layout_space);
            leftNameLayout = itemView.findViewById(com.mibetro.dashcam.R.id.left_name_ll);
            spaceView2 = itemView.findViewById(com.mibetro.dashcam.R.id.layout_space2);
        }

        /**
         * Called from onCreateViewHolder for rows whose view type carries the introduction flag;
         * bindIntroduce or bindSwitchIntroduce may hide the text again during binding.
         */
        public void showExplain() {
            if (explainText != null) {
                explainText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * With insideTheButton the text moves into belowNameText under the name and the separate
         * explanation line is hidden; otherwise the explanation line takes the text.
         */
        public void bindIntroduce(String introduce, boolean insideTheButton) {
            if (insideTheButton) {
                if (belowNameText != null) {
                    explainText.setVisibility(View.GONE);
                    belowNameText.setVisibility(View.VISIBLE);
                    belowNameText.setText(introduce);
                }
            } else {
                // TextUtils.isEmpty is true for both null and an empty string; in that case the
                // explanation line is hidden and spaceView2 is shown instead.
                if (!TextUtils.isEmpty(introduce)) {
                    if (explainText != null) {
                        explainText.setText(introduce);
                    }
                } else {
                    explainText.setVisibility(View.GONE);
                    spaceView2.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Only the second string of the pair is displayed, under the name; the first string is not
         * read here.
         */
        public void bindSwitchIntroduce(Pair<String, String> pair) {
            SettingMenuItem item = menuItems.get(getBindingAdapterPosition());
            if (belowNameText != null) {
                explainText.setVisibility(View.GONE);
                belowNameText.setVisibility(View.VISIBLE);
                belowNameText.setText(pair.second);
            }
        }

        /**
         * Binds an action row: title, value text, whether a tap is accepted, the arrow or sync
         * icon, and the divider.
         */
        public void bindActionItem(SettingMenuItem item) {
            // The spacer shows only when the item asks for a divide line and the switch it depends
            // on currently holds its first value.
            if (item.getDependOnSwtich4Display() != null) {
                spaceView.setVisibility(item.ismShowDivideLine() && presenter.isFirstValue(item.getDependOnSwtich4Display()) ? View.VISIBLE : View.GONE);
            }
            nameText.setText(resolveTitle(item));

            // A static display string, when set, replaces the value read from the presenter.
            if (item.getStaticValueDisplay() != null) {
                valueText.setText(item.getStaticValueDisplay());
            } else {
                valueText.setText(getDisplayValue(item));
            }

            // The scan stops at the first dependency whose current value is non-null; if every
            // dependency is null, o stays null.
            Object o = null;
            if( item.getDependences4ActionMenu() != null ){
                for (SettingMenu menu : item.getDependences4ActionMenu()) {
                    o = presenter.getCurrentValue(menu);
                    if( o != null ) {
                        break;
                    }
                }
            }
            

            // A row with no dependency list is always clickable, while one with dependencies needs
            // at least one known value; the noClick check below runs afterwards, so it overrides
            // whatever listener is set here.
            if( item.getDependences4ActionMenu() == null || o != null ){
                settingLayout.setOnClickListener(this);
            }else{
                settingLayout.setOnClickListener(null);
            }
           
            // noClick items take no click and hide the arrow
            if (item.isNoClick()) {
                settingLayout.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
            // Runs after the arrow visibility is set, so for SYSTEMTIME the sync icon replaces the
            // arrow and the time text moves from the right-hand value into the line under the
            // name.
            if (item.getSettingMenu() == SettingMenu.SYSTEMTIME) {
                arrowView.setVisibility(View.GONE);
                syncIcon.setVisibility(View.VISIBLE);
                valueText.setText("");

                belowNameText.setVisibility(View.VISIBLE);
                belowNameText.setText(getDisplayValue(item));

            }
            // This menu also swaps the arrow for the sync icon, but keeps its value text on the
            // right.
            if (item.getSettingMenu() == SettingMenu.SYNC_WHEELPATH_IMMEDIATELY) {
                arrowView.setVisibility(View.GONE);
                syncIcon.setVisibility(View.VISIBLE);
            }

            // Every bind method hides the divider, so row separation comes from the background
            // drawables chosen in onBindViewHolder.
            if (divideView != null) {
                divideView.setVisibility(View.GONE);
            }
        }

        /**
         * Binds one option of a choice list: the selected option shows the check icon and accent
         * colors, and the others show the dialog text colors.
         */
        public void bindChoiceItem(SettingMenuItem item) {
            SettingMenu menu = item.getSettingMenu();
            nameText.setText(resolveTitle(item));

            // presenter.isValueAt compares the menu's current value with the option at this item's
            // choice index.
            if (presenter.isValueAt(menu, item.getChoiceItemIndex())) {
                selectedIcon.setVisibility(View.VISIBLE);
                nameText.setTextColor(activity.getResources().getColor(com.mibetro.dashcam.R.color.colorAccent));
                explainText.setTextColor(activity.getResources().getColor(com.mibetro.dashcam.R.color.colorAccent));
            } else {
                selectedIcon.setVisibility(View.INVISIBLE);
                nameText.setTextColor(activity.getResources().getColor(R.color.dialog_text));
                explainText.setTextColor(activity.getResources().getColor(R.color.dialog_text_666));
            }

            // Unlike the other kinds, choice rows take clicks on the whole itemView, and only
            // while the presenter knows the menu's current value.
            if (presenter.getCurrentValue(menu) == null){
                itemView.setOnClickListener(null);
            } else {
                itemView.setOnClickListener(this);
            }

            if (divideView != null) {
                divideView.setVisibility(View.GONE);
            }
        }

        /**
         * Label rows only show their text; they get no click listener.
         */
        public void bindLabel(String menuName) {
            labelText.setText(menuName);

            if (divideView != null) {
                divideView.setVisibility(View.GONE);
            }
        }

        /**
         * The switch shows open when the presenter reports the menu at its first value; both the
         * switch icon and the row route clicks to onClick, which toggles the value.
         */
        public void bindSwitchItem(SettingMenuItem item, boolean isExplain) {
            SettingMenu menu = item.getSettingMenu();
            nameText.setText(resolveTitle(item));
            boolean openStatus = presenter.isFirstValue(menu);
            switchButton.setImageResource(openStatus ? R.mipmap.ic_switch_open : R.mipmap.ic_switch_close);
            // The touch listener returns false, so the touch still goes on to the click handling
            // set on the next line.
            switchButton.setOnTouchListener((v, event) -> onSwitchTouch(v, event));
            switchButton.setOnClickListener(this);

            // The whole row accepts taps only while the menu's current value is known; the switch
            // icon's listener is set regardless.
            if (presenter.getCurrentValue(menu) == null){
                settingLayout.setOnClickListener(null);
            } else {
                settingLayout.setOnClickListener(this);
            }

            // For items flagged with isSwitchChanged, the explanation shows only while the switch
            // is off, and the background is top-rounded while on and fully rounded while off.
            if (item.isSwitchChanged()) {
                if (isExplain && item.getIntroduce() != null) {
                    //开关和说明存在的，开关控制说明的显隐
                    if (explainText != null) {
                        explainText.setVisibility(openStatus ? View.GONE : View.VISIBLE);
                    }
                }
                settingLayout.setBackground(ContextCompat.getDrawable(activity, openStatus ? com.mibetro.dashcam.R.drawable.drawable_white_radius_top_round_8dp : com.mibetro.dashcam.R.drawable.drawable_white_radius_round_8dp));
            }
            if (divideView != null) {
                divideView.setVisibility(View.GONE);
            }
        }

        /**
         * Binds the value-row kind (type 0): the title and the formatted current value, with the
         * arrow leading to a picker.
         */
        public void bindValueItem(SettingMenuItem item) {
            if (item.getDependOnSwtich4Display() != null) {
                spaceView.setVisibility(item.ismShowDivideLine() && presenter.isFirstValue(item.getDependOnSwtich4Display()) ? View.VISIBLE : View.GONE);
            }
            SettingMenu menu = item.getSettingMenu();
            nameText.setText(resolveTitle(item));
            if (item.getStaticValueDisplay() != null) {
                valueText.setText(item.getStaticValueDisplay());
            } else {
                // getItemValueText may call item.noClick() for VIDEO_RESOLUTION_AND_FPS, and the
                // isNoClick check below runs after it, so that change takes effect in this same
                // bind.
                valueText.setText(getItemValueText(item));
            }
            if (presenter.getCurrentValue(menu) == null){
                settingLayout.setOnClickListener(null);
            } else {
                settingLayout.setOnClickListener(this);
            }
            // noClick items take no click and hide the arrow
            if (item.isNoClick()) {
                settingLayout.setOnClickListener(null);
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.VISIBLE);
            }
            if (divideView != null) {
                divideView.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the row background's drawable state set while the switch is touched, and
         * returns false so the touch is not consumed.
         */
        private boolean onSwitchTouch(View v, MotionEvent event) {
            settingLayout.getBackground().setState(new int[]{0});
            return false;
        }

        @Override
        public void onClick(View v) {
            // The item and the kind are recomputed from the current binding position with the same
            // encoding onBindViewHolder uses, so a click always acts on what that position holds
            // now.
            final SettingMenuItem item = menuItems.get(getBindingAdapterPosition());
            final SettingMenu menu = item.getSettingMenu();
            int intViewType = resolveViewType(getBindingAdapterPosition());
            int viewType = decodeViewKind(intViewType);
            if (viewType == ITEM_TYPE_ACTION) {
                switch (menu) {
                    // RESET and SD_FORMAT go through a confirmation dialog first, and the screen
                    // is kept on as soon as the dialog opens, before the user confirms.
                    case RESET:
                        showSettingDialog(menu, com.mibetro.dashcam.R.string.dc_reset_dialog_title, R.string.confirm);
                        activity.getWindow().getDecorView().setKeepScreenOn(true);
                        break;
                    case SD_FORMAT:
                        showConfirmDialog(menu, com.mibetro.dashcam.R.string.dc_execution_formatting, com.mibetro.dashcam.R.string.dc_sd_format_alert, R.string.confirm);
                        activity.getWindow().getDecorView().setKeepScreenOn(true);
                        break;
                    // Other action menus are handed to the presenter immediately, without a
                    // dialog.
                    default:
                        presenter.onMenuSelected(menu);
                }
            } else if (viewType == ITEM_TYPE_TITLE) {
                // selectItem is reused per case, as the tip for the resolution-and-fps dialog and
                // as the title of the camera dialog.
                String selectItem = "";
                switch (menu) {
                    case VIDEO_RESOLUTION:
                    case VIDEO_RESOLUTION_AND_FPS: {
                        Object videoCodec = presenter.getCurrentValue(SettingMenu.VIDEO_CODE);
                        Object currentValue = presenter.getCurrentValue(menu);
                        if (currentValue != null) {
                            // originalValueList holds the raw values and displayStrList the labels
                            // shown; the picked index from the dialog indexes the raw list, so the
                            // two arrays are treated as parallel.
                            final String[] originalValueList = presenter.getEntries();
                            final String[] displayStrList = presenter.getEntriesFor(menu == SettingMenu.VIDEO_RESOLUTION_AND_FPS);
                            final int curVersionPosition = presenter.indexOfValue(originalValueList, currentValue);
                            // The tip is set only when the device is not a Mai4800HisiDashCam and
                            // the codec value is h264 in either letter case.
                            if (!(activity.getDashCam() instanceof Mai4800HisiDashCam) && ("h264".equals(videoCodec) || "H264".equals(videoCodec))) {
                                selectItem = activity.getString(com.mibetro.dashcam.R.string.dc_setting_video_resolution_tip);
                            }
                            // Only the resolution-and-fps dialog receives selectItem as its tip;
                            // the plain resolution SelectDialog does not use it.
                            if (menu == SettingMenu.VIDEO_RESOLUTION_AND_FPS) {
                                DashCamUtils.showChoiceDialog(activity, activity.getString(com.mibetro.dashcam.R.string.dc_video_resolution_dr1500_title), selectItem, curVersionPosition, displayStrList, index -> {
                                    onResolutionPicked(menu, originalValueList, index);
                                });
                            } else {
                                SelectDialog selectDialog = new SelectDialog(activity);
                                selectDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_video_resolution_title));
                                selectDialog.setConfirmMode(true);
                                selectDialog.setOptionsWithSelected(Arrays.asList(displayStrList), curVersionPosition);
                                selectDialog.setItemListener(index -> {
                                    onCameraPicked(menu, originalValueList, index);
                                });
                                selectDialog.show();
                            }
                        }
                        break;
                    }
                    case FRONT_CAMERA:
                    case INNER_CAMERA:
                    case REAR_CAMERA: {
                        // The dialog opens only when a current value exists; labels come from
                        // getFilteredValues, raw values from getValueOptions, and the current
                        // position is found in the raw list.
                        Object o = presenter.getCurrentValue(menu);
                        if (o != null) {
                            String[] valueList = presenter.getValueOptions(menu);
                            final String[] displayStrList = presenter.getFilteredValues(menu, true);
                            final int curVersionPosition = presenter.indexOfValue(valueList, o);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            // The title depends on which of the three cameras was tapped.
                            switch (menu){
                                case FRONT_CAMERA:
                                    selectItem = activity.getString(com.mibetro.dashcam.R.string.dc_front_resolution);
                                    break;
                                case  REAR_CAMERA:
                                    selectItem = activity.getString(com.mibetro.dashcam.R.string.dc_rear_resolution);
                                    break;
                                case INNER_CAMERA:
                                    selectItem = activity.getString(com.mibetro.dashcam.R.string.dc_inner_resolution);
                                    break;
                            }

                            selectDialog.setTitle(selectItem);
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(displayStrList), curVersionPosition);
                            selectDialog.setItemListener(index -> {
                                onResolutionOptionPicked(menu, valueList, index);
                            });
                            selectDialog.show();
                        }
                        break;
                    }
                    // The same array serves as both labels and applied values, so the stored
                    // language value is exactly the string shown.
                    case LANGUAGE_SELECT: {
                        Object o = presenter.getCurrentValue(menu);
                        String[] entities = presenter.getSettingNames();
                        if (o != null && entities != null && entities.length > 0) {
                            final int index = presenter.indexOfValue(entities, o);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_language_select));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(entities), index);
                            selectDialog.setItemListener(index1 -> {
                                onLanguagePicked(entities, index1);
                            });
                            selectDialog.show();
                        }
                        break;
                    }
                    // Like LANGUAGE_SELECT, the shown string is also the value applied, and the
                    // dialog opens only with a known value and a non-empty list.
                    case VOICE_LANGUAGE: {
                        Object o = presenter.getCurrentValue(menu);
                        String[] entities1 = presenter.getMenuTitles();
                        if (o != null && entities1 != null && entities1.length > 0) {
                            final int index = presenter.indexOfValue(entities1, o);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            int category = activity.getDashCam().getDashCamCategory();
                            int selectTitleId = com.mibetro.dashcam.R.string.dc_system_language;
                            // Device categories 1, 3 and 5 get the voice-language title; every
                            // other category keeps the system-language title.
                            if (category == 1
                                    || category == 3
                                    || category == 5) {
                                selectTitleId = com.mibetro.dashcam.R.string.dc_voice_language_title;
                            }
                            selectDialog.setTitle(activity.getString(selectTitleId));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(entities1), index);
                            selectDialog.setItemListener(index1 -> {
                                onVoiceLanguagePicked(entities1, index1);
                            });
                            selectDialog.show();
                        }
                        break;
                    }
                    case PARK_MONITOR_RECORD_TIME: {
                        Object o = presenter.getCurrentValue(menu);
                        if (o != null) {
                            // Raw record times are formatted for display by
                            // ParkMonitorTimeFormatter, while the selected position and the
                            // applied value both come from the raw array.
                            final String[] orgValueStrList = presenter.getOptionTitles();
                            final String[] displayStrList = ParkMonitorTimeFormatter.formatRecordTimes(orgValueStrList, activity);
                            final int position = presenter.indexOfValue(orgValueStrList, o);
                            if (displayStrList != null && displayStrList.length > 0) {
                                SelectDialog selectDialog = new SelectDialog(activity);
                                selectDialog.setTitle(item.getMenuName());
                                selectDialog.setSubTitle(activity.getString(com.mibetro.dashcam.R.string.dc_parking_security_explain), R.color.black_40_transparent);
                                selectDialog.setConfirmMode(true);
                                selectDialog.setOptionsWithSelected(Arrays.asList(displayStrList), position);
                                selectDialog.setItemListener(index -> {
                                    onParkRecordTimePicked(menu, orgValueStrList, index);
                                });
                                selectDialog.show();
                            }
                        }
                        break;
                    }
                    // Opens only when both limited arrays exist; the current value is looked up in
                    // the raw array to preselect the option.
                    case PICTURE_MODE_DISPLAY: {
                        Object o = presenter.getCurrentValue(menu);
                        String[] displayStrList = presenter.getLimitedDisplayValues(menu);
                        String[] originalValueList = presenter.getLimitedValues(menu);
                        if (displayStrList != null && originalValueList != null) {
                            final int curVersionPosition = presenter.indexOfValue(originalValueList, o);
                            SelectDialog selectDialog = new SelectDialog(activity);
                            selectDialog.setTitle(getMenuTitle(item));
                            selectDialog.setConfirmMode(true);
                            selectDialog.setOptionsWithSelected(Arrays.asList(displayStrList), curVersionPosition);
                            selectDialog.setItemListener(index -> {
                                onOptionPicked(menu, originalValueList, index);
                            });
                            selectDialog.show();
                        }
                        break;
                    }
                    case PARK_RECORD_MODE:
                    case LAPSE_RECORD_MODE:
                        // The dialog is built inside the presenter's checkSupport callback and
                        // only when it reports enabled, so nothing opens otherwise.
                        presenter.checkSupport(enabled -> {
                            if (enabled) {
                                Object value = presenter.getCurrentValue(menu);
                                String[] hiddenValues = presenter.getHiddenValues(menu);
                                String[] disabledValues = presenter.getDisabledValues(menu);
                                // hiddenValues provides the shown options while disabledValues
                                // provides the matching values, and the preselected index is taken
                                // from disabledValues.
                                int curVersionPosition = presenter.indexOfValue(disabledValues, value);
                                if (hiddenValues != null && hiddenValues.length != 0 && disabledValues != null && disabledValues.length != 0) {
                                    SelectDialog selectDialog = new SelectDialog(activity);
                                    selectDialog.setTitle(getMenuTitle(item));
                                    selectDialog.setSubTitle(activity.getString(com.mibetro.dashcam.R.string.dc_park_record_mode_dialog_subTitle), R.color.black_40_transparent);
                                    selectDialog.setConfirmMode(true);
                                    selectDialog.setOptionsWithSelected(Arrays.asList(hiddenValues), curVersionPosition);
                                    selectDialog.setItemListener(index -> {
                                        confirmParkRecordMode(disabledValues, menu, index);
                                    });
                                    selectDialog.show();
                                } else {
                                    // Reached when either array is null or empty; the tap only
                                    // logs.
                                    AppLogger.debug("===> displayStrList or recordModeValueList size is 0");
                                }
                            }
                        });
                        break;
                    case WDR: {
                        // The sensitivity dialog for WDR opens only when both the resolution and
                        // the WDR value are strings, and then only if HdrFeatureGuard runs the
                        // callback for that resolution.
                        Object resolution = presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION);
                        Object wdrValue = presenter.getCurrentValue(SettingMenu.WDR);
                        if (resolution instanceof String && wdrValue instanceof String) {
                            HdrFeatureGuard.runIfHdrSupported(activity, (String) resolution, () -> openSensDialog(item, menu));
                        }
                        break;
                    }
                    default:
                        // Every other value row falls back to the generic option list from
                        // showSensDialog.
                        showSensDialog(item, menu);
                }
            } else if (viewType == ITEM_TYPE_SWITCH) {
                // Toggling asks the presenter for the index opposite the current state, converts
                // it to a value and applies it.
                boolean isChecked = presenter.isFirstValue(menu);
                String updateValue = presenter.getValueAt(menu, presenter.toggleIndex(menu, !isChecked));
                presenter.applyValue(menu, updateValue);
            } else if (viewType == ITEM_TYPE_CHOICE) {
                // A choice row applies the option at its own fixed index, whatever the current
                // value is.
                String updateValue = presenter.getValueAt(menu, item.getChoiceItemIndex());
                presenter.applyValue(menu, updateValue);
            }
        }

        /**
         * Wraps showSensDialog so it can be handed to HdrFeatureGuard as the callback.
         */
        private void openSensDialog(SettingMenuItem item, SettingMenu menu) throws Exception {
            showSensDialog(item, menu);
        }

        /**
         * Each picked-index handler below maps the dialog index back into the raw array it was
         * built from and applies that entry.
         */
        private void onLanguagePicked(String[] entities1, int index1) {
            presenter.applyValue(SettingMenu.LANGUAGE_SELECT, entities1[index1]);
        }

        private void onParkRecordTimePicked(SettingMenu menu, String[] orgValueStrList, int index) {
            presenter.applyValue(menu, orgValueStrList[index]);
        }

        private void onVoiceLanguagePicked(String[] entities1, int index1) {
            presenter.applyValue(SettingMenu.VOICE_LANGUAGE, entities1[index1]);
        }

        private void onResolutionPicked(SettingMenu menu, String[] originalValueList, int index1) {
            presenter.applyValue(menu, originalValueList[index1]);
        }

        private void onCameraPicked(SettingMenu menu, String[] originalValueList, int index1) {
            presenter.applyValue(menu, originalValueList[index1]);
        }

        private void onOptionPicked(SettingMenu menu, String[] originalValueList, int index) {
            presenter.applyValue(menu, originalValueList[index]);
        }

        /**
         * The value "0" is applied at once; any other mode needs a second confirmation before it
         * is applied.
         */
        private void confirmParkRecordMode(String[] recordModeValueList, SettingMenu menu, int index) {
            if ("0".equals(recordModeValueList[index])) {
                presenter.applyValue(menu, recordModeValueList[index]);
            } else {
                //当前选项的值有额外的提示词
                MessageDialog confirmDialog = new MessageDialog(activity);
                confirmDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_park_record_mode_dialog_message));
                // Cancel has no listener, so only the confirm button applies the chosen mode.
                confirmDialog.setLeftButton(activity.getString(R.string.cancel), null);
                confirmDialog.setRightButton(activity.getString(R.string.confirm), v -> onConfirmOption(menu, recordModeValueList, index, v));
                confirmDialog.show();
            }
        }

        private void onConfirmOption(SettingMenu menu, String[] originalValueList, int index, View v) {
            presenter.applyValue(menu, originalValueList[index]);
        }

        private void onResolutionOptionPicked(SettingMenu menu, String[] originalValueList, int index) {
            presenter.applyValue(menu, originalValueList[index]);
        }
    }

    private void onMenuConfirm(SettingMenu menu, View v) {
        presenter.onMenuSelected(menu);
    }

    /**
     * find() accepts a match anywhere in the input, so pattern "1" matches the value "21"; anchors
     * are needed for an exact match.
     */
    private boolean matchesRegex(String regex, String input) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(input).find();
    }

    /**
     * Enabling or disabling always applies to settingLayout, but only the two volume-sensitivity
     * menus and SYSTEMTIME are faded to half opacity when disabled.
     */
    private void setItemEnabled(SettingViewHolder holder, boolean enabled, SettingMenuItem item) {
        holder.settingLayout.setEnabled(enabled);
        if (item.getSettingMenu() == SettingMenu.VOLUME_SENS_NEW || item.getSettingMenu() == SettingMenu.VOLUME_SENS ||
                item.getSettingMenu() == SettingMenu.SYSTEMTIME) {
            holder.settingLayout.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /**
     * The title resource is used as the dialog message; confirming calls presenter.onMenuSelected
     * through buildConfirmDialog.
     */
    private void showSettingDialog(SettingMenu menu, int title, int confirm) {
        buildConfirmDialog(menu, title, confirm).show();
    }

    private void showSelectDialog(SettingMenu menu, int title, int confirm) {
        MessageDialog confirmDialog = new MessageDialog(activity);
        confirmDialog.setMessage(activity.getString(title), 1);
        confirmDialog.setLeftButton(activity.getString(R.string.cancel), null);
        confirmDialog.setRightButton(activity.getString(confirm), v -> onMenuConfirm(menu, v));
    }

    /**
     * Reuses buildConfirmDialog for the buttons and the confirm action, then adds a title and sets
     * the message text.
     */
    private void showConfirmDialog(SettingMenu menu, int title, int message, int confirm) {
        MessageDialog confirmDialog = buildConfirmDialog(menu, message, confirm);
        confirmDialog.setDialogTitle(activity.getString(title));
        confirmDialog.setMessage(activity.getString(message));
        confirmDialog.show();
    }

    /**
     * A value counts as off when it equals either of the two constants checked.
     */
    private boolean isOffValue(String value) {
        return DashCamConstants.VersionDefaultZero.equals(value)
                || DashCamConstants.VersionStateOff.equals(value);
    }

    /**
     * Used only for VOLUME_SWITCH in getDisplayValue, where these two constants mean muted.
     */
    private boolean isMuteValue(String value) {
        return DashCamConstants.VersionDefaultOne.equals(value)
                || DashCamConstants.VersionStateOn.equals(value);
    }

    /**
     * Shows nothing when buildSensDialog returns null, which happens for a missing or empty option
     * list.
     */
    private void showSensDialog(SettingMenuItem item, SettingMenu menu) {
        BaseBottomDialog sensDialog = buildSensDialog(item, menu);
        if (sensDialog == null) {
            return;
        }
        sensDialog.show();
    }

    @Nullable
    private SelectDialog buildSensDialog(SettingMenuItem item, SettingMenu menu) {
        // Returning null here for a missing or empty list lets showSensDialog skip the dialog.
        final List<String> valueList = presenter.getValuesList(menu);
        if (valueList == null || valueList.isEmpty()) {
            return null;
        }
        final int curVersionPosition = presenter.indexOfCurrent(menu);
        final String curVersion = presenter.getDisplayValue(menu);
        SelectDialog selectDialog = new SelectDialog(activity);
        selectDialog.setTitle(getMenuTitle(item));
        selectDialog.setConfirmMode(true);
        // Most menus show the item's dialog description as a subtitle; the two strategy menus
        // instead attach it under the second option, with an empty entry under the first, e.g.
        // options [A, B] get sub-options ["", description].
        if (menu != SettingMenu.CRASH_RESPONSE_STRATEGY && menu != SettingMenu.PARKING_ACTIVITY_RESPONSE_STRATEGY) {
            selectDialog.setSubTitle(item.getDialogDesc(), R.color.black_40_transparent);
            selectDialog.setOptionsWithSelected(valueList, curVersionPosition);
        } else {
            List<String> subTitleList = new ArrayList<>();
            subTitleList.add("");
            subTitleList.add(item.getDialogDesc());
            selectDialog.setOptionsWithSubOptionsAndSelected(valueList, subTitleList, curVersionPosition);
        }

        // The listener captures the display value present when the dialog was built, for the no-op
        // check in onSensOptionPicked.
        selectDialog.setItemListener(index -> {
            onSensOptionPicked(valueList, curVersion, menu, index);
        });
        return selectDialog;
    }

    /**
     * Builds a cancel/confirm dialog whose confirm button hands the menu to
     * presenter.onMenuSelected; the caller decides when to show it.
     */
    private MessageDialog buildConfirmDialog(SettingMenu menu, int message, int confirm) {
        MessageDialog confirmDialog = new MessageDialog(activity);
        confirmDialog.setMessage(activity.getString(message), 1);
        confirmDialog.setLeftButton(activity.getString(R.string.cancel), null);
        confirmDialog.setRightButton(activity.getString(confirm), v -> onMenuClick(menu, v));
        return confirmDialog;
    }

    private boolean containsMenu(SettingMenu tMenu) {
        for (int i = 0; i < menuItems.size(); i++) {
            if (tMenu.equals(menuItems.get(i).getSettingMenu())) {
                return true;
            }
        }
        return false;
    }

    private boolean applySensDependence(SettingMenuItem item) {
        for (SettingMenu m : item.getDependences4ActionMenu()) {
            if (m != null && m.isSens()) {
                displayValue = presenter.getDisplayValue(m);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns ITEM_TYPE_EMPTY (7) to hide a row when its display-dependency value exists and the
     * regex does not find a match, or when the switch it depends on is not at its first value; if
     * the dependency value is null, the row stays visible.
     */
    private int resolveViewType(int i) {
        SettingMenuItem item = menuItems.get(i);
        Pair<SettingMenu, String> dependOn4Display = item.getDependOn4Display();
        if (dependOn4Display != null && presenter.getCurrentValue(dependOn4Display.first) != null && !matchesRegex(dependOn4Display.second, (String) presenter.getCurrentValue(dependOn4Display.first))) {
            return 7;
        }
        if (item.getDependOnSwtich4Display() != null && !presenter.isFirstValue(item.getDependOnSwtich4Display())) {
            return 7;
        }
        // types with an introduce carry the type and position above 100000
        if (item.getIntroduce() != null || item.getSwtichIntroduce() != null) {
            // type * 100000 / 100 is type * 1000, so type 5 at position 3 gives 5000 + 100000 + 3
            // = 105003; each introduced row gets a distinct view type, so RecyclerView never
            // reuses its holder for another row.
            return item.getType() * 100000 / 100 + 100000 + i;
        } else {
            return item.getType();
        }
    }

    /**
     * These kind values are compared against both SettingMenuItem.getType() and the decoded view
     * type, so they must match the item types used in the menu list.
     */
    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_ACTION = 1;
    private static final int ITEM_TYPE_CHOICE_DIVIDER = 3;
    private static final int ITEM_TYPE_CHOICE_LABEL = 4;
    private static final int ITEM_TYPE_SWITCH = 5;
    private static final int ITEM_TYPE_CHOICE = 6;
    private static final int ITEM_TYPE_EMPTY = 7;

    /**
     * Reverses the encoding: 105003 becomes (105003 - 100000) / 1000 = 5; the kind comes back
     * correctly only while the position stays below 1000.
     */
    private int decodeViewKind(int viewType) {
        if (viewType >= 100000) {
            viewType = (viewType - 100000) / 1000;
        }
        return viewType;
    }

    /**
     * Any value from 100000 up carries the introduction flag; plain kinds are all below that.
     */
    private boolean hasIntroFlag(int viewType) {
        return viewType >= 100000;
    }

    /**
     * With a single option already equal to the current display value, nothing is sent; otherwise
     * the presenter converts the index to a value, and a null value is not applied.
     */
    private void onSensOptionPicked(List<String> valueList, String curVersion, SettingMenu menu, int index) {
        if (valueList.size() == 1 && curVersion.equals(valueList.get(index))) {
            return;
        }
        String value = presenter.getValueAt(menu, index);
        if (value != null) {
            presenter.applyValue(menu, value);
        }
    }

    private void onMenuClick(SettingMenu menu, View v) {
        presenter.onMenuSelected(menu);
    }

    /**
     * Collects the menu's own rows plus every row that reads it: action rows showing dependence
     * values, and rows whose display switch, display regex or no-click regex names it.
     */
    public void notifyMenuDependents(SettingMenu menu) {
        if (menuItems != null && menuItems.size() > 0) {

            List<Integer> notifyPosition = new ArrayList<>();
            for (int i = 0; i < menuItems.size(); i++) {
                SettingMenuItem item = menuItems.get(i);
                if (item.getSettingMenu().equals(menu)) {
                    notifyPosition.add(i);
                } else {
                    if (item.getDependences4ActionMenu() != null && item.isShowActionMenuDependenceValue() && item.getDependences4ActionMenu().contains(menu)) {
                        notifyPosition.add(i);
                    } else {
                        if (item.getDependOnSwtich4Display() != null && item.getDependOnSwtich4Display().equals(menu)) {
                            notifyPosition.add(i);
                        } else if (item.getDependOn4Display() != null && item.getDependOn4Display().first.equals(menu)) {
                            notifyPosition.add(i);
                        } else if (item.getDependOn4NoClick() != null && item.getDependOn4NoClick().first.equals(menu)) {
                            notifyPosition.add(i);
                        }
                    }
                }
            }
            // Each collected row is re-bound, which also recomputes its view type, so a dependent
            // row can switch between visible and empty.
            for (Integer pos : notifyPosition) {
                notifyItemChanged(pos);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder settingViewHolder, int i) {
        SettingMenuItem menu = menuItems.get(i);
        int intViewType = resolveViewType(i);
        boolean isExplain = hasIntroFlag(intViewType);
        int viewType = decodeViewKind(intViewType);

        if (settingViewHolder.leftNameLayout != null) {
            // Margins are set on every bind, including back to 0, because recycled holders keep
            // the layout parameters from their previous row.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingViewHolder.leftNameLayout.getLayoutParams();
            if (isExplain && (menu.getSwtichIntroduce() != null || (menu.getIntroduce() != null && menu.isInsideTheButton()))) {
                // choice dialog type don`t select also need to show explain margin.
                layoutParams.topMargin = DashCamUtils.dpToPx(22.0f);
                layoutParams.bottomMargin = DashCamUtils.dpToPx(22.0f);
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            settingViewHolder.leftNameLayout.setLayoutParams(layoutParams);
        }

        //先绑定说明
        if (isExplain) {
            if (menu.getIntroduce() != null) {
                settingViewHolder.bindIntroduce(menu.getIntroduce(), menu.isInsideTheButton());
            }

            if (menu.getSwtichIntroduce() != null) {
                settingViewHolder.bindSwitchIntroduce(menu.getSwtichIntroduce());
            }

        }
        // Backgrounds go on settingLayout when the layout has one and on the whole itemView
        // otherwise; GROUP_EDOG_BROADCAST and NORMAL rows get none.
        if (menu.getSettingMenu() == SettingMenu.GROUP_EDOG_BROADCAST) {
            settingViewHolder.itemView.setBackground(null);
        } else if (menu.getDirection() == SettingMenuItem.Direction.TOP) {
            if (settingViewHolder.settingLayout == null) {
                settingViewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_top_round_8dp));
            } else {
                settingViewHolder.settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_top_round_8dp));
            }
        } else if (menu.getDirection() == SettingMenuItem.Direction.CENTER) {
            if (settingViewHolder.settingLayout == null) {
                settingViewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_0dp));
            } else {
                settingViewHolder.settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_0dp));
            }
        } else if (menu.getDirection() == SettingMenuItem.Direction.BOTTOM) {
            if (settingViewHolder.settingLayout == null) {
                settingViewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_bottom_round_8dp));
            } else {
                settingViewHolder.settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_bottom_round_8dp));
            }
        } else if (menu.getDirection() == SettingMenuItem.Direction.ROUND) {
            if (settingViewHolder.settingLayout == null) {
                settingViewHolder.itemView.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_round_8dp));
            } else {
                settingViewHolder.settingLayout.setBackground(ContextCompat.getDrawable(activity, com.mibetro.dashcam.R.drawable.drawable_white_radius_round_8dp));
            }
        } else if (menu.getDirection() == SettingMenuItem.Direction.NORMAL) {
            settingViewHolder.itemView.setBackground(null);
        }

        // The divider, line and empty kinds have no bind method, so only the shared steps above
        // and below apply to them.
        if (viewType == ITEM_TYPE_CHOICE_LABEL) {
            settingViewHolder.bindLabel(menuItems.get(i).getMenuName());
        } else if (viewType == ITEM_TYPE_SWITCH) {
            settingViewHolder.bindSwitchItem(menu, isExplain);

        } else if (viewType == ITEM_TYPE_CHOICE) {
            settingViewHolder.bindChoiceItem(menu);
        } else if (viewType == ITEM_TYPE_ACTION) {
            settingViewHolder.bindActionItem(menu);
        } else if (viewType == ITEM_TYPE_TITLE) {
            settingViewHolder.bindValueItem(menu);
        }

        if (settingViewHolder.settingLayout != null) {

            Pair<SettingMenu, String> dependOn4NoClick = menu.getDependOn4NoClick();
            // Without a no-click dependency, or when its value is null, the dependency does not
            // block the row.
            boolean enableItem = true;
            if (dependOn4NoClick != null && presenter.getCurrentValue(dependOn4NoClick.first) != null) {
                enableItem = matchesRegex(dependOn4NoClick.second, (String) presenter.getCurrentValue(dependOn4NoClick.first));
            }
            // 当被其他菜单项值依赖的菜单项存在不能点击情况
            if (menu.getEnabled() && !enableItem) {
                setItemEnabled(settingViewHolder, false, menu);
            } else if (!menu.getEnabled()) {
                setItemEnabled(settingViewHolder, false, menu);
            } else {
                setItemEnabled(settingViewHolder, true, menu);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) settingViewHolder.settingLayout.getLayoutParams();
            // Items flagged for spacing get a 12 dp gap above them; all others are reset to 0 for
            // recycled holders.
            layoutParams.topMargin = DensityUtils.dpToPx(menu.isSpacing() ? 12 : 0);
            settingViewHolder.settingLayout.setLayoutParams(layoutParams);
        }


    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view type received here is the encoded value from getItemViewType, so it is decoded
        // the same way as during binding.
        boolean isExplain = hasIntroFlag(i);
        int viewType = decodeViewKind(i);
        SettingViewHolder holder;

        if (ITEM_TYPE_CHOICE_DIVIDER == viewType) {
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting_from_dr1500_divider, viewGroup, false));
        } else if (ITEM_TYPE_CHOICE_LABEL == viewType) {
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting_lable, viewGroup, false));
        } else if (ITEM_TYPE_SWITCH == viewType) {
            // Switch rows reuse the generic layout, showing the switch and hiding the arrow once
            // at creation, since their bind method does not touch either.
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting, viewGroup, false));
            holder.switchButton.setVisibility(View.VISIBLE);
            holder.arrowView.setVisibility(View.GONE);
        } else if (ITEM_TYPE_CHOICE == viewType) {
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting2, viewGroup, false));
        } else if (ITEM_TYPE_LINE == viewType) {
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting_line, viewGroup, false));
        } else if (ITEM_TYPE_EMPTY == viewType) {
            // Hidden rows become a bare, zero-height view; every holder field is then null.
            View view = new View(viewGroup.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            holder = new SettingViewHolder(view);
        } else {
            // Value and action rows, and any unknown kind, use the generic layout.
            holder = new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(com.mibetro.dashcam.R.layout.dc_item_setting, viewGroup, false));
        }
        if (isExplain) {
            holder.showExplain();
        }
        return holder;
    }

    /**
     * Kind for separator lines, inflated in onCreateViewHolder and never bound.
     */
    private static final int ITEM_TYPE_LINE = 2;

    public void setPresenter(BaseSettingPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Only stores the list; the caller must notify the adapter for the change to show.
     */
    public void setMenuItems(List<SettingMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    /**
     * Delegates to notifyMenuDependents, so dependent rows refresh along with the menu's own row.
     */
    public void refreshItem(SettingMenu menu) {
        notifyMenuDependents(menu);
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the encoded type from resolveViewType, so hidden rows and introduced rows each
        // get their own view type.
        return resolveViewType(position);
    }

    /**
     * With dependencies shown, the value comes from the last switch-type and last sensitivity-type
     * menus in the list; otherwise only a few menus get a presenter string and the rest get an
     * empty string.
     */
    public String getDisplayValue(SettingMenuItem item) {
        displayValue = "";
        if (item.getDependences4ActionMenu() != null && item.isShowActionMenuDependenceValue()) {
            SettingMenu switchMenu = null;
            SettingMenu sensMenu = null;
            SettingMenu first = null;
            List<SettingMenu> parentMenus = item.getDependences4ActionMenu();
            int size = parentMenus.size();
            for (int i = 0; i < size; i++) {
                SettingMenu menu = parentMenus.get(i);
                if (i == 0) {
                    first = menu;
                }
                if (menu.isSwitch()) {
                    switchMenu = menu;
                } else if (menu.isSens()) {
                    sensMenu = menu;
                }
            }
            // When both exist, an off or muted switch shows a fixed word, e.g. VOLUME_SWITCH with
            // the DefaultOne value shows the mute string, and otherwise the sensitivity's display
            // value is used.
            if (switchMenu != null && sensMenu != null) {
                String value = (String) presenter.getCurrentValue(switchMenu);
                if (SettingMenu.VOLUME_SWITCH.equals(switchMenu)) {
                    if (isMuteValue(value)) {
                        return activity.getString(com.mibetro.dashcam.R.string.dc_volume_mute);
                    }
                } else {
                    if (isOffValue(value)) {
                        return activity.getString(com.mibetro.dashcam.R.string.dc_close);
                    }
                }
                return presenter.getDisplayValue(sensMenu);
            } else if (switchMenu != null) {
                return presenter.getDisplayValue(switchMenu);
            } else {
                return presenter.getDisplayValue(first);
            }
        } else {
            switch (item.getSettingMenu()) {
                // PICTURE_QUALITY, like any menu not listed here, keeps the empty string.
                case PICTURE_QUALITY:
                    break;
                case SCREEN_PROTECTION_MODE_CHOICE:
                    displayValue = presenter.getSummary();
                    break;
                case SYSTEMTIME:
                case SYSTEMTIME_ROUTE:
                    displayValue = presenter.getHint();
                    break;
                case AUDIO_ROUTE:
                    displayValue = presenter.getTitle();
                    break;
            }
            return displayValue;
        }
    }


    /**
     * Formats the current raw value for the right-hand side of value rows; menus not handled in
     * the switch go through presenter.lookupDisplay.
     */
    public String getItemValueText(SettingMenuItem item) {
        switch (item.getSettingMenu()) {
            case VIDEO_RESOLUTION:
                return presenter.formatValue(
                        presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION),
                        false, false);
            case VIDEO_RESOLUTION_AND_FPS:
                String value = presenter.formatValue(
                        presenter.getCurrentValue(SettingMenu.VIDEO_RESOLUTION_AND_FPS),
                        true, false);
                // a shown value with the presenter not enabled makes the item not clickable
                if (!TextUtils.isEmpty(value) && !presenter.isEnabled()){
                    item.noClick();
                }
                return value;
            case PARK_MONITOR_RECORD_TIME:
                // A non-string park time falls through to the empty string at the end.
                Object o = presenter.getCurrentValue(SettingMenu.PARK_MONITOR_RECORD_TIME);
                if (o instanceof String) {
                    return ParkMonitorTimeFormatter.formatRecordTime((String) o, activity);
                }
                break;
            case FRONT_CAMERA:
                return presenter.formatValue(
                        presenter.getCurrentValue(SettingMenu.FRONT_CAMERA),
                        true, false);
            case REAR_CAMERA:
                return presenter.formatValue(
                        presenter.getCurrentValue(SettingMenu.REAR_CAMERA),
                        true, false);
            case INNER_CAMERA:
                return presenter.formatValue(
                        presenter.getCurrentValue(SettingMenu.INNER_CAMERA),
                        true, false);
            case LANGUAGE_SELECT:
                // Language values are shown as stored, with no lookup, matching the dialogs, which
                // apply the displayed strings.
                Object languageString = presenter.getCurrentValue(SettingMenu.LANGUAGE_SELECT);
                if (languageString != null) {
                    return (String) languageString;
                }
                break;
            case VOICE_LANGUAGE:
                Object languageString1 = presenter.getCurrentValue(SettingMenu.VOICE_LANGUAGE);
                if (languageString1 != null) {
                    return (String) languageString1;
                }
                break;
            default:
                Object current = presenter.getCurrentValue(item.getSettingMenu());
                return presenter.lookupDisplay(item.getSettingMenu(), current);
        }
        return "";
    }


    public List<SettingMenuItem> getMenuItems() {
        return menuItems;
    }

    /**
     * Dialog titles and row titles share one rule through resolveTitle.
     */
    public String getMenuTitle(SettingMenuItem settingMenuItem) {
        return resolveTitle(settingMenuItem);
    }

    /**
     * SD_FORMAT always uses a fixed resource string; other items use their menu name, or the enum
     * constant's toString when no name is set.
     */
    public String resolveTitle(SettingMenuItem menuItem) {
        if (menuItem.getSettingMenu() == SettingMenu.SD_FORMAT) {
            return activity.getString(com.mibetro.dashcam.R.string.dc_format);
        }
        return menuItem.getMenuName() != null ? menuItem.getMenuName() : menuItem.getSettingMenu().toString();
    }

    public SettingMenuAdapter(BaseDeviceActivity activity, boolean compact) {
        this(activity);
        this.compact = compact;
    }

}
