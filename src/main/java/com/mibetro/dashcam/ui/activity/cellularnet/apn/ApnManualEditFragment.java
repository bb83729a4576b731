/*
 * Lets the user edit one APN entry field by field and sends it to the dashcam over Bluetooth.
 * initFields builds a fixed list of fields from the config the host ApnManualActivity already
 * holds. FieldAdapter and FieldViewHolder render that list and open a text or choice dialog for
 * each row, and those dialogs write straight into the shared FieldItem objects. The save icon runs
 * confirmApply, which checks the fields and packs them into JSON. After a confirm dialog and a
 * permission request, applyApnAsync sends the JSON and then either finishes the activity or offers
 * a retry.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.apn;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectDialog;
import com.mibetro.midrive.base.ui.view.TextInputDialog;
import com.mibetro.midrive.base.utils.SystemUtils;

import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动APN编辑页
 */
public class ApnManualEditFragment extends BaseFragment {

    private static final String TAG = "ApnManualEditFragment";
    /**
     * Rows in display order; adapter positions index directly into this list, and both the adapter
     * and confirmApply read the same FieldItem objects that the dialogs edit.
     */
    private final List<FieldItem> fields = new ArrayList<>();

    private RecyclerView recyclerView;
    private FieldAdapter adapter;


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getManualActivity().setTitle(R.string.dc_apn_edit);
        getManualActivity().setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_nav_save_tick, this::onSaveClicked);
        View root = inflater.inflate(R.layout.dc_fragment_apn_edit, container, true);

        // Fills fields before the adapter is created, so the first layout sees every row.
        initFields();
        recyclerView = root.findViewById(R.id.recyclerview);
        adapter = new FieldAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getManualActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Consumes every back press by returning true; the user can leave only through this dialog's
     * confirm button, which finishes the whole activity rather than popping this fragment.
     */
    @Override
    public boolean onBackPressedSupport() {
        MessageDialog alert = new MessageDialog(getManualActivity());
        alert.setMessage(getString(R.string.dc_apn_manual_exit_alert));
        alert.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        alert.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), this::onExitConfirmed);
        alert.show();
        return true;
    }

    private void onExitConfirmed(View v) {
        _mActivity.finish();
    }

    private void onSaveClicked(View v) {
        confirmApply();
    }

    /**
     * Walks the fields in list order and stops at the first required field whose stored value is
     * empty, alerting with that field's title, so no confirm dialog appears. Empty optional fields
     * are left out of the JSON rather than written as empty strings; e.g. carrier "A", apn "B" and
     * empty user and password give a config with no user or password keys.
     */
    private void confirmApply() {
        JSONObject config = new JSONObject();
        for (FieldItem field : fields) {
            String key = field.label.key;
            // Reads the raw stored value, not getValue, so a choice field contributes its code
            // (such as "1" for the second auth option) instead of the label shown on screen.
            String value = field.value.value;

            if (field.required && TextUtils.isEmpty(value)) {
                showEmptyFieldAlert(field.label.title);
                return;
            }

            if (!TextUtils.isEmpty(value))
                try {
                    config.put(key, value);
                } catch (JSONException e) {
                    // A failed put is only printed; that key is missing from the config and saving
                    // carries on.
                    e.printStackTrace();
                }
        }

        MessageDialog alert = new MessageDialog(getManualActivity());
        alert.setMessage(getString(R.string.dc_apn_manual_apply_alert));
        alert.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        alert.setRightButton(getString(R.string.dc_dialog_confirm),
                permitted -> confirmApplyConfig(config, permitted)
        );
        alert.show();
    }

    private void confirmApplyConfig(JSONObject config, View v1) {
        // Sending happens only through the last callback given to the permission request; the
        // no-op callback leaves the page as it is and drops the built config.
        SystemUtils.requestBluetoothPermissions(getManualActivity(), ApnManualEditFragment::noop, () -> applyJsonConfig(config));
    }

    private void applyJsonConfig(JSONObject config) {
        applyApnAsync(config.toString());
    }

    private static void noop() {
    }

    private void showEmptyFieldAlert(String title) {
        MessageDialog alert = new MessageDialog(getManualActivity());
        alert.setMessage(getString(R.string.dc_apn_field_empty_alert, title));
        alert.setSingleButton(getString(R.string.dc_know), null);
        alert.show();
    }

    private ApnManualActivity getManualActivity() {
        return (ApnManualActivity) getActivity();
    }

    /**
     * Each field's label key is also its JSON key, both when reading the saved config and when
     * building the one to send. Choice fields keep two parallel lists, matched by index: the
     * localized labels shown to the user and the codes stored and sent. Both lists must stay the
     * same length and order.
     */
    private void initFields() {
        List<String> protocolOptions = Arrays.asList(
                getString(R.string.dc_apn_field_protocol_ipv4),
                getString(R.string.dc_apn_field_protocol_ipv6),
                getString(R.string.dc_apn_field_protocol_ipv4v6));
        List<String> protocolValues = Arrays.asList("IPv4", "IPv6", "IPv4v6");

        List<String> authTypeOptions = Arrays.asList(
                getString(R.string.dc_apn_field_authtype_none),
                getString(R.string.dc_apn_field_authtype_pap),
                getString(R.string.dc_apn_field_authtype_chap));
        List<String> authTypeValues = Arrays.asList("0", "1", "2");

        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_carrier), "carrier")).setRequired(true));
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_apn), "apn")).setRequired(true));
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_username), "user")));
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_password), "password")));
        // mcc and mnc are the only fields flagged allowClear, and the text dialog turns that flag
        // into setAllowNumbers.
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_mcc), "mcc")).setRequired(true).allowClear());
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_mnc), "mnc")).setRequired(true).allowClear());
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_authtype), "authtype")).setRequired(true));
        fields.add(new FieldItem(new FieldLabel(getString(R.string.dc_apn_field_protocol), "protocol")).setRequired(true));

        // A value missing from the saved config becomes null. It renders as empty and, for
        // required fields, blocks saving until the user fills it in.
        for (FieldItem field : fields) {
            final String key = field.label.key;
            if ("authtype".equals(key)) {
                String authType = getSavedValue(key);
                field.withValue(new ChoiceValue(authType, authTypeOptions, authTypeValues));
            } else if ("protocol".equals(key)) {
                String protocol = getSavedValue(key);
                field.withValue(new ChoiceValue(protocol, protocolOptions, protocolValues));
            } else {
                String value = getSavedValue(key);
                field.withValue(new TextValue(value));
            }
        }
    }

    /**
     * Returns null when getConfig or getString throws for any reason, e.g. when the key is absent;
     * the exception is only printed.
     */
    private String getSavedValue(String key) {
        String value = null;
        try {
            JSONObject config = getManualActivity().getConfig();
            value = config.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Observable.create defers the send until subscription, so each call, retries included, builds
     * and sends a fresh packet. The subscription is registered through addDisposable, and the
     * progress shown here is hidden in both result handlers.
     */
    private void applyApnAsync(final String apn) {
        showCircleProgress();
        addDisposable(Observable.create(emitter -> sendApnPacket(apn, emitter))
                .subscribe(
                        (Object obj) -> onApplyResult(apn, obj),
                        throwable -> onApplyError(apn, throwable)));
    }

    private void sendApnPacket(final String apn, ObservableEmitter emitter) throws Exception {
        final DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 2;
        WwanProtos.Wwan wwan = new WwanProtos.Wwan();
        WwanProtos.Wwan.ApnInfo.List apnList = new WwanProtos.Wwan.ApnInfo.List();
        // The whole JSON config travels as the apn string of a single ApnInfo flagged userSet, not
        // as separate protobuf fields.
        apnList.list = new WwanProtos.Wwan.ApnInfo[1];
        WwanProtos.Wwan.ApnInfo info = new WwanProtos.Wwan.ApnInfo();
        info.userSet = true;
        info.apn = apn;
        apnList.list[0] = info;
        wwan.setApnSettings(apnList);
        packet.setWwan(wwan);
        // ApnSendCallback feeds the emitter: true on success, an error on failure. 20000 is passed
        // as the timeout argument.
        getManualActivity().getBleManager().getBleClient().sendWithTimeout(2, MessageNano.toByteArray(packet), true, new ApnSendCallback(this, packet.type, packet.id, emitter), 20000);
    }

    private void onApplyResult(String apn, Object obj) throws Exception {
        // The unboxing cast assumes the emitted item is a Boolean, which is what ApnSendCallback
        // emits.
        boolean success = (Boolean) obj;
        if (success) {
            hideCircleProgress();
            showSnack(R.string.dc_apply_success);
            // On success the activity is finished, which closes the whole manual APN flow rather
            // than going back one page.
            getManualActivity().finish();
        } else {
            hideCircleProgress();
            showApplyFailDialog(apn);
        }
    }

    private void onApplyError(String apn, Throwable throwable) throws Exception {
        hideCircleProgress();
        showApplyFailDialog(apn);
    }

    /**
     * Retry resends the same JSON string captured on the first attempt. It does not rerun the
     * field checks, the confirm dialog or the permission request.
     */
    private void showApplyFailDialog(final String apn) {
        MessageDialog alert = new MessageDialog(getManualActivity());
        alert.setDialogTitle(getString(R.string.dc_apn_apply_config_fail_title));
        alert.setMessage(getString(R.string.dc_apn_apply_config_fail));
        alert.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), null);
        alert.setRightButton(getString(com.mibetro.midrive.base.R.string.retry),
                (View view) -> onRetryClicked(apn, view));
        alert.show();
    }

    private void onRetryClicked(String apn, View view) {
        applyApnAsync(apn);
    }

    /**
     * Holds a field's raw value; the dialogs assign value directly, while rows display getValue.
     */
    class TextValue {
        String value;

        TextValue(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    /**
     * value holds a code from values, and getValue maps it to the matching label in options; e.g.
     * auth value "2" has index 2 and shows the third auth label. A code not found in values gives
     * index -1, so the row shows as empty, though confirmApply still sends the raw code.
     */
    class ChoiceValue extends TextValue {
        List<String> options;
        List<String> values;

        ChoiceValue(String value, List<String> options, List<String> values) {
            super(value);
            this.options = options;
            this.values = values;
        }

        @Override
        String getValue() {
            int index = getSelectedIndex();
            if (index >= 0)
                return options.get(index);
            else return null;
        }

        int getSelectedIndex() {
            return values.indexOf(value);
        }

        /**
         * which must be a valid index into values; it comes from an option position in
         * SelectDialog, which lists options, a list of the same size.
         */
        void selectIndex(int which) {
            value = values.get(which);
        }
    }

    /**
     * clickable defaults to true. required drives both the save check and whether the text dialog
     * is always enabled, and allowClear switches the text dialog to numbers.
     */
    class FieldItem {
        FieldLabel label;
        TextValue value;
        boolean clickable = true;
        boolean required;
        boolean allowClear;

        FieldItem(@NonNull FieldLabel label) {
            this.label = label;
        }

        FieldItem withValue(@NonNull TextValue value) {
            this.value = value;
            return this;
        }

        FieldItem allowClear() {
            allowClear = true;
            return this;
        }

        FieldItem setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        FieldItem setRequired(boolean required) {
            this.required = required;
            return this;
        }
    }

    class FieldLabel {
        String title;
        String key;

        FieldLabel(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    class FieldAdapter extends RecyclerView.Adapter<FieldViewHolder> {

        @NonNull
        @Override
        public FieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FieldViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FieldViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return fields.size();
        }

    }

    class FieldViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;

        public FieldViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            itemView.findViewById(R.id.divide).setVisibility(View.GONE);
        }

        /**
         * Sets or clears the click listener on every bind because holders are recycled across
         * rows. A null or empty display value shows the edit_empty placeholder in the lighter
         * color.
         */
        public void bindItem(int position) {
            FieldItem field = fields.get(position);
            nameView.setText(field.label.title);
            if (field.value == null || TextUtils.isEmpty(field.value.getValue())) {
                valueView.setText(com.mibetro.midrive.base.R.string.edit_empty);
                valueView.setTextColor(getResources().getColor(R.color.dc_bg_color_f7f7f7));
            } else {
                valueView.setText(field.value.getValue());
                valueView.setTextColor(getResources().getColor(R.color.dc_set_value_textcolor));
            }
            if (field.clickable)
                itemView.setOnClickListener(this);
            else
                itemView.setOnClickListener(null);
        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped before any dialog opens.
            if (ClickGuard.isRapidClick())
                return;

            // The position is read at click time rather than captured at bind time, so it stays
            // correct after rows are rebound.
            FieldItem field = fields.get(getBindingAdapterPosition());
            if (!field.clickable)
                return;

            FieldLabel label = field.label;
            TextValue value = field.value;
            // Choice fields open a select dialog with the current code pre-selected when it maps
            // to an option; every other field opens a text input dialog.
            if (value instanceof ChoiceValue) {
                ChoiceValue choice = (ChoiceValue) value;
                SelectDialog selectDialog = new SelectDialog(getManualActivity());
                selectDialog.setTitle(label.title);
                selectDialog.setConfirmMode(true);
                if (choice.getSelectedIndex() >= 0)
                    selectDialog.setOptionsWithSelected(choice.options, choice.getSelectedIndex());
                else
                    selectDialog.setOptions(choice.options);
                selectDialog.setItemListener(which -> onChoiceSelected(choice, which));
                selectDialog.show();
            } else {
                TextInputDialog inputDialog = new TextInputDialog(getManualActivity());
                inputDialog.setTitle(label.title);
                inputDialog.setHint(ApnManualEditFragment.this.getString(com.mibetro.midrive.base.R.string.edit_empty));
                if (field.allowClear)
                    inputDialog.setAllowNumbers();
                if (value != null && !TextUtils.isEmpty(value.value))
                    inputDialog.setInitialText(value.value);
                // Only optional fields call setAlwaysEnabled(true); required ones keep the
                // dialog's default.
                if (!field.required)
                    inputDialog.setAlwaysEnabled(true);
                inputDialog.setListener(newValue -> onTextEntered(value, newValue));
                inputDialog.show();
            }
        }

        /**
         * Writes into the same TextValue held by the FieldItem, so confirmApply sees the edit,
         * then redraws just this row.
         */
        private void onTextEntered(TextValue value, String newValue) {
            value.value = newValue;
            adapter.notifyItemChanged(getBindingAdapterPosition());
        }

        private void onChoiceSelected(ChoiceValue choice, int which) {
            choice.selectIndex(which);
            adapter.notifyItemChanged(getBindingAdapterPosition());
        }
    }
}
