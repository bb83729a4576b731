/*
 * Shows the device's media as a RecyclerView list and hands the loading of that list to a
 * presenter picked by the device's model category. createView inflates the layout, builds the list
 * and its adapter, chooses the presenter and then announces on LiveDataBus that the page exists.
 * The fragment forwards its pause and resume to the presenter, but on resume it only does so when
 * the visibility flag set through setLoading is true. showEmptyView calls the presenter's onResume
 * directly. onAttach keeps the host as a DeviceAlbumActivity, which onResume uses to color the
 * navigation bar.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.adapter.GalleryTypeAdapter;
import com.mibetro.dashcam.ui.presenter.impl.GalleryPresenter;
import com.mibetro.dashcam.ui.presenter.impl.GalleryAlbumPresenter;
import com.mibetro.dashcam.ui.presenter.impl.DownloadView;
import com.mibetro.dashcam.ui.presenter.ActivityLifecycleListener;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.BaseFragment;

public class DeviceGalleryFragment extends BaseFragment implements DownloadView {

    /**
     * Changed only by setLoading and false until then, so onResume leaves the presenter alone
     * until the host marks this page visible.
     */
    private boolean isVisibleToUser = false;
    private RecyclerView galleryList;
    private GalleryTypeAdapter galleryAdapter;
    /**
     * Typed as the lifecycle interface so both presenter classes are driven the same way; it stays
     * null until createView runs, which is why onPause and onResume check it.
     */
    private ActivityLifecycleListener galleryPresenter;
    private DeviceAlbumActivity albumActivity;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of DeviceGalleryFragment.
     */
    public static DeviceGalleryFragment newInstance() {
        Bundle args = new Bundle();
        DeviceGalleryFragment fragment = new DeviceGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyInitialized() {
        // The event key is also posted as the value, so any observer on that key learns that the
        // list and presenter now exist.
        LiveDataBus.getInstance()
                .with("TIME_LINE_ALBUM_FRAGMENT_INITIALLED", String.class)
                .postValue("TIME_LINE_ALBUM_FRAGMENT_INITIALLED");
    }

    void initGallery(View root) {
        galleryList = (RecyclerView) root.findViewById(R.id.gallery_list);
        galleryList.setLayoutManager(new LinearLayoutManager(requireContext()));
        galleryList.setHasFixedSize(true);
        galleryAdapter = new GalleryTypeAdapter(requireContext());
        galleryList.setAdapter(galleryAdapter);
        // A category of 1 selects GalleryPresenter and any other value selects
        // GalleryAlbumPresenter; both fill the same adapter.
        if (DashCamUtils.getModelCategory(((BaseDeviceActivity) requireActivity()).getPluginName()) == 1) {
            galleryPresenter = new GalleryPresenter((BaseDeviceActivity) requireActivity(), galleryAdapter);
        } else {
            galleryPresenter = new GalleryAlbumPresenter((BaseDeviceActivity) requireActivity(), galleryAdapter);
        }
    }

    @Override
    public void showEmptyView() {
        galleryPresenter.onResume();
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns viewGroup, and initGallery's findViewById
        // searches the newly added content beneath it.
        View root = layoutInflater.inflate(R.layout.dc_activity_device_gallery, viewGroup, true);
        initGallery(root);
        notifyInitialized();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host to be a DeviceAlbumActivity; any other host throws
        // ClassCastException when the fragment attaches.
        albumActivity = (DeviceAlbumActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (galleryPresenter != null) {
            galleryPresenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (galleryPresenter != null && isVisibleToUser) {
            galleryPresenter.onResume();
        }
        albumActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(albumActivity, com.mibetro.midrive.base.R.color.white));
    }

    @Override
    public void setLoading(boolean visibleToUser) {
        this.isVisibleToUser = visibleToUser;
    }
}
