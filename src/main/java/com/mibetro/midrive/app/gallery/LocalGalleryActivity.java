/*
 * Shows locally stored media on two pages: pictures (type 1) at index 0 and videos (type 0) at
 * index 1. It can also act as a picker that either returns the picked file names or hands the
 * items to PublishActivity. Pick options come from the intent on first launch and from the saved
 * Bundle after recreation. GalleryPagerAdapter records each page fragment's tag as the page is
 * instantiated and, once both tags are known, posts loadInitialData. That load streams both media
 * types, drops records whose file is gone, routes each item to its page and then lets both pages
 * check their empty state. The title-bar edit icon and edit mode follow the current page through
 * onSelectionChanged.
 */
package com.mibetro.midrive.app.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.base.ui.view.NoScrollViewPager;
import com.mibetro.midrive.base.utils.Logger2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Route(group = "app_second", path = "/app_second/localgallery")
public class LocalGalleryActivity extends BaseActivity implements LocalGalleryFragment.SelectionListener {
    private static final String TAG = LocalGalleryActivity.class.getSimpleName();
    public static final String PICK_KEY = "pick";
    public static final String PICK_TYPE_KEY = "pick_type";
    public static final String PICK_FOR_PUBLISH_KEY = "pickforpublish";
    public static final String PICK_FILTER_KEY = "pickFilter";
    public static final String PICK_PHOTO_LIMIT_KEY = "pickPhotoLimit";
    public static final String PICK_SELECTED_KEY = "pickSelected";
    public static final String FIRST_PAGE_TYPE_KEY = "firstPageType";
    /**
     * Index 1 is the video page in GalleryPagerAdapter.
     */
    public static final int DEFAULT_TAB_INDEX = 1;
    /**
     * Index of the shown page, 0 for pictures and 1 for videos; onSelectionChanged and
     * createTabView read it.
     */
    private int currentPage;
    private TabLayout tabLayout;
    private LocalGalleryActivity.GalleryPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private LocalMediaManager mediaManager;
    private boolean editing;
    private boolean pickForPublish;
    /**
     * True when the gallery acts as a picker; pickForPublish forces it on, it hides the edit icon,
     * and both page fragments receive it.
     */
    private boolean pickMode;
    private ArrayList<String> pickFilterPaths;
    /**
     * Paths shown as preselected on the picture page in pick mode; null when the caller supplies
     * none.
     */
    private ArrayList<String> pickSelectedPaths;
    /**
     * Defaults to 9 when neither the intent nor the saved state supplies it, and reaches the
     * picture page as maxPublishPictureCount.
     */
    private int pickPhotoLimit;
    /**
     * Keeps loadInitialData to one run per activity instance, although onBothPagesReady can be
     * posted more than once.
     */
    private boolean initDataRequested;
    private final SparseBooleanArray recreatedFlags = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouterUtils.inject(this);
        this.setContentView(R.layout.activity_local_gallery);
        this.tabLayout = (TabLayout) this.setTitleBarContent(R.layout.browser_custom_title).findViewById(R.id.table);
        this.viewPager = (NoScrollViewPager) this.findViewById(R.id.pager);
        short firstPageType;
        // After recreation the options are read from the keys onSaveInstanceState wrote, not from
        // the intent.
        if (savedInstanceState != null) {
            this.pickMode = savedInstanceState.getBoolean("pick");
            this.pickForPublish = savedInstanceState.getBoolean("pickforpublish");
            // Picking for publish always implies pick mode, whatever the stored pick flag says.
            if (this.pickForPublish) {
                this.pickMode = true;
            }

            this.pickFilterPaths = savedInstanceState.getStringArrayList("pickFilter");
            this.pickSelectedPaths = savedInstanceState.getStringArrayList("pickSelected");
            this.pickPhotoLimit = savedInstanceState.getInt("pickPhotoLimit", 9);
            firstPageType = savedInstanceState.getShort("firstPageType", (short) 0);
            // True only when the Bundle was written by onSaveInstanceState, which stores it as
            // true.
            boolean isRecreated = savedInstanceState.getBoolean("recreate", false);
            // Store recreate flag for both fragments
            this.recreatedFlags.put(0, isRecreated);
            this.recreatedFlags.put(1, isRecreated);
        } else {
            this.pickMode = this.getIntent().getBooleanExtra("pick", false);
            this.pickForPublish = this.getIntent().getBooleanExtra("pickforpublish", false);
            if (this.pickForPublish) {
                this.pickMode = true;
            }

            this.pickFilterPaths = this.getIntent().getStringArrayListExtra("pickFilter");
            this.pickSelectedPaths = this.getIntent().getStringArrayListExtra("pickSelected");
            this.pickPhotoLimit = this.getIntent().getIntExtra("pickPhotoLimit", 9);
            firstPageType = this.getIntent().getShortExtra("firstPageType", (short) 0);
            this.recreatedFlags.put(0, false);
            this.recreatedFlags.put(1, false);
        }

