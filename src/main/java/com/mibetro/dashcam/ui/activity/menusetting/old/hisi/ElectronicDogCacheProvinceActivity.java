/*
 * Lists the province data sets a connected device reports as loaded, next to a view of locally
 * cached status entries, and lets the user delete a loaded province. onCreate builds the views,
 * then loadCachedData starts an asynchronous version fetch and reads cached entries from
 * EdogDataManager to decide which header views show. The fetch callback saves each reported entry,
 * fills the adapter and writes the loaded-size title. A delete goes from the adapter listener to a
 * confirmation dialog, then to a ModeFlagRequest carrying the adcode, and on success removes the
 * row, fetches again, updates the stored status and recomputes visibility.
 */
package com.mibetro.dashcam.ui.activity.menusetting.old.hisi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiEdogVersionTask;
import com.mibetro.dashcam.interactor.hisicardvapi.ModeFlagRequest;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.adapter.EdogVersionAdapter;
import com.mibetro.dashcam.ui.presenter.impl.ElectronicDogDataPushPresenterImpl;
import com.mibetro.dashcam.ui.view.ElectronicDogCacheView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import callback.ResponseCallback2;

import java.util.List;

public class ElectronicDogCacheProvinceActivity extends BaseDeviceActivity {

    /**
     * Holds this activity; the inner listener classes use it for dialogs and EdogDataManager
     * lookups.
     */
    private Context context;
    private TextView topView;
    private RecyclerView recyclerView;
    private EdogVersionAdapter adapter;
    private ElectronicDogCacheView cacheView;
    private TextView titleView;

    private List<EdogStatus> edogList;
    private ElectronicDogDataPushPresenterImpl presenter;

    /**
     * Builds the launch intent for this screen; it carries no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ElectronicDogCacheProvinceActivity.class);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_edog_loaded_cache);
        setTitle(getString(R.string.dc_electronic_dog_title));
        context = this;
        initViews();
        // Runs after initViews because it reads topView, titleView, adapter and cacheView, which
        // must already be bound.
        loadCachedData();
        // The push listener reads the presenter field only when called, so the presenter can be
        // assigned just below.
        setupListeners();
        presenter = new ElectronicDogDataPushPresenterImpl(this);
        // Registering the presenter as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        getLifecycle().addObserver(presenter);
    }

    /**
     * The version fetch reports through its callback separately, so the adapter check below sees
     * the adapter as it is at call time, not the fetched versions.
     */
    private void loadCachedData() {
        loadVersionData();
        // Cached entries are requested with type 0; when any exist, the tip and the cache view
        // both show.
        List<EdogStatus> statusList = EdogDataManager.getInstance(context).getStatusList(0);
        if (statusList != null && statusList.size() > 0) {
            topView.setVisibility(View.VISIBLE);
            cacheView.setVisibility(View.VISIBLE);
            cacheView.setData(statusList);
        } else {
            // With no cached entries, the tip and title show only if the adapter already has rows.
            if (adapter.getItemCount() <= 0) {
                topView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                topView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupListeners() {
        adapter.setListener(new EdogDeleteListener(this));
        if (cacheView != null) {
            // Each push from the cache view is forwarded to the presenter with the chosen status.
            cacheView.setOnPushListener(new ElectronicDogCacheView.OnPushListener() {
                @Override
                public void onPush(EdogStatus status) {
                    presenter.onEdogStatus(status);
                }
            });
        }
    }


    private void initViews() {

        topView = (TextView) findViewById(R.id.top);
        // Only these four plugin names select the dr0016 tip; any other name, including null, gets
        // dr0011, since equals is called on the literal.
        if ("Mai16HisDashCam".equals(getPluginName()) || "Mai2500HisiDashCam".equals(getPluginName()) || "Mai2400HisiDashCam".equals(getPluginName())
                || "Mai2401HisiDashCam".equals(getPluginName())) {
            topView.setText(R.string.electronic_dog_top_tips_dr0016);
        } else {
            topView.setText(R.string.electronic_dog_top_tips_dr0011);
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // relayout of the list itself.
        recyclerView.setHasFixedSize(true);

        adapter = new EdogVersionAdapter(this);
        recyclerView.setAdapter(adapter);
        cacheView = (ElectronicDogCacheView) findViewById(R.id.cache_view);
    }


    /**
     * Public and also called after a successful delete, so the list and title are rebuilt from the
     * device's current report.
     */
    public void loadVersionData() {
        HisiEdogVersionTask task = new HisiEdogVersionTask(this, new ResponseCallback2<HisiEdogVersion>() {
            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(ElectronicDogCacheProvinceActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(HisiEdogVersion response) {
                // A null response or an empty data list counts as no data; the empty-state icon
                // and message appear only when the cache view also has no rows.
                if (!(response != null && response.getDatas().size() > 0)) {
                    if (cacheView.getAdapterSize() > 0) {
                    } else {
                        topView.setVisibility(View.GONE);
                        showErrorState(getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_empty_no_content), getString(R.string.electronic_dog_no_data));
                    }
                    return;
                }
                topView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                // Total and per-entry sizes arrive as strings and are parsed here; a non-numeric
                // value throws NumberFormatException inside the callback.
                double totalSize = Double.parseDouble(response.getTotalsize());
                double remain = 0;
                for (int i = 0; i < response.getDatas().size(); i++) {
                    HisiEdogVersion.DatasBean datas = response.getDatas().get(i);
                    EdogStatus status = new EdogStatus();
                    status.setVersion(datas.getVersion());
                    // Each reported entry becomes an EdogStatus saved with type 1, and remain sums
                    // the sizes; for example, sizes 1048576 and 524288 give 1572864, shown as
                    // 1.5MB.
                    status.setAdcode(Integer.parseInt(datas.getAdcode()));
                    status.setSize(Integer.parseInt(datas.getSize()));
                    EdogDataManager.getInstance(ElectronicDogCacheProvinceActivity.this).saveStatus(status, 1);
                    remain += Double.parseDouble(datas.getSize());
                }

                // This plugin shows a count out of 3, for example (2/3) for two entries, instead
                // of sizes.
                if ("Mai16HisDashCam".equals(getPluginName())) {
                    titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces)
                            + "(" + response.getDatas().size() + "/3)");
                } else {
                    // sizes are in bytes, shown in MB
                    titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces)
                            + "(" + String.format("%.1f", remain / (1.0f * 1024 * 1024)) + "MB/" + String.format("%.1f", totalSize / (1.0f * 1024 * 1024)) + "MB)");
                }
                // The adapter receives the whole response; its rows back the list passed to the
                // delete listener.
                adapter.setVersion(response);
            }
        });
        task.fetchVersion();
    }

