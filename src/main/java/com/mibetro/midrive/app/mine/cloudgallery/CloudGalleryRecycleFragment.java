/*
 * Shows the cloud gallery recycle screen as a paged list of files grouped by date. onRefresh asks
 * MiDriveApi for the first 20 files with no since-timestamp, groups them into items and shows
 * them. onLoadMore asks for the next 20 after lastFile's create timestamp and appends them to the
 * adapter's groups. Both callbacks share hasMore and lastFile, so each successful page moves the
 * paging cursor forward. Back presses leave select mode before they pop the fragment.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.retrofit.MiDriveApi;
import com.mibetro.midrive.base.model.CloudGalleryFile;
import com.mibetro.midrive.base.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public class CloudGalleryRecycleFragment extends BaseCloudGalleryFragment {

    public static final String TAG16 = "u";

    /**
     * Date groups built by onRefresh and handed to the adapter through showFiles; load-more pages
     * append to the adapter's own groups instead.
     */
    private final List<CloudGalleryAdapter.DateGroup> items = new ArrayList<>();

    /**
     * Paging cursor: the last file of the most recent non-empty page. Its create timestamp is the
     * since value for onLoadMore.
     */
    private CloudGalleryFile lastFile;

    public static CloudGalleryRecycleFragment newInstance() {
        return new CloudGalleryRecycleFragment();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        setTitleText(getString(R.string.cloud_gallery_recycle));
    }

    @Override
    public void onLoadMore() {
        // Needs lastFile from an earlier page; onRefresh enables load more only after it has set
        // it. Requests the 20 files after that file's timestamp.
        addDisposable(MiDriveApi.getGallerySince(lastFile.getCreateTimestamp(), 20)
                .compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null
                                    && result.resultBodyObject.getFileList().size() > 0) {
                                // A page of 20 keeps hasMore true, while a page of 13 sets it
                                // false and ends paging.
                                hasMore = result.resultBodyObject.getFileList().size() >= 20;
                                // Advance the cursor before appending, so the next call continues
                                // after this page.
                                lastFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                appendMoreData(adapter.getDateGroups(), result.resultBodyObject.getFileList());
                                // The third argument is !hasMore, which is true when this page
                                // held fewer than 20 files.
                                refreshLayout.finishLoadMore(100, true, !hasMore);
                                return;
                            }
                        }
                        // Reached for a failed result or an empty or missing file list. lastFile
                        // and hasMore stay unchanged, so the same page can be requested again.
                        refreshLayout.finishLoadMore(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error ends the load-more spinner; the snack appears only when the
                        // device reports no network.
                        refreshLayout.finishLoadMore(false);
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showSnack(getString(com.mibetro.midrive.base.R.string.common_hint_network_unavailable));
                        }
                    }
                })
        );
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, inflate attaches the layout and returns container itself, so
        // initViews receives that parent view.
        View view = inflater.inflate(R.layout.fragment_recycle_cloud_gallery, container);
        initViews(view);
    }


    @Override
    public void onRefresh() {
        // A null since-timestamp asks for the newest 20 files, which restarts paging from the top.
        addDisposable(MiDriveApi.getGallerySince(null, 20).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                    @Override
                    public void accept(MaiCommonResult<CloudGalleryOverView> result) throws Exception {
                        if (result.isSuccess()) {
                            if (result.resultBodyObject != null
                                    && result.resultBodyObject.getFileList() != null
                                    && result.resultBodyObject.getFileList().size() > 0) {
                                // a full page means there may be more to load
                                hasMore = result.resultBodyObject.getFileList().size() >= 20;
                                lastFile = result.resultBodyObject.getFileList().get(result.resultBodyObject.getFileList().size() - 1);
                                // Builds date groups into the shared items list, which showFiles
                                // then passes to the adapter.
                                groupFilesByDate(items, result.resultBodyObject.getFileList(), false);
                                showFiles(items);
                                // Load more stays enabled only when the first page was full.
                                refreshLayout.setEnableLoadMore(hasMore);
                                refreshLayout.finishRefresh(true);
                                return;
                            }
                        }
                        // A failed result or an empty list shows the error state and turns load
                        // more off.
                        showErrorState();
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.finishRefresh(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a thrown error, the empty state appears only when there is no
                        // network. The refresh still finishes with success true, and load more is
                        // turned off.
                        if (!NetworkUtils.isNetworkAvailable()) {
                            showEmptyState();
                        }
                        refreshLayout.finishRefresh(true);
                        refreshLayout.setEnableLoadMore(false);
                    }
                })
        );
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves select mode and consumes the press; only outside select mode does it
        // pop the fragment. Returns true in both cases.
        if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            pop();
        }
        return true;
    }

    /**
     * Shows the given groups, hides any full-screen error, and sets the edit button that enters
     * select mode. That button is enabled only when hasData() reports data.
     */
    public void showFiles(List<CloudGalleryAdapter.DateGroup> items) {
        hideFullScreenError();
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setDateGroups(items);
        adapter.notifyDataChanged();
        setMoreButton2(com.mibetro.midrive.base.R.drawable.ic_nav_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });
        setMoreButton2Enabled(hasData());
    }


}
