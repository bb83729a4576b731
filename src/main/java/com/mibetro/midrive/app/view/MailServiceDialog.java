/*
 * Collects reasons for unsubscribing from mail, as any mix of three fixed reasons that can be
 * ticked and free text typed into a box. The constructor loads the reason strings, and initView
 * wires the list, the text box and the two buttons. Each reason tap and each edit recomputes
 * whether the submit button is enabled. Submit hands the chosen reasons plus the typed text to the
 * ReasonSubmitListener; the left button calls the cancel listener. Both paths then dismiss the
 * dialog.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.ui.view.BaseBottomDialog;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MailServiceDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Fixed reason strings from resources; the adapter shows one row per entry.
     */
    private final List<String> reasons = new ArrayList<>();
    /**
     * Ticked reasons, compared by string value and kept in tap order; submit also appends the
     * typed text here.
     */
    private final List<String> selectedReasons = new ArrayList<>();
    private ReasonAdapter reasonAdapter;
    private RecyclerView reasonList;
    private EditText inputEdit;
    private TextView countText;
    private Button leftButton;
    private Button rightButton;
    private View.OnClickListener cancelListener;
    private ReasonSubmitListener reasonListener;
    /**
     * Latest text from the edit box, updated on every change; starts as "" so that its length
     * checks work before any typing.
     */
    private CharSequence inputText;
    public MailServiceDialog(Context context) {
        super(context);
        // The default cancel action only dismisses; setCancelListener replaces it, and onClick
        // dismisses afterwards in either case.
        this.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        this.inputText = "";
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason1));
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason2));
        reasons.add(context.getString(R.string.app_unsubscribe_mail_reason3));
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_mail_service;
    }

    @Override
    public void initView(Window window) {
        reasonList = window.findViewById(R.id.list);
        setupReasonList();
        inputEdit = window.findViewById(R.id.edit);
        inputEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        countText = window.findViewById(R.id.txt_number);
        // Shows the counter as zero paired with 300 before any typing; onTextChanged replaces zero
        // with the current length.
        countText.setText(AppUtils.joinPath("0", String.valueOf(300)));
        rightButton = window.findViewById(R.id.btn_right);
        leftButton = window.findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Submit stays disabled until there is typed text or a ticked reason; the same test runs
        // in onTextChanged and in ReasonViewHolder.onClick.
        rightButton.setEnabled(false);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputText = s;
                rightButton.setEnabled(inputText.length() > 0 || selectedReasons.size() > 0);
                countText.setText(AppUtils.joinPath(String.valueOf(inputText.length()), String.valueOf(300)));
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        inputEdit.requestFocus();
    }
    /**
     * Needs reasonList to be set first, which is why initView looks it up before calling this
     * method.
     */
    public void setupReasonList() {
        // Caps the list height at 400dp
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                // The height spec becomes AT_MOST 400dp, so a short list keeps its natural height
                // and a longer one stops at 400dp.
                int maxHeight = (int) DensityUtils.dpToPx(MailServiceDialog.this.getContext().getResources(), 400.0F);
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            }
        };
        reasonList.setLayoutManager(layoutManager);
        reasonList.setItemAnimator(new DefaultItemAnimator());
        reasonAdapter = new ReasonAdapter();
        reasonList.setAdapter(reasonAdapter);
    }

    public class ReasonAdapter extends RecyclerView.Adapter<ReasonViewHolder> {

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ReasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.mibetro.midrive.base.R.layout.item_field_select_sub, parent, false));
        }

        @Override
        public int getItemCount() {
            return reasons == null ? 0 : reasons.size();
        }
    }

    public class ReasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selectIcon;
        TextView nameText;
        TextView detailText;

        public ReasonViewHolder(View itemView) {
            super(itemView);

            selectIcon = (ImageView) itemView.findViewById(com.mibetro.midrive.base.R.id.iv_select);
            nameText = (TextView) itemView.findViewById(R.id.name);
            detailText = (TextView) itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(this);
        }

        /**
         * The row is checked when selectedReasons holds the same string as this position's reason.
         */
        public void bindView(int position) {
            nameText.setText(reasons.get(position));
            if (selectedReasons.contains(reasons.get(position))) {
                selectIcon.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_checked);
            } else {
                selectIcon.setImageResource(com.mibetro.midrive.base.R.drawable.base_ic_circle_select_uncheck);
            }
        }

        @Override
        public void onClick(View v) {
            // The holder may be unbound or still pending when it is tapped; returning here avoids
            // an index lookup at -1.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            String tmp = reasons.get(position);
            // Toggles by value: a ticked reason is removed, an unticked one is added to the end of
            // the list.
            if (selectedReasons.contains(tmp)) {
                selectedReasons.remove(tmp);
            } else {
                selectedReasons.add(tmp);
            }
            reasonAdapter.notifyDataSetChanged();
            // Reevaluated here as well because a tap can turn the enable state on or off even with
            // no text change.
            rightButton.setEnabled(inputText.length() > 0 || selectedReasons.size() > 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Typed text is appended after the ticked reasons, and the same list object is passed on,
        // not a copy. A left tap calls the cancel listener first; every tap then dismisses.
        if (v.getId() == R.id.btn_left && cancelListener != null) {
            cancelListener.onClick(v);
        }
        if (v.getId() == R.id.btn_right && reasonListener != null) {
            if (!TextUtils.isEmpty(inputText)) {
                selectedReasons.add(inputText.toString());
            }
            reasonListener.onSubmit(selectedReasons);
        }
        dismiss();
    }

    /**
     * Passing null leaves the left button with dismiss only, since onClick checks for null.
     */
    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setReasonSubmitListener(ReasonSubmitListener listener) {
        reasonListener = listener;
    }

    public interface ReasonSubmitListener {

        void onSubmit(List<String> reasons);
    }
}
