/*
 * Shows a scrollable list of province data packages, each with its name, size in MB and either a
 * download icon or a downloaded label, and starts a download when the icon is tapped. On view
 * creation the list is filled from the data manager's records and each row's state is merged from
 * a second record list. Once location permission is granted, a location fix moves the matching
 * province to the top of the list. A local broadcast of the delete type recomputes every row's
 * state from the manager. The adapter and the fragment share one list instance, so reordering or
 * refilling it changes what the adapter binds.
 */
package com.mibetro.dashcam.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.manager.EdogDownloadController;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.CarModel;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogProvinceListFragment extends BaseFragment {

    private static final String TAG = "t";

    /**
     * Argument key for the index passed to newInstance; onCreate reads it back into the index
     * field.
     */
    public static final String KEY_INDEX = "index";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_AD_CODE = "key_ad_code";
    private int index;

    private ElectronicDogDataActivity activity;

    private LinearLayout topLayout;

    private List<EdogStatus> statusList = new ArrayList<>();

    private ProvinceAdapter adapter;

    /**
     * Parallel arrays from resources: adCodes[i] is matched by indexOfAdCode, and the same i
     * selects the display name in adNames.
     */
    private String[] adNames;
    private String[] adCodes;

    public static final String KEY_TYPE="key_Type";
    public static final String TYPE_DELETE="delete";
    public static final String TYPE_UPDATE="update";

    /**
     * Local broadcast action this fragment listens for while its view exists; the extra under
     * KEY_TYPE picks the handling, and only TYPE_DELETE is acted on.
     */
    public static final String ACTION_FILTER="FragmentEdogProvinceList_filter0";


    /**
     * Created once per view in createView; startDownload hands it the row's status and a callback
     * that updates the row.
     */
    private EdogDownloadController downloadManager;

    private View rootView;
    public static ElectronicDogProvinceListFragment newInstance(int index) {
        ElectronicDogProvinceListFragment fragment=new ElectronicDogProvinceListFragment();
        Bundle bundle=new Bundle();
        bundle.putInt(KEY_INDEX,index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: initRecyclerView must run first because loadDownloadedStatuses writes to
     * topLayout and adapter, which it assigns.
     */
    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_edog_privince_list,container,true);
        initRecyclerView();
        loadDownloadedStatuses();
        downloadManager = new EdogDownloadController(activity, rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity; every later
        // call on activity depends on this being set.
        activity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index=getArguments().getInt(KEY_INDEX);
        }
        // Read on every onCreate; both arrays must stay the same length and order for
        // indexOfAdCode's result to pick the right name.
        adNames = getResources().getStringArray(R.array.edog_ad_name);
        adCodes=getResources().getStringArray(R.array.edog_ad_code);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so the receiver never outlives the view
        // whose adapter it updates.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        rootView=null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared only here, paired with onAttach: a view recreated while attached still needs it.
        activity=null;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter=new IntentFilter(ACTION_FILTER);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver,intentFilter);
        // The first callback runs requestLocation once permission is available; the second shows a
        // toast instead, leaving the list in its stored order.
        activity.requestPermissions(()->requestLocation(),()->showLocationError(),Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * A null or empty list from the manager hides the top bar and shows the full-screen error
     * rather than an empty list.
     */
    private void loadDownloadedStatuses(){
        List<EdogStatus> edogStatuses = EdogDataManager.getInstance(activity).getStatusList(2);
        if (edogStatuses != null&&edogStatuses.size()>0) {
            setStatusList(edogStatuses);
        }else{
            topLayout.setVisibility(View.GONE);
            showFullScreenError(0);
        }
    }

    /**
     * Refills the shared statusList in place instead of replacing it, because the adapter was
     * built around that same instance.
     */
    private void setStatusList(List<EdogStatus> edogStatuses){
        if (!statusList.isEmpty()) {
            statusList.clear();
        }
        topLayout.setVisibility(View.VISIBLE);
        List<EdogStatus> downloading = EdogDataManager.getInstance(activity).getStatusList(0);
        for (int i = 0; i < edogStatuses.size(); i++) {
            EdogStatus edogStatus = edogStatuses.get(i);
            // Every row is first reset to state 6 (download icon); only a match in the second list
            // below overrides it, and if several entries share the ad code the last one wins.
            edogStatus.setDownloadState(6);
            if (downloading != null&&downloading.size()>0) {
                for (int j = 0; j < downloading.size(); j++) {
                    EdogStatus downloadingItem = downloading.get(j);
                    int state = downloadingItem.getDownloadState();
                    if (edogStatus.getAdcode() == downloadingItem.getAdcode()) {
                        edogStatus.setDownloadState(state);
                    }
                }
            }
        }
        statusList.addAll(edogStatuses);
        adapter.setStatuses(statusList);
    }
    private void initRecyclerView() {
        RecyclerView recycleView = rootView.findViewById(R.id.recycleView);

        topLayout=rootView.findViewById(R.id.ll_top);
        recycleView.setLayoutManager(new LinearLayoutManager(activity));
        recycleView.setHasFixedSize(true);

     // The adapter keeps a reference to statusList itself, not a copy, so later edits to
     // statusList reach it directly.
     adapter = new ProvinceAdapter(statusList);
        recycleView.setAdapter(adapter);


    }

    /**
     * Works on the shared list in place and then refreshes the adapter; a null model, or one whose
     * fuel level and mileage are both zero or less, leaves the list untouched.
     */
    private void moveNearbyProvinceToTop(CarModel carModel) {
        if (carModel == null) {
            return;
        }
        if (carModel.getFuelLevel()<=0&&carModel.getMileage()<=0) {
            return;
        }
        String series = carModel.getSeries();
        // Moves the province whose ad code matches the located one to the top
        String adCode = series.substring(0, 2);
        // Each match is inserted at 0 and its old copy removed one slot further down, since the
        // insert shifts it. Example: [A,B,C] with C matching at i=2 becomes [C,A,B,C], then
        // remove(3) leaves [C,A,B].
        if (statusList != null&&statusList.size()>0) {
            for (int i = 0; i < statusList.size(); i++) {
                EdogStatus edogStatus = statusList.get(i);
                if (adCode.equals(String.valueOf(edogStatus.getAdcode()))) {
                    statusList.add(0, edogStatus);
                    statusList.remove(i + 1);
                }
            }
        }
        // Refreshes even when nothing matched; the first two characters of the series are compared
        // with the ad code as a decimal string.
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds EdogStatus rows and owns the download flow: tap, network check, optional mobile-data
     * confirmation, then the controller request.
     */
    private class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder> {
        private List<EdogStatus> statuses = new ArrayList<>();

        public ProvinceAdapter(List<EdogStatus> statuses) {
            this.statuses = statuses;
        }

        @NonNull
        @Override
        public ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_edog_province, parent, false);
            return new ProvinceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ProvinceViewHolder holder, @SuppressLint("RecyclerView") int position) {
            EdogStatus edogStatus = statuses.get(position);
            int adCode = edogStatus.getAdcode();


            // An ad code missing from adCodes gives index 0, so the row shows the first name in
            // adNames rather than failing.
            int index = indexOfAdCode(String.valueOf(adCode));
            holder.provinceView.setText(adNames[index]);
            // Converts bytes to MB with one decimal: a size of 5,242,880 gives 5.0, and 1,572,864
            // gives 1.5.
            double size = edogStatus.getSize() / (double) (1024 * 1024);
            int state = edogStatus.getDownloadState();
            holder.sizeView.setText(getString(R.string.electronic_dog_size)+": " + String.format("%.1f", size) + "MB");

            // Only states 6 and 1 change visibility; any other state keeps whatever the recycled
            // holder last showed.
            switch (state) {
                case 6:
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.stateView.setVisibility(View.GONE);
                    holder.downloadIcon.setOnClickListener(v->{
                        onDownloadClick(holder, edogStatus, v);
                    });
                    break;
                case 1:
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setText(R.string.electronic_dog_downloaded);
                    break;
            }
        }

        private void onDownloadClick(ProvinceViewHolder holder, EdogStatus edogStatus, View v) {
            confirmDownload(holder, edogStatus);
        }

        /**
         * No network shows a snackbar and stops; a connected Wi-Fi network downloads at once; any
         * other connection asks first in a dialog.
         */
        private void confirmDownload(@NonNull ProvinceViewHolder holder, EdogStatus edogStatus) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showSnack(getString(com.mibetro.midrive.base.R.string.net_error));
                return;
            }
            if (NetworkUtils.isWifiEnabled(getContext()) && NetworkUtils.hasConnectedWifi(getContext())) {
                startDownload(holder, edogStatus);
                return;
            }
            MessageDialog dialog = new MessageDialog(getContext());
            dialog.setMessage(getString(com.mibetro.midrive.base.R.string.download_4g_alert));
            dialog.setLeftButton(getString(com.mibetro.midrive.base.R.string.cancel), v -> dismissDialog(dialog, v));
            dialog.setRightButton(getString(com.mibetro.midrive.base.R.string.confirm), v -> onConfirmDownload(holder, edogStatus, v));
            dialog.show();
        }

        private void dismissDialog(MessageDialog dialog, View v) {
            dialog.dismiss();
        }

        private void onConfirmDownload(ProvinceViewHolder holder, EdogStatus edogStatus, View v) {
            startDownload(holder, edogStatus);
        }

        /**
         * The row is updated only through the callback's onSuccess, which sets the icon, label and
         * state 1 together; onCancel leaves the row as it was.
         */
        private void startDownload(@NonNull ProvinceViewHolder holder, EdogStatus edogStatus) {
            String downloadUrl = edogStatus.getDownloadUrl();
            int provinceCode = edogStatus.getAdcode();
            // Keeps the text after the last slash as the file name, e.g. "a/b/p.dat" gives
            // "p.dat"; with no slash, lastIndexOf returns -1 and the whole URL is kept.
            edogStatus.setFileName(downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
            EdogStatus edog = EdogDataManager.getInstance(activity).getStatus(String.valueOf(provinceCode), 0);
            int adcode = edog.getAdcode();
            // A download is requested only when the stored record for this code, fetched with
            // argument 0, has ad code 0; otherwise the tap does nothing.
            if (adcode == 0) {
                downloadManager.requestDownload(edogStatus, new EdogDownloadController.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.stateView.setVisibility(View.VISIBLE);
                        holder.stateView.setText(R.string.electronic_dog_downloaded);
                        edogStatus.setDownloadState(1);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }

        public List<EdogStatus> getStatuses() {
            // Callers get an empty list rather than null, so the receiver's loop can always
            // iterate.
            return statuses == null ? new ArrayList<>() : statuses;
        }

        @Override
        public int getItemCount() {
            return statuses.size();
        }

        private class ProvinceViewHolder extends RecyclerView.ViewHolder {

            TextView provinceView, sizeView, stateView;
            ImageView downloadIcon;

            public ProvinceViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceView = itemView.findViewById(R.id.tv_province);
                stateView = itemView.findViewById(R.id.tv_state);
                sizeView = itemView.findViewById(R.id.tv_size);
                downloadIcon = itemView.findViewById(R.id.iv_download);

            }
        }

        /**
         * Replaces the reference and redraws all rows; setStatusList passes the same statusList
         * instance back here.
         */
        public void setStatuses(List<EdogStatus> statuses) {
            this.statuses = statuses;
            notifyDataSetChanged();
        }
    }



    /**
     * Unlike setStatusList, a match here always sets state 1 instead of copying the matched
     * record's state.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_FILTER)) {
                String key_type = intent.getStringExtra(KEY_TYPE);
                if (TYPE_DELETE.equals(key_type)) {
                    List<EdogStatus> currentStatuses = adapter.getStatuses();
                    List<EdogStatus> downloaded = EdogDataManager.getInstance(activity).getStatusList(0);
                    for (int i = 0; i < currentStatuses.size(); i++) {
                        EdogStatus edogStatus = currentStatuses.get(i);
                        // Each row is reset to 6, then set to 1 if getStatusList(0) holds an entry
                        // with the same ad code.
                        edogStatus.setDownloadState(6);
                        for (int j = 0; j < downloaded.size(); j++) {
                            EdogStatus downloadedItem = downloaded.get(j);
                            if (downloadedItem.getAdcode() == edogStatus.getAdcode()) {
                                edogStatus.setDownloadState(1);
                            }
                        }
                    }
                    adapter.setStatuses(currentStatuses);
                }
            }
        }
    };

    /**
     * The location callback may fire after the view is gone; moveNearbyProvinceToTop then still
     * changes statusList and notifies the adapter.
     */
    private void requestLocation() throws Exception{
        BaseApplication baseApplication=BaseApplication.fromContext(activity);
        baseApplication.getMapManager().getLocationManager(activity).start(carModel -> moveNearbyProvinceToTop(carModel),true);
    }

    private void showLocationError() throws Exception{
        Toast.makeText(activity, R.string.electronic_dog_cannot_location,Toast.LENGTH_LONG).show();
    }

    /**
     * Linear scan comparing exact strings, e.g. an ad code of 11 matches only the entry "11".
     */
    public int indexOfAdCode(String adCodeName) {
        for (int i = 0; i < adCodes.length; i++) {
            if (adCodes[i].equals(adCodeName)) {
                return i;
            }
        }
        // Not-found falls back to 0, the first entry, instead of -1, so callers can index adNames
        // without a bounds check.
        return 0;
    }
}
