/*
 * Lets the user pick a location for a post and returns it to the caller as an activity result.
 * Outside search mode, the list shows these rows in order: an optional GPS row, a fixed no-address
 * row, an optional row for the location passed in through the arguments, then points of interest
 * near the position reported by the location manager. Tapping the search box switches the same
 * adapter to keyword results, fetched 100 ms after the last edit through the safe handler. Picking
 * a row sets the result and finishes the activity, as does picking a result in the POI selector
 * screen opened from the title icon. The searching flag and the list fields are shared by the
 * adapter, the view holder and click handling, so they must be set before each
 * notifyDataSetChanged.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;

import java.util.List;

import com.mibetro.midrive.base.map.listener.LocationCallback;
import com.mibetro.midrive.base.map.listener.PoiSearchCallback;

@Route(path = "/app_third/publish/location")
public class PublishLocationFragment extends MiDriveBaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Request code for the POI selector screen; onActivityResult matches it before forwarding the
     * selector's result.
     */
    public static final int REQUEST_CODE_POI_SELECTOR = 1;

    /**
     * The what value of the handler message that runs a keyword search; afterTextChanged removes
     * and reposts it to debounce typing.
     */
    public static final int MSG_SEARCH_POI = 1;

    /**
     * View types for the adapter. In browse mode rows are ordered GPS (when GPS coordinates
     * exist), no-address, current selection (when selected coordinates exist), then nearby POIs;
     * search mode uses only the POI type.
     */
    public static final int ITEM_TYPE_GPS = 0;
    public static final int ITEM_TYPE_NO_ADDRESS = 1;
    public static final int ITEM_TYPE_CURRENT = 2;
    public static final int ITEM_TYPE_POI = 3;

    /**
     * True while the keyword search UI is active. The adapter and returnSelectedPoi read it to
     * choose between searchResults and the browse rows, so it is set before enterSearchMode or
     * exitSearchMode refresh the list.
     */
    private boolean searching = false;
    private View searchClickable;
    private View clearButton;
    private View cancelButton;
    private RecyclerView recyclerView;
    private EditText searchEdit;

    private PoiManager poiManager;

    /**
     * Latest keyword results and the query that produced them; both are null when the search box
     * is empty.
     */
    private List<PoiEntity> searchResults;
    private String lastQuery;

    /**
     * POIs near the reported position, filled asynchronously by searchNearbyPois; null until the
     * first result arrives.
     */
    private List<PoiEntity> nearbyPois;
    private LocationManager2 locationManager;
    /**
     * Location already chosen by the caller, read from the arguments; when both coordinates are
     * non-empty it is shown as the checked current row and returned unchanged if tapped.
     */
    private String selectedLatitude;
    private String selectedLongitude;
    private String selectedName;
    private String selectedPoi;

    /**
     * Coordinates and description of the GPS position from the arguments; both coordinates must be
     * non-empty for the GPS row to appear.
     */
    private String gpsLatitude;
    private String gpsLongitude;
    private String gpsPoi;

    /**
     * Flags from the arguments that decide whether the check mark shows on the no-address and GPS
     * rows.
     */
    private boolean noAddress;

    private boolean useGpsLocation;

    private LocationAdapter adapter;

    /**
     * Drops keyword results and redraws; in search mode this leaves an empty list.
     */
    private void clearSearchResults() {
        searchResults = null;
        lastQuery = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks the location manager for a position and chains into searchNearbyPois; failures are only
     * logged, leaving the nearby list null.
     */
    private void requestCurrentLocation() {
        try {
            locationManager.requestLocation(new LocationCallback() {
                @Override
                public void onLocation(CarModel carInfo) {
                    // The two CarModel values are passed on as latitude and longitude; a result
                    // with both at zero is ignored, so no nearby search runs for it.
                    if (carInfo != null && (carInfo.getFuelLevel() != 0 || carInfo.getMileage() != 0))
                        searchNearbyPois(carInfo.getFuelLevel(), carInfo.getMileage());
                }
            }, true);
        } catch (Exception e) {
            AppLogger.error("PublishLocationFragment getMyLocation fail", e);
        }
    }

    private void searchNearbyPois(double latitude, double longitude) {
        try {
            poiManager.searchNearby(latitude, longitude, new PoiSearchCallback() {
                @Override
                public void onPoiResult(String key, List<PoiEntity> pois) {
                    // The result is stored even while searching but redrawn only in browse mode;
                    // exitSearchMode redraws later, so results that arrive during a search show
                    // once the user cancels.
                    nearbyPois = pois;
                    if (!searching)
                        adapter.notifyDataSetChanged();
                }

                // Errors are ignored, so the browse list keeps only its fixed rows.
                @Override
                public void onPoiError(String key, int errCode) {
                }
            });
        } catch (Exception e) {
            AppLogger.error("PublishLocationFragment getMyLocationPoi fail", e);
        }
    }

    /**
     * Both coordinate strings must be non-empty; a null or empty value hides the GPS row and
     * shifts every later row up by one.
     */
    private boolean hasGpsLocation() {
        return !TextUtils.isEmpty(gpsLatitude) && !TextUtils.isEmpty(gpsLongitude);
    }

    private boolean hasSelectedLocation() {
        return !TextUtils.isEmpty(selectedLatitude) && !TextUtils.isEmpty(selectedLongitude);
    }

    /**
     * Restores the browse UI: title bar shown, search box disabled and emptied, buttons hidden,
     * keyboard closed. Clearing the text fires afterTextChanged, which also clears the search
     * results. Nothing happens unless the host is a BaseProjectActivity.
     */
    private void exitSearchMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showTitleContainer();
            searchClickable.setClickable(true);
            searchEdit.setEnabled(false);
            searchEdit.setText(null);
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the result intent for the tapped row. Keyword results and nearby POIs return
     * latitude, longitude, poiname and poi; the GPS row returns only useGpsLocation, the
     * no-address row only noaddress, and the current row echoes the values from the arguments. An
     * index outside the list sets no result and leaves the screen open.
     */
    private void returnSelectedPoi(int position) {
        Intent intent = new Intent();
        if (searching) {
            if (searchResults != null && position >= 0 && position < searchResults.size()) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                PoiEntity poiEntity = searchResults.get(position);
                intent.putExtra("latitude", String.valueOf(poiEntity.getLatitude()));
                intent.putExtra("longitude", String.valueOf(poiEntity.getLongitude()));
                intent.putExtra("poiname", poiEntity.getName());
                intent.putExtra("poi", poiEntity.getAddress());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            if (adapter.getItemViewType(position) == ITEM_TYPE_GPS) {
                intent.putExtra("useGpsLocation", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (adapter.getItemViewType(position) == ITEM_TYPE_NO_ADDRESS) {
                intent.putExtra("noaddress", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (adapter.getItemViewType(position) == ITEM_TYPE_CURRENT) {
                intent.putExtra("latitude", selectedLatitude);
                intent.putExtra("longitude", selectedLongitude);
                intent.putExtra("poiname", selectedName);
                intent.putExtra("poi", selectedPoi);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Maps an adapter position to a nearbyPois index by skipping the fixed rows. With
                // both GPS and current rows shown, position 5 becomes 4 after GPS, 3 after
                // no-address and 2 after current, so nearbyPois[2]; with neither, position 1 gives
                // index 0.
                int t = position;
                if (hasGpsLocation()) {
                    t = position - 1;
                }
                t = t - 1;
                if (hasSelectedLocation()) {
                    t = t - 1;
                }
                if (nearbyPois != null && t >= 0 && t < nearbyPois.size()) {
                    PoiEntity poiEntity = nearbyPois.get(t);
                    intent.putExtra("latitude", String.valueOf(poiEntity.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(poiEntity.getLongitude()));
                    intent.putExtra("poiname", poiEntity.getName());
                    intent.putExtra("poi", poiEntity.getAddress());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Called only when the reply's key still matches the search box text, so the query highlighted
     * in bindView matches what the user sees.
     */
    private void showQueryResults(String key, List<PoiEntity> pois) {
        searchResults = pois;
        lastQuery = key;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_publish_location, container);
    }

    @Override
    public String getTitle() {
        return getString(R.string.publish_add_position);
    }

    /**
     * Each edit cancels any pending search and schedules a new one 100 ms later, so fast typing
     * triggers a single search for the final text; an empty box clears the results at once.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
        if (searchEdit.getText().length() != 0) {
            mSafeHandler.removeMessages(MSG_SEARCH_POI);
            mSafeHandler.sendEmptyMessageDelayed(MSG_SEARCH_POI, 100L);
        } else {
            clearSearchResults();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs the debounced keyword search with the text that is current when the message fires.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == MSG_SEARCH_POI) {
            try {
                poiManager.searchByKeyword(searchEdit.getText().toString(), new PoiSearchCallback() {
                    @Override
                    public void onPoiResult(String key, List<PoiEntity> pois) {
                        // Replies for older text are dropped, so a slow reply cannot overwrite
                        // results for a newer query.
                        if (key.equals(searchEdit.getText().toString()))
                            showQueryResults(key, pois);
                    }

                    @Override
                    public void onPoiError(String key, int errCode) {

                    }
                });
            } catch (Exception e) {
                AppLogger.error("PublishLocationFragment poi query fail", e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A location picked in the POI selector is forwarded unchanged as this screen's result;
        // cancelling there leaves this screen open.
        if (requestCode == REQUEST_CODE_POI_SELECTOR && resultCode == Activity.RESULT_OK && data != null && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The searching flag is changed before the mode methods run, because their
        // notifyDataSetChanged makes the adapter read it.
        if (v.getId() == R.id.search_clickable) {
            searching = true;
            enterSearchMode();
        } else if (v.getId() == R.id.edit_clear) {
            // Clearing the text fires afterTextChanged, which clears the results; the clear button
            // is then hidden because the box is empty.
            searchEdit.setText(null);
            updateClearButton();
        } else if (v.getId() == R.id.edit_cancel) {
            searching = false;
            exitSearchMode();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both managers come from the application's map manager; onDestroy stops the location
        // manager.
        locationManager = BaseApplication.fromContext(getContext()).getMapManager().getLocationManager(getContext());
        poiManager = BaseApplication.fromContext(getContext()).getMapManager().getPoiManager(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).setMoreIcon(R.mipmap.ic_location, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RouterUtils.startForResult(PublishLocationFragment.this, "/app_third/publish/poiselector", null, REQUEST_CODE_POI_SELECTOR);
                }
            });
        }
        // Without arguments, every selection field stays null or false, so only the no-address row
        // and nearby POIs are listed.
        if (getArguments() != null) {
            selectedLatitude = getArguments().getString("latitude");
            selectedLongitude = getArguments().getString("longitude");
            selectedName = getArguments().getString("poiname");
            selectedPoi = getArguments().getString("poi");
            gpsLatitude = getArguments().getString("gpslatitude");
            gpsLongitude = getArguments().getString("gpslongitude");
            gpsPoi = getArguments().getString("gpspoi");
            noAddress = getArguments().getBoolean("noaddress");
            useGpsLocation = getArguments().getBoolean("useGpsLocation");
        }
        searchClickable = view.findViewById(R.id.search_clickable);
        searchEdit = (EditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.edit_clear);
        cancelButton = view.findViewById(R.id.edit_cancel);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        searchClickable.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The adapter must exist before exitSearchMode, which refreshes it. The location request
        // comes last, so its asynchronous result finds the list ready.
        adapter = new LocationAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        searching = false;
        exitSearchMode();
        requestCurrentLocation();
    }

    /**
     * Shows the clear button only in search mode with non-empty text.
     */
    private void updateClearButton() {
        if (searching) {
            if (searchEdit.getText() == null || searchEdit.getText().length() <= 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the title bar and opens the keyboard on the newly enabled search box; like
     * exitSearchMode, it does nothing unless the host is a BaseProjectActivity.
     */
    private void enterSearchMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).hideTitleContainer();
            searchClickable.setClickable(false);
            searchEdit.setEnabled(true);
            searchEdit.requestFocus();
            cancelButton.setVisibility(View.VISIBLE);
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Serves two data sets from one adapter: searchResults in search mode, otherwise the fixed
     * rows plus nearbyPois. The count and view-type logic must agree with the index arithmetic in
     * returnSelectedPoi and bindView.
     */
    class LocationAdapter extends RecyclerView.Adapter<LocationViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull LocationViewHolder holder, int position) {
            holder.bindView(position);
        }

        @NonNull
        @Override
        public LocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            switch (viewType) {
                case ITEM_TYPE_GPS:
                    return new LocationViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_gps_address, parent, false));
                case ITEM_TYPE_NO_ADDRESS:
                    return new LocationViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_no_address, parent, false));
                // Current-selection and POI rows share one layout and differ only in what bindView
                // fills in.
                case ITEM_TYPE_CURRENT:
                case ITEM_TYPE_POI:
                    return new LocationViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_address, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // In browse mode the no-address row is always counted. With GPS coordinates, no
            // selected location and 4 nearby POIs, the count is 1+1+0+4=6.
            if (searching) {
                return searchResults != null ? searchResults.size() : 0;
            } else {
                int size = 0;
                if (hasGpsLocation())
                    size += 1;
                size += 1;
                if (hasSelectedLocation())
                    size += 1;
                return size + (nearbyPois != null ? nearbyPois.size() : 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (searching) {
                return ITEM_TYPE_POI;
            }

            if (hasGpsLocation() && position == 0) {
                return ITEM_TYPE_GPS;
            }

            // The no-address row sits right after the GPS row, or first when there is none.
            if (hasGpsLocation() && position == 1 || (!hasGpsLocation() && position == 0)) {
                return ITEM_TYPE_NO_ADDRESS;
            }

            // The current row follows no-address only when a selected location exists; every later
            // position is a nearby POI.
            if (hasSelectedLocation() && ((hasGpsLocation() && position == 2) || (!hasGpsLocation() && position == 1))) {
                return ITEM_TYPE_CURRENT;
            }

            return ITEM_TYPE_POI;
        }
    }

    class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView infoView;
        ImageView selectedView;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            infoView = (TextView) itemView.findViewById(R.id.info);
            selectedView = (ImageView) itemView.findViewById(R.id.selected);
            if (getItemViewType() == ITEM_TYPE_GPS)
                itemView.findViewById(R.id.select_container).setOnClickListener(this);
            else
                itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            if (searching) {
                PoiEntity poiEntity = searchResults.get(position);
                String text = poiEntity.getName();
                // Colours the first occurrence of the query in the name. For the name Central Park
                // Gate and the query Park, the span covers 8 to 12. When the query is absent,
                // indexOf returns -1 and plain text is shown.
                int boldStart = text.indexOf(lastQuery);
                int boldEnd = lastQuery.length() + boldStart;
                if (boldStart >= 0) {
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.mibetro.midrive.base.R.color.lightseagreen)), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(spannableString);
                } else {
                    nameView.setText(text);
                }
                infoView.setText(poiEntity.getAddress());
            } else {
                if (getItemViewType() == ITEM_TYPE_GPS) {
                    infoView.setText(gpsPoi);
                    // The check mark reflects the flags from the arguments; the current-selection
                    // row is always checked.
                    selectedView.setVisibility(useGpsLocation ? View.VISIBLE : View.GONE);
                } else if (getItemViewType() == ITEM_TYPE_NO_ADDRESS) {
                    selectedView.setVisibility(noAddress ? View.VISIBLE : View.GONE);
                } else if (getItemViewType() == ITEM_TYPE_CURRENT) {
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setText(selectedName);
                    infoView.setText(selectedPoi);
                } else {
                    // Same position-to-index mapping as in returnSelectedPoi; for an out-of-range
                    // index no setText runs, so the recycled row keeps its previous text.
                    int t = position;
                    if (hasGpsLocation())
                        t = position - 1;
                    t = t - 1;
                    if (hasSelectedLocation())
                        t = t - 1;
                    if (nearbyPois != null && t >= 0 && t < nearbyPois.size()) {
                        PoiEntity poiEntity = nearbyPois.get(t);
                        nameView.setText(poiEntity.getName());
                        infoView.setText(poiEntity.getAddress());
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A NO_POSITION value of -1 during a layout change maps to no result in
            // returnSelectedPoi, in both search and browse mode.
            returnSelectedPoi(getAdapterPosition());
        }

    }

}
