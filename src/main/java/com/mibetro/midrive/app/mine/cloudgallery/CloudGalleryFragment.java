/*
 * Shows the user's cloud gallery as date-grouped pages of files, and lets the user narrow it by
 * device and by a single day. Two lists are kept side by side: originData with its paging cursor
 * lastFile for the unfiltered view, and cachedGroups with lastFilterFile for the filtered view.
 * filterMode decides which list the adapter shows and which cursor onLoadMore follows. Every
 * gallery query goes through getGalleryOverviewForDevices with the selected device ids and the
 * filter times, so clearing those fields turns the same call into the unfiltered query. Results
 * arrive on the main thread and end in updateDataView, and reset is the only place that turns
 * filter mode off.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.view.CloudGalleryDeviceFilterDialog;
import com.mibetro.midrive.app.view.CloudGalleryFixedHeaderView;
import com.mibetro.midrive.base.model.CloudGalleryDevice;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.DateInputDialog;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DateUtils;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import org.jetbrains.annotations.NotNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudGalleryFragment extends BaseCloudGalleryFragment {

    public static final String LOG_TAG = "t";
    public static final int REQUEST_FILTER = 1;

    /**
     * Page size for every gallery request. A page with at least this many files is taken to mean
     * more may follow: 20 files enable load-more, while 13 disable it.
     */
    private static final int PAGE_SIZE2 = 20;

    private LinearLayout tipView;
    private CloudGalleryFixedHeaderView fixedHeaderView;

    /**
     * Device list fetched for the device filter dialog and reused while non-empty. selectedDevices
     * is the current device filter, and when it is empty every request carries an empty id list.
     */
    private List<CloudGalleryDevice> devices = new ArrayList<>();
    private List<CloudGalleryDevice> selectedDevices = new ArrayList<>();
    private FullscreenErrorView errorView;
    private ImageView emptyImageView;
    private TextView emptyTextView;
    /**
     * Remembers that checkHasData found files, so reset can restore the tip view, which it would
     * otherwise hide.
     */
    private boolean tipVisible;

    /**
     * Start and end of the selected day in millis. Both are null in unfiltered mode, so requests
     * carry no date bounds, and a non-null filterEndTime disables item selection in
     * updateDataView.
     */
    private Long filterStartTime;
    private Long filterEndTime;

    /**
     * Paging cursors: the last file of the latest unfiltered page and of the latest filtered page.
     * onLoadMore passes the chosen one's create timestamp as the next page's start point.
     */
    private CloudGalleryFile lastFile;
    private CloudGalleryFile lastFilterFile;

    public static CloudGalleryFragment newInstance() {
        return new CloudGalleryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Back leaves one layer at a time: filter mode first, then select mode, and only then closes
     * the hosting activity. Returning true marks the press as handled in every case.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (filterMode) {
            reset();
        } else if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            _mActivity.finish();
        }
        return true;
    }

    /**
     * Returns to the unfiltered view. It clears the filtered groups, devices, date bounds and
     * filtered cursor, puts originData back into the adapter, and re-enables refresh and
     * load-more, which filtering may have turned off. lastFile is left as is, so paging resumes
     * where the unfiltered list stopped.
     */
    private void reset() {
        errorView.setVisibility(View.GONE);
        filterMode = false;
        cachedGroups.clear();
        selectedDevices.clear();
        lastFilterFile = null;
        filterStartTime = null;
        filterEndTime = null;
        adapter.setSelectable(true);
        adapter.setDateGroups(originData);
        if (fixedHeaderView != null) {
            fixedHeaderView.setDateText(getString(R.string.all));
            fixedHeaderView.setDevices(new ArrayList<>());
            fixedHeaderView.setHeaderVisible(!originData.isEmpty());
        }

        adapter.notifyDataChanged();
        recyclerView.scrollToPosition(0);
        tipView.setVisibility(tipVisible ? View.VISIBLE : View.GONE);
        // Clears any end-of-list state reached while paging the filtered list.
        refreshLayout.resetNoMoreData();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        setTitleText(getString(R.string.cloud_space));
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitleText(getString(R.string.cloud_space));
        setMoreButton1(R.drawable.ic_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
            }
        });


        // The tip view opens CloudGalleryRecycleFragment, and it only becomes visible after
        // checkHasData finds files.
        tipView = view.findViewById(R.id.recycler_tip_view);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that follow too quickly are dropped, so a double tap does not push two
                // fragments.
                if (ClickGuard.isRapidClick()) {
                    return;
                }
                start(CloudGalleryRecycleFragment.newInstance());
            }
        });
        errorView = view.findViewById(com.mibetro.midrive.base.R.id.fullscreen_error_root);
        fixedHeaderView = (CloudGalleryFixedHeaderView) view.findViewById(R.id.cloud_fixed_header);
        if (fixedHeaderView != null) {
            fixedHeaderView.setOnActionListener(new CloudGalleryFixedHeaderView.ActionListener() {
                @Override
                public void onDeviceFilterClick() {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    // The device list comes from the server on first use, so the dialog is not
                    // attempted while offline.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
                        return;
                    }
                    requestDevices();
                }

                @Override
                public void onDateFilterClick() {
                    if (ClickGuard.isRapidClick()) {
                        return;
                    }
                    showDatePicker();
                }

                @Override
                public void onEditClick() {
                    enterSelectMode();
                }

                @Override
                public void onDeviceRemoved(CloudGalleryDevice device) {
                    // Removing a device from the header re-runs the filtered first page with the
                    // remaining devices. Removing the last one still stays in filter mode, now
                    // with an empty id list.
                    selectedDevices.remove(device);
                    AppLogger.debugTag(LOG_TAG, "onDeviceRemoved: " + device.getDeviceId() + ", remaining devices: " + selectedDevices.size());
                    loadFilterData();
                }
            });

            // The header starts hidden, and onRefresh shows it once the unfiltered list has files.
            fixedHeaderView.setDateText(getString(R.string.all));
            fixedHeaderView.setDevices(new ArrayList<>());
            fixedHeaderView.setHeaderVisible(false);
        }
    }

    @Override
    public void createView(LayoutInflater _inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = _inflater.inflate(R.layout.fragment_cloud_gallery, container);
        initViews(view);
    }

    @Override
    protected void onSelectModeEntering() {
        if (fixedHeaderView != null) {
            fixedHeaderView.setHeaderVisible(false);
        }
    }

    @Override
    protected void onSelectModeExited() {
        // The header is shown again unconditionally, even if the list is empty.
        if (fixedHeaderView != null) {
            fixedHeaderView.setHeaderVisible(true);
        }
    }

    private void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }



    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        AppLogger.debugTag(LOG_TAG, "  " + requestCode + "   " + resultCode);
        // Accepts a filter chosen on another screen only when both codes equal REQUEST_FILTER. A
        // missing time key yields -1 rather than null. Pull-to-refresh stays off until reset
        // re-enables it.
        if (requestCode == REQUEST_FILTER && resultCode == REQUEST_FILTER && data != null) {
            selectedDevices = data.getParcelableArrayList("key_param1");
            filterMode = true;
            filterStartTime = data.getLong("key_param2", -1);
            filterEndTime = data.getLong("key_param3", -1);
            refreshLayout.setEnableRefresh(false);
            loadFilterData();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads the first page with the current filter values and rebuilds originData from it.
        // In unfiltered mode those values are an empty id list and null times.
        AppLogger.debug("refreshData ===> ids:" + getDeviceIds().toString() + "  mFilterStartTime:" + filterStartTime + "   mFilterEndTime:" + filterEndTime);
        addDisposable(MiDriveApi.getGalleryOverviewForDevices(getDeviceIds(), filterStartTime, filterEndTime, null, PAGE_SIZE2)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        // originData is emptied before the result is checked, so a failed result
                        // leaves the unfiltered list empty and updateDataView shows the empty
                        // view.
                        originData.clear();
                        boolean hasData = false;
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null &&
                                    !result.resultBodyObject.getFileList().isEmpty()) {
                                hasData = true;
                                List<CloudGalleryFile> fileList = result.resultBodyObject.getFileList();
                                // Cursor for onLoadMore: the last file of this page, for example
                                // the 20th of a full page.
                                lastFile = fileList.get(result.resultBodyObject.getFileList().size() - 1);
                                hasMore = result.resultBodyObject.getFileList().size() >= PAGE_SIZE2;
                                groupFilesByDate(originData, result.resultBodyObject.getFileList(), false);
                            }
                            // Runs on every successful result, with or without files, to decide
                            // whether to show the tip view.
                            checkHasData();
                        } else {
                            showMessage(getString(result.getDisplayErrorStringRes()));
                        }
                        if (fixedHeaderView != null) {
                            // Header visibility follows the data only outside filter mode.
                            if (!filterMode) {
                                fixedHeaderView.setHeaderVisible(hasData);
                            }
                        }

                        updateDataView(originData, false);
                        refreshLayout.finishRefresh(result.isSuccess());
                        refreshLayout.setEnableLoadMore(hasMore);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a transport error originData is not cleared. Previously loaded files
                        // stay visible, and the network error view appears only when nothing was
                        // loaded.
                        if (fixedHeaderView != null) {
                            fixedHeaderView.setHeaderVisible(!originData.isEmpty());
                        }
                        updateDataView(originData, true);
                        refreshLayout.finishRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                    }
                }));

    }

    private void showMessage(String message) {
        showSnack(message);
    }

    /**
     * Loads the first page of files matching the selected devices and date range.
     */
    private void loadFilterData() {
        // Discards earlier filtered results first. The previous filtered cursor stays until a
        // non-empty page replaces it, but an empty page also turns load-more off.
        cachedGroups.clear();
        showCircleProgress();
        addDisposable(MiDriveApi.getGalleryOverviewForDevices(getDeviceIds(), filterStartTime, filterEndTime, null, PAGE_SIZE2)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        hideCircleProgress();
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null &&
                                    !result.resultBodyObject.getFileList().isEmpty()) {
                                hasMore = result.resultBodyObject.getFileList().size() >= PAGE_SIZE2;
                                AppLogger.debugTag(LOG_TAG, "loadFilterData  " + result.resultBodyObject.getFileList().size());
                                lastFilterFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                groupFilesByDate(cachedGroups, result.resultBodyObject.getFileList(), false);
                            } else {
                                // An empty page shows the filtered empty view and stops load-more.
                                hasMore = false;
                            }
                            updateDataView(cachedGroups, false);
                            refreshLayout.setEnableLoadMore(hasMore);
                        } else {
                            // A rejected filter query falls back to the unfiltered list via reset.
                            showSnack(result.errorMessage);
                            reset();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideCircleProgress();
                        // Only the offline case shows a message; any other error reverts to the
                        // unfiltered list without one.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
                        }
                        reset();
                    }
                }));
    }

    /**
     * Requests one page from getGallerySince with no start cursor and shows the tip view when it
     * returns any file. Failures and empty results leave the tip as it is.
     */
    private void checkHasData() {
        addDisposable(MiDriveApi.getGallerySince(null, PAGE_SIZE2)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null) {
                                if (result.resultBodyObject.getFileList().size() > 0) {
                                    tipVisible = true;
                                    showTip();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));

    }

    /**
     * Every load ends here: the groups go into the adapter, and the header is synced with the
     * filter. It then chooses between the list, the network error view and the empty view. With
     * error set and no data it shows the no-network picture. With no error and no data, the empty
     * picture and text differ between filter mode and unfiltered mode.
     */
    public void updateDataView(List<CloudGalleryAdapter.DateGroup> groups, boolean error) {
        adapter.setDateGroups(groups);
        AppLogger.debugTag(LOG_TAG, "updateDataView ===> isFilter:"
                + filterMode + " mFilterStartTime:" + filterStartTime + " mFilterDevices:" + selectedDevices.size());
        if (fixedHeaderView != null) {
            if (filterMode) {
                // With only a device filter there is no start time, so the date text keeps
                // whatever it showed before.
                if (filterStartTime != null) {
                    String filterDate = DateUtils.formatMillisWithPattern(filterStartTime, getString(com.mibetro.midrive.base.R.string.date_format_MMdd_2));
                    AppLogger.debugTag(LOG_TAG, "===> filterDate:" + filterDate);
                    fixedHeaderView.setDateText(filterDate);
                }
                fixedHeaderView.setDevices(selectedDevices);
            } else {
                fixedHeaderView.setDateText(getString(R.string.all));
                fixedHeaderView.setDevices(new ArrayList<>());
            }
        }
        AppLogger.debug("===> mFilterEndTime == null :" + (filterEndTime == null) + "  hasData:" + hasData());
        // Items can be selected only while no end date bound is set.
        adapter.setSelectable(filterEndTime == null);
        if (hasData()) {
            errorView.setVisibility(View.GONE);
        } else if (error) {
            errorView.showEmpty(ContextCompat.getDrawable(requireContext(), com.mibetro.midrive.base.R.mipmap.ic_empty_no_network),
                    getString(com.mibetro.midrive.base.R.string.net_error),null);
        } else {
            errorView.showError(ContextCompat.getDrawable(requireContext(), filterMode ? com.mibetro.midrive.base.R.mipmap.ic_empty_no_record : com.mibetro.midrive.base.R.mipmap.ic_empty_no_content),
                    filterMode ? getString(R.string.empty_no_recode) : getString(R.string.empty_no_content), null, null, null);
        }
        adapter.notifyDataChanged();
    }

    @Override
    public void onLoadMore() {
        // Pages from the last loaded file of the active list (filtered or not)
        CloudGalleryFile cursor = filterMode ? lastFilterFile : lastFile;
        // No cursor means no page has been loaded yet. Load-more therefore finishes as successful,
        // with the end of the list flagged.
        if (cursor == null) {
            refreshLayout.finishLoadMore(200, true, true);
            return;
        }
        // Uses the same filter arguments as the first page, plus the cursor's create timestamp as
        // the start of the next page.
        addDisposable(MiDriveApi.getGalleryOverviewForDevices(getDeviceIds(), filterStartTime, filterEndTime, cursor.getCreateTimestamp(), PAGE_SIZE2)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null &&
                                    !result.resultBodyObject.getFileList().isEmpty()) {
                                final CloudGalleryFile lastItem = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                // Advances only the cursor of the list currently shown, so the
                                // other list keeps its paging position.
                                if (filterMode) {
                                    lastFilterFile = lastItem;
                                } else {
                                    lastFile = lastItem;
                                }

                                // Appends to the groups the adapter currently holds, which is the
                                // list matching filterMode.
                                appendMoreData(adapter.getDateGroups(), result.resultBodyObject.getFileList());

                                // A page shorter than PAGE_SIZE2, such as 13 files, flags the end
                                // of the list; a full page of 20 leaves load-more open.
                                refreshLayout.finishLoadMore(200, true, result.resultBodyObject.getFileList().size() < PAGE_SIZE2);


                            } else {
                                // An empty page is reported as a failed load-more without flagging
                                // the end.
                                refreshLayout.finishLoadMore(200, false, false);
                            }
                        } else {
                            refreshLayout.finishLoadMore(200, false, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refreshLayout.finishLoadMore(false);
                    }
                }));
    }

    /**
     * Ids in selection order. The list is empty when no device is selected, which holds in
     * unfiltered mode because reset clears the selection.
     */
    public List<String> getDeviceIds() {
        List<String> ids = new ArrayList<>();
        for (CloudGalleryDevice device : selectedDevices) {
            ids.add(device.getDeviceId());
        }

        return ids;
    }

    private void requestDevices() {
        // Reuses the device list when it has entries and fetches it otherwise. A null body from
        // the server leaves devices null, so the next click fetches again.
        if (devices != null && !devices.isEmpty()) {
            showDeviceDialog();
            return;
        }
        showCircleProgress();
        addDisposable(MiDriveApi.getCloudGalleryDevices()
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(this::onDevicesLoaded, this::onDevicesError));
    }

    private void onDevicesLoaded(MaiCommonResult<List<CloudGalleryDevice>> result) throws Exception {
        hideCircleProgress();
        // On a failed result the error is shown, the previous devices are kept and no dialog
        // opens.
        if (!result.isSuccess()) {
            showSnack(result.getDisplayErrorStringRes());
            return;
        }
        devices = result.resultBodyObject;
        showDeviceDialog();
    }

    /**
     * Errors only end the progress indicator; no dialog opens.
     */
    private void onDevicesError(Throwable throwable) throws Exception {
        hideCircleProgress();
    }

    /**
     * The dialog receives the full device list plus the current selection. Confirming replaces the
     * selection, shows it in the header and loads the filtered first page.
     */
    private void showDeviceDialog() {
        CloudGalleryDeviceFilterDialog dialog = new CloudGalleryDeviceFilterDialog(_mActivity);
        dialog.updateDevices(devices, selectedDevices);
        dialog.setListener(new CloudGalleryDeviceFilterDialog.OnSelectListener() {
            @Override
            public void onConfirm(@NotNull List<CloudGalleryDevice> list) {
                selectedDevices = list;
                filterMode = true;
                if (fixedHeaderView != null) {
                    fixedHeaderView.setDevices(selectedDevices);
                }
                loadFilterData();
            }

            @Override
            public void onReset() {
                // reset turns filter mode off and clears every filter, so the following load asks
                // for the unfiltered first page into originData.
                reset();
                onRefresh();
            }
        });
        dialog.show();
    }

    /**
     * Pre-fills the dialog with the current filter day when one is set. Picking a day sets both
     * bounds and loads the filtered first page, keeping any device filter. The reset button drops
     * the date and device filters through reset.
     */
    private void showDatePicker() {
        final DateInputDialog dialog = new DateInputDialog(_mActivity);
        dialog.setTitle(getString(R.string.cloud_gallery_select_date));
        dialog.setMinDaysBefore(30);
        if (filterMode) {
            if (filterStartTime != null) {
                dialog.setDate(filterStartTime);
            }
        }
        dialog.setCloseListener(view -> {
            dismissPicker(dialog, view);
        });
        dialog.setLeftButton(getString(R.string.cloud_gallery_reset), CloudGalleryFragment.this::onResetClick);
        dialog.setDateListener(new DateInputDialog.DateSetListener() {
            @Override
            public void onDateSet(int year, int month, int dayOfMonth) {
                Date date = DateUtils.createDate(year, month, dayOfMonth);
                // Both bounds come from the same picked date, so the start and end are computed
                // from a single day.
                filterStartTime = DateUtils.startOfDay(date);
                filterEndTime = DateUtils.endOfDay(date);
                filterMode = true;
                loadFilterData();
            }
        });
        dialog.show();
    }

    /**
     * reset also clears the date bounds together with the device selection and the filtered list.
     */
    private void onResetClick(View view) {
        filterStartTime = null;
        filterEndTime = null;
        reset();
    }

    private static void dismissPicker(DateInputDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Opens a WebViewActivity under the "url" extra, using the h5CloudGalleryHelp parameter from
     * the app configuration.
     */
    public void openHelp() {
        Intent intent = new Intent(requireActivity(), WebViewActivity.class);
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5CloudGalleryHelp);
        startActivity(intent);
    }
}
