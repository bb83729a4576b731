/*
 * Base class for the tire threshold setting screens. In onViewCreated it inflates a shared layout,
 * fills the row list through the subclass's initItems and then installs the subclass's adapter on
 * the RecyclerView, in that order. It also holds the load and save calls for pressure and
 * temperature thresholds, which talk to the device through request objects and write the results
 * into static fields, so every screen built on this class reads the same cached values. Each
 * successful response calls notifyDataSetChanged on the current adapter to redraw the rows.
 * Pressures are kept in tenths of a BAR and scaled by ten on the way to and from the device, while
 * temperatures pass through unchanged.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.ResponseCallback2;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.PressureTempThresholdRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBackupPair;
import com.mibetro.dashcam.model.hisi.PressureTempThreshold;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

public abstract class ThresholdSettingFragment extends BaseFragment {


    /**
     * Source-only marker for parameters that take a unit type. Its two constants are the values
     * UnitHeaderAdapter accepts to choose the pressure or temperature header text.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    public @interface ThresholdTypeDef {
        int UNIT_PRESSURE = 0;
        int UNIT_TEMPERATURE = 1;
    }

    /**
     * Set in onAttach and passed to every request as its context.
     */
    public TirePressureSettingActivity activity;
    /**
     * Row identifiers in display order. Adapters read from this list, and subclasses refill it in
     * initItems.
     */
    public final List<Integer> items = new ArrayList<>();
    public RecyclerView.Adapter adapter;
    /**
     * Read as a boolean by the save callbacks to decide which side to update in the cache, so it
     * must be set before any save is sent.
     */
    public static Boolean isFrontSelected;
    /**
     * Static cache shared by every instance of this class and its subclasses; each value is null
     * until a load succeeds. Pressures are in tenths of a BAR, so 24 means 2.4 BAR.
     */
    public static Integer frontPressure;
    public static Integer rearPressure;
    public static Integer frontTemp;
    public static Integer rearTemp;

    protected abstract void initItems();

    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.dc_fragment_base_threshold_setting, container, true);
    }

    @Override
            public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be TirePressureSettingActivity; any other host throws a
        // ClassCastException here.
        this.activity=(TirePressureSettingActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initItems runs before the adapter exists, so any load it starts depends on its callback
        // arriving after setupRecyclerView has assigned adapter.
        initItems();
        setupRecyclerView(view);
    }

    /**
     * bind recyclerView
     */
    private void setupRecyclerView(View view) {
        RecyclerView recycleView = view.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Kept in a field because the load and save callbacks call notifyDataSetChanged on it.
        adapter = createAdapter();
        recycleView.setAdapter(adapter);
    }

    /**
     * Sends both sides together, each multiplied by ten, so front 24 and rear 25 go out as "240"
     * and "250". On success only the side flagged by isFrontSelected is written to the cache, and
     * the other side keeps its old value.
     */
    protected void savePressureThresholds(Integer front, Integer rear) {
        SetBackupPair savePressureRequest = new SetBackupPair(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                if (isFrontSelected) {
                    frontPressure = front;
                } else {
                    rearPressure = rear;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                showSnack(com.mibetro.midrive.base.R.string.net_error);
            }
        });

        savePressureRequest.send(String.valueOf(front * 10), String.valueOf(rear * 10));
    }

    protected void loadPressureThresholds() {
        PressureTempThresholdRequest request = new PressureTempThresholdRequest(activity, new ResponseCallback2<PressureTempThreshold>() {

            @Override
            public void onResponse(PressureTempThreshold thresholdData) {
                // A null payload leaves the cache and the rows unchanged.
                if (thresholdData != null) {
                    // Integer division drops the last digit: a device value of 245 becomes 24,
                    // which is shown as 2.4 BAR.
                    frontPressure = thresholdData.pressFront / 10;
                    rearPressure = thresholdData.pressureRear / 10;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors show the message text from the request.
                showSnack(msg);
            }
        });

        request.sendQuery();
    }

    /**
     * Same flow as savePressureThresholds, but the values go out unscaled through sendSecondary,
     * and a success updates frontTemp or rearTemp instead.
     */
    protected void saveTempThresholds(Integer front, Integer rear) {
        SetBackupPair savePressureRequest = new SetBackupPair(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                if (isFrontSelected) {
                    frontTemp = front;
                } else {
                    rearTemp = rear;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
                showSnack(R.string.dc_net_error);
            }
        });

        savePressureRequest.sendSecondary(String.valueOf(front), String.valueOf(rear));
    }

    /**
     * Sends its own query through the same threshold request and keeps only the temperature
     * fields, taken as they arrive.
     */
    protected void loadTempThresholds() {
        PressureTempThresholdRequest request = new PressureTempThresholdRequest(activity, new ResponseCallback2<PressureTempThreshold>() {

            @Override
            public void onResponse(PressureTempThreshold thresholdData) {
                if (thresholdData != null) {
                    frontTemp = thresholdData.tempFront;
                    rearTemp = thresholdData.tempRear;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                showSnack(msg);
            }
        });

        request.sendQuery();
    }

    /**
     * Single-row header placed above a value list, for example inside a ConcatAdapter. The
     * viewType passed to the constructor, one of the ThresholdTypeDef constants, decides which
     * text is shown.
     */
    public class UnitHeaderAdapter extends RecyclerView.Adapter<UnitHeaderAdapter.UnitHeaderViewHolder> {

        private final int viewType;

        public UnitHeaderAdapter(int viewType) {
            this.viewType = viewType;
        }

        @Override
        @NonNull
        public UnitHeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_tire_pressure_setting_head, parent, false);
            return new UnitHeaderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull UnitHeaderViewHolder holder, int position) {
            // Any value other than the two constants leaves the header texts as they were
            // inflated.
            if (viewType == ThresholdTypeDef.UNIT_PRESSURE) {
                holder.titleView.setText(R.string.dc_tire_pressure_units);
                holder.subtitleView.setText("1BAR=14.5PSI=100KPA");
                holder.unitView.setText("BAR");
            } else if (viewType == ThresholdTypeDef.UNIT_TEMPERATURE) {
                holder.titleView.setText(R.string.dc_tire_temperature_unit);
                holder.subtitleView.setText(R.string.dc_temperature_unit_conversion);
                holder.unitView.setText(getString(R.string.dc_degree_centigrade));
            }

        }

        @Override
        public int getItemCount() {
            // Always exactly one header row.
            return 1;
        }


        public class UnitHeaderViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public TextView subtitleView;
            public TextView unitView;

            public UnitHeaderViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tvTitle);
                subtitleView = itemView.findViewById(R.id.tvSubTitle);
                unitView = itemView.findViewById(R.id.tvUnit);
            }
        }
    }

}
