/*
 * Lets the user search points of interest by keyword and hands the chosen one back to the fragment
 * that opened this one. Typing runs afterTextChanged, which debounces through mSafeHandler to
 * handleMessage, which asks PoiManager to search; PoiSearchResultHandler drops results whose
 * keyword no longer matches the input and passes the rest to updateResults. poiList and keyword
 * are shared state read by PoiAdapter and PoiViewHolder for the list rows and highlighting.
 * Tapping a row returns latitude, longitude, name and address as fragment result 1 and pops.
 * Search mode turns on 300 ms after lazyInit and exitSearch switches it off.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.StatusBarUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import com.mibetro.midrive.base.map.listener.PoiSearchCallback;

public class FencePoiFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    private PoiManager poiManager;

    private View searchContainer;
    private View searchClickable;
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private PoiAdapter adapter;
    private View clearView;
    private View cancelView;
    private View emptyView;

    /**
     * Results currently listed, or null when there are none; the adapter's item count follows it.
     */
    private List<PoiEntity> poiList;
    /**
     * Query that produced poiList, used by bindView to highlight matches; it is set and cleared
     * together with poiList.
     */
    private String keyword;

    /**
     * Message id used to debounce searches through mSafeHandler.
     */
    public static final int SEARCH_MESSAGE_WHAT = 1;

    public static FencePoiFragment newInstance() {
        return new FencePoiFragment();
    }


    /**
     * Nulling the list makes getItemCount return 0, so the notify empties the list.
     */
    private void clearResults() {
        poiList = null;
        keyword = null;
        recyclerView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        emptyView.setVisibility(View.GONE);
    }

    /**
     * Acts only when hosted by a BaseProjectActivity. Emptying the field runs afterTextChanged,
     * which clears the results as well.
     */
    private void exitSearch() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(true);
            searchEdit.setEnabled(false);
            searchEdit.setText(null);
            clearView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews(View root, Bundle savedInstanceState) {
        searchContainer = root.findViewById(R.id.search_container);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchContainer.getLayoutParams();
        // The top margin equals the status bar height so the search bar sits below it; the cast
        // requires a LinearLayout parent.
        layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(_mActivity);
        searchContainer.setLayoutParams(layoutParams);
        searchClickable = root.findViewById(R.id.search_clickable);
        searchEdit = root.findViewById(R.id.edit_search);
        clearView = root.findViewById(R.id.edit_clear);
        cancelView = root.findViewById(R.id.edit_cancel);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.empty);

        searchClickable.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        adapter = new PoiAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Result keys are lat, lng, name and address with result code 1; the caller must read the same
     * keys.
     */
    private void onPoiSelected(PoiEntity poi) {
        exitSearch();
        Bundle resultBundle = new Bundle();
        resultBundle.putDouble("lat",poi.getLatitude());
        resultBundle.putDouble("lng",poi.getLongitude());
        resultBundle.putString("name",poi.getName());
        resultBundle.putString("address",poi.getAddress());
        setFragmentResult(1, resultBundle);
        exitSearch();
        pop();
    }

    /**
     * Stores the results and their keyword together so bindView highlights against the query that
     * produced them.
     */
    private void updateResults(String keyword, List<PoiEntity> poiList) {
        this.poiList = poiList;
        this.keyword = keyword;
        refreshEmptyState();
    }

    /**
     * Makes the overlay non-clickable, enables and focuses the field and opens the soft keyboard;
     * acts only in a BaseProjectActivity.
     */
    private void enableSearchMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(false);
            searchEdit.setEnabled(true);
            searchEdit.requestFocus();
            cancelView.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateClearButton() {
        if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
            clearView.setVisibility(View.VISIBLE);
        } else {
            clearView.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list shows the empty view; the adapter is notified only when there are rows
     * to show.
     */
    private void refreshEmptyState() {
        if (poiList != null && poiList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();


        // Each change removes any pending search message and schedules a new one 100 ms later, so
        // typing "abc" quickly yields one search for "abc". Empty text clears results at once
        // instead.
        if (searchEdit.getText().length() != 0) {
            mSafeHandler.removeMessages(SEARCH_MESSAGE_WHAT);
            mSafeHandler.sendEmptyMessageDelayed(SEARCH_MESSAGE_WHAT, 100);
        } else {
            clearResults();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_fence_poi, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == SEARCH_MESSAGE_WHAT) {
            try {
                // Searches the field's text at the time the message fires, not when it was
                // scheduled; any exception from the search is logged and the list stays as it was.
                poiManager.search(searchEdit.getText().toString(), new PoiSearchResultHandler(this));
            } catch (Exception e) {
                Logger2.error("FencePoiFragment query poi fail", e);
            }
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Search mode is entered 300 ms after lazy init, so the keyboard opens without a tap.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableSearchMode();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clickable) {
            enableSearchMode();
        } else if (v.getId() == R.id.edit_clear) {
            // Emptying the field also clears the results through afterTextChanged.
            searchEdit.setText(null);
            updateClearButton();
        } else if (v.getId() == R.id.edit_cancel) {
            // Cancel leaves search mode before going back, which hides the keyboard.
            exitSearch();
            _mActivity.onBackPressedSupport();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // poiManager is created here; handleMessage depends on it.
        poiManager = BaseApplication.fromContext(_mActivity).getMapManager().getPoiManager(_mActivity);
    }

    /**
     * Receives search results; it holds the fragment weakly and does nothing once the fragment is
     * gone or isInValid reports true.
     */
    private class PoiSearchResultHandler implements PoiSearchCallback {
        private final WeakReference<FencePoiFragment> ownerRef;

        private PoiSearchResultHandler(FencePoiFragment owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onPoiResult(String keyword, List<PoiEntity> results) {
            if (ownerRef.get() == null || ownerRef.get().isInValid()) {
                return;
            }
            // ignore results for a query that no longer matches the input
            if (keyword.equals(searchEdit.getText().toString())) {
                ownerRef.get().updateResults(keyword,results);
            }
        }

        /**
         * Errors are ignored, so the list and empty view keep their previous state.
         */
        @Override
        public void onPoiError(String keyword, int errorCode) {

        }
    }

    /**
     * Item count comes from poiList, so a null list shows no rows.
     */
    class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dc_item_fence_address, parent, false));
        }


        @Override
        public int getItemCount() {
            return poiList != null ? poiList.size() : 0;
        }
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView infoText;

        public PoiViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            infoText = itemView.findViewById(R.id.info);
            itemView.setOnClickListener(this);
        }

        /**
         * Highlights the first, case-sensitive occurrence of keyword in the name; for name
         * "Central Park" and keyword "Park", start is 8 and end is 12, so those four characters
         * are colored. A start of -1 means no match and the plain name is shown.
         */
        public void bindView(int position) {
            PoiEntity poi = poiList.get(position);
            String name = poi.getName();
            int start = name.indexOf(keyword);
            int end = start + keyword.length();
            if (start >= 0) {
                SpannableString spannableString = new SpannableString(name);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.setText(spannableString);
            } else {
                nameText.setText(name);
            }
            infoText.setText(poi.getAddress());
        }


        @Override
        public void onClick(View v) {
            // Guards taps that arrive after the results were cleared.
            if (poiList == null) {
                return;
            }
            PoiEntity poi = poiList.get(getBindingAdapterPosition());
            onPoiSelected(poi);
        }
    }
}
