/*
 * Lets the user pick a vehicle series for one brand from a list grouped under brand-type headings,
 * then hands the chosen series to the host selection activity. setBrandAndReload or restored state
 * supplies the brand and the needsLoad flag. createView inflates the list and, when needsLoad is
 * set, calls loadSeries. loadSeries fetches the brand's series, flattens them into the shared
 * items list as label strings followed by their series, and installs a fresh SeriesAdapter. That
 * adapter reads items directly and binds each row through SeriesViewHolder.
 */
package com.mibetro.midrive.app.mine.carguide.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDriveBaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.base.utils.AppLogger;

import carservice.VehicleSeriesService;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarSeriesFragment extends MiDriveBaseActivity {
    private CarSelectActivity carSelectActivity;

    private RecyclerView recyclerView;
    /**
     * Mixed row list: a String is a brand-type heading and a VehicleSeries is a selectable series.
     * getItemViewType tells them apart only by instanceof String, so any other object would be
     * treated as a series and cast in onBindViewHolder.
     */
    private List<Object> items = new ArrayList<>();
    private VehicleBrand brand;
    /**
     * Set by setBrandAndReload or by onCreate on restore, read by createView, and cleared only
     * after a non-empty response, so a failed or empty fetch leaves it true and the next
     * createView fetches again.
     */
    private boolean needsLoad;

    public class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView labelView;
        private View labelLine;
        private View itemLine;
        private TextView nameView;
        private VehicleSeries series;

        public SeriesViewHolder(View itemView, int viewType) {
            super(itemView);

            labelView = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.text);
            labelLine = itemView.findViewById(R.id.label_line);
            itemLine = itemView.findViewById(R.id.item_line);

            // Only series rows listen for taps; heading rows stay inert, so onClick never runs
            // with a null series from a heading.
            if (viewType == SeriesAdapter.TYPE_ITEM) {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Any visibility other than INVISIBLE shows the divider, so passing GONE still yields a
         * visible line; bindLabel treats labelLine the same way.
         */
        public void bindSeries(VehicleSeries series, int visibility) {
            this.series = series;
            nameView.setText(series.getCarName());
            if (visibility == View.INVISIBLE) {
                itemLine.setVisibility(visibility);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }
        }

        public void bindLabel(String label, int visibility) {
            labelView.setText(label);
            if (visibility == View.INVISIBLE) {
                labelLine.setVisibility(visibility);
            } else {
                labelLine.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses the fragment's current brand, not one captured at bind time, and does nothing
            // while no brand is set.
            if (brand != null) {
                carSelectActivity.showConfigPage(brand, series, true);
            }
        }
    }

    public class SeriesAdapter extends RecyclerView.Adapter<CarSeriesFragment.SeriesViewHolder> {
        public static final int TYPE_LABEL = 1;
        public static final int TYPE_ITEM = 0;

        public SeriesAdapter() {
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            // Position 0 is bound as a heading without checking its type, which holds because
            // loadSeries starts items with a brand-type string.
            if (position == 0) {
                holder.bindLabel((String) items.get(position), View.VISIBLE);
            } else if (getItemViewType(position) == TYPE_LABEL) {
                holder.bindLabel((String) items.get(position), View.VISIBLE);
            } else if (getItemViewType(position) == TYPE_ITEM && position < getItemCount() - 1) {
                // the last series before the next label hides its divider
                if (getItemViewType(position + 1) == TYPE_LABEL) {
                    holder.bindSeries((VehicleSeries) items.get(position), View.INVISIBLE);
                    AppLogger.debug("Series pos =" + position);
                } else {
                    holder.bindSeries((VehicleSeries) items.get(position), View.VISIBLE);
                }
            } else if (position == getItemCount() - 1) {
                holder.bindSeries((VehicleSeries) items.get(position), View.INVISIBLE);
            }
        }

        @Override
        public CarSeriesFragment.SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LABEL) {
                return new CarSeriesFragment.SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_select_label, parent, false), viewType);
            }
            return new CarSeriesFragment.SeriesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_series_select, parent, false), viewType);
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof String) {
                return TYPE_LABEL;
            }
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // Returns 0 instead of failing if items is null.
            return items != null ? items.size() : 0;
        }
    }

    public void loadSeries() {
        // The progress indicator is hidden in both callbacks, so each outcome clears it.
        showCircleProgress();
        new VehicleSeriesService(getActivity(), new ResponseCallback2<List<VehicleSeries>>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideCircleProgress();
                // Transport failure passes 0 while a null or empty list passes 1 below, letting
                // the error screen tell the two apart.
                showFullScreenError(0);
            }

            @Override
            public void onResponse(List<VehicleSeries> response) {
                hideCircleProgress();
                if (response == null || response.size() <= 0) {
                    showFullScreenError(1);
                    return;
                }
                // Collects distinct brand types in first-seen order; contains uses equals, so
                // duplicates collapse.
                List<String> brandTypes = new ArrayList<>();
                for (VehicleSeries series : response) {
                    String brandType = series.getBrandType();
                    if (!brandTypes.contains(brandType))
                        brandTypes.add(brandType);
                }
                List<VehicleSeries> brandSeries = new ArrayList<>();
                // Each pass scans the whole response for one brand type, appends the heading, then
                // that group sorted by car name. Example: response [A:X3, B:Q5, A:X1] yields items
                // ["A", X1, X3, "B", Q5].
                for (String brandType : brandTypes) {
                    for (VehicleSeries series : response) {
                        if (brandType.equals(series.getBrandType())) {
                            brandSeries.add(series);
                        }
                    }
                    items.add(brandType);
                    Collections.sort(brandSeries, new Comparator<VehicleSeries>() {
                        @Override
                        public int compare(VehicleSeries lhs, VehicleSeries rhs) {
                            return lhs.getCarName().compareTo(rhs.getCarName());
                        }
                    });

                    items.addAll(brandSeries);
                    // Emptied so the next brand type starts its group from nothing; the rows
                    // already copied into items are unaffected.
                    brandSeries.clear();
                }

                // Replaces the adapter so the list shows the rows just added.
                setupList();
                needsLoad = false;
            }
        }).getVehicleByBrandId(brand.getId());
    }

    public void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        setupList();
    }

    /**
     * Only stores values; nothing loads until the next createView checks needsLoad.
     */
    public void setBrandAndReload(VehicleBrand brand, boolean needReload) {
        this.brand = brand;
        this.needsLoad = needReload;
    }

    /**
     * Each call builds a new layout manager and adapter over the same items list; with no view yet
     * it does nothing.
     */
    public void setupList() {
        if (recyclerView != null && items != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new SeriesAdapter());
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        carSelectActivity.setTitle(R.string.select_vehicle_series);

        // With a non-null container this inflate attaches the layout and returns the container,
        // which initViews then searches for the list.
        View view = inflater.inflate(R.layout.list, container);
        initViews(view);

        if (needsLoad) {
            // loadSeries appends to items, so clearing first keeps a reload from duplicating rows.
            items.clear();
            loadSeries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        carSelectActivity = (CarSelectActivity) getActivity();
        // A page restored after recreation gets its brand back and loads its rows again.
        if (savedInstanceState != null) {
            brand = (VehicleBrand) savedInstanceState.getSerializable("brand");
            needsLoad = brand != null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the brand is saved; onCreate uses it to set needsLoad, and the rows are fetched
        // again rather than restored.
        outState.putSerializable("brand", brand);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
