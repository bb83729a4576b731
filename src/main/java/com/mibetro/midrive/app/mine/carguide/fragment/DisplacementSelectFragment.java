/*
 * Shows the displacement choices for the brand and series picked on earlier pages, and passes the
 * chosen value on to the hosting CarSelectActivity's year page. brand, series and loading come
 * from setBrandAndSeries or from the saved bundle before createView runs. createView adds a jump
 * button that returns the result with only brand and series set, and it loads rows when loading is
 * set. loadDisplacements fetches one record for the series, parses its displacement string into
 * the sorted displacements list and installs a new adapter; a null record returns the result at
 * once. The next button is hidden again when the view is destroyed.
 */
package com.mibetro.midrive.app.mine.carguide.fragment;

import android.os.Bundle;
import android.util.Log;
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
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.model.VehicleSeries;

import carservice.VehicleDisplacementService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callback.ResponseCallback2;

public class DisplacementSelectFragment extends MiDriveBaseActivity {

    private RecyclerView recyclerView;
    private CarSelectActivity activity;
    private VehicleBrand brand;
    private VehicleSeries series;
    private boolean loading;
    /**
     * Id of the fetched record; the year page receives it alongside the tapped value.
     */
    private String selectedDisplacementId;
    /**
     * Sorted strings parsed from the record, one row per entry.
     */
    private List<String> displacements = new ArrayList<>();
    @Override
    public void createView(LayoutInflater inflater, ViewGroup fragment,  Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_displacement);
        activity.setNextButton(getString(com.mibetro.midrive.base.R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining steps by returning brand and series with the other four
                // values null.
                activity.returnResult(brand, series, null,null,null,null);
            }
        });
        View view = inflater.inflate(R.layout.list, fragment);
        Log.i("DisplacementSelect", "createView");

        bindViews(view);

        // The list is cleared first so a reload does not append to old rows.
        if (loading) {
            displacements.clear();
            loadDisplacements();
        }
    }
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CarSelectActivity) getActivity();
        Log.i("DisplacementSelect", "onCreate");
        // A page restored after recreation gets its brand and series back and loads its rows again.
        if (savedInstanceState != null) {
            brand = (VehicleBrand) savedInstanceState.getSerializable("brand");
            series = (VehicleSeries) savedInstanceState.getSerializable("series");
            // Fetches again only when a series was restored, since loadDisplacements reads
            // series.getId().
            loading = series != null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Brand and series are saved as Serializable under the keys onCreate reads back.
        outState.putSerializable("brand", brand);
        outState.putSerializable("series", series);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the next button that createView added, so a later page does not inherit it.
        activity.hideNext();
    }

    public void loadDisplacements() {

        showCircleProgress();

        new VehicleDisplacementService(getActivity(), new ResponseCallback2<VehicleDisplacement>() {
            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                Log.i("yyy", "error"+code+"msg"+message+"mCarSeries"+series);

                showFullScreenError(0);
            }

            @Override
            public void onResponse(VehicleDisplacement response) {
                hideCircleProgress();

                if(response!=null) {

                    // The same id is passed to the year page whichever row is tapped.
                    selectedDisplacementId = response.getId();

                    // The displacements come as a bracketed, quoted, comma-separated list
                    String[] ArryStr = response.getPaiLiangs().substring(1,response.getPaiLiangs().length()-1).replace("\"","").split(",");

                    for (String aArryStr : ArryStr) {
                        displacements.add(aArryStr);
                    }
                    // Sorts by plain string order, so "1.5" comes before "2.0".
                    Collections.sort(displacements, new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    refreshList();
                    loading = false;
                }else {
                    // A null record skips this page and returns the result the same way the jump
                    // button does.
                    activity.returnResult(brand, series, null,null,null,null);
                }


            }
        }).getVehiclePailiangByVehicleId(series.getId());

    }



    public class DisplacementAdapter extends RecyclerView.Adapter<DisplacementViewHolder> {

        @Override
        public DisplacementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DisplacementViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(DisplacementViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return displacements.size();
        }
    }

    public class DisplacementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private View itemLine;
        private View labelLine;
        private TextView nameView;
        private String displacementId;


        public DisplacementViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.text);
            itemLine = view.findViewById(R.id.item_line);
            labelLine = view.findViewById(R.id.label_line);
            view.setOnClickListener(this);
        }

        public void bind(int position){
            // The first row hides its divider and shows the top label line; every later row shows
            // the divider and drops the label line.
            itemLine.setVisibility(position ==0 ? View.INVISIBLE:View.VISIBLE);
            labelLine.setVisibility(position ==0 ? View.VISIBLE:View.GONE);
            // The displayed text is also the value sent to the year page.
            displacementId = displacements.get(position);
            nameView.setText(displacementId);
        }

        @Override
        public void onClick(View view) {

            // An empty string, as parsed from an empty list, is not passed on.
            if(displacementId.length() != 0){

                activity.showYearPage(brand,series,selectedDisplacementId , displacementId,true);
            }
        }
    }

    public void bindViews(View view){

        recyclerView= (RecyclerView) view.findViewById(R.id.list);
        // Shows whatever displacements already holds, which is empty before the fetch finishes.
        refreshList();
    }

    /**
     * Must be called before the page's view is created. With loading true, createView fetches for
     * carSeries, which therefore must not be null.
     */
    public void setBrandAndSeries(VehicleBrand brand , VehicleSeries carSeries , boolean loading){
        this.brand = brand;
        this.series = carSeries;
        this.loading = loading;
    }

    /**
     * Nothing happens until bindViews sets recyclerView; after that, each call builds a new layout
     * manager and adapter over the current list.
     */
    public void refreshList(){
        if(recyclerView != null && displacements != null){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new DisplacementAdapter());

        }
    }


}
