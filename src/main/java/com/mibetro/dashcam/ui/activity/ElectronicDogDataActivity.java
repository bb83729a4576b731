/*
 * Two-page screen for electronic dog data: a download manager page and a province list page, held
 * in a pager that cannot be swiped and linked to tabs in a custom title bar. newIntent builds the
 * launch intent with a BSSID extra, and the pager adapter serves pages from the activity's
 * fragment list.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.fragment.EdogDataDownloadManagerFragment;
import com.mibetro.dashcam.ui.fragment.ElectronicDogProvinceListFragment;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogDataActivity extends BaseActivity {

    public static final String EXTRA_BSSID = "bssid";

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private EdogDataDownloadManagerFragment downloadFragment;

    /**
     * Updated by the page listener with the selected position.
     */
    private int currentPage = 0;
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Insertion order fixes page positions: 0 is the download manager and 1 the province list,
     * matching getPageTitle.
     */
    private void initFragments() {
        downloadFragment = EdogDataDownloadManagerFragment.newInstance(0);
        fragments.add(downloadFragment);
        fragments.add(ElectronicDogProvinceListFragment.newInstance(0));
    }

    public static Intent newIntent(Context context, String bssid) {
        Intent intent = new Intent(context, ElectronicDogDataActivity.class);
        intent.putExtra(EXTRA_BSSID, bssid);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_edog_data);
        initFragments();

        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new EdogPagerAdapter(getSupportFragmentManager()));
        // With swiping off, pages change only through the tabs.
        viewPager.setNoScroll(true);
        viewPager.setCurrentItem(0);

        final View layoutHeader = setTitleBarContent(R.layout.dc_browser_custom_title);
        tabLayout = layoutHeader.findViewById(R.id.topTabLayout);
        tabLayout.addTab(
                tabLayout
                        .newTab()
                        .setText(getString(R.string.electronic_dog_download_manage)));
        tabLayout.addTab(
                tabLayout
                        .newTab()
                        .setText(getString(R.string.electronic_dog_provinces)));
        // setupWithViewPager refills the tabs from the adapter's page titles, which give the same
        // two strings as the tabs added above.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Reads the enclosing activity's fragments list, so the page count is its size, 2 after
     * initFragments.
     */
    public class EdogPagerAdapter extends FragmentPagerAdapter {

        public EdogPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the provinces title.
            switch (position) {
                case 0:
                    return getString(R.string.electronic_dog_download_manage);
                default:
                    return getString(R.string.electronic_dog_provinces);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
