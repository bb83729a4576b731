/*
 * Shows the model years for an already chosen brand, series, carType and displacement, and returns
 * the full choice to the host selection activity. setParams or restored state provides those
 * choices. createView sets the title and a skip button, inflates the list and, when needsLoad is
 * set, calls loadYears. loadYears fetches one year record, parses its year text into the shared
 * years list, sorts it and installs a new YearAdapter. A tap on a row, the skip button or a null
 * response ends in returnResult on the host.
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
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.base.utils.AppLogger;

import carservice.VehicleYearService;

import callback.ResponseCallback2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarYearFragment extends MiDriveBaseActivity {

    private CarSelectActivity carSelectActivity;

    private RecyclerView recyclerView;
    /**
     * Read by both the adapter and its holders; filled only by loadYears and cleared by createView
     * before each load.
     */
    private List<String> years = new ArrayList<>();
    /**
     * The id of the single year record from the response, sent together with whichever year string
     * is tapped.
     */
    private String yearId;
    private VehicleBrand brand;
    private String carType;
    private VehicleSeries series;
    private String displacement;
    private boolean needsLoad;

    public class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView textView;
        private View itemLine;
        private View labelLine;
        private String selectedYear;

        public YearViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            itemLine = itemView.findViewById(R.id.item_line);
            labelLine = itemView.findViewById(R.id.label_line);
            itemView.setOnClickListener(this);
        }

        /**
         * The first row shows its top label line and hides its own divider; every other row does
         * the reverse.
         */
        public void bind(int pos) {
            labelLine.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
            itemLine.setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);

            selectedYear = years.get(pos);
            textView.setText(selectedYear);
        }

        @Override
        public void onClick(View v) {
            // Guards a tap that lands while the list has been emptied for a reload.
            if (years.size() == 0) {
                return;
            }
            AppLogger.debug("mCarBrand" + brand + "mCarSeries" + series
                    + "mDisplacement" + displacement + "mYear" + selectedYear);
            carSelectActivity.returnResult(brand, series, carType, displacement, yearId, selectedYear);
        }
    }

    public class YearAdapter extends RecyclerView.Adapter<CarYearFragment.YearViewHolder> {

        public YearAdapter() {
        }

        @Override
        public void onBindViewHolder(YearViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public CarYearFragment.YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CarYearFragment.YearViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public int getItemCount() {
            return years.size();
        }
    }

    public void loadYears() {
        showCircleProgress();
        new VehicleYearService(getActivity(), new ResponseCallback2<VehicleYear>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }

            @Override
            public void onResponse(VehicleYear response) {
                hideCircleProgress();
                // A null record finishes the selection with no year id or year, the same result as
                // the skip button.
                if (response == null) {
                    carSelectActivity.returnResult(brand, series, carType, displacement, null, null);
                } else {
                    yearId = response.getId();
                    // strip the surrounding brackets and quotes, then split on commas
                    for (String year : response.getYears().substring(1, response.getYears().length() - 1).replace("\"", "").split(",")) {
                        years.add(year);
                    }

                    // Plain string order; for years written with the same number of digits this
                    // matches numeric order, so the example above lists 2015 before 2016.
                    Collections.sort(years, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    setupList();
                    // Reached only after a non-null record, so a failure keeps needsLoad true for
                    // the next createView.
                    needsLoad = false;
                }
            }
        }).getVehicleYearByPaiLiang(series.getId(), displacement);
    }

    public void initViews(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        setupList();
    }

    /**
     * Only stores the choices; the fetch waits for createView to see needsLoad.
     */
    public void setParams(VehicleBrand carBrand, VehicleSeries carSeries, String carType, String displacement, boolean needsLoad) {
        this.brand = carBrand;
        this.series = carSeries;
        this.displacement = displacement;
        this.needsLoad = needsLoad;
        this.carType = carType;
    }

    public void setupList() {
        if (recyclerView != null && years != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new CarYearFragment.YearAdapter());
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        carSelectActivity.setTitle(R.string.select_vehicle_year);
        // The skip button returns the earlier choices with a null year id and year, without
        // waiting for the list.
        carSelectActivity.setNextButton(getString(com.mibetro.midrive.base.R.string.jump), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                carSelectActivity.returnResult(brand, series,carType, displacement, null, null);
            }
        });
        View view = inflater.inflate(R.layout.list, container);
        initViews(view);

        if (needsLoad) {
            // loadYears appends to years, so clearing first keeps a reload from repeating entries.
            years.clear();
            loadYears();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        carSelectActivity = (CarSelectActivity) getActivity();
        // A page restored after recreation gets its choices back and loads its rows again.
        if (savedInstanceState != null) {
            brand = (VehicleBrand) savedInstanceState.getSerializable("brand");
            series = (VehicleSeries) savedInstanceState.getSerializable("series");
            carType = savedInstanceState.getString("carType");
            displacement = savedInstanceState.getString("displacement");
            // Reloads only when a series was restored; years and yearId are not saved, so
            // loadYears rebuilds them.
            needsLoad = series != null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("brand", brand);
        outState.putSerializable("series", series);
        outState.putString("carType", carType);
        outState.putString("displacement", displacement);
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
