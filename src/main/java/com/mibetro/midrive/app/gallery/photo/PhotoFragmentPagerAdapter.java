/*
 * Supplies the photo pager with one PhotoViewerFragment per file name in the list, in list order.
 * getItem turns each name into a full path through LocalMediaManager and passes it as the
 * fragment's FILE_KEY argument. setPrimaryItem records the page the pager currently shows, which
 * callers read through getCurrentFragment. Because getItemPosition always answers POSITION_NONE,
 * every notifyDataSetChanged rebuilds all pages from the list.
 */
package com.mibetro.midrive.app.gallery.photo;


import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mibetro.midrive.app.service.LocalMediaManager;

import java.util.ArrayList;

public class PhotoFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private LocalMediaManager fileManager;
    /**
     * Holds the caller's list itself, not a copy, so getCount and getItem reflect the caller's
     * later changes once the pager is notified.
     */
    private ArrayList<String> files;
    private View.OnClickListener clickListener;
    /**
     * Null until the pager names a primary item, and also null whenever that item is not a
     * PhotoViewerFragment.
     */
    private PhotoViewerFragment currentFragment;

    public PhotoFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<String> files) {
        super(fm);
        this.files = files;
        fileManager = LocalMediaManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof PhotoViewerFragment) {
            currentFragment = (PhotoViewerFragment) object;
        } else {
            currentFragment = null;
        }
        super.setPrimaryItem(container, position, object);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();

        // The listener is handed over only when a fragment is created, so a listener set later
        // reaches only pages built after that.
        if (clickListener != null) {
            fragment.setClickListener(clickListener);
        }
        Bundle args = new Bundle();

        String fileName = files.get(position);
        // The fragment reads this path back from its arguments in onCreate and onViewCreated.
        args.putString(PhotoViewerFragment.FILE_KEY, fileManager.findItem(fileName).getPath());
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoViewerFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Sets click listener on the ImageView.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