        if (this.pickMode) {
            this.setReturnIcon(com.mibetro.midrive.base.R.drawable.ic_nav_close);
        }

        this.mediaManager = LocalMediaManager.getInstance(this);
        // Any nonzero firstPageType opens the picture page, and the default 0 opens the video
        // page; for example, firstPageType 1 gives currentPage 0.
        this.currentPage = firstPageType != 0 ? 0 : 1;
        this.pagerAdapter = new LocalGalleryActivity.GalleryPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // This runs before the listener below is added, so the initial page does not trigger
        // onSelectionChanged.
        this.viewPager.setCurrentItem(this.currentPage);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated first because onSelectionChanged reads it to choose the
                // fragment.
                LocalGalleryActivity.this.currentPage = position;
                LocalGalleryActivity.this.onSelectionChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Builds one tab per adapter page from getPageTitle; the loop below then swaps in custom
        // tab views.
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Needs a tab at every index from 0 to getCount() - 1. Objects.requireNonNull fails fast if one
        // is missing.
        for (int i = 0; i < this.pagerAdapter.getCount(); ++i) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            Objects.requireNonNull(tab);
            tab.setCustomView(this.createTabView(this, i));
        }

        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                Objects.requireNonNull(v);
                TextView textView = (TextView) v.findViewById(R.id.tab_item_tv);
                // Style 1 is Typeface.BOLD, so the selected tab label is bold and the unselected
                // one is plain, matching createTabView.
                textView.setTypeface(Typeface.defaultFromStyle(1));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                Objects.requireNonNull(v);
                TextView textView = (TextView) v.findViewById(R.id.tab_item_tv);
                textView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Setup WindowInsets after custom title view is set
        setupWindowInsets(getInsetsTarget());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the restored instance tell a recreation apart from a fresh launch.
        outState.putBoolean("recreate", true);
        outState.putBoolean("pick", this.pickMode);
        outState.putBoolean("pickforpublish", this.pickForPublish);
        outState.putStringArrayList("pickFilter", this.pickFilterPaths);
        outState.putStringArrayList("pickSelected", this.pickSelectedPaths);
        outState.putInt("pickPhotoLimit", this.pickPhotoLimit);
    }

    private View createTabView(Context context, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.community_tab_indicator, null);
        TextView textView = (TextView) v.findViewById(R.id.tab_item_tv);
        // Position 0 gets the picture label and every other position the video label, matching
        // getPageTitle.
        textView.setText(this.getString(position == 0 ? R.string.my_picture : R.string.my_video));
        // The initial tab's weight is set here; after that, the tab listener switches between bold
        // and plain.
        textView.setTypeface(position == this.currentPage ? Typeface.defaultFromStyle(1) : Typeface.DEFAULT);
        textView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_color_222));
        textView.setTextSize(18.0F);
        return v;
    }

    private void dispatchMediaItem(DBLocalMediaItem item) {
        // Type 0 goes to the video page and every other type to the picture page. A picture is
        // marked selected in pick mode when its path equals an entry of pickSelectedPaths; for
        // example, /a.jpg with pickSelectedPaths [/a.jpg] is added as selected.
        if (item.getType().shortValue() == 0) {
            if (pagerAdapter.findVideoFragment() != null) {
                this.pagerAdapter.findVideoFragment().addItem(item);
            }
        } else {
            boolean selected = false;
            if (pickMode && pickSelectedPaths != null) {
                for (String selectedPath : pickSelectedPaths) {
                    if (selectedPath.equals(item.getPath())) {
                        selected = true;
                        break;
                    }
                }
            }
            // If the page fragment cannot be found by its tag, the item is dropped without notice.
            if (pagerAdapter.findPictureFragment() != null) {
                pagerAdapter.findPictureFragment().addItemWithSelection(item, selected);
            }
        }
    }

    /**
     * Runs once a load finishes or fails, so each page can show its empty view when it received no
     * items.
     */
    private void refreshFragments() {
        if (pagerAdapter.findPictureFragment() != null) {
            pagerAdapter.findPictureFragment().checkEmptyState();
        }

        if (pagerAdapter.findVideoFragment() != null) {
            pagerAdapter.findVideoFragment().checkEmptyState();
        }
    }

    /**
     * Emits every stored record of the given type whose file still exists and deletes the others
     * from the manager as a side effect. Nothing runs until subscription, and the threads come
     * from RxSchedulers.ioMainTransformer. A null or empty list completes with no items, and an
     * exception from listByType or delete ends the stream with an error.
     */
    private Observable<DBLocalMediaItem> loadMediaByType(short type) {
        return Observable.create(new ObservableOnSubscribe<DBLocalMediaItem>() {
            @Override
            public void subscribe(ObservableEmitter<DBLocalMediaItem> emitter) throws Exception {
                List<DBLocalMediaItem> list = mediaManager.listByType(type);
                if (list != null && list.size() > 0) {
                    for (DBLocalMediaItem item : list) {
                        // The file check runs for each record, so loading cost grows with the
                        // number of stored items.
                        if (!new File(item.getPath()).exists()) {
                            // Drop records whose file no longer exists
                            mediaManager.delete(item);
                        } else {
                            // The filter match is computed but does not affect emission
                            if (pickFilterPaths != null) {
                                boolean isInFilter = false;
                                for (String filterPath : pickFilterPaths) {
                                    if (filterPath.equals(item.getPath())) {
                                        isInFilter = true;
                                        break;
                                    }
                                }
                            }
                            emitter.onNext(item);
                        }
                    }
                }
                emitter.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }

    /**
     * Loads pictures (1) and videos (0) together. flatMap merges both streams, so items of the two
     * types may arrive interleaved. Completion, and with it refreshFragments, fires only after
     * both streams complete, while an error from either stream ends the whole load.
     */
    private void loadInitialData() {
        if (!initDataRequested) {
            initDataRequested = true;
            LocalGalleryActivity activity = this;
            addDisposable(Observable.fromArray(new Short[]{(short) 1, (short) 0})
                    .flatMap(new io.reactivex.functions.Function<Short, ObservableSource<DBLocalMediaItem>>() {
                        @Override
                        public ObservableSource<DBLocalMediaItem> apply(Short type) throws Exception {
                            return LocalGalleryActivity.this.loadMediaByType(type);
                        }
                    })
                    .subscribe(
                            item -> activity.dispatchMediaItem(item),
                            error -> activity.onInitDataError(error),
                            () -> activity.refreshFragments()
                    )
            );
        }
    }

    /**
     * The load stops at the first error, so both pages check their empty state with whatever items
     * arrived before it.
     */
    private void onInitDataError(Throwable error) throws Exception {
        Logger2.errorTag(TAG, "initData", error);
        refreshFragments();
    }

    private void onEditClick(View v) {
        onEditAction();
    }

    /**
     * Only the picture page is updated here, because refreshMedia reloads pictures alone.
     */
    private void onRefreshError(Throwable error) throws Exception {
        Logger2.errorTag(TAG, "refresh", error);
        if (pagerAdapter.findPictureFragment() != null) {
            pagerAdapter.findPictureFragment().checkEmptyState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is forwarded, and only to the picture fragment.
        if (requestCode == 1 && pagerAdapter.findPictureFragment() != null) {
            pagerAdapter.findPictureFragment().onActivityResult(requestCode, resultCode, data);
        }

    }

    public void setVideoEditMode(boolean editing) {
        if (pagerAdapter.findVideoFragment() != null) {
            pagerAdapter.findVideoFragment().setEditMode(editing);
        }

    }

    /**
     * Enabled is the inverse of NoScrollViewPager's no-scroll flag.
     */
    public void setPagerScrollEnabled(boolean enabled) {
        viewPager.setNoScroll(!enabled);
    }

    /**
     * Does nothing for null or empty input. Publish mode hands the items to PublishActivity. Plain
     * pick mode returns the item names, not their paths, under fileNameList with result -1, which
     * is RESULT_OK, and then finishes. Outside pick mode nothing happens.
     */
    public void onItemsPicked(DBLocalMediaItem... items) {
        if (items != null && items.length > 0) {
            if (pickForPublish) {
                PublishActivity.launch(this, items);
            } else if (pickMode) {
                ArrayList<String> fileNameList = new ArrayList<>();
                for (DBLocalMediaItem item : items) {
                    fileNameList.add(item.getName());
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("fileNameList", fileNameList);
                this.setResult(-1, data);
                this.finish();
            }

        }
    }

    /**
     * Only type 1 (pictures) is handled; any other type does nothing. The picture page is cleared
     * first so reloaded items are not added twice.
     */
    public void refreshMedia(short type) {
        if (type == 1) {
            if (pagerAdapter.findPictureFragment() != null) {
                pagerAdapter.findPictureFragment().clearItems();
            }

            LocalGalleryActivity activity = this;
            addDisposable(loadMediaByType(type)
                    .subscribe(
                            item -> activity.dispatchMediaItem(item),
                            error -> activity.onRefreshError(error),
                            () -> activity.refreshFragments()
                    )
            );
        }

    }

    @Override
    public void onSelectionChanged() {
        LocalGalleryFragment currentFragment;
        if (this.currentPage == 0) {
            currentFragment = this.pagerAdapter.findPictureFragment();
        } else {
            currentFragment = this.pagerAdapter.findVideoFragment();
        }

        if (currentFragment != null && currentFragment.hasItems() && !this.pickMode) {
            LocalGalleryActivity activity = this;
            this.setMoreIcon(com.mibetro.midrive.base.R.drawable.ic_nav_edit, v -> activity.onEditClick(v));
        } else {
            this.hideMore();
        }

    }

    @Override
    public void onSelectModeExit() {
    }

    /**
     * Toggles the toolbar, then locks the tabs and swiping while editing so the page cannot change
     * underneath a selection.
     */
    public void setEditing(boolean editing) {
        if (editing) {
            this.showEditToolbar();
        } else {
            this.hideEditToolbar();
        }

        this.editing = editing;
        this.tabLayout.setEnabled(!editing);
        this.viewPager.setNoScroll(editing);
    }

    /**
     * While editing, the title bar's edit icon is hidden; leaving edit mode shows it again as the
     * current page allows.
     */
    public void showEditToolbar() {
        hideMore();
    }

    public void hideEditToolbar() {
        onSelectionChanged();
    }

    /**
     * Ignored while editing. It picks the page from viewPager.getCurrentItem rather than from
     * currentPage, so 0 means pictures and anything else means videos.
     */
    public void onEditAction() {
        if (!this.editing) {
            if (viewPager.getCurrentItem() == 0) {
                if (pagerAdapter.findPictureFragment() != null) {
                    pagerAdapter.findPictureFragment().enterSelectMode();
                }
            } else if (pagerAdapter.findVideoFragment() != null) {
                pagerAdapter.findVideoFragment().enterSelectMode();
            }
        }

    }

    /**
     * Produces the two page fragments and keeps their FragmentManager tags so the activity can
     * reach them later by lookup.
     */
    public class GalleryPagerAdapter extends FragmentPagerAdapter {
        private final FragmentManager fragmentManager;
        private String pictureTag;
        private String videoTag;

        public GalleryPagerAdapter(FragmentManager fm) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the shown page's
            // fragment is resumed.
            super(fm, 1);
            this.fragmentManager = fm;
        }

        /**
         * Returns null until instantiateItem has recorded the tag, or if the manager no longer
         * holds that fragment.
         */
        private LocalGalleryFragment findPictureFragment() {
            return this.pictureTag != null ? (LocalGalleryFragment) this.fragmentManager.findFragmentByTag(this.pictureTag) : null;
        }

        private LocalGalleryFragment findVideoFragment() {
            return this.videoTag != null ? (LocalGalleryFragment) this.fragmentManager.findFragmentByTag(this.videoTag) : null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return LocalGalleryActivity.this.getString(R.string.my_picture);
            }
            return LocalGalleryActivity.this.getString(R.string.my_video);
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            // super reuses a fragment already in the manager under its generated tag, as after
            // recreation, and otherwise calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The listener is set here rather than in getItem so that reused fragments are also
            // wired to this activity.
            if (fragment instanceof LocalGalleryFragment) {
                ((LocalGalleryFragment) fragment).setSelectionListener(LocalGalleryActivity.this);
            }

            // Any position other than 0 is recorded as the video page, which matches getCount() returning
            // 2.
            if (position == 0) {
                this.pictureTag = fragment.getTag();
            } else {
                this.videoTag = fragment.getTag();
            }

            // Both pages are attached, so their fragments can receive data
            if (this.pictureTag != null && this.videoTag != null) {
                // Queued rather than run inline, so loading starts after this instantiation
                // returns. It can be queued on every later call as well, and initDataRequested
                // keeps the load to a single run.
                LocalGalleryActivity.this.handler.post(() -> onBothPagesReady());
            }

            return fragment;
        }

        private void onBothPagesReady() {
            LocalGalleryActivity.this.loadInitialData();
        }

        /**
         * Called only when no fragment exists for the position. Page 0 shows pictures (type 1) and
         * receives the photo limit, while page 1 shows videos (type 0) without a limit.
         */
        @Override
        @NonNull
        public Fragment getItem(int position) {
            Bundle args;
            if (position == 0) {
                args = new Bundle();
                args.putShort("type", (short) 1);
                args.putBoolean("pick", LocalGalleryActivity.this.pickMode);
                args.putInt("maxPublishPictureCount", LocalGalleryActivity.this.pickPhotoLimit);
                return LocalGalleryFragment.newInstance(args);
            } else {
                args = new Bundle();
                args.putShort("type", (short) 0);
                args.putBoolean("pick", LocalGalleryActivity.this.pickMode);
                return LocalGalleryFragment.newInstance(args);
            }
        }
    }
}
