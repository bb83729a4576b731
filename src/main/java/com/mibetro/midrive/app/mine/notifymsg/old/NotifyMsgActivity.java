/*
 * Hosts three NotifyMsgFragment pages in a ViewPager, with tabs for all, unread and read messages
 * in a custom title bar. The device id comes from saved state when the activity is recreated and
 * from the launch intent otherwise. It is passed to every page. The unread and read pages also get
 * status types 1 and 2, and the all page gets no status key. onCreate sets the content layout
 * before building the fragments and the pager, because initViewPager looks up views in that
 * layout.
 */
package com.mibetro.midrive.app.mine.notifymsg.old;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.google.android.material.tabs.TabLayout;

public class NotifyMsgActivity extends BaseActivity {
    private static final String TAG = "NotifyMsgActivity";
    /**
     * Used both as the intent extra and as the saved-state key for the device id.
     */
    public static final String EXTRA_DEVICE_ID = "plug_deviceId";

    /**
     * The tab order must match getItem: index 0 is all, 1 is unread and 2 is read.
     */
    private static int[] tabTitleIds = new int[]{
            R.string.notify_all_msg_fragmen_name,
            R.string.notify_unread_msg_fragmen_name,
            R.string.notify_read_msg_fragmen_name
    };

    private ViewPager viewPager;
    private NotifyMsgPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private NotifyMsgFragment allFragment;
    private NotifyMsgFragment unreadFragment;
    private NotifyMsgFragment readFragment;
    /**
     * Overwritten in onCreate. It becomes null if neither the saved state nor the intent carries
     * the key.
     */
    private String deviceId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
        }
        setContentView(R.layout.activity_notify_msg);
        initFragments(savedInstanceState, tabTitleIds);
        initViewPager();
    }

    /**
     * Each fragment is created only if its field is still null. NotifyMsgFragment reads these
     * arguments in its onCreate. The all page has no status key, so getInt there gives 0, while
     * unread gets 1 and read gets 2.
     */
    private void initFragments(Bundle savedInstanceState, int[] tabTitleIds) {
        if (this.allFragment == null) {
            this.allFragment = new NotifyMsgFragment();
            Bundle bundle = new Bundle();
            bundle.putString(NotifyMsgFragment.NOTIFY_PLUGIN_DEVICE_ID,deviceId);
            this.allFragment.setArguments(bundle);
        }
        if (this.unreadFragment == null) {
            this.unreadFragment = new NotifyMsgFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(NotifyMsgFragment.NOTIFY_STATUS_TYPE, 1);
            bundle.putString(NotifyMsgFragment.NOTIFY_PLUGIN_DEVICE_ID,deviceId);
            this.unreadFragment.setArguments(bundle);
        }
        if (this.readFragment == null) {
            this.readFragment = new NotifyMsgFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(NotifyMsgFragment.NOTIFY_STATUS_TYPE, 2);
            bundle.putString(NotifyMsgFragment.NOTIFY_PLUGIN_DEVICE_ID,deviceId);
            this.readFragment.setArguments(bundle);
        }
    }


    private void initViewPager() {
        // The TabLayout belongs to the title bar view returned by setTitleBarContent, so it is
        // looked up from that view and not from the activity content.
        this.tabLayout = setTitleBarContent(R.layout.browser_custom_title).findViewById(R.id.table);
        this.tabLayout.setEnabled(true);
        this.viewPager = findViewById(R.id.pager);
        this.pagerAdapter = new NotifyMsgPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        // With three pages, a limit of 2 keeps both neighbours of the current page alive, so
        // switching tabs never destroys a page.
        this.viewPager.setOffscreenPageLimit(2);
    }

    private class NotifyMsgPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;

        public NotifyMsgPagerAdapter(FragmentManager fm) {
            // Behavior 1 is FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
            // the visible page reaches RESUMED.
            super(fm, 1);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return tabTitleIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array. Since getCount is the array length,
            // position is already 0 to 2.
            return getString(tabTitleIds[position % tabTitleIds.length]);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a page. Any
            // position other than 0 or 1 gets the read page.
            if (position == 0) {
                return allFragment;
            } else if (position == 1) {
                return unreadFragment;
            }
            return readFragment;
        }
    }
}