    /**
     * Sets the keep-screen-on flag on topView; public so other code can toggle it.
     */
    public void setKeepScreenOn(boolean on) {
        topView.setKeepScreenOn(on);
    }

    /**
     * An inner class, so besides the stored activity it also reaches the outer context field.
     */
    class EdogDeleteListener implements EdogVersionAdapter.OnEdogDeleteListener {


        private final ElectronicDogCacheProvinceActivity activity;

        EdogDeleteListener(ElectronicDogCacheProvinceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDeleteClick(List<HisiEdogVersion.DatasBean> list, final int position) {
            // The adapter supplies its row list and the tapped position; the dialog names the
            // region resolved from the adcode by DashCamUtils.
            final HisiEdogVersion.DatasBean bean = list.get(position);
            MessageDialog deleteDialog = new MessageDialog(context);
            String adcode = bean.getAdcode();
            deleteDialog.setMessage(activity.getString(R.string.electronic_dog_ask_delete_data) + "【" + DashCamUtils.getEdogAdName(context, adcode) + "】" + activity.getString(R.string.electronic_dog_data));
            // Cancel has no click listener, so it only closes the dialog.
            deleteDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            deleteDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new DeleteConfirmClickListener(list, position, adcode));
            deleteDialog.show();

        }

        /**
         * Captures the list, position and adcode when the dialog is built, so confirming acts on
         * the row that was tapped.
         */
        private class DeleteConfirmClickListener implements View.OnClickListener {
            private final List list;
            private final int position;
            private final String adcode;

            DeleteConfirmClickListener(List list, int position, String adcode) {
                this.list = list;
                this.position = position;
                this.adcode = adcode;
            }

            @Override
            public void onClick(View view) {
                // Sends the adcode to the device; the result comes back in DeleteResultCallback.
                ModeFlagRequest flagRequest = new ModeFlagRequest(EdogDeleteListener.this.activity, new DeleteResultCallback(this));
                flagRequest.sendModeFlag(adcode);
            }

            // Removes the deleted province from the list and refreshes the empty/title state
            private class DeleteResultCallback implements ResponseCallback2<Boolean> {
                final DeleteConfirmClickListener confirmListener;

                DeleteResultCallback(DeleteConfirmClickListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On failure only the message is shown; the list and stored statuses stay
                    // unchanged.
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Boolean result) {
                    try {
                        // The row is looked up by the saved position and removed as an object,
                        // then the adapter redraws and the versions are fetched again.
                        final HisiEdogVersion.DatasBean datasBean = (HisiEdogVersion.DatasBean) confirmListener.list.get(confirmListener.position);
                        confirmListener.list.remove(datasBean);
                        activity.adapter.notifyDataSetChanged();
                        activity.recyclerView.requestLayout();
                        activity.loadVersionData();
                        // The stored status with type 2 for this adcode is fetched and written
                        // back through update.
                        EdogStatus status = EdogDataManager.getInstance(activity.context).getStatus(datasBean.getAdcode(), 2);
                        EdogDataManager.getInstance(activity.context).update(status);
                        // With no loaded rows left the title hides; the tip stays only if cached
                        // type-0 entries exist, and a null list leaves it as it was.
                        if (activity.adapter.getItemCount() <= 0) {
                            activity.titleView.setVisibility(View.GONE);
                            List<EdogStatus> statusList = EdogDataManager.getInstance(activity.context).getStatusList(0);
                            if (statusList != null) {
                                if (statusList.size() <= 0) {
                                    activity.topView.setVisibility(View.GONE);
                                } else {
                                    activity.topView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // The empty state appears only when both the loaded list and the cache
                        // view are empty.
                        if (activity.adapter.getItemCount() <= 0 && activity.cacheView.getAdapterSize() <= 0) {
                            activity.showErrorState(activity.getResources().getDrawable(com.mibetro.midrive.base.R.mipmap.ic_empty_no_content), "暂无电子狗数据" + "\n" + "请至我的设备-电子狗数据中下载");
                        }
                    } catch (Exception e) {
                        // Any exception in this block is printed and logged rather than thrown, so
                        // the screen stays as far as the steps got.
                        e.printStackTrace();
                        Log.e("11", e.getMessage());
                    }

                }
            }
        }
    }
}
